/* Stand-in for the base module of the hjq Android template (com.hjq.base), which was never published: the dialog base and its builder. */
package com.hjq.base;

import android.content.Context;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatDialog;

/**
 * A dialog made by a {@link Builder}: the builder holds the content view, creates the dialog on
 * {@link Builder#create()} and shows it on {@link Builder#show()}.
 */
public class BaseDialog extends AppCompatDialog {

    public BaseDialog(Context context) {
        super(context);
    }

    /** Builds a {@link BaseDialog}; subclasses return their own type from the setters. */
    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> {

        private final Context mContext;
        private View mContentView;
        private boolean mCancelable = true;
        private BaseDialog mDialog;

        public Builder(Context context) {
            mContext = context;
        }

        public B setContentView(View view) {
            mContentView = view;
            return (B) this;
        }

        public B setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return (B) this;
        }

        public BaseDialog create() {
            mDialog = new BaseDialog(mContext);
            if (mContentView != null) {
                mDialog.setContentView(mContentView);
            }
            mDialog.setCancelable(mCancelable);
            mDialog.setCanceledOnTouchOutside(mCancelable);
            return mDialog;
        }

        public BaseDialog show() {
            if (mDialog == null) {
                create();
            }
            mDialog.show();
            return mDialog;
        }

        public void dismiss() {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }

        public BaseDialog getDialog() {
            return mDialog;
        }

        public Context getContext() {
            return mContext;
        }

        public <V extends View> V findViewById(@IdRes int id) {
            return mContentView.findViewById(id);
        }
    }
}
