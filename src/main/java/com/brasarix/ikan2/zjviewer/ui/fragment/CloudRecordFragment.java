/*
 * Hosts cloud playback for one device inside a frame layout. newInstance packs the device id, the
 * play time and the cloud flag into the arguments. initData reads them back; only when the flag is
 * set does it create a BackSeeVideo and start its timeline from the given play time inside the
 * frame, and otherwise it hides the frame. Orientation changes and destruction are passed on to
 * that player when one exists.
 */
package com.brasarix.ikan2.zjviewer.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.app.TitleBarFragment;
import com.brasarix.ikan2.zjviewer.BackSeeVideo;

public class CloudRecordFragment extends TitleBarFragment<AppActivity> {
    private static final String TAG = "CloudRecordFragment";

    private FrameLayout content;
    private BackSeeVideo backSeeVideo;
    private String deviceId;
    private String playTime;
    private boolean isCloud;

    public static CloudRecordFragment newInstance(String deviceId, String playTime, boolean isCloud) {
        CloudRecordFragment fragment = new CloudRecordFragment();
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        args.putString("playTime", playTime);
        args.putBoolean("isCloud", isCloud);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cloud_pb_fragment;
    }

    @Override
    protected void initView() {
        content = findViewById(R.id.content);
    }

    @Override
    protected void initData() {
        // Without arguments the fields stay null and false, so the frame is hidden and no player
        // is made.
        if (getArguments() != null) {
            deviceId = getArguments().getString("deviceId");
            playTime = getArguments().getString("playTime");
            isCloud = getArguments().getBoolean("isCloud");
        }
        if (isCloud) {
            content.setVisibility(View.VISIBLE);
            backSeeVideo = new BackSeeVideo(1003);
            backSeeVideo.startTimeLine(getActivity(), deviceId, playTime, content);
        } else {
            content.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (backSeeVideo != null) {
            // The navigation bar is shown in any orientation other than portrait, for example
            // landscape.
            boolean isNeedShowNavigationBar = newConfig.orientation != Configuration.ORIENTATION_PORTRAIT;
            backSeeVideo.setShowNavigationBar(isNeedShowNavigationBar);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // backSeeVideo is null when isCloud was false, so destroy only reaches a player that was
        // started.
        if (backSeeVideo != null) {
            backSeeVideo.destroy();
        }
    }
}
