/*
 * Plays a single video whose path comes from the "filePath" extra, using a StandardGSYVideoPlayer
 * with its back, fullscreen and title controls hidden. initView finds the player and initData then
 * starts playback. Pause and resume follow the activity lifecycle, and onDestroy releases all
 * videos held by GSYVideoManager.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class PlayVideoActivity extends AppActivity {

    private static final String TAG = "PlayVideoActivity";
    private String filePath;

    /**
     * NEW_TASK is added because starting an activity from a non-Activity context requires it.
     */
    public static void start(Context context, String filePath) {
        Intent intent = new Intent(context, PlayVideoActivity.class);
        intent.putExtra("filePath", filePath);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
    public StandardGSYVideoPlayer videoPlayer;

    @Override
    protected int getLayoutId() {
        return R.layout.play_video_activity;
    }

    @Override
    protected void initView() {
        videoPlayer = findViewById(R.id.videoPlayer);
        videoPlayer.getBackButton().setVisibility(View.GONE);
        videoPlayer.getFullscreenButton().setVisibility(View.GONE);
        videoPlayer.getTitleTextView().setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        filePath = getString("filePath");
        // startPlay uses videoPlayer, so it needs the view set up in initView.
        startPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This is a global release in GSYVideoManager, not just for this activity's player.
        GSYVideoManager.releaseAllVideos();
    }

    private void startPlay() {
        // The file path is passed with cache-while-playing on and an empty title, which matches
        // the hidden title view.
        videoPlayer.setUp(filePath, true, "");
        videoPlayer.startPlayLogic();
    }

    @Override
    protected void onPause() {
        super.onPause();

        videoPlayer.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        videoPlayer.onVideoResume();
    }

    @Override
    public void onBackPressed() {
        // Clearing the callbacks before finishing stops player events from reaching a listener
        // while the activity is being torn down.
        videoPlayer.setVideoAllCallBack(null);
        super.onBackPressed();
    }
}
