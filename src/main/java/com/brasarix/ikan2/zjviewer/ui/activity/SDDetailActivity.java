/*
 * Shows a camera's memory-card status and lets the user format the card or choose the recording
 * stream. initData reads the device ID from the launch intent and closes the screen when the SDK
 * reports no card. It then asks the SDK for card sizes to fill the free-space text and bar, and
 * calls getRecordStream to label the definition row. A click on the format button opens a confirm
 * dialog that starts formatTFCard and keeps the returned task so onDestroy can cancel it. A click
 * on the definition row opens a two-item list; setRecordStream writes the chosen position and
 * getRecordStream reads it back.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlevio.smarthome.viewer.api.ITask;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.bean.config.InnerIoTBean;
import com.evlevio.smarthome.viewer.bean.prop.RecordProp;
import com.evlevio.smarthome.viewer.callback.IGetTFCardInfoCallback;
import com.evlevio.smarthome.viewer.callback.IResultCallback;
import com.evlevio.smarthome.viewer.constant.AIIoTTypeEnum;
import com.hjq.base.BaseDialog;
import com.hjq.toast.ToastUtils;
import com.hjq.widget.layout.SettingBar;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.ui.dialog.MessageDialog;
import com.brasarix.ikan2.zjviewer.utils.JsonSerializer;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;

import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public class SDDetailActivity extends AppActivity {
    private static final String TAG = "SDDetailActivity";
    private TextView tvSdSize;
    private ProgressBar pbSdSize;
    private Button formatBtn;
    private SettingBar sbDefinition;
    /**
     * Task returned by formatTFCard; it stays null until a format is started and is cancelled and
     * cleared in onDestroy.
     */
    private ITask iTask;
    private String deviceId;

    /**
     * Puts the device ID under the "deviceId" key that initData reads; a non-Activity context
     * needs FLAG_ACTIVITY_NEW_TASK because Android will not start an activity from it without a
     * task.
     */
    public static void start(Context context, String deviceId) {
        Intent intent = new Intent(context, SDDetailActivity.class);
        intent.putExtra("deviceId", deviceId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sd_detail;
    }

    @Override
    protected void initView() {
        tvSdSize = findViewById(R.id.tv_sd_size);
        pbSdSize = findViewById(R.id.pb_sd_size);
        formatBtn = findViewById(R.id.btn_format_sd);
        sbDefinition = findViewById(R.id.sb_sd_definition);
        setOnClickListener(formatBtn, sbDefinition);
    }

    @Override
    protected void initData() {
        this.deviceId = getIntent().getStringExtra("deviceId");
        if (!ZJViewerSdk.getInstance().newDeviceInstance(deviceId).getCamInfo().isHasTFCard()) {
            ToastUtils.show("没有发现内存卡");
            finish();
        }
        ZJViewerSdk.getInstance().newDeviceInstance(deviceId).getTFCardInfo(new IGetTFCardInfoCallback() {
            @Override
            public void onSuccess(int status, int totalSize, int freeSize) {
                // The percentage is freeSize over totalSize, truncated by the int cast. For example,
                // totalSize=32000 and freeSize=8100 give 25.31, which becomes 25.
                int freePercent = (int) (freeSize / (double) totalSize * 100);
                String percent = String.format("%d%%", freePercent);
                tvSdSize.setText("剩余：" + percent);
                // The bar shows used space, so 25 percent free fills it to 75.
                pbSdSize.setProgress(100 - freePercent);

            }

            @Override
            public void onError(int errorCode) {
                Timber.tag(TAG).e("onError  i,%s", errorCode);
            }
        });
        getRecordStream();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == formatBtn) {
            MessageDialog.Builder msg = new MessageDialog.Builder(getActivity()).setTitle("温馨提示").setMessage("是否需要格式化？格式化约一分钟完成，请耐心等待").setConfirm(getString(R.string.common_confirm)).setCancel(getString(R.string.common_cancel)).setListener(new MessageDialog.OnListener() {

                @Override
                public void onConfirm(BaseDialog dialog) {
                    // The loading popup stays up until formatTFCard reports success or error; on
                    // success the screen also closes.
                    LoadingPopupView popupView = new XPopup.Builder(getContext()).asLoading("");
                    popupView.show();
                    iTask = ZJViewerSdk.getInstance().newDeviceInstance(deviceId).formatTFCard(new IResultCallback() {
                        @Override
                        public void onSuccess() {
                            popupView.dismiss();
                            ToastUtils.show("格式化成功");
                            finish();
                        }

                        @Override
                        public void onError(int errorCode) {
                            popupView.dismiss();
                            ToastUtils.show("格式化失败：" + errorCode);
                        }
                    });
                }

                @Override
                public void onCancel(BaseDialog dialog) {

                }
            });
            msg.show();
        } else if (view == sbDefinition) {
            // Position 0 is the first label and position 1 the second; setRecordStream uses the
            // position as the stream ID, so this order must match the 0 check in getRecordStream.
            new XPopup.Builder(getContext()).asCenterList("录像清晰度", new String[]{"超清", "高清"},
                    (position, text) -> {
                        Timber.tag(TAG).e("position:%s,, %s", position, text);
                        setRecordStream(position);
                    }).show();
        }
    }

    /**
     * Writes the chosen stream ID into the first RECORD-type IoT entry only; a null or empty list,
     * or no RECORD entry, sends nothing. The entry's prop JSON is read into the SDK RecordProp so
     * its other fields are kept, or a blank RecordProp is used when it can't be parsed, and on
     * success getRecordStream refreshes the label.
     */
    private void setRecordStream(int streamId) {
        List<InnerIoTBean> list = ZJViewerSdk.getInstance().newIoTInstance(deviceId).getInnerIoTInfo().getIoTList();
        if (list != null && list.size() > 0) {
            for (InnerIoTBean innerIoTBean : list) {
                if (innerIoTBean.getIoTType() == AIIoTTypeEnum.RECORD) {
                    RecordProp recordProp = JsonSerializer.deSerialize(innerIoTBean.getProp(), RecordProp.class);
                    if (recordProp == null) {
                        recordProp = new RecordProp();
                    }
                    // The SDK bean takes the stream ID as text, so position 1 is sent as "1".
                    recordProp.setStreamID(String.valueOf(streamId));
                    String prop = JsonSerializer.serialize(recordProp);
                    ZJViewerSdk.getInstance().newIoTInstance(deviceId).setInIoTProp(innerIoTBean.getIoTType(), innerIoTBean.getIoTId(), prop, new IResultCallback() {
                        @Override
                        public void onSuccess() {
                            getRecordStream();
                        }

                        @Override
                        public void onError(int errorCode) {

                        }
                    });
                    break;
                }


            }
        }
    }

    /**
     * Reads the first RECORD entry's prop into the app's own RecordProp, whose stream ID is an
     * int, and sets the definition row's text from it. With no entry or unparseable JSON it falls
     * back to stream 0, which shows the first label.
     */
    private void getRecordStream() {

        List<InnerIoTBean> list = ZJViewerSdk.getInstance().newIoTInstance(deviceId).getInnerIoTInfo().getIoTList();
        com.brasarix.ikan2.zjviewer.bean.RecordProp properties = null;
        if (list != null && list.size() > 0) {
            for (InnerIoTBean innerIoTBean : list) {
                if (innerIoTBean.getIoTType() == AIIoTTypeEnum.RECORD) {
                    properties = JsonSerializer.deSerialize(innerIoTBean.getProp(), com.brasarix.ikan2.zjviewer.bean.RecordProp.class);
                    break;
                }
            }

        }
        if (properties == null) {
            properties = new com.brasarix.ikan2.zjviewer.bean.RecordProp();
            properties.setRecordFull(false);
            properties.setStreamID(0);
            properties.setRecordLoop(true);
        } else {
            properties.setRecordFull(false);
        }
        // Stream 0 shows the first label; every other value, not just 1, shows the second.
        if (properties.getStreamID() == 0) {
            sbDefinition.setRightText("超清");
        } else {
            sbDefinition.setRightText("高清");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set only once a format has begun; cancelling asks the SDK to drop the outstanding
        // request.
        if (iTask != null) {
            iTask.cancelRequest();
            iTask = null;
        }
    }
}
