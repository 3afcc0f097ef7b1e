package com.elnovik.database;

import com.elnovik.locale.AppLocale;
import com.elnovik.locale.LocaleManager;

import java.lang.reflect.Field;

// Each test has a new application and database file: drop the adapters made for the last one
final class DbTestUtil {

    static void reset() throws Exception {
        for (Class<?> adapter : new Class<?>[]{ClusterDBAdapter.class, RelatedItemDBAdapter.class,
                ItemMetaDataDbAdapter.class, TopicDBAdapter.class, SourceDBAdapter.class, CommentDBAdapter.class,
                EngagementsDBAdapter.class}) {
            Field instance = adapter.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        useLanguage("en", "root");
    }

    static void useLanguage(String lang, String subsystem) {
        LocaleManager.getInstance().setCurrentLocale(new AppLocale(lang, subsystem, ""));
    }
}
