package com.elnovik.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elnovik.R;

/**
 * The input bar at the bottom of the comment screens, with a progress indicator while a comment
 * is being sent.
 */
public class BottomInputView extends LinearLayout {

    private final View progress;

    public BottomInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.view_bottom_input, this);
        progress = findViewById(R.id.bottom_input_progress);
    }

    public void showProgress(boolean show) {
        progress.setVisibility(show ? VISIBLE : GONE);
    }
}
