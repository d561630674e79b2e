package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.zjviewer.ui.fragment.CloudRecordFragment;
import com.brasarix.ikan2.zjviewer.ui.fragment.SDRecordFragment;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.bean.config.DeviceBean;

/**
 * Playback of one device: two tabs, the SD-card timeline and the cloud timeline, each a fragment
 * that hosts the SDK's timeline. playTime is the day (or moment) to open, "" for today.
 */
public class PlaybackActivity extends AppActivity {

    private TextView tvSd;
    private TextView tvCloud;

    public static void start(Context context, String deviceId, String playTime) {
        Intent intent = new Intent(context, PlaybackActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("playTime", playTime);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.playback_activity;
    }

    @Override
    protected void initView() {
        tvSd = findViewById(R.id.tv_sd);
        tvCloud = findViewById(R.id.tv_cloud);
        setOnClickListener(tvSd, tvCloud);
    }

    @Override
    protected void initData() {
        DeviceBean deviceBean = ZJViewerSdk.getInstance().newDeviceInstance(getString("deviceId")).getDeviceInfo();
        if (deviceBean != null) {
            setTitle(deviceBean.getDeviceName());
        }
        showTab(true);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == tvSd) {
            showTab(true);
        } else if (view == tvCloud) {
            showTab(false);
        }
    }

    /**
     * Puts one timeline in place of the other. The one replaced is destroyed, so its timeline
     * stops and no longer hears of finished downloads.
     */
    private void showTab(boolean sd) {
        tvSd.setSelected(sd);
        tvCloud.setSelected(!sd);
        String deviceId = getString("deviceId");
        String playTime = getString("playTime");
        // The SD tab offers cloud storage when there is no card; the cloud tab shows its timeline.
        Fragment fragment = sd ? SDRecordFragment.newInstance(deviceId, playTime, false)
                : CloudRecordFragment.newInstance(deviceId, playTime, true);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_playback, fragment).commitNow();
    }
}
