/*
 * Feeds a RecyclerView from one mixed list, rows, that holds Clusters, GrowItem and native ad View
 * objects, plus one extra footer position at rows.size() that exists only while loadingState is
 * not idle. getItemViewType picks the row type from the class of the object at each position, and
 * onBindViewHolder hands it to the matching holder's bind. Callers append clusters, insert grow
 * cards and ads at positions counted inside rows, and switch the footer through
 * onLoadingStateChanged, which defers the change to the main looper. Each change to rows or to the
 * footer is followed by the notify call for exactly the positions it moved, so RecyclerView's
 * positions stay in step with the list.
 */
package com.elnovik.viewadapters.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnovik.ItemViewActivity;
import com.elnovik.R;
import com.elnovik.grow.GrowItem;
import com.elnovik.model.Clusters;
import com.elnovik.model.RelatedItems;
import com.elnovik.utilities.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The news feed: one row per cluster (its lead article), grow cards between them, and a footer
 * that shows the loading state (0 idle, 1 loading the next page, 2 everything loaded).
 */
public class ClustersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Footer states: only STATE_IDLE hides the footer row; STATE_LOADING shows the shared loading
     * indicator and STATE_ALL_DONE shows the done layout.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_ALL_DONE = 2;

    /**
     * View type ids returned by getItemViewType; TYPE_AD rows are the View objects stored in rows.
     */
    private static final int TYPE_CLUSTER = 0;
    private static final int TYPE_GROW = 1;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_AD = 3;
    // Grow cards go after the third cluster, where they are seen without hiding the top stories
    private static final int GROW_ITEM_POSITION = 3;

    /**
     * Receives the adapter position of a grow card once its row has been attached to the window.
     */
    public interface InFeedListener {
        void onInFeedSeen(int position);
    }

    private final Context context;
    private final InFeedListener inFeedListener;
    // Clusters and grow items, in feed order
    private final List<Object> rows = new ArrayList<>();
    /**
     * One indicator view shared by every footer binding; FooterHolder.bind moves it out of its old
     * parent before adding it.
     */
    private View loadingIndicator;
    private int loadingState = STATE_IDLE;
    /**
     * A value of 1 hides the preview line of cluster rows; any other value shows it.
     */
    private int listMode;
    /**
     * Unit and size applied to every cluster title on each bind; the default is 18sp until
     * setTitleSize changes both.
     */
    private int titleSizeUnit = TypedValue.COMPLEX_UNIT_SP;
    private float titleSize = 18;

    public ClustersAdapter(Context context, int listMode, InFeedListener inFeedListener) {
        this.context = context;
        this.listMode = listMode;
        this.inFeedListener = inFeedListener;
    }

    public void setLoadingIndicator(View loadingIndicator) {
        this.loadingIndicator = loadingIndicator;
    }

    public void onLoadingStateChanged(final int state) {
        // Posted: the feed's scroll listener calls this during layout, where RecyclerView leaves
        // adapter changes unapplied
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The footer row sits at rows.size(), so comparing its presence before and after
                // picks the notify call: LOADING to ALL_DONE changes it, LOADING to IDLE removes
                // it, IDLE to LOADING inserts it, and IDLE to IDLE notifies nothing.
                boolean hadFooter = hasFooter();
                loadingState = state;
                if (hadFooter && hasFooter()) {
                    notifyItemChanged(rows.size());
                } else if (hadFooter) {
                    notifyItemRemoved(rows.size());
                } else if (hasFooter()) {
                    notifyItemInserted(rows.size());
                }
            }
        });
    }

    public int getLoadingState() {
        return loadingState;
    }

    /**
     * New clusters go after every existing row and before the footer; with 10 rows and 5 clusters
     * added, positions 10 to 14 are reported inserted.
     */
    public void addClusters(List<Clusters> clusters) {
        int start = rows.size();
        rows.addAll(clusters);
        notifyItemRangeInserted(start, clusters.size());
    }

    /**
     * The clusters shown, without grow items.
     */
    public List<Clusters> getClusters() {
        // Builds a new list on each call, keeping feed order and skipping grow and ad rows.
        List<Clusters> clusters = new ArrayList<>();
        for (Object row : rows) {
            if (row instanceof Clusters) {
                clusters.add((Clusters) row);
            }
        }
        return clusters;
    }

    /**
     * Also resets the footer to idle, so the next getItemCount counts no footer row.
     */
    public void clear() {
        rows.clear();
        loadingState = STATE_IDLE;
        notifyDataSetChanged();
    }

    public void addGrowItem(GrowItem item) {
        // With fewer than three rows the card is appended instead: one row gives position 1. A
        // later grow item lands at the same index, ahead of the earlier one.
        int position = Math.min(GROW_ITEM_POSITION, rows.size());
        rows.add(position, item);
        notifyItemInserted(position);
    }

    public void removeGrowItem(int position) {
        // Ignores positions out of range or holding anything other than a grow item, so a stale
        // position cannot remove a cluster or an ad.
        if (position >= 0 && position < rows.size() && rows.get(position) instanceof GrowItem) {
            rows.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Puts a native ad row right after the given number of clusters; false when the list holds
     * fewer clusters than that.
     */
    public boolean addAdView(View adView, int afterClusters) {
        // Counts only Clusters rows. With rows [cluster, grow, cluster, cluster] and afterClusters
        // 2, the second cluster is at index 2, so the ad goes in at 3; afterClusters of 0 or less
        // never matches and returns false.
        int seen = 0;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof Clusters && ++seen == afterClusters) {
                rows.add(i + 1, adView);
                notifyItemInserted(i + 1);
                return true;
            }
        }
        return false;
    }

    /**
     * Ad rows are exactly the rows stored as View objects.
     */
    public int getAdViewCount() {
        int count = 0;
        for (Object row : rows) {
            if (row instanceof View) {
                count++;
            }
        }
        return count;
    }

    public void removeAdViews() {
        // Walks backwards so removing a row does not shift the indices still to be visited, and
        // each removal is reported at its own index.
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (rows.get(i) instanceof View) {
                rows.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    /**
     * Rebinds every row so cluster previews follow the new mode.
     */
    public void setListMode(int listMode) {
        this.listMode = listMode;
        notifyDataSetChanged();
    }

    public void setTitleSize(int unit, float size) {
        titleSizeUnit = unit;
        titleSize = size;
        notifyDataSetChanged();
    }

    /**
     * True for STATE_LOADING and STATE_ALL_DONE.
     */
    private boolean hasFooter() {
        return loadingState != STATE_IDLE;
    }

    @Override
    public int getItemCount() {
        return rows.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Checked first because rows.get(rows.size()) would throw for the footer position.
        if (position == rows.size()) {
            return TYPE_FOOTER;
        }
        // Anything that is neither an ad View nor a GrowItem is treated as a cluster.
        if (rows.get(position) instanceof View) {
            return TYPE_AD;
        }
        return rows.get(position) instanceof GrowItem ? TYPE_GROW : TYPE_CLUSTER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_FOOTER) {
            return new FooterHolder(inflater.inflate(R.layout.list_footer_container, parent, false));
        } else if (viewType == TYPE_GROW) {
            return new GrowHolder(inflater.inflate(R.layout.row_grow_item, parent, false));
        } else if (viewType == TYPE_AD) {
            return new AdHolder(inflater.inflate(R.layout.row_native_ad, parent, false));
        }
        return new ClusterHolder(inflater.inflate(R.layout.row_cluster, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatch on the holder's class, which onCreateViewHolder chose from the same view type,
        // so each cast matches the row object at that position.
        if (holder instanceof FooterHolder) {
            ((FooterHolder) holder).bind();
        } else if (holder instanceof AdHolder) {
            ((AdHolder) holder).bind((View) rows.get(position));
        } else if (holder instanceof GrowHolder) {
            ((GrowHolder) holder).text.setText(((GrowItem) rows.get(position)).getText(context));
        } else {
            ((ClusterHolder) holder).bind((Clusters) rows.get(position));
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull final RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Only grow cards are reported to the listener.
        if (holder instanceof GrowHolder && inFeedListener != null) {
            // Told after the layout pass, so the listener may change the list
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    // The position is read when the runnable runs; it is NO_POSITION if the row
                    // was removed in the meantime, and then nothing is reported.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        inFeedListener.onInFeedSeen(position);
                    }
                }
            });
        }
    }

    /**
     * A cluster row shows the cluster's lead article, the first of its related items; a click
     * opens all related items starting with the lead.
     */
    private class ClusterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final TextView info;
        final TextView preview;
        Clusters cluster;

        ClusterHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.cluster_title);
            info = itemView.findViewById(R.id.cluster_info);
            preview = itemView.findViewById(R.id.cluster_preview);
            itemView.setOnClickListener(this);
        }

        /**
         * Keeps the cluster for onClick. Without a lead only the title (set empty) and the preview
         * visibility are updated.
         */
        void bind(Clusters cluster) {
            this.cluster = cluster;
            List<RelatedItems> items = cluster.getRelatedItems();
            RelatedItems lead = items != null && !items.isEmpty() ? items.get(0) : null;
            title.setText(lead != null ? lead.getTitle() : "");
            title.setTextSize(titleSizeUnit, titleSize);
            if (lead != null) {
                String info = context.getString(R.string.cluster_info, lead.getAssociatedSource(),
                        DateTimeUtil.getFormattedTime(lead.getPublicationDate()));
                // Adds a count of the other sources: 4 related items append " · " and the plural
                // text for 3.
                if (items.size() > 1) {
                    info += " · " + context.getResources().getQuantityString(R.plurals.cluster_more_sources,
                            items.size() - 1, items.size() - 1);
                }
                this.info.setText(info);
                preview.setText(lead.getPreviewText());
            }
            // The compact list (mode 1) leaves the preview out
            preview.setVisibility(listMode == 1 || lead == null ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            List<RelatedItems> items = cluster.getRelatedItems();
            if (items == null || items.isEmpty()) {
                return;
            }
            // The ids of all related items in their order; bundle_index 0 opens the lead article
            // first.
            long[] ids = new long[items.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = items.get(i).getItemID();
            }
            Intent intent = new Intent(context, ItemViewActivity.class);
            intent.putExtra("bundle_key_id", ids);
            intent.putExtra("bundle_index", 0);
            context.startActivity(intent);
        }
    }

    private static class GrowHolder extends RecyclerView.ViewHolder {
        final TextView text;

        GrowHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.grow_text);
        }
    }

    private static class AdHolder extends RecyclerView.ViewHolder {
        final FrameLayout container;

        AdHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView;
        }

        /**
         * The container is emptied first, and the ad view is detached from any earlier parent
         * before being added, since a view can have only one parent.
         */
        void bind(View adView) {
            container.removeAllViews();
            // A recycled row may still hold the ad view
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            container.addView(adView);
        }
    }

    private class FooterHolder extends RecyclerView.ViewHolder {
        final FrameLayout container;

        FooterHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView;
        }

        /**
         * While loading, the shared indicator is moved into this footer; when all is done, the
         * done layout is inflated into it; otherwise the footer stays empty.
         */
        void bind() {
            container.removeAllViews();
            if (loadingState == STATE_LOADING && loadingIndicator != null) {
                if (loadingIndicator.getParent() != null) {
                    ((ViewGroup) loadingIndicator.getParent()).removeView(loadingIndicator);
                }
                container.addView(loadingIndicator);
            } else if (loadingState == STATE_ALL_DONE) {
                LayoutInflater.from(container.getContext()).inflate(R.layout.list_footer_done, container, true);
            }
        }
    }
}
