package com.elnovik.social;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnovik.model.Comment;
import com.elnovik.model.ElnovikConfig;
import com.elnovik.model.LoginIdentity;
import com.elnovik.model.RelatedItems;
import com.elnovik.model.SoapboxComments;
import com.elnovik.utilities.LogUtils;
import com.elnovik.utilities.SharedPreference;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Signs the user in to the comments server with a social network identity and posts comments.
 * Outcomes reach the listeners on the main thread: onLogin, onCommentPosted, or onError with one of
 * the ERROR_ codes.
 */
public class CommentsManager {
    public static final String TAG = "CommentsManager";

    public static final int ERROR_UNKNOWN = -1;
    public static final int ERROR_LOGIN = 2;
    public static final int ERROR_TOS = 4;
    // args[0] is the end of the ban, epoch ms, as a Long
    public static final int ERROR_BANNED = 5;
    public static final int ERROR_BAD_WORDS = 6;

    static final String NETWORK_ANONYMOUS = "Anonymous";

    private static final String KEY_TOS = "comments_tos";
    private static final String KEY_USER_NAME = "comments_user_name";
    private static final String KEY_NETWORK_NAME = "comments_network_name";
    private static final String KEY_DISPLAY_NAME = "comments_display_name";
    private static final String KEY_SERVER_KEY = "comments_server_key";
    private static final String KEY_DEVICE_ID = "comments_device_id";

    // Every edition of this build has comments
    private static final boolean COMMENTS_ENABLED = true;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson GSON = new Gson();

    public interface CommentsListener {
        void onLogin(boolean newUser, boolean autoLogin, ArrayList<LoginIdentity> users);

        void onError(int errorType, Object... args);

        void onCommentPosted(Comment comment);
    }

    /**
     * No-op listener, so each screen overrides only the events it shows.
     */
    public static class BaseCommentListener implements CommentsListener {
        @Override
        public void onLogin(boolean newUser, boolean autoLogin, ArrayList<LoginIdentity> users) {
        }

        @Override
        public void onError(int errorType, Object... args) {
        }

        @Override
        public void onCommentPosted(Comment comment) {
        }
    }

    private static CommentsManager mInstance;

