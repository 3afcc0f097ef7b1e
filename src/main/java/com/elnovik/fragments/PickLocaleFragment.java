/*
 * Shows the edition names from R.array.editions and maps the tapped position to a language code in
 * LANGS, so both arrays must list the editions in the same order. Picking another language builds
 * a new AppLocale, keeping the current static content host, stores it in LocaleManager, logs it
 * and broadcasts event_language_changed to this app's package. Whether or not the language
 * changed, the picker then closes by popping the parent fragment manager's back stack.
 */
package com.elnovik.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.elnovik.R;
import com.elnovik.locale.AppLocale;
import com.elnovik.locale.LocaleManager;
import com.elnovik.utilities.LogUtils;

/**
 * The edition picker, shown over the whole window. Choosing an edition makes it current and tells
 * the screens that show language-bound content.
 */
public class PickLocaleFragment extends Fragment {

    private static final String TAG = "PickLocaleFragment";

    // Language codes of the editions, in the order of R.array.editions
    private static final String[] LANGS = {"en", "he"};

    public PickLocaleFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pick_locale, container, false);
        ListView list = root.findViewById(R.id.locale_list);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.editions)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes LANGS directly, so R.array.editions must have no more rows
                // than LANGS has codes.
                pick(LANGS[position]);
            }
        });
        return root;
    }

    private void pick(String lang) {
        LocaleManager manager = LocaleManager.getInstance();
        AppLocale current = manager.getCurrentLocale();
        // Picking the current language skips the update and broadcast but still closes the picker.
        if (!lang.equals(current.getLang())) {
            // "en" maps to MAIN_SUBSYSTEM; "he" gets subsystem "he", which makes
            // LocaleManager.isForeignLanguage return true.
            String subsystem = "en".equals(lang) ? LocaleManager.MAIN_SUBSYSTEM : lang;
            // AppLocale's fields are final, so a new instance replaces the current one.
            manager.setCurrentLocale(new AppLocale(lang, subsystem, current.getStaticContentHost()));
            LogUtils.LOGI(TAG, "Edition " + lang);
            Intent changed = new Intent("event_language_changed");
            // setPackage limits delivery to receivers in this app's own package.
            changed.setPackage(getActivity().getPackageName());
            getActivity().sendBroadcast(changed);
        }
        getParentFragmentManager().popBackStack();
    }
}
