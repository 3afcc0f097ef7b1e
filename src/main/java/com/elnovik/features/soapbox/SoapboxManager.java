package com.elnovik.features.soapbox;

import android.content.Context;

import com.elnovik.connection.BaseResponse;
import com.elnovik.data.DataManager;
import com.elnovik.extras.ElnoVikApplication;
import com.elnovik.features.soapbox.api.ErrorCodeMapper;
import com.elnovik.features.soapbox.api.SoapboxApiHelper;
import com.elnovik.locale.LocaleManager;
import com.elnovik.social.CommentsManager;
import com.elnovik.utilities.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Community ("soapbox") requests to the backend: the mailboxes, the entries of one mailbox, one
 * entry and a question's answers. Answers arrive on the main thread.
 */
public class SoapboxManager {

    private static final String TAG = "SoapboxManager";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final String baseUrl;
    private final OkHttpClient client;
    private final Gson gson = new Gson();

    public SoapboxManager(Context context) {
        baseUrl = ((ElnoVikApplication) context.getApplicationContext()).config.getApiBaseUrl();
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Composing needs a signed-in user; an anonymous user must first link a social account.
     */
    public static boolean isAllowedToCompose() {
        if (!CommentsManager.isLoggedIn()) {
            return false;
        }
        return !CommentsManager.isLoggedInAnonymously() || CommentsManager.isAnonymousLinkedToSocial();
    }

    /**
     * The mailbox names of the current edition, one community tab each.
     */
    public Single<List<String>> getMailBoxes() {
        return call(() -> request("mailboxes?lang=" + lang(), null, MailboxesResponse.class),
                response -> response.mailboxes != null ? response.mailboxes : new ArrayList<String>());
    }

    /**
     * The entries of one mailbox, each as the entry class of its type.
     */
    public Single<List<SoapboxEntry>> getEntries(String mailbox) {
        return call(() -> request("mailboxes/entries?lang=" + lang() + "&mailbox="
                        + URLEncoder.encode(mailbox, "UTF-8"), null, EntriesResponse.class),
                response -> {
                    List<SoapboxEntry> entries = new ArrayList<>();
                    if (response.entries != null) {
                        for (JsonElement element : response.entries) {
                            entries.add(toEntry(element.getAsJsonObject()));
                        }
                    }
                    return entries;
                });
    }

    /**
     * The entry a detail screen shows: the one the community list filed, else the backend's entry
     * of that id (a notification names no mailbox).
     */
    public Single<SoapboxEntry> getEntry(int type, String mailbox, long id) {
        SoapboxViewModel cached = DataManager.getInstance().getSoapboxViewModel(type, mailbox, id);
        if (cached != null) {
            return Single.just(cached.entry);
        }
        return call(() -> request("mailboxes/entry?lang=" + lang() + "&id=" + id, null, EntryResponse.class),
                response -> toEntry(response.entry));
    }

    /**
     * The answers of a question, oldest first.
     */
    public Single<List<SoapboxAnswer>> getAnswers(long questionId) {
        return call(() -> request("mailboxes/answers?lang=" + lang() + "&questionID=" + questionId, null,
                AnswersResponse.class), response -> response.answers);
    }

    /**
     * Posts a createQuestionAnswer body as a new answer (answerId 0), or an editAnswer body as the
     * new text of answerId.
     */
    public Single<SoapboxAnswer> postAnswer(long questionId, long answerId, SoapboxApiHelper body) {
        return call(() -> request("mailboxes/answers?lang=" + lang() + "&questionID=" + questionId
                        + (answerId > 0 ? "&answerID=" + answerId : ""), body.getJsonObject(), AnswerResponse.class),
                response -> response.answer);
    }

    /**
     * Posts a new entry (a create body of SoapboxApiHelper) to a mailbox and answers the entry as
     * the backend stored it; a refusal fails with a SoapboxException carrying its code.
     */
    public Single<SoapboxEntry> createEntry(String mailbox, SoapboxApiHelper body) {
        return call(() -> request("mailboxes/entries?lang=" + lang() + "&mailbox="
                        + URLEncoder.encode(mailbox, "UTF-8"), body.getJsonObject(), EntryResponse.class),
                response -> toEntry(response.entry));
    }

    /**
     * The code a failed request gives BaseErrorHandler: the refusal's, else -1 (no connection too).
     */
    public static int errorCodeOf(Throwable e) {
        return e instanceof SoapboxException ? ((SoapboxException) e).errorCode : -1;
    }

    // Every request: off the main thread, the error text made a code, a refusal failing, the
    // result back on the main thread
    private static <T extends BaseResponse, R> Single<R> call(Callable<T> request, Function<T, R> result) {
        return fromCallable(request)
                .map(new ErrorCodeMapper<T>())
                .map(response -> {
                    checkError(response);
                    return result.apply(response);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Single.fromCallable, but the failure of a request that its screen has already given up is
     * logged instead of reaching RxJava's error handler, which would end the app.
     */
    public static <T> Single<T> fromCallable(Callable<T> request) {
        return Single.create(emitter -> {
            try {
                emitter.onSuccess(request.call());
            } catch (Exception e) {
                if (!emitter.tryOnError(e)) {
                    LogUtils.LOGD(TAG, "given up: " + e);
                }
            }
        });
    }

    private SoapboxEntry toEntry(JsonObject object) {
        return gson.fromJson(object, entryClass(object.has("type") ? object.get("type").getAsInt() : 1));
    }

    // Same type codes as SoapboxApiHelper: 0 poll, 2 question, 4 answer, 6 tip, else a post
    static Class<? extends SoapboxEntry> entryClass(int type) {
        switch (type) {
            case 0:
                return SoapboxPoll.class;
            case 2:
                return SoapboxQuestion.class;
            case 4:
                return SoapboxAnswer.class;
            case 6:
                return SoapboxTip.class;
        }
        return SoapboxPost.class;
    }

    // Each edition has its own community
    private static String lang() throws IOException {
        return URLEncoder.encode(LocaleManager.getInstance().getCurrentLocale().getLang(), "UTF-8");
    }

    private static void checkError(BaseResponse response) throws IOException {
        // ErrorCodeMapper has turned any error text into a code
        if (response.errorCode != 0) {
            throw new SoapboxException(response);
        }
    }

    // A body makes it a POST
    private <T extends BaseResponse> T request(String path, JsonObject post, Class<T> type) throws IOException {
        Request.Builder builder = new Request.Builder().url(baseUrl + path);
        if (post != null) {
            builder.post(RequestBody.create(JSON, post.toString()));
        }
        Request request = builder.build();
        LogUtils.LOGD(TAG, request.method() + " " + request.url());
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            String json = body != null ? body.string() : "";
            T result = json.isEmpty() ? null : gson.fromJson(json, type);
            if (result == null) {
                throw new IOException("HTTP " + response.code() + " without an answer");
            }
            // An error answer without text still fails
            if (!response.isSuccessful() && result.error == null) {
                result.error = "HTTP " + response.code();
            }
            return result;
        }
    }

    /**
     * A request the backend refused; errorCode is what ErrorCodeMapper made of its text.
     */
    public static class SoapboxException extends IOException {
        public final int errorCode;

        SoapboxException(BaseResponse response) {
            super("Soapbox request failed: " + response.error + " (" + response.errorCode + ")");
            errorCode = response.errorCode;
        }
    }

    static class MailboxesResponse extends BaseResponse {
        List<String> mailboxes;
    }

    static class EntriesResponse extends BaseResponse {
        JsonArray entries;
    }

    static class EntryResponse extends BaseResponse {
        JsonObject entry;
    }

    static class AnswersResponse extends BaseResponse {
        List<SoapboxAnswer> answers;
    }

    static class AnswerResponse extends BaseResponse {
        SoapboxAnswer answer;
    }
}