    private Context context;
    private final ArrayList<CommentsListener> listeners = new ArrayList<>();
    private final Map<Long, SoapboxComments> soapboxComments = new HashMap<>();
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized CommentsManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CommentsManager();
        }
        // The application context, kept current so the backend address is read from the running app
        mInstance.context = context.getApplicationContext();
        return mInstance;
    }

    private CommentsManager() {
    }

    // STATE OF THE SIGNED-IN USER (kept in the preferences, so it outlives the process)

    public static boolean isEnabled() {
        return COMMENTS_ENABLED;
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getServerKey());
    }

    public static boolean isLoggedInAnonymously() {
        return isLoggedIn() && NETWORK_ANONYMOUS.equals(getNetworkName());
    }

    /**
     * An anonymous comments user whose device is also signed in to a social network.
     */
    public static boolean isAnonymousLinkedToSocial() {
        SocialManager socialManager = SocialManager.getInstance();
        return isLoggedInAnonymously() && (socialManager.isFacebookLoggedIn() || socialManager.isGoogleLoggedIn());
    }

    public static boolean isTOSAccepted() {
        return SharedPreference.readBoolean(KEY_TOS, false);
    }

    public static String getServerKey() {
        return SharedPreference.readString(KEY_SERVER_KEY, "");
    }

    public static String getUserName() {
        return SharedPreference.readString(KEY_USER_NAME, "");
    }

    public static String getNetworkName() {
        return SharedPreference.readString(KEY_NETWORK_NAME, "");
    }

    public static String getCurrentDisplayName() {
        return SharedPreference.readString(KEY_DISPLAY_NAME, "");
    }

    public static LoginIdentity getCurrentUserIdentity() {
        if (!isLoggedIn()) {
            return null;
        }
        return new LoginIdentity(getUserName(), getNetworkName(), getCurrentDisplayName());
    }

    /**
     * Comments from now on go out under this identity (one of those onLogin offered).
     */
    public void useIdentity(LoginIdentity identity) {
        SharedPreference.writeString(KEY_USER_NAME, identity.userName);
        SharedPreference.writeString(KEY_NETWORK_NAME, identity.networkName);
        SharedPreference.writeString(KEY_DISPLAY_NAME, identity.displayName);
    }

    // LISTENERS

    public synchronized void addListener(CommentsListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(CommentsListener listener) {
        listeners.remove(listener);
    }

    private synchronized ArrayList<CommentsListener> listenersCopy() {
        // A copy, so a listener may remove itself (e.g. a dialog dismissing) during the callback
        return new ArrayList<>(listeners);
    }

    private void notifyError(int errorType, Object... args) {
        LogUtils.LOGI(TAG, "error " + errorType);
        for (CommentsListener listener : listenersCopy()) {
            listener.onError(errorType, args);
        }
    }

    // LOGIN

    /**
     * Signs the network's current user in to the comments server.
     */
    public void login(SocialNetwork network) {
        signIn(network.getNetworkName(), network.getUserId(), network.getDisplayName(), false);
    }

    /**
     * Signs in with a saved credential (its password holds "networkId::email", see
     * SmartLockHelper.getFinalId). Null when the user chose no saved credential: nothing to do.
     */
    public void loginSilently(Credential credential) {
        if (credential == null) {
            LogUtils.LOGI(TAG, "No saved credential chosen, staying signed out");
            return;
        }
        String network = SmartLockHelper.LOGIN_IDENTITY_FACEBOOK.equals(credential.getAccountType())
                ? FacebookSocial.NETWORK_NAME : GoogleSocial.NETWORK_NAME;
        String[] ids = SmartLockHelper.splitIds(credential.getPassword());
        if (ids == null) {
            LogUtils.LOGW(TAG, "Saved credential holds no network id");
            return;
        }
        signIn(network, ids[0], credential.getName(), true);
    }

    private void signIn(String network, String networkUserId, String displayName, final boolean autoLogin) {
        JsonObject body = new JsonObject();
        body.addProperty("network", network);
        body.addProperty("networkUserId", networkUserId);
        body.addProperty("displayName", displayName);
        body.addProperty("deviceId", getDeviceId());
        send("users/login", body, new Answer() {
            @Override
            void onAnswer(int code, JsonObject answer) {
                if (code != 200) {
                    notifyError(ERROR_UNKNOWN);
                    return;
                }
                LoginIdentity user = GSON.fromJson(answer.get("user"), LoginIdentity.class);
                SharedPreference.writeString(KEY_SERVER_KEY, answer.get("serverKey").getAsString());
                useIdentity(user);
                ArrayList<LoginIdentity> identities = new ArrayList<>();
                for (JsonElement element : answer.getAsJsonArray("identities")) {
                    identities.add(GSON.fromJson(element, LoginIdentity.class));
                }
                boolean newUser = answer.get("newUser").getAsBoolean();
                LogUtils.LOGI(TAG, "Logged in as " + user + ", new " + newUser);
                for (CommentsListener listener : listenersCopy()) {
                    listener.onLogin(newUser, autoLogin, identities);
                }
            }
        });
    }

    /**
     * One id per installation: the server offers every identity signed in from it.
     */
    private static String getDeviceId() {
        String deviceId = SharedPreference.readString(KEY_DEVICE_ID, "");
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            SharedPreference.writeString(KEY_DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    // POSTING

    /**
     * Checks what can be checked before posting; a failed check goes to the listeners as login (2)
     * or terms of service (4).
     */
    public boolean isValidComment(String text, long itemId) {
        if (!isLoggedIn()) {
            notifyError(ERROR_LOGIN);
            return false;
        }
        if (!isTOSAccepted()) {
            notifyError(ERROR_TOS);
            return false;
        }
        LogUtils.LOGD(TAG, "comment for item " + itemId);
        return !TextUtils.isEmpty(text.trim());
    }

    public void post(String text, RelatedItems item) {
        post(text, CommentPostData.createWithArticleIds(item));
    }

    public void post(String text, CommentPostData postData) {
        postComment(text, postData, 0);
    }

    public void reply(String text, CommentPostData postData, long replyToId) {
        postComment(text, postData, replyToId);
    }

    private void postComment(String text, CommentPostData postData, long replyTo) {
        JsonObject body = new JsonObject();
        body.addProperty("serverKey", getServerKey());
        body.addProperty("userName", getUserName());
        body.addProperty("itemId", postData.getItemId());
        body.addProperty("clusterId", postData.getClusterId());
        body.addProperty("replyTo", replyTo);
        body.addProperty("text", text);
        body.addProperty("commentType", postData.getCommentType());
        send("comments", body, new Answer() {
            @Override
            void onAnswer(int code, JsonObject answer) {
                if (code == 200) {
                    Comment comment = GSON.fromJson(answer.get("comment"), Comment.class);
                    for (CommentsListener listener : listenersCopy()) {
                        listener.onCommentPosted(comment);
                    }
                    return;
                }
                String error = answer.has("error") ? answer.get("error").getAsString() : "";
                if ("login".equals(error)) {
                    notifyError(ERROR_LOGIN);
                } else if ("banned".equals(error)) {
                    notifyError(ERROR_BANNED, answer.get("bannedUntil").getAsLong());
                } else if ("bad_words".equals(error)) {
                    notifyError(ERROR_BAD_WORDS);
                } else {
                    notifyError(ERROR_UNKNOWN);
                }
            }
        });
    }

    /**
     * Removes, in place, the comments written by the given author; true when any was removed.
     */
    public boolean filterComments(List<Comment> list, int authorId) {
        String author = String.valueOf(authorId);
        boolean filtered = false;
        for (Iterator<Comment> it = list.iterator(); it.hasNext(); ) {
            if (author.equals(it.next().getAuthorNetworkID())) {
                it.remove();
                filtered = true;
            }
        }
        return filtered;
    }

    /**
     * The comments of a community entry, or null when they are not loaded.
     */
    public SoapboxComments getSoapboxComments(long entryId) {
        return soapboxComments.get(entryId);
    }

    /**
     * Told on the main thread with an article's or an entry's comments, newest first with their replies; null
     * when they could not be fetched.
     */
    public interface ArticleCommentsListener {
        void onComments(List<Comment> comments);
    }

    public void loadComments(long itemId, final ArticleCommentsListener listener) {
        loadComments(itemId, 0, listener);
    }

    /**
     * commentType 0 is an article's; another is a community entry's comment type, and its comments
     * are kept as that entry's SoapboxComments.
     */
    public void loadComments(final long itemId, final int commentType, final ArticleCommentsListener listener) {
        String url = new ElnovikConfig(context).getApiBaseUrl() + "comments?itemId=" + itemId
                + "&commentType=" + commentType;
        enqueue(new Request.Builder().url(url).build(), new Answer() {
            @Override
            void onAnswer(int code, JsonObject answer) {
                if (code != 200) {
                    LogUtils.LOGW(TAG, "Comments not loaded: " + code);
                    listener.onComments(null);
                    return;
                }
                List<Comment> comments = new ArrayList<>(Arrays.asList(
                        GSON.fromJson(answer.get("comments"), Comment[].class)));
                if (commentType != 0) {
                    SoapboxComments thread = new SoapboxComments(itemId, comments);
                    thread.assureFlatten();
                    // No author is hidden: every comment counts
                    thread.filter(CommentsManager.this, 0);
                    soapboxComments.put(itemId, thread);
                }
                listener.onComments(comments);
            }
        });
    }

    // BACKEND

    private abstract static class Answer {
        /** Runs on the main thread; a failed request arrives as code -1 with an empty answer. */
        abstract void onAnswer(int code, JsonObject answer);
    }

    private void send(String path, JsonObject body, final Answer answer) {
        String url = new ElnovikConfig(context).getApiBaseUrl() + path;
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body.toString())).build();
        enqueue(request, answer);
    }

    private void enqueue(Request request, final Answer answer) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.LOGW(TAG, "Request to " + call.request().url() + " failed: " + e.getMessage());
                deliver(answer, -1, new JsonObject());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JsonObject json;
                try {
                    json = GSON.fromJson(response.body().string(), JsonObject.class);
                } catch (JsonParseException e) {
                    json = null;
                } finally {
                    response.close();
                }
                deliver(answer, json != null ? response.code() : -1, json != null ? json : new JsonObject());
            }
        });
    }

    private static void deliver(final Answer answer, final int code, final JsonObject json) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answer.onAnswer(code, json);
            }
        });
    }
}
