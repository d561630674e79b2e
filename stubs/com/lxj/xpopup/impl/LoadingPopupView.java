/* Stand-in for the XPopup library (com.lxj.xpopup), which no registry serves: the loading popup. */
package com.lxj.xpopup.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;

/**
 * A spinner with a title under it; the title can change while the popup shows.
 */
public class LoadingPopupView extends CenterPopupView {

    private final TextView tvTitle;
    private CharSequence title;

    public LoadingPopupView(Context context) {
        super(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(pad, pad, pad, pad);
        content.addView(new ProgressBar(context));
        tvTitle = new TextView(context);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setPadding(0, pad / 2, 0, 0);
        content.addView(tvTitle);
        addView(content);
        setTitle(null);
    }

    /** Shows {@code title} under the spinner; an empty title hides the text. */
    public LoadingPopupView setTitle(CharSequence title) {
        this.title = title;
        tvTitle.setText(title);
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public CharSequence getTitle() {
        return title;
    }
}
