/*
 * Builds a message dialog on the shared base builder. The constructor adds one centred grey text
 * view to the body and setMessage fills it. The confirm and cancel hooks forward the press, with
 * the dialog from getDialog, to an optional listener.
 */
package com.brasarix.ikan2.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.hjq.base.BaseDialog;

/**
 * A message with confirm and cancel buttons; the listener hears which one was pressed.
 */
public final class MessageDialog {

    private MessageDialog() {}

    /** Told which button closed the dialog. */
    public interface OnListener {
        void onConfirm(BaseDialog dialog);

        default void onCancel(BaseDialog dialog) {
        }
    }

    public static final class Builder extends CommonDialog.Builder<Builder> {

        /**
         * Created once per builder, so each later setMessage call replaces the text rather than
         * adding views.
         */
        private final TextView mMessageView;
        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            mMessageView = new TextView(context);
            mMessageView.setTextColor(Color.DKGRAY);
            mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            mMessageView.setGravity(Gravity.CENTER);
            mMessageView.setPadding(dp(20), dp(8), dp(20), dp(16));
            addBody(mMessageView);
        }

        public Builder setMessage(CharSequence text) {
            mMessageView.setText(text);
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        void onConfirm() {
            if (mListener != null) {
                mListener.onConfirm(getDialog());
            }
        }

        @Override
        void onCancel() {
            if (mListener != null) {
                mListener.onCancel(getDialog());
            }
        }
    }
}
