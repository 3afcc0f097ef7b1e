package com.elnovik.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.elnovik.ItemViewActionListener;
import com.elnovik.ItemViewActivity;
import com.elnovik.R;
import com.elnovik.database.RelatedItemDBAdapter;
import com.elnovik.model.Comment;
import com.elnovik.model.Photo;
import com.elnovik.model.RelatedItems;
import com.elnovik.social.CommentsManager;
import com.elnovik.utilities.AdsRemovalHelper;
import com.elnovik.utilities.DateTimeUtil;
import com.elnovik.utilities.ImageLoader;
import com.elnovik.utilities.LogUtils;
import com.elnovik.viewadapters.v2.ads.NativeAdsManager;

import java.util.List;

/**
 * One article page of ItemViewActivity's pager: the stored article (title, source, time, image,
 * preview) and its comments from the backend, with the native ads of the article and comments
 * slots.
 */
public class ItemViewFragment extends Fragment {

    private static final String TAG = "ItemViewFragment";

    private static final String ARG_ITEM_ID = "bundle_item_id";
    private static final String ARG_COMMENT_ID = "bundle_comment_id";

    private RelatedItems item;
    private CommentsManager commentsMgr;
    private ImageLoader imageLoader;
    private ScrollView scrollView;
    private LinearLayout commentsList;
    private TextView commentsEmpty;
    // In the order of the activity's managers: comments (slot 2), then the article (slot 3)
    private PageAdConsumer[] adConsumers;

