package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.bean.config.DeviceBean;
import com.evlevio.smarthome.viewer.bean.config.EventBean;
import com.evlevio.smarthome.viewer.glide.GlideImageManager;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;

/**
 * One alarm message: the camera's name, the event's time and its picture. Opened from the
 * messages list and from the alarm notification, both passing the event under "MsgBean".
 */
public final class MsgDetailActivity extends AppActivity {

    private static final String INTENT_KEY_IN_MSG = "MsgBean";

    public static void start(Context context, EventBean event) {
        Intent intent = new Intent(context, MsgDetailActivity.class);
        intent.putExtra(INTENT_KEY_IN_MSG, event);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private TextView tvDeviceName;
    private TextView tvTime;
    private ImageView ivImage;

    @Override
    protected int getLayoutId() {
        return R.layout.msg_detail_activity;
    }

    @Override
    protected void initView() {
        tvDeviceName = findViewById(R.id.tv_device_name);
        tvTime = findViewById(R.id.tv_time);
        ivImage = findViewById(R.id.iv_image);
    }

    @Override
    protected void initData() {
        EventBean event = getSerializable(INTENT_KEY_IN_MSG);
        if (event == null) {
            finish();
            return;
        }
        DeviceBean info = ZJViewerSdk.getInstance().newDeviceInstance(event.getDeviceId()).getDeviceInfo();
        // A camera no longer in the account has no name: its id stands in for it.
        tvDeviceName.setText(info == null || TextUtils.isEmpty(info.getDeviceName()) ? event.getDeviceId() : info.getDeviceName());
        tvTime.setText(event.getCreateTime());
        GlideImageManager.getInstance().requestCloudEventImage(this, event.getDeviceId(), event.getPicFileID(),
                event.getCreateTime(), ivImage, R.drawable.video_default_bg);
    }
}
