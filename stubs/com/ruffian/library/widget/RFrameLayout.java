/* Stand-in for RView (com.ruffian.library.widget), which no registry serves: RFrameLayout as a frame layout that reads
 * only the standard android: attributes of its base; the app uses nothing beyond them. */
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.FrameLayout;

/**
 * FrameLayout under RView's name; background, text and selected state come from the base view.
 */
public class RFrameLayout extends FrameLayout {

    public RFrameLayout(Context context) {
        super(context);
    }

    public RFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