    /**
     * A commentId other than -1 opens the page scrolled to that comment. The page looks the same
     * whether or not the pager shows a whole cluster.
     */
    public static ItemViewFragment getInstance(long itemId, boolean isShowingCluster, long commentId) {
        ItemViewFragment fragment = new ItemViewFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_ITEM_ID, itemId);
        args.putLong(ARG_COMMENT_ID, commentId);
        fragment.setArguments(args);
        return fragment;
    }

    public long getRelatedId() {
        return getArguments().getLong(ARG_ITEM_ID);
    }

    /**
     * The stored article, or null when the database does not hold it.
     */
    public RelatedItems getItem() {
        // Read on first use: the activity may ask before this page has a view
        if (item == null && getContext() != null) {
            item = RelatedItemDBAdapter.getInstance(getContext()).getRelatedItemsWithServerId(getRelatedId());
            if (item != null && item.getClusters() != null) {
                // The cluster id is not a column of the item, so it comes from the item's cluster row
                item.setClusterID((int) item.getClusters().getClusterID());
            }
        }
        return item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_view, container, false);
        scrollView = (ScrollView) view;
        commentsList = view.findViewById(R.id.comments_list);
        commentsEmpty = view.findViewById(R.id.comments_empty);
        commentsMgr = CommentsManager.getInstance(getContext());
        imageLoader = new ImageLoader(getContext());

        RelatedItems item = getItem();
        if (item == null) {
            LogUtils.LOGW(TAG, "Item " + getRelatedId() + " is not stored");
            view.findViewById(R.id.read_on_web).setVisibility(View.GONE);
            view.findViewById(R.id.item_image).setVisibility(View.GONE);
            return view;
        }
        ((TextView) view.findViewById(R.id.item_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.item_source)).setText(item.getAssociatedSource());
        ((TextView) view.findViewById(R.id.item_time)).setText(DateTimeUtil.getFormattedTime(item.getPublicationDate()));
        ((TextView) view.findViewById(R.id.item_preview)).setText(item.getPreviewText());
        ImageView image = view.findViewById(R.id.item_image);
        Photo photo = item.getPhoto();
        if (photo.getType() == Photo.TYPE_NONE) {
            image.setVisibility(View.GONE);
        } else {
            imageLoader.loadImage(photo).into(image);
        }
        view.findViewById(R.id.read_on_web).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ItemViewActionListener) getActivity()).readOnWeb();
            }
        });
        loadComments();
        List<NativeAdsManager> managers = ((NativeAdsManager.INativeAdActivity) getActivity()).getManagers();
        adConsumers = new PageAdConsumer[]{new PageAdConsumer(managers.get(0), view.findViewById(R.id.comments_ad)),
                new PageAdConsumer(managers.get(1), view.findViewById(R.id.item_ad))};
        fillAds();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager tells the page on screen, which then takes the ads that load
        fillAds();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adConsumers != null) {
            for (PageAdConsumer consumer : adConsumers) {
                consumer.onDestroy();
            }
            adConsumers = null;
        }
    }

    private void fillAds() {
        if (adConsumers == null || !getUserVisibleHint()) {
            return;
        }
        for (PageAdConsumer consumer : adConsumers) {
            // Ads removed while this page was off screen go from it too
            if (!AdsRemovalHelper.canShowAdsCached()) {
                consumer.clearAds();
            }
            consumer.adsManager.setActiveConsumer(consumer);
            consumer.adsManager.fillConsumer(consumer);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        commentsMgr.addListener(commentsListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        commentsMgr.removeListener(commentsListener);
    }

    private void loadComments() {
        commentsMgr.loadComments(getRelatedId(), new CommentsManager.ArticleCommentsListener() {
            @Override
            public void onComments(List<Comment> comments) {
                // The page may have gone while the request ran
                if (getView() == null) {
                    return;
                }
                showComments(comments);
            }
        });
    }

    private void showComments(List<Comment> comments) {
        commentsList.removeAllViews();
        if (comments == null) {
            return;
        }
        commentsEmpty.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
        for (Comment comment : comments) {
            addCommentRow(commentsList, comment, 0, imageLoader, (ItemViewActionListener) getActivity());
        }
        long commentId = getArguments().getLong(ARG_COMMENT_ID, -1);
        if (commentId != -1) {
            final View row = commentsList.findViewWithTag(commentId);
            if (row != null) {
                // After layout, so the row has its place in the page
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, commentsList.getTop() + row.getTop());
                    }
                });
            }
            // Only the first showing scrolls
            getArguments().putLong(ARG_COMMENT_ID, -1);
        }
    }

    /**
     * Adds the comment's row, tagged with its id, and its replies under it; the community screens
     * show the same rows. Without a listener the rows have no Reply.
     */
    public static void addCommentRow(ViewGroup list, final Comment comment, int depth, ImageLoader imageLoader,
                                     final ItemViewActionListener listener) {
        View row = LayoutInflater.from(list.getContext()).inflate(R.layout.list_item_comment, list, false);
        row.setTag(comment.getId());
        // Replies are indented under the comment they answer
        row.setPadding(depth * list.getResources().getDimensionPixelSize(R.dimen.comment_reply_indent),
                row.getPaddingTop(), row.getPaddingRight(), row.getPaddingBottom());
        ((TextView) row.findViewById(R.id.comment_name)).setText(comment.getDisplayName());
        ((TextView) row.findViewById(R.id.comment_text)).setText(comment.getText());
        ((TextView) row.findViewById(R.id.comment_time)).setText(DateTimeUtil.getFormattedTime(comment.getTime()));
        imageLoader.loadAvatar((ImageView) row.findViewById(R.id.comment_avatar), comment, true);
        if (listener == null) {
            row.findViewById(R.id.comment_reply).setVisibility(View.GONE);
        } else {
            row.findViewById(R.id.comment_reply).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCommentReplyPressed(comment);
                }
            });
        }
        list.addView(row);
        if (comment.getReplies() != null) {
            for (Comment reply : comment.getReplies()) {
                addCommentRow(list, reply, depth + 1, imageLoader, listener);
            }
        }
    }

    private final CommentsManager.CommentsListener commentsListener = new CommentsManager.BaseCommentListener() {
        @Override
        public void onCommentPosted(Comment comment) {
            if (comment.getArticleId() != getRelatedId()) {
                return;
            }
            ItemViewActivity activity = (ItemViewActivity) getActivity();
            activity.hideCommentProgress();
            activity.hideKeyboard();
            // Reloaded rather than added, so a reply lands under the comment it answers
            loadComments();
        }
    };

    /**
     * Shows one native ad of a slot in its place on the page.
     */
    private static class PageAdConsumer implements NativeAdsManager.AdConsumer {
        final NativeAdsManager adsManager;
        private ViewGroup container;
        private MaxAd placedAd;

        PageAdConsumer(NativeAdsManager adsManager, ViewGroup container) {
            this.adsManager = adsManager;
            this.container = container;
        }

        @Override
        public boolean addAd(MaxNativeAdView adView, MaxAd ad) {
            // One ad a slot; a page that has gone leaves the ad to the next one
            if (container == null || placedAd != null) {
                return false;
            }
            container.addView(adView);
            placedAd = ad;
            return true;
        }

        @Override
        public void clearAds() {
            if (container != null) {
                container.removeAllViews();
            }
            if (placedAd != null) {
                adsManager.destroyAd(placedAd);
                placedAd = null;
            }
        }

        void onDestroy() {
            clearAds();
            container = null;
        }
    }
}
