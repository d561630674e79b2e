package com.brasarix.ikan2.app;

import androidx.annotation.StringRes;

import com.hjq.base.BaseFragment;
import com.hjq.toast.ToastUtils;

/**
 * Base of the app's fragments, hosted by an {@link AppActivity}: toasts and the host's waiting
 * dialog.
 */
public abstract class AppFragment<A extends AppActivity> extends BaseFragment<A> {

    public void toast(CharSequence text) {
        ToastUtils.show(text);
    }

    public void toast(@StringRes int id) {
        ToastUtils.show(id);
    }

    public void showDialog() {
        if (getAttachActivity() != null) {
            getAttachActivity().showDialog();
        }
    }

    public void hideDialog() {
        if (getAttachActivity() != null) {
            getAttachActivity().hideDialog();
        }
    }
}
