/* Stand-in for the hjq widget module (com.hjq.widget), which no registry serves: a settings row. */
package com.hjq.widget.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * A settings row: the left text ({@code android:text}) and, at the end, the right text
 * ({@code android:hint}) with an optional right drawable.
 */
public class SettingBar extends LinearLayout {

    private final TextView mLeftView;
    private final TextView mRightView;

    public SettingBar(Context context) {
        this(context, null);
    }

    public SettingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        mLeftView = new TextView(context);
        mLeftView.setTextColor(Color.BLACK);
        mLeftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(mLeftView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mRightView = new TextView(context);
        mRightView.setTextColor(Color.GRAY);
        mRightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mRightView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        mRightView.setCompoundDrawablePadding(padding / 3);
        addView(mRightView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Only android:text and android:hint are read, as the left and right text. The library's
        // SettingBar takes its texts, drawables and divider from its own bar_ attributes, and this
        // stub reads none of them, so it draws no divider line.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        mLeftView.setText(array.getText(0));
        array.recycle();
        array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        mRightView.setText(array.getText(0));
        array.recycle();
    }

    public SettingBar setLeftText(CharSequence text) {
        mLeftView.setText(text);
        return this;
    }

    public CharSequence getLeftText() {
        return mLeftView.getText();
    }

    public SettingBar setRightText(CharSequence text) {
        mRightView.setText(text);
        return this;
    }

    public CharSequence getRightText() {
        return mRightView.getText();
    }

    public SettingBar setRightDrawable(int id) {
        return setRightDrawable(ContextCompat.getDrawable(getContext(), id));
    }

    /** Shows the drawable after the right text; null removes it. */
    public SettingBar setRightDrawable(Drawable drawable) {
        mRightView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
        return this;
    }
}
