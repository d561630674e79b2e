/*
 * Covers content while it loads or fails. showLoading and showError make the frame visible with a
 * spinner or a tappable hint, and hide removes it. The child views are built lazily on the first
 * show.
 */
package com.brasarix.ikan2.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A frame laid over content that shows either a loading spinner or an error hint (tap to retry),
 * and is hidden when the content is ready.
 */
public class StatusLayout extends FrameLayout {

    private ProgressBar mProgressView;
    private TextView mHintView;

    public StatusLayout(Context context) {
        this(context, null);
    }

    public StatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void ensureViews() {
        // Both children are created together, so one null check tells whether setup ran. Until
        // then the frame has no children, no background and no click handling.
        if (mHintView != null) {
            return;
        }
        setBackgroundColor(Color.WHITE);
        // A clickable frame consumes touches, so taps never reach the content beneath.
        setClickable(true);
        mProgressView = new ProgressBar(getContext());
        addView(mProgressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mHintView = new TextView(getContext());
        mHintView.setTextColor(Color.DKGRAY);
        mHintView.setGravity(Gravity.CENTER);
        addView(mHintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void showLoading() {
        ensureViews();
        mProgressView.setVisibility(VISIBLE);
        mHintView.setVisibility(GONE);
        // Drops any earlier retry listener, so a tap while loading runs nothing.
        mHintView.setOnClickListener(null);
        setVisibility(VISIBLE);
    }

    public void showError(CharSequence hint, View.OnClickListener retry) {
        ensureViews();
        mProgressView.setVisibility(GONE);
        mHintView.setText(hint);
        mHintView.setVisibility(VISIBLE);
        mHintView.setOnClickListener(retry);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShow() {
        // Reports only this frame's own visibility, not that of its parents.
        return getVisibility() == VISIBLE;
    }
}
