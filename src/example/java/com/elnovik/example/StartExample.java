/*
 * Drives the app inside Robolectric through one scenario, chosen by the "args" system property,
 * and prints what each resulting screen shows, saving a PNG of it as well. start picks launchMain,
 * openArticle or deliverPush. Each one builds activities, or the messaging service, through
 * Robolectric controllers, then calls runUntil. runUntil idles the main looper in 50 ms steps
 * until a condition holds, or throws once LOAD_TIMEOUT_MS passes. BackendServer is started on port
 * 8765 before any screen is built. Text goes to stdout and images to the folder named by the
 * buildDir property.
 */
package com.elnovik.example;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.elnovik.FCMMessagingService;
import com.elnovik.ItemViewActivity;
import com.elnovik.MainActivity;
import com.elnovik.R;
import com.elnovik.social.CommentsManager;
import com.elnovik.social.SmartLockHelper;
import com.elnovik.viewadapters.v2.ClustersAdapter;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example: Robolectric is the host. It starts the backend stand-in, then, by the
 * "args" system property, does one thing as the device would and prints what the screen shows:
 * main - launches the app from the launcher and waits for the news feed.
 * push [signed-in] [in-front] key=value ... - delivers that data payload to FCMMessagingService as
 * Firebase does, prints each posted notification, then opens the screen that a tap on the last one (or,
 * with the app in front, the open screen) starts and prints its texts. signed-in: signed in first as the
 * backend data's Maggie Thornton (her saved Facebook credential); in-front: the main screen is open.
 * article url - opens the link (http://go.sample.example/elnovik/item/100101) as the browser does,
 * after the app has once loaded its feed, and prints the article and its comment bar.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h840dp")
public class StartExample {

    /**
     * Upper bound for each runUntil wait. When it runs out, runUntil throws IllegalStateException
     * instead of printing a half-loaded screen.
     */
    private static final long LOAD_TIMEOUT_MS = 20_000;

    @Test
    public void start() throws Exception {
        BackendServer.start(8765);
        // Trims, then splits on runs of whitespace, so "  push  a=b" gives ["push", "a=b"]. With
        // the property unset, the mode is "main".
        String[] args = System.getProperty("args", "main").trim().split("\\s+");
        switch (args[0]) {
            case "main":
                launchMain();
                break;
            case "push":
                // The raw property goes to deliverPush instead of args, so that splitQuoted can
                // keep a quoted value with spaces in one word, which the split above would cut
                // apart. The property is set here, since args[0] came from it.
                deliverPush(System.getProperty("args"));
                break;
            case "article":
                openArticle(args);
                break;
            default:
                throw new IllegalArgumentException("Unknown argument " + args[0] + " (main, article <url>, push key=value ...)");
        }
    }

    private void launchMain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // What the launcher starts: the MAIN/LAUNCHER activity of the manifest
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Class.forName returns Class<?>, hence the unchecked cast. Loading the class by name
        // makes the run follow the manifest's launcher entry rather than assume one activity.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible, so the window is laid out
        // and the RecyclerView attaches its first rows.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Loaded once a page is shown and no next page is on its way (a short list asks for one)
        Condition loaded = () -> list != null && list.getAdapter() != null
                && ((ClustersAdapter) list.getAdapter()).getClusters().size() > 0
                && ((ClustersAdapter) list.getAdapter()).getLoadingState() != ClustersAdapter.STATE_LOADING;
        // The first wait can end while a follow-up page request is still being posted. The 300 ms
        // sleep lets background work start it, and the second wait lets it settle, so the printed
        // count does not change under it.
        runUntil(loaded);
        Thread.sleep(300);
        runUntil(loaded);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("== Screen: " + activity.getClass().getSimpleName());
        System.out.println("Toolbar: " + toolbar.getTitle());
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);
        Menu menu = tabs.getMenu();
        StringBuilder tabLine = new StringBuilder("Tabs:");
        for (int i = 0; i < menu.size(); i++) {
            // The selected tab is bracketed and the others are led by two spaces; with the second
            // of three selected the line reads "Tabs:  A [B]  C".
            boolean selected = menu.getItem(i).getItemId() == tabs.getSelectedItemId();
            tabLine.append(selected ? " [" : "  ").append(menu.getItem(i).getTitle()).append(selected ? "]" : "");
        }
        System.out.println(tabLine);
        // The launcher class may not be MainActivity, so the perspective line is printed only when
        // it is.
        if (activity instanceof MainActivity) {
            MainActivity main = (MainActivity) activity;
            if (main.getPerspectivesView().getVisibility() == View.VISIBLE) {
                System.out.println("Perspective: " + main.getPerspectivesView().getSelectedTitle());
            }
        }
        ClustersAdapter adapter = (ClustersAdapter) list.getAdapter();
        System.out.println("News feed (" + adapter.getClusters().size() + " clusters loaded), on screen:");
        // Only the rows attached to the RecyclerView, those laid out on screen, are walked, not
        // every loaded cluster. A row with cluster_title prints as "-" with its info text, a row
        // with grow_text as "*", and any other row is skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.cluster_title);
            TextView card = row.findViewById(R.id.grow_text);
            if (title != null) {
                TextView info = row.findViewById(R.id.cluster_info);
                System.out.println("  - " + title.getText() + "  [" + info.getText() + "]");
            } else if (card != null) {
                System.out.println("  * " + card.getText());
            }
        }
        // ShadowToast keeps the latest toast shown in the process, so a toast raised while loading
        // is reported here.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        savePng(activity, "start-main.png");
    }

    private void openArticle(String[] args) throws Exception {
        // args[0] is "article", so the link must be the second word.
        if (args.length < 2) {
            throw new IllegalArgumentException("article needs the link, e.g. http://go.sample.example/elnovik/item/100101");
        }
        Context context = RuntimeEnvironment.getApplication();
        Uri link = Uri.parse(args[1]);
        // The app was opened before: its feed stored the articles the link may name
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Unlike launchMain, this waits only for a first page; stored articles are all the link
        // lookup needs.
        runUntil(() -> list.getAdapter() != null && ((ClustersAdapter) list.getAdapter()).getClusters().size() > 0);

        // What the browser sends for the link, to the activity that the manifest's filter picks
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        // With flags 0, resolveActivity matches the intent against the manifest's intent filters.
        // A null result means no filter accepts the link.
        ResolveInfo target = context.getPackageManager().resolveActivity(view, 0);
        if (target == null) {
            throw new IllegalArgumentException("No screen of the app opens " + link);
        }
        // Naming the resolved class makes the intent explicit, so the built activity receives the
        // same action, data and category the browser would send.
        view.setClassName(context, target.activityInfo.name);
        // Only create() runs at first, so that a finish() called in onCreate can be seen before
        // the later lifecycle steps.
        ActivityController<ItemViewActivity> opened = Robolectric.buildActivity(ItemViewActivity.class, view).create();
        if (opened.get().isFinishing()) {
            // As on a device, a screen that finishes in onCreate is not started
            System.out.println("== Screen: ItemViewActivity closed at once, " + link + " names no article id");
            return;
        }
        ItemViewActivity activity = opened.start().postCreate(null).resume().visible().get();
        // Any of three end states stops the wait: the empty-comments text is shown, at least one
        // comment row exists, or the activity holds no item. The fragment's view is null until it
        // is attached, so that case keeps waiting.
        runUntil(() -> {
            View page = activity.getCurrentFragment() != null ? activity.getCurrentFragment().getView() : null;
            return page != null && (page.findViewById(R.id.comments_empty).isShown()
                    || ((ViewGroup) page.findViewById(R.id.comments_list)).getChildCount() > 0
                    || activity.getVisibleItem() == null);
        });

        View page = activity.getCurrentFragment().getView();
        // The article's picture comes from the backend through Glide
        ImageView image = page.findViewById(R.id.item_image);
        // While the image view still holds a GradientDrawable, the picture has not arrived. A
        // hidden image view ends the wait at once.
        runUntil(() -> !image.isShown() || !(image.getDrawable() instanceof GradientDrawable));
        // and fades in from the first frame drawn
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        // Advances the main looper's clock by one second, so the fade started by that draw
        // finishes before the screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("== Screen: " + activity.getClass().getSimpleName() + " for " + link);
        // A null visible item means the link's id matched no stored article; the last path segment
        // is printed as that id.
        if (activity.getVisibleItem() == null) {
            System.out.println("(the app holds no article " + link.getLastPathSegment() + ")");
        } else {
            System.out.println("Title: " + textOf(page, R.id.item_title));
            System.out.println("Source: " + textOf(page, R.id.item_source) + " - " + textOf(page, R.id.item_time));
            System.out.println("Preview: " + textOf(page, R.id.item_preview));
            ViewGroup comments = page.findViewById(R.id.comments_list);
            // With no comment rows the empty text follows the label; otherwise the label stands
            // alone and the rows are printed below it.
            System.out.println("Comments: " + (comments.getChildCount() == 0 ? textOf(page, R.id.comments_empty) : ""));
            for (int i = 0; i < comments.getChildCount(); i++) {
                System.out.println("  " + textOf(comments.getChildAt(i), R.id.comment_name) + ": "
                        + textOf(comments.getChildAt(i), R.id.comment_text));
            }
        }
        View bar = activity.findViewById(R.id.enter_comment_container);
        // The send button is reported only when the bar is shown. A disabled button is read as
        // waiting for typed text.
        System.out.println("Comment bar: " + (bar.isShown() ? "shown, send "
                + (activity.findViewById(R.id.send_comment).isEnabled() ? "enabled" : "disabled until text is typed")
                : "hidden"));
        savePng(activity, "start-article.png");
    }

    /**
     * Expects id to exist under parent and to be a TextView.
     */
    private static String textOf(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void deliverPush(String rawArgs) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The first word is still "push"; the pair loop below skips it.
        List<String> args = splitQuoted(rawArgs);
        // List.remove(Object) drops the first match and returns whether there was one, so each
        // flag may stand anywhere among the words and never reaches the pair loop.
        if (args.remove("signed-in")) {
            String email = "maggie@example.com";
            // The credential is built with the same fields a Smart Lock read would return, with
            // its password derived by SmartLockHelper.getFinalId, so that loginSilently takes the
            // same path as on a device.
            CommentsManager.getInstance(context).loginSilently(new Credential.Builder(email).setName("Maggie Thornton")
                    .setPassword(SmartLockHelper.getFinalId("100000000000001", email))
                    .setAccountType(SmartLockHelper.LOGIN_IDENTITY_FACEBOOK).build());
            runUntil(CommentsManager::isLoggedIn);
        }
        // The main screen is built before the message arrives, so that the service finds the app
        // in front; without the flag, front stays null.
        Activity front = args.remove("in-front") ? Robolectric.buildActivity(MainActivity.class).setup().get() : null;
        // What Firebase hands the app's messaging service: the payload's pairs as the intent's extras
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        // Starts at 1 to skip "push". Each word is split at its first '=', so "url=a=b" gives key
        // "url" and value "a=b". A word with no '=', or one that starts with '=', such as "=x", is
        // rejected.
        for (int i = 1; i < args.size(); i++) {
            int eq = args.get(i).indexOf('=');
            if (eq <= 0) {
                throw new IllegalArgumentException("Not key=value: " + args.get(i));
            }
            message.putExtra(args.get(i).substring(0, eq), args.get(i).substring(eq + 1));
        }
        ServiceController<FCMMessagingService> service =
                Robolectric.buildService(FCMMessagingService.class, message).create().startCommand(0, 1);
        // The service ends its own work by calling stopSelf. The wait lasts until it has, and only
        // then is it destroyed.
        runUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification last = null;
        System.out.println("== Notifications posted: " + manager.getActiveNotifications().length);
        for (android.service.notification.StatusBarNotification sbn : manager.getActiveNotifications()) {
            Notification n = sbn.getNotification();
            last = n;
            System.out.println("Notification id " + sbn.getId());
            System.out.println("  Title: " + n.extras.getCharSequence(Notification.EXTRA_TITLE));
            System.out.println("  Text: " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            String template = n.extras.getString(Notification.EXTRA_TEMPLATE);
            // EXTRA_TEMPLATE holds a style's class name, such as
            // "android.app.Notification$BigTextStyle"; the part after '$' prints as
            // "BigTextStyle". Without a '$', indexOf gives -1 and the whole name is kept.
            System.out.println("  Style: " + (template == null ? "none" : template.substring(template.indexOf('$') + 1)));
            // The saved intents are the stack the tap would start. The last one is the screen that
            // opens, and the earlier ones sit beneath it in the back stack.
            Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
            for (int i = 0; i < intents.length; i++) {
                Intent intent = intents[i];
                String screen = intent.getComponent().getShortClassName();
                System.out.println((i == intents.length - 1 ? "  Opens: " : "  Under it: ") + screen
                        + (i == intents.length - 1 ? " " + extrasOf(intent) : ""));
            }
            if (n.actions != null) {
                for (Notification.Action action : n.actions) {
                    Intent actionIntent = shadowOf(action.actionIntent).getSavedIntent();
                    // An action intent with no component is printed by its action string instead.
                    String target = actionIntent.getComponent() != null ? actionIntent.getComponent().getShortClassName()
                            : actionIntent.getAction();
                    System.out.println("  Action: " + action.title + " -> " + target);
                }
            }
        }
        // getNextStartedActivity removes and returns the oldest intent the open screen started, or
        // null if it started none.
        Intent started = front != null ? shadowOf(front).getNextStartedActivity() : null;
        if (started != null) {
            System.out.println("The open screen started " + started.getComponent().getShortClassName());
            openScreen(started);
        }
        // Without a notification there is nothing to lay out or tap; any screen the open activity
        // started has already been printed.
        if (last == null) {
            System.out.println("(the payload posted no notification)");
            return;
        }
        // The last notification as the shade lays it out, expanded, its time told against the host's clock
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // recoverBuilder rebuilds a builder from the posted notification, so its expanded
        // RemoteViews can be inflated into real views.
        Notification.Builder builder = Notification.Builder.recoverBuilder(context, last);
        FrameLayout shade = new FrameLayout(context);
        View content = builder.createBigContentView().apply(context, shade);
        shade.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The width is the display's exact width, and the height is at most 800 px, so the image
        // is as tall as the content up to 800 px.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        shade.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        shade.layout(0, 0, shade.getMeasuredWidth(), shade.getMeasuredHeight());
        savePng(shade, "start-push.png");
        Intent[] tapped = shadowOf(last.contentIntent).getSavedIntents();
        // Opens the final intent of the last notification, the screen a tap on it would bring up.
        openScreen(tapped[tapped.length - 1]);
    }

    /**
     * Starts the screen as Android does for the intent, lets its backend answers and images arrive
     * and prints the texts it shows.
     */
    private void openScreen(Intent intent) throws Exception {
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // Screens differ in what they load, so there is no single condition to wait for. The
        // looper is idled for a fixed 3 s instead, checked after each 50 ms step.
        long end = System.currentTimeMillis() + 3000;
        runUntil(() -> System.currentTimeMillis() > end);
        System.out.println("== Screen: " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
        savePng(screen, "start-screen.png");
    }

    private static void printTexts(View view) {
        // Walks the tree depth first, parent before children, printing only TextViews that are
        // shown and hold text. Buttons and EditTexts are TextViews, so their text is printed too.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Splits at spaces outside quotes, so a value may hold spaces: alert='Harbour reopens'.
     */
    private static List<String> splitQuoted(String raw) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        // Zero means outside quotes; otherwise it holds the quote character that opened the
        // current run.
        char quote = 0;
        // The added trailing space flushes the last word. For example, "push alert='Harbour
        // reopens' id=5" gives ["push", "alert=Harbour reopens", "id=5"], with the quotes removed.
        for (char c : (raw.trim() + " ").toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    word.append(c);
                }
            } else if (c == '\'' || c == '"') {
                quote = c;
            } else if (Character.isWhitespace(c)) {
                if (word.length() > 0) {
                    words.add(word.toString());
                    word.setLength(0);
                }
            } else {
                word.append(c);
            }
        }
        return words;
    }

    private static String extrasOf(Intent intent) {
        StringBuilder extras = new StringBuilder("{");
        if (intent.getExtras() != null) {
            // Sorting the keys through a TreeSet keeps the printed order stable. A long[] is
            // printed by its contents, since its own toString shows only an identity hash.
            for (String key : new TreeSet<>(intent.getExtras().keySet())) {
                Object value = intent.getExtras().get(key);
                if (value instanceof long[]) {
                    value = java.util.Arrays.toString((long[]) value);
                }
                // A length above 1 means something follows the "{", so the ", " separator goes
                // only between entries, e.g. {a=1, b=2}.
                extras.append(extras.length() > 1 ? ", " : "").append(key).append('=').append(value);
            }
        }
        return extras.append('}').toString();
    }

    /**
     * Runs the main looper (and lets background tasks post back) until the condition holds.
     */
    private static void runUntil(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + LOAD_TIMEOUT_MS;
        while (true) {
            // idle() runs every task due on the paused main looper. The sleep after it gives
            // background threads time to post their results for the next pass. A condition that
            // already holds returns after one idle, without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("The screen did not load in " + LOAD_TIMEOUT_MS + " ms");
            }
            Thread.sleep(50);
        }
    }

    private static void savePng(Activity activity, String name) throws IOException {
        savePng(activity.getWindow().getDecorView(), name);
    }

    private static void savePng(View root, String name) throws IOException {
        // The view must already be laid out; Bitmap.createBitmap throws IllegalArgumentException
        // for a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Without the buildDir property, files go to "target", relative to the working directory.
        File file = new File(System.getProperty("buildDir", "target"), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Bitmap.compress ignores the quality argument.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }

    /**
     * A single-method interface, so lambdas and method references such as
     * CommentsManager::isLoggedIn can be passed to runUntil.
     */
    private interface Condition {
        boolean holds();
    }
}
