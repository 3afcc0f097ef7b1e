/*
 * Keeps one in-memory cache of feed data for the app, shared through the lazily created instance
 * from getInstance. Cluster lists are filed under a "topic_subtopic_index" key. Soapbox view
 * models are filed by entry type, then by mailbox token, then by item id. Whole feed lists are
 * kept per user token inside an expiring CachedDataWrapper. Every public method is synchronized on
 * the instance, so all the maps below are read and written under one lock. clear() empties every
 * cache but leaves the stored notification data.
 */
package com.elnovik.data;

import android.text.TextUtils;
import android.util.Log;

import androidx.collection.LongSparseArray;

import com.elnovik.data.cache.CachedDataWrapper;
import com.elnovik.features.soapbox.QuestionViewModel;
import com.elnovik.features.soapbox.SoapboxAnswer;
import com.elnovik.features.soapbox.SoapboxPoll;
import com.elnovik.features.soapbox.SoapboxPost;
import com.elnovik.features.soapbox.SoapboxViewModel;
import com.elnovik.model.Clusters;
import com.elnovik.tasks.GetNotificationDataTask;
import com.elnovik.utilities.CommonUtilities;
import com.elnovik.utilities.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class DataManager {


    private static final String TAG = "DataManager";
    public static DataManager mInstance;
    /**
     * Returned by getClusters when a key has nothing stored. Collections.emptyList() is immutable,
     * so a caller that tries to add to the result gets UnsupportedOperationException.
     */
    private List<Clusters> emptyList = Collections.emptyList();
    private GetNotificationDataTask.NotificationsResponse notificationData;

    /**
     * The lists held here are owned by the cache and refilled in place by storeClusters, so a list
     * already returned by getClusters shows later stores for the same key.
     */
    private HashMap<String, List<Clusters>> clustersData =
            new HashMap<>();


    private HashMap<String, CachedDataWrapper<List<SoapboxViewModel>>> soapboxFeedEntries = new HashMap<>();

    /**
     * One map per entry type, each going from mailbox token to item id to view model. The type
     * value picks the map in both storeSoapboxViewModel and getSoapboxViewModel.
     */
    private HashMap<String, LongSparseArray<QuestionViewModel>> soapboxQuestionViewModels = new HashMap<>();
    private HashMap<String, LongSparseArray<SoapboxViewModel<SoapboxPoll>>> soapboxPollViewModels = new HashMap<>();
    private HashMap<String, LongSparseArray<SoapboxViewModel<SoapboxPost>>> soapboxPostViewModels = new HashMap<>();
    private HashMap<String, LongSparseArray<SoapboxViewModel<SoapboxAnswer>>> soapboxAnswersModels = new HashMap<>();
    /**
     * Maps a cluster id to the item ids recorded for it through addItemId. 100 is only the
     * starting capacity.
     */
    private LongSparseArray<HashSet<Long>> itemsIdsMap = new LongSparseArray<>(100);

    /**
     * Synchronized on the class, so two threads calling this together still get the same single
     * instance.
     */
    public static synchronized DataManager getInstance() {
        if (mInstance == null) {
            mInstance = new DataManager();
        }

        return mInstance;
    }

    private DataManager() {
    }


    /**
     * If a list already exists for the key, its contents are replaced in place, so earlier
     * references stay valid. If the caller passes that same list back, nothing changes. A first
     * store copies into a new ArrayList, so later changes to the caller's list do not reach the
     * cache. clustersList must not be null, because its size is logged first.
     */
    public synchronized void storeClusters(List<Clusters> clustersList, String topicName, String subTopicName, int topicIndex) {

        String key = getKey(topicName, subTopicName, topicIndex);
        Log.i(TAG, "Adding " + clustersList.size() + " to " + key);

        List<Clusters> tempData = clustersData.get(key);
        if (tempData != null) {
            if (tempData != clustersList) {
                tempData.clear();
                tempData.addAll(clustersList);
            }
        } else {
            tempData = new ArrayList<>();
            tempData.addAll(clustersList);
            clustersData.put(key, tempData);
        }

    }

    /**
     * Example: ("news", "world", 3) gives "news_world_3", and ("news", null, 3) gives "news__3". A
     * null or empty subtopic therefore maps to the same key. A null topicName throws
     * NullPointerException at concat.
     */
    private String getKey(String topicName, String subTopicName, int topicIndex) {

        if (TextUtils.isEmpty(subTopicName)) {
            subTopicName = "";
        }
        return topicName
                .concat("_")
                .concat(subTopicName)
                .concat("_")
                .concat(String.valueOf(topicIndex));
    }

    /**
     * Returns the cached list itself, not a copy, so a change made by a caller alters the cache.
     */
    public synchronized List<Clusters> getClusters(String topicName, String subTopicName, int topicIndex) {

        String key = getKey(topicName, subTopicName, topicIndex);
        List<Clusters> clusters = clustersData.get(key);

        if (clusters != null) {
            return clusters;
        } else {
            return emptyList;
        }
    }

    public synchronized void clearClusters() {
        if (clustersData != null) {
            clustersData.clear();
        }
    }

    /**
     * Null models are ignored, and a null mailbox is filed under "". Types other than 0, 1, 2 and
     * 4 match no case and are dropped without notice. A second model with the same item id
     * replaces the first. Type 2 is cast to QuestionViewModel, so a type-2 model of another class
     * throws ClassCastException.
     */
    public synchronized void storeSoapboxViewModel(SoapboxViewModel soapboxViewModel) {
        if (soapboxViewModel == null)
            return;
        String mailbox = soapboxViewModel.entry.mailbox;
        String token = mailbox != null ? mailbox : "";

        // Entry types: 0 poll, 1 post, 2 question, 4 answer
        switch (soapboxViewModel.entry.getType()) {
            case 1: {
                LongSparseArray<SoapboxViewModel<SoapboxPost>> idSoapboxPostArrayMap
                        = soapboxPostViewModels.get(token);
                if (idSoapboxPostArrayMap == null) {
                    idSoapboxPostArrayMap = new LongSparseArray<>();
                    soapboxPostViewModels.put(token, idSoapboxPostArrayMap);
                }
                idSoapboxPostArrayMap.put(soapboxViewModel.getItemId(), soapboxViewModel);
                break;
            }
            case 0: {
                LongSparseArray<SoapboxViewModel<SoapboxPoll>> idSoapboxPollArrayMap = soapboxPollViewModels.get(token);
                if (idSoapboxPollArrayMap == null) {
                    idSoapboxPollArrayMap = new LongSparseArray<>();
                    soapboxPollViewModels.put(token, idSoapboxPollArrayMap);
                }
                idSoapboxPollArrayMap.put(soapboxViewModel.getItemId(), soapboxViewModel);
                break;
            }
            case 2: {
                LongSparseArray<QuestionViewModel> idQuestionMap = soapboxQuestionViewModels.get(token);
                if (idQuestionMap == null) {
                    idQuestionMap = new LongSparseArray<>();
                    soapboxQuestionViewModels.put(token, idQuestionMap);
                }
                idQuestionMap.put(soapboxViewModel.getItemId(), (QuestionViewModel) soapboxViewModel);
                break;
            }
            case 4: {

                LongSparseArray<SoapboxViewModel<SoapboxAnswer>> idAnswerMap
                        = soapboxAnswersModels.get(token);
                if (idAnswerMap == null) {
                    idAnswerMap = new LongSparseArray<>();
                    soapboxAnswersModels.put(token, idAnswerMap);
                }
                idAnswerMap.put(soapboxViewModel.getItemId(), soapboxViewModel);
                break;
            }
        }
    }

    /**
     * A null cluster or a clusterID of 0 gives an immutable empty list. Otherwise the generated
     * ids are merged into the set stored for the cluster, so that set grows with each call. The
     * result then follows HashSet order rather than the generated order. With no stored set, or an
     * empty one, the generated list is returned unchanged.
     */
    public synchronized List<Long> getAllItemIds(Clusters clusters) {
        if (clusters == null || clusters.clusterID == 0) {
            LogUtils.LOGW(TAG, "Can't get list of item ids");
            return Collections.emptyList();
        }

        List<Long> newItems = CommonUtilities.generateItemsIds(clusters);

        HashSet<Long> itemIds = itemsIdsMap.get(clusters.clusterID);
        if (itemIds != null && itemIds.size() > 0) {
            itemIds.addAll(newItems);
            return new ArrayList<>(itemIds);
        } else {
            return newItems;
        }
    }

    /**
     * The set ignores an id that is already present, so adding the same id again has no effect.
     */
    public synchronized void addItemId(long clustersId, long itemId) {
        HashSet<Long> itemIds = itemsIdsMap.get(clustersId);
        if (itemIds == null) {
            itemIds = new HashSet<>();
            itemIds.add(itemId);
            itemsIdsMap.put(clustersId, itemIds);
        } else {
            itemIds.add(itemId);
        }
    }

    public synchronized GetNotificationDataTask.NotificationsResponse getNotificationData() {
        return notificationData;
    }

    public synchronized void storeNotificationData(GetNotificationDataTask.NotificationsResponse notification) {
        notificationData = notification;
    }

    /**
     * Each model is first filed into the per-type maps, so it can be found through
     * getSoapboxViewModel. A first store for a token copies the list. A later store keeps the
     * caller's list itself, so changes the caller makes afterwards show up in the cache. A null
     * list returns before anything is stored.
     */
    public synchronized void storeSoapboxEntries(String userToken, List<SoapboxViewModel> soapboxViewModels) {
        if (soapboxViewModels == null) {
            return;
        }
        for (SoapboxViewModel entry : soapboxViewModels) {
            storeSoapboxViewModel(entry);
        }

        CachedDataWrapper<List<SoapboxViewModel>> dataWrapper = soapboxFeedEntries.get(userToken);
        if (dataWrapper != null) {
            // The old list is emptied before the wrapper takes the caller's list, unless it is that
            // same list. Anyone still holding an old list sees it empty.
            List<SoapboxViewModel> tempData = dataWrapper.getData();
            if (tempData != soapboxViewModels) {
                tempData.clear();
            }
            dataWrapper.setData(soapboxViewModels);
        } else {
            List<SoapboxViewModel> tempData = new ArrayList<>();
            tempData.addAll(soapboxViewModels);
            soapboxFeedEntries.put(userToken, new CachedDataWrapper<>(tempData));
        }
    }

    /**
     * An expired wrapper is removed from the map and null is returned, so callers must treat null
     * as a miss and reload.
     */
    public synchronized CachedDataWrapper<List<SoapboxViewModel>> getSoapboxFeedEntries(String userToken) {
        CachedDataWrapper<List<SoapboxViewModel>> cachedDataWrapper = soapboxFeedEntries.get(userToken);
        if (cachedDataWrapper != null) {
            if (cachedDataWrapper.isExpired()) {
                soapboxFeedEntries.remove(userToken);
            } else {
                return cachedDataWrapper;
            }
        }
        return null;
    }

    /**
     * Looks up the same map that storeSoapboxViewModel fills for the given type. It returns null
     * when the type is not 0, 1, 2 or 4, when nothing was stored for the mailbox, or when the item
     * id is absent.
     */
    @SuppressWarnings("unchecked")
    public synchronized SoapboxViewModel getSoapboxViewModel(int entryType, String mailboxToken, long itemId) {
        // Filed as storeSoapboxViewModel files it, with a null mailbox under "".
        mailboxToken = mailboxToken != null ? mailboxToken : "";
        if (entryType == 1) {
            LongSparseArray<SoapboxViewModel<SoapboxPost>> idSoapboxPostArrayMap = soapboxPostViewModels.get(
                    mailboxToken
            );
            if (idSoapboxPostArrayMap == null) {
                return null;
            }

            return idSoapboxPostArrayMap.get(itemId);
        } else if (entryType == 0) {
            LongSparseArray<SoapboxViewModel<SoapboxPoll>> idSoapboxPollArrayMap = soapboxPollViewModels.get(
                    mailboxToken
            );
            if (idSoapboxPollArrayMap == null) {
                return null;
            }
            return idSoapboxPollArrayMap.get(itemId);
        } else if (entryType == 2) {
            LongSparseArray<QuestionViewModel> idQuestionViewModels = soapboxQuestionViewModels.get(
                    mailboxToken
            );
            if (idQuestionViewModels == null) {
                return null;
            }
            return idQuestionViewModels.get(itemId);
        } else if (entryType == 4) {
            LongSparseArray<SoapboxViewModel<SoapboxAnswer>> idAnswerMap
                    = soapboxAnswersModels.get(mailboxToken);

            if (idAnswerMap == null) {
                return null;
            }
            return idAnswerMap.get(itemId);
        }

        return null;
    }

    /**
     * notificationData is not reset here, so getNotificationData still returns the last stored
     * response after a clear.
     */
    public synchronized void clear() {
        soapboxAnswersModels.clear();
        soapboxPostViewModels.clear();
        soapboxPollViewModels.clear();
        soapboxQuestionViewModels.clear();
        soapboxFeedEntries.clear();
        clustersData.clear();
        itemsIdsMap.clear();
    }

}
