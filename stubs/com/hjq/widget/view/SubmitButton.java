/* Stand-in for the hjq widget module (com.hjq.widget), which no registry serves: a button showing submit progress. */
package com.hjq.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A submit button: disabled with "提交中…" while in progress, "提交成功" on success, and "提交失败"
 * on error until the given delay has passed, after which its own text and state come back.
 */
public class SubmitButton extends AppCompatButton {

    private CharSequence mNormalText;
    private final Runnable mResetAction = this::reset;

    public SubmitButton(Context context) {
        super(context);
    }

    public SubmitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showProgress() {
        removeCallbacks(mResetAction);
        if (mNormalText == null) {
            mNormalText = getText();
        }
        setEnabled(false);
        setText("提交中…");
    }

    public void showSucceed() {
        removeCallbacks(mResetAction);
        setText("提交成功");
        setEnabled(false);
    }

    public void showError(long delayMillis) {
        setText("提交失败");
        postDelayed(mResetAction, delayMillis);
    }

    private void reset() {
        if (mNormalText != null) {
            setText(mNormalText);
            mNormalText = null;
        }
        setEnabled(true);
    }
}
