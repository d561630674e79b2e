/*
 * Plays one downloaded video file right away and offers three ways out: delete it after a
 * confirmation dialog, share it, or open the album. Each of these finishes the screen. The file
 * path arrives as the filePath extra, which initData reads, and startPlay hands it to the GSY
 * player with the title and back button hidden. onPause and onResume forward to the player, and
 * onDestroy releases every GSY video.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;

import com.blankj.utilcode.util.FileUtils;
import com.hjq.base.BaseDialog;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.ui.dialog.MessageDialog;
import com.brasarix.ikan2.zjviewer.utils.ShareUtils;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class DLoadVideoActivity extends AppActivity {

    private static final String TAG = "DLoadVideoActivity";

    private Button btnCancel;
    private Button btnShare;
    private Button btnLook;

    private String filePath;

    public StandardGSYVideoPlayer videoPlayer;

    public static void start(Context context, int requestId, String filePath) {
        Intent intent = new Intent(context, DLoadVideoActivity.class);
        intent.putExtra("requestId", requestId);
        intent.putExtra("filePath", filePath);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    @Override protected int getLayoutId() {
        return R.layout.dload_video_activity;
    }

    @Override protected void initView() {
        videoPlayer = findViewById(R.id.videoPlayer);
        btnCancel = findViewById(R.id.btn_cancel);
        btnShare = findViewById(R.id.btn_share);
        btnLook = findViewById(R.id.btn_look);

        setOnClickListener(btnCancel, btnShare, btnLook);
    }

    @Override protected void initData() {
        MediaController mc = new MediaController(getContext());
        filePath = getString("filePath");

        startPlay();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Releases all players held by GSYVideoManager once the screen is gone.
        GSYVideoManager.releaseAllVideos();
    }

    private void startPlay() {
        videoPlayer = findViewById(R.id.videoPlayer);
        videoPlayer.getBackButton().setVisibility(View.GONE);
        // The second argument asks GSY to cache while playing, and the empty string is the title,
        // which is hidden on the next line anyway.
        videoPlayer.setUp(filePath, true, "");
        videoPlayer.getTitleTextView().setVisibility(View.GONE);
        videoPlayer.startPlayLogic();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses with the activity and resumes in onResume, so the video does not keep
        // running in the background.
        videoPlayer.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoPlayer.onVideoResume();
    }

    @Override
    public void onBackPressed() {
        // Clears the player's callbacks before the activity goes away, so none of them reaches a
        // finishing screen.
        videoPlayer.setVideoAllCallBack(null);
        super.onBackPressed();
    }

    @Override public void onClick(View view) {
        super.onClick(view);

        if (view == btnCancel) {
            // Deletion happens only in onConfirm. Cancelling closes the dialog and keeps both the
            // file and the screen.
            new MessageDialog.Builder(getContext())
                    .setTitle("提示")
                    .setMessage("确定删除该视频文件？")
                    .setConfirm(getString(R.string.common_confirm))
                    .setCancel(getString(R.string.common_cancel))
                    .setListener(new MessageDialog.OnListener() {

                        @Override public void onConfirm(BaseDialog dialog) {

                            FileUtils.delete(filePath);
                            finish();
                        }

                        @Override public void onCancel(BaseDialog dialog) {

                        }
                    }).show();

        } else if (view == btnShare) {
            // Finishes straight after handing the file to ShareUtils.shareVideo, without waiting
            // for any result.
            ShareUtils.shareVideo(getContext(), filePath);
            finish();
        } else if (view == btnLook) {
            // Opens the album screen and closes this one, so going back from the album skips the
            // player.
            AlbumActivity.start(getContext());
            finish();
        }
    }
}
