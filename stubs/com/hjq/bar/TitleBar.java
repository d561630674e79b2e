/* Stand-in for the TitleBar library (com.hjq.bar), which no registry serves: a plain title bar view. */
package com.hjq.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A title bar: a left text ({@code android:label}, default "返回"), a centred title
 * ({@code android:title}) and a right text ({@code android:summary}, hidden while empty).
 * Clicks on each part go to the {@link OnTitleBarListener}.
 */
public class TitleBar extends FrameLayout implements View.OnClickListener {

    private final TextView mLeftView;
    private final TextView mTitleView;
    private final TextView mRightView;
    private OnTitleBarListener mListener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLeftView = newTextView(Gravity.START | Gravity.CENTER_VERTICAL);
        mTitleView = newTextView(Gravity.CENTER);
        mRightView = newTextView(Gravity.END | Gravity.CENTER_VERTICAL);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitleView.setMaxWidth(dp(220));
        mTitleView.setSingleLine();
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        setMinimumHeight(dp(48));

        // The texts come from the platform attributes android:label, android:title and
        // android:summary. The library reads its own TitleBar attributes instead, so titles set
        // through those are ignored by this stub.
        CharSequence left = readText(context, attrs, android.R.attr.label);
        mLeftView.setText(left == null ? "返回" : left);
        setTitle(readText(context, attrs, android.R.attr.title));
        setRightTitle(readText(context, attrs, android.R.attr.summary));
    }

    private static CharSequence readText(Context context, AttributeSet attrs, int attr) {
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{attr});
        CharSequence text = array.getText(0);
        array.recycle();
        return text;
    }

    private TextView newTextView(int gravity) {
        TextView view = new TextView(getContext());
        view.setTextColor(Color.BLACK);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(15), 0, dp(15), 0);
        view.setOnClickListener(this);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48), gravity));
        return view;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public TitleBar setOnTitleBarListener(OnTitleBarListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {
        if (mListener == null) {
            return;
        }
        if (view == mLeftView) {
            mListener.onLeftClick(view);
        } else if (view == mTitleView) {
            mListener.onTitleClick(view);
        } else if (view == mRightView) {
            mListener.onRightClick(view);
        }
    }

    public TitleBar setTitle(CharSequence title) {
        mTitleView.setText(title);
        return this;
    }

    public CharSequence getTitle() {
        return mTitleView.getText();
    }

    /** Sets the right text; the right view shows only while it has a text or an icon. */
    public TitleBar setRightTitle(CharSequence title) {
        mRightView.setText(title);
        updateRightVisibility();
        return this;
    }

    public CharSequence getRightTitle() {
        return mRightView.getText();
    }

    public TitleBar setRightIcon(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, dp(24), dp(24));
        }
        mRightView.setCompoundDrawables(null, null, drawable, null);
        updateRightVisibility();
        return this;
    }

    private void updateRightVisibility() {
        boolean empty = TextUtils.isEmpty(mRightView.getText()) && mRightView.getCompoundDrawables()[2] == null;
        mRightView.setVisibility(empty ? INVISIBLE : VISIBLE);
    }

    public TextView getLeftView() {
        return mLeftView;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public TextView getRightView() {
        return mRightView;
    }
}
