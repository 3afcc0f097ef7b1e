package com.elnovik.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.elnovik.database.ClusterDBAdapter;
import com.elnovik.database.TopicDBAdapter;
import com.elnovik.model.Clusters;
import com.elnovik.utilities.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Fetches one page of clusters for a tab. Params: the tab name, and "true" when the perspective
 * was chosen by the app rather than the user (only then does an empty first page ask the caller
 * for another perspective).
 */
public class GetClustersTask extends AsyncTask<String, Void, GetClustersTask.Response> {

    private static final String TAG = "GetClustersTask";

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private final Context context;
    private final boolean isLazyLoad;
    private final URLProvider urlProvider;
    private final TaskListener<Response> listener;
    private final int perspective;

    public GetClustersTask(Context context, boolean isLazyLoad, URLProvider urlProvider,
                           TaskListener<Response> listener, int perspective) {
        this.context = context.getApplicationContext();
        this.isLazyLoad = isLazyLoad;
        this.urlProvider = urlProvider;
        this.listener = listener;
        this.perspective = perspective;
    }

    @Override
    protected Response doInBackground(String... params) {
        String tabName = params[0];
        boolean isAutoPerspective = Boolean.parseBoolean(params[1]);
        String url = urlProvider.provideURL();
        LogUtils.LOGI(TAG, "GET " + url);

        ClustersPage page;
        try (okhttp3.Response httpResponse = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!httpResponse.isSuccessful() || httpResponse.body() == null) {
                LogUtils.LOGW(TAG, "Server answered " + httpResponse.code());
                return null;
            }
            page = new Gson().fromJson(httpResponse.body().string(), ClustersPage.class);
        } catch (IOException | JsonParseException e) {
            LogUtils.LOGE(TAG, "Could not fetch clusters", e);
            return null;
        }
        if (page == null || isCancelled()) {
            return null;
        }
        List<Clusters> clusters = page.clusters != null ? page.clusters : new ArrayList<Clusters>();

        // An empty first page of a perspective the app chose lets the caller try the next one
        if (clusters.isEmpty() && !isLazyLoad && isAutoPerspective) {
            urlProvider.onEmptyResponse(perspective);
        }

        Set<String> blockedTopics = new HashSet<>(TopicDBAdapter.getInstance(context).getBlockedTopicName());
        List<Clusters> visible = new ArrayList<>();
        for (Clusters cluster : clusters) {
            if (!ClusterDBAdapter.isClusterBlocked(cluster, blockedTopics)) {
                cluster.setSelectedTopicName(tabName);
                visible.add(cluster);
            }
        }
        // Stored so the article screen and the next start can find them
        ClusterDBAdapter.getInstance(context).storeClusters(visible, tabName);

        Response response = new Response();
        response.totalItemsFetchedInTask = clusters.size();
        response.totalFilteredItemsFetchedInTask = visible.size();
        response.maxResults = page.maxResults;
        response.isLazyLoad = isLazyLoad;
        response.data = visible;
        return response;
    }

    @Override
    protected void onPostExecute(Response response) {
        // A page of a perspective the user has left since is dropped
        if (urlProvider.getCurrentPerspective() != perspective) {
            LogUtils.LOGI(TAG, "Dropping a page of perspective " + perspective);
            return;
        }
        if (response == null) {
            listener.onError();
        } else {
            listener.onSuccess(response);
        }
    }

    public interface URLProvider {

        String provideURL();

        int getCurrentPerspective();

        /**
         * Called on the task's thread when the first page of an app-chosen perspective is empty.
         */
        void onEmptyResponse(int perspective);
    }

    public static class Response {
        public int totalItemsFetchedInTask;
        public int totalFilteredItemsFetchedInTask;
        public int maxResults;
        public boolean isLazyLoad;
        public List<Clusters> data;

        @Override
        public String toString() {
            return "Response{fetched=" + totalItemsFetchedInTask + ", visible=" + totalFilteredItemsFetchedInTask
                    + ", maxResults=" + maxResults + ", lazy=" + isLazyLoad + "}";
        }
    }

    // The backend's answer to GET clusters
    private static class ClustersPage {
        int maxResults;
        List<Clusters> clusters;
    }
}
