/*
 * Shows the memory-card recordings of one device; its id, start time and a flag arrive in the
 * bundle built by newInstance. initData reads those arguments and asks the SDK whether the camera
 * reports a card. If it does, the content frame is shown and a BackSeeVideo timeline is started in
 * it; otherwise the two not-found views are shown. The BackSeeVideo instance exists only in the
 * card case, so the orientation and destroy handlers check it for null.
 */
package com.brasarix.ikan2.zjviewer.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.evlevio.smarthome.viewer.api.IZJViewerDevice;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.bean.config.DeviceBean;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.app.TitleBarFragment;
import com.brasarix.ikan2.zjviewer.BackSeeVideo;

import timber.log.Timber;

public class SDRecordFragment extends TitleBarFragment<AppActivity> {

    private static final String TAG = "SDRecordFragment";
    private String deviceId;
    private String playTime;
    private boolean isCloud;
    private FrameLayout content;
    private View notFindSDRl;
    private View notFindSDLL;
    private View buyCloud;
    private View buyCloud2;
    private BackSeeVideo backSeeVideo;

    /**
     * The bundle keys set here must match the ones initData reads back.
     */
    public static SDRecordFragment newInstance(String deviceId, String playTime, boolean isCloud) {
        SDRecordFragment fragment = new SDRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        bundle.putString("playTime", playTime);
        bundle.putBoolean("isCloud", isCloud);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sd_fragment;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // Views are bound here rather than in initView, which is left empty.
        content = findViewById(R.id.content);
        notFindSDRl = findViewById(R.id.not_find_sd_rl);
        notFindSDLL = findViewById(R.id.not_find_sd_ll);
        buyCloud = findViewById(R.id.buy_cloud);
        buyCloud2 = findViewById(R.id.buy_cloud2);
        // Without arguments the fields keep their defaults: null strings and false.
        if (getArguments() != null) {
            deviceId = getArguments().getString("deviceId");
            playTime = getArguments().getString("playTime");
            isCloud = getArguments().getBoolean("isCloud");
        }
        IZJViewerDevice zjViewerDevice = ZJViewerSdk.getInstance().newDeviceInstance(deviceId);
        boolean hasTFCard = zjViewerDevice.getCamInfo().isHasTFCard();
        DeviceBean deviceBean = zjViewerDevice.getDeviceInfo();
        Timber.tag(TAG).e("deviceBean:%s", deviceBean.toString());

        // When the flag is set, both buy views are hidden; otherwise they keep the visibility
        // given in the layout.
        if (isCloud) {
            buyCloud.setVisibility(View.GONE);
            buyCloud2.setVisibility(View.GONE);
        }
        // The two branches toggle the same three views in opposite directions, so exactly one of
        // content and the not-found views is visible.
        if (hasTFCard) {
            content.setVisibility(View.VISIBLE);
            notFindSDLL.setVisibility(View.GONE);
            notFindSDRl.setVisibility(View.GONE);
            backSeeVideo = new BackSeeVideo(1002);
            backSeeVideo.startTimeLine(getActivity(), deviceId, playTime, content);
        } else {
            content.setVisibility(View.GONE);
            notFindSDLL.setVisibility(View.VISIBLE);
            notFindSDRl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Timber.tag(TAG).e("onConfigurationChanged111111");
        if (backSeeVideo != null) {
            // Portrait hides the player's navigation bar; any other orientation shows it.
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                backSeeVideo.setShowNavigationBar(false);
            } else {
                backSeeVideo.setShowNavigationBar(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released only if it was created, which happens only when a card was
        // reported.
        if (backSeeVideo != null) {
            backSeeVideo.destroy();
        }
    }
}
