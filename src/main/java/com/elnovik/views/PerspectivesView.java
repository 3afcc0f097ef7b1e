/*
 * Lays out a horizontal row of three equal-width clickable labels, one per perspective value, with
 * PERSPECTIVES, TITLES and labels kept parallel by index. A label click calls setPerspective with
 * isUserAction true, which restyles the labels through showPerspective and then calls the
 * listener; showPerspective on its own only restyles and records the value. The selected label is
 * bold in white, the others normal in the translucent white.
 */
package com.elnovik.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elnovik.R;

/**
 * The row of perspectives over the news feed: 101 top stories, 102 breaking, 103 most covered.
 */
public class PerspectivesView extends LinearLayout {

    public static final int PERSPECTIVE_TOP = 101;
    public static final int PERSPECTIVE_BREAKING = 102;
    public static final int PERSPECTIVE_MOST_COVERED = 103;

    /**
     * PERSPECTIVES[i] is titled by TITLES[i] and shown by labels[i], so the three arrays must keep
     * the same order and length.
     */
    private static final int[] PERSPECTIVES = {PERSPECTIVE_TOP, PERSPECTIVE_BREAKING, PERSPECTIVE_MOST_COVERED};
    private static final int[] TITLES = {R.string.perspective_top, R.string.perspective_breaking,
            R.string.perspective_most_covered};

    public interface OnPerspectiveChangedListener {
        void onPerspectiveChanged(int perspective, boolean isUserAction);
    }

    private final TextView[] labels = new TextView[PERSPECTIVES.length];
    private int perspective = PERSPECTIVE_TOP;
    private OnPerspectiveChangedListener listener;

    public PerspectivesView(Context context) {
        this(context, null);
    }

    public PerspectivesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // 8dp in pixels: at density 2 this is 16px on each side.
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < PERSPECTIVES.length; i++) {
            final int value = PERSPECTIVES[i];
            TextView label = new TextView(context);
            label.setText(TITLES[i]);
            label.setGravity(Gravity.CENTER);
            label.setPadding(padding, padding, padding, padding);
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPerspective(value, true);
                }
            });
            // Width 0 with weight 1 splits the row into three equal parts.
            addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            labels[i] = label;
        }
        // Marks the default perspective without calling any listener; none is set yet.
        showPerspective(perspective);
    }

    public void setOnPerspectiveChangedListener(OnPerspectiveChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Selects the perspective and tells the listener, even when it is already selected: the feed
     * decides whether anything changed.
     */
    public void setPerspective(int perspective, boolean isUserAction) {
        showPerspective(perspective);
        if (listener != null) {
            listener.onPerspectiveChanged(perspective, isUserAction);
        }
    }

    /**
     * Only marks the perspective as selected (to match the feed in front).
     */
    public void showPerspective(int perspective) {
        // A value not in PERSPECTIVES leaves every label unselected.
        this.perspective = perspective;
        for (int i = 0; i < PERSPECTIVES.length; i++) {
            boolean selected = PERSPECTIVES[i] == perspective;
            labels[i].setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            labels[i].setTextColor(ContextCompat.getColor(getContext(), selected ? R.color.white : R.color.white_alpha));
        }
    }

    /**
     * The title of the selected perspective, as shown.
     */
    public CharSequence getSelectedTitle() {
        // Matches the stored perspective against PERSPECTIVES; an unknown value returns an empty
        // title.
        for (int i = 0; i < PERSPECTIVES.length; i++) {
            if (PERSPECTIVES[i] == perspective) {
                return labels[i].getText();
            }
        }
        return "";
    }
}
