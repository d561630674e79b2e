/* Stand-in for RView (com.ruffian.library.widget), which no registry serves: RLinearLayout as a linear layout that reads
 * only the standard android: attributes of its base; the app uses nothing beyond them. */
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.LinearLayout;

/**
 * LinearLayout under RView's name; background, text and selected state come from the base view.
 */
public class RLinearLayout extends LinearLayout {

    public RLinearLayout(Context context) {
        super(context);
    }

    public RLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
