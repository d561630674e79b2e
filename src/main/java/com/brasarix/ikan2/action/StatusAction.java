package com.brasarix.ikan2.action;

import android.view.View;

import com.brasarix.ikan2.widget.StatusLayout;

/**
 * Loading / error / content states shown through the implementer's {@link StatusLayout}.
 */
public interface StatusAction {

    StatusLayout getStatusLayout();

    default void showLoading() {
        getStatusLayout().showLoading();
    }

    default void showComplete() {
        getStatusLayout().hide();
    }

    /** Shows the error hint; a tap on it calls {@code retry}. */
    default void showError(View.OnClickListener retry) {
        getStatusLayout().showError("加载失败，请点击重试", retry);
    }
}
