package com.brasarix.ikan2.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hjq.base.BaseDialog;

/**
 * The frame shared by the app's dialogs, built in code: a title, the dialog's own body and a row
 * with the cancel and confirm buttons. A button press dismisses the dialog and then calls
 * {@link Builder#onConfirm()} or {@link Builder#onCancel()}.
 */
final class CommonDialog {

    private CommonDialog() {}

    abstract static class Builder<B extends Builder<?>> extends BaseDialog.Builder<B> {

        private final TextView mTitleView;
        private final LinearLayout mBodyLayout;
        private final TextView mCancelView;
        private final TextView mConfirmView;

        Builder(Context context) {
            super(context);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            root.setMinimumWidth(dp(280));

            mTitleView = new TextView(context);
            mTitleView.setTextColor(Color.BLACK);
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
            mTitleView.setGravity(Gravity.CENTER);
            mTitleView.setPadding(dp(16), dp(16), dp(16), dp(8));
            root.addView(mTitleView);

            mBodyLayout = new LinearLayout(context);
            mBodyLayout.setOrientation(LinearLayout.VERTICAL);
            mBodyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            root.addView(mBodyLayout);

            LinearLayout buttons = new LinearLayout(context);
            mCancelView = newButton(context, Color.GRAY);
            mConfirmView = newButton(context, Color.rgb(0x1E, 0x88, 0xE5));
            mCancelView.setText("取消");
            mConfirmView.setText("确定");
            buttons.addView(mCancelView, new LinearLayout.LayoutParams(0, dp(48), 1));
            buttons.addView(mConfirmView, new LinearLayout.LayoutParams(0, dp(48), 1));
            root.addView(buttons);
            mCancelView.setOnClickListener(v -> {
                dismiss();
                onCancel();
            });
            mConfirmView.setOnClickListener(v -> {
                dismiss();
                onConfirm();
            });
            setContentView(root);
        }

        private static TextView newButton(Context context, int color) {
            TextView view = new TextView(context);
            view.setTextColor(color);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            view.setGravity(Gravity.CENTER);
            return view;
        }

        int dp(int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    getContext().getResources().getDisplayMetrics());
        }

        /** Adds a view to the body between the title and the buttons. */
        void addBody(View view) {
            mBodyLayout.addView(view);
        }

        @SuppressWarnings("unchecked")
        public B setTitle(CharSequence text) {
            mTitleView.setText(text);
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setConfirm(CharSequence text) {
            mConfirmView.setText(text);
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setCancel(CharSequence text) {
            mCancelView.setText(text);
            return (B) this;
        }

        abstract void onConfirm();

        abstract void onCancel();
    }
}
