/*
 * A bottom popup with two cache-clearing options and a cancel button. Each option calls the SDK's
 * cleanLocalCache with its own type value. On success the owner's listener runs, a toast is shown
 * and the popup closes. On failure only a toast with the error code appears, and the popup stays
 * open for another choice.
 */
package com.brasarix.ikan2.zjviewer.ui.popup;

import android.content.Context;
import android.widget.TextView;

import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.callback.IResultCallback;
import com.hjq.toast.ToastUtils;
import com.brasarix.ikan2.R;
import com.lxj.xpopup.core.BottomPopupView;

public class ClearCachePopup extends BottomPopupView {

    private TextView tvClearPart;
    private TextView tvClearAll;
    private TextView tvCancel;
    /**
     * This may be null; clearCache checks it before calling.
     */
    private OnClearedFinishListener listener;

    public ClearCachePopup(Context context, OnClearedFinishListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        tvClearPart = findViewById(R.id.tv_clear_part);
        tvClearAll = findViewById(R.id.tv_clear_all);
        tvCancel = findViewById(R.id.tv_cancel);

        // The partial option passes 3 and the full option passes 0. Both values go to the SDK
        // unchanged.
        tvClearPart.setOnClickListener(v -> clearCache(3));
        tvClearAll.setOnClickListener(v -> clearCache(0));
        tvCancel.setOnClickListener(v -> dismiss());
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.clear_cache_popup;
    }

    private void clearCache(int type) {
        ZJViewerSdk.getInstance().getUserInstance().cleanLocalCache(type, new IResultCallback() {
            @Override
            public void onSuccess() {
                // The owner is notified first. MyFragment supplies its cache-size fetch here, so
                // its row refreshes after the clear.
                if (listener != null) {
                    listener.onClearedFinish();
                }
                ToastUtils.show("清理成功");
                dismiss();
            }

            @Override
            public void onError(int errorCode) {
                ToastUtils.show("清理失败，错误码=" + errorCode);
            }
        });
    }

    public interface OnClearedFinishListener {
        void onClearedFinish();
    }
}
