/*
 * Wraps a camera SDK's live-view render widget. It creates a render view for a device inside a
 * given container, starts its real-time stream, and then sends audio, talk, recording, snapshot,
 * zoom and orientation calls to whichever view is current. Tapping a view makes it current and
 * passes the device ID and container to the registered click listener. Recording and snapshot
 * paths go back through HandleCallback, while pan-tilt and stream-count queries go straight to a
 * device instance fetched by ID and leave the views untouched.
 */
package com.brasarix.ikan2.zjviewer.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.evlevio.smarthome.viewer.api.ZJLog;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.api.ui.ZJMediaRenderView;
import com.evlevio.smarthome.viewer.callback.IRecordMP4Listener;
import com.evlevio.smarthome.viewer.constant.ErrorEnum;
import com.evlevio.smarthome.viewer.constant.PTZCtrlTypeEnum;
import com.evlevio.smarthome.viewer.constant.VODTypeEnum;
import com.evlevio.smarthome.viewer.constant.VRMode;
import com.evlevio.smarthome.viewer.constant.VoicePlayAbilityEnum;
import com.hjq.toast.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class LiveVideo {
    /**
     * Current view: the target of every per-view call below. Taps reassign it, and onDestroy sets
     * it to null.
     */
    private ZJMediaRenderView hmMediaRenderView;
    /**
     * Every view ever created here, kept so that onDestroy can stop and destroy all of them, not
     * only the current one.
     */
    private final List<ZJMediaRenderView> renderViews = new ArrayList<>();
    /**
     * Path of the most recently started recording, reported to HandleCallback when recording is
     * stopped.
     */
    private String videoPath;
    /**
     * Speed passed to every pan-tilt start call below.
     */
    private int ctrlPtzSpeed = 10;
    private LiveVideo.HandleCallback handleCallback;

    public LiveVideo(LiveVideo.HandleCallback handleCallback) {
        this.handleCallback = handleCallback;
    }

    /**
     * Each call adds one more view to both the container and the list, and starts that view's
     * stream. It then hands the current-view role back to the first view in the list.
     */
    public void initHmGLMediaView(Context context, String deviceID, ViewGroup group) {
        // 渲染模式
        VRMode vrMode = VRMode.None;
        // 创建ZJMediaRenderView并添加到容器
        hmMediaRenderView = new ZJMediaRenderView(context);
        renderViews.add(hmMediaRenderView);

        group.addView(hmMediaRenderView);
        hmMediaRenderView.initStream(deviceID, vrMode, null, new ZJMediaRenderView.FirstVideoFrameShowCallback() {
            @Override
            public void onFirstVideoFrameShow() {
                // This reads the field when the first frame arrives, so it acts on whichever view
                // is current at that moment, not necessarily the one being created.
                hmMediaRenderView.activateVoice(); // 激活通道支持音频播放等功能
                hmMediaRenderView.stopMute();
            }
        }, new ZJMediaRenderView.PlayCallback() {
            @Override
            public void onPlayState(VODTypeEnum vodType, int state) {
                Timber.e("onPlayState=" + state);
                if (VODTypeEnum.CREATE == vodType) {
                    if (state == ErrorEnum.ERR_SPEAK_LIMIT.intValue()) {
                    }
                }
                // A timeout shows the toast whatever the stream type is.
                if (state == ErrorEnum.TIME_OUT.intValue()) {
                    ToastUtils.show("播放超时，请刷新试试");
                }
            }
        });
        hmMediaRenderView.userHardDecoder(true); // 使用硬解码
        // The stream index comes from the device's stream count, not from a caller argument.
        hmMediaRenderView.startRealTimeStream(getStreamIndex(deviceID), new ZJMediaRenderView.TalkVolumeCallback() {
            @Override
            public void onProgressChange(int value) {
                Timber.e("onProgressChange=" + value);
            }
        });
        hmMediaRenderView.setOnClickListener(v -> {
            // The tapped view becomes the current one before the listener runs, so the listener's
            // later calls act on it.
            hmMediaRenderView = (ZJMediaRenderView) v;
            hmMediaRenderView.activateVoice();
            if (clickListener != null) {
                clickListener.onHmClick(deviceID, group);
            }
        });
        // The first view stays the current one (voice, mute, record, capture) until a tap picks another.
        hmMediaRenderView = renderViews.get(0);
    }


    private OnHmClickListener clickListener;

    public void setOnItemClickListener(OnHmClickListener listener) {
        clickListener = listener;
    }
    public interface OnHmClickListener {
        void onHmClick(String deviceID, ViewGroup group);
    }
    /**
     * A device reporting exactly one stream gets index 0. Any other count, for example 2, gets
     * index 1.
     */
    private int getStreamIndex(String deviceID) {

        int streamIndex = 0;
        if (ZJViewerSdk.getInstance().newDeviceInstance(deviceID).getCamInfo().getStreamCount() == 1) {
            streamIndex = 0;
        } else {
            streamIndex = 1;
        }
        return streamIndex;
    }

    public void orientationChanged(int orientation) {
        hmMediaRenderView.orientationChanged(orientation);
    }

    /**
     * Only the current view is restarted, on the index the caller gives. Other views keep their
     * streams.
     */
    public void refresh(int streamIndex) {
        if (hmMediaRenderView != null) {
            hmMediaRenderView.stopStream();
            // 重新开始播放指定码流
            hmMediaRenderView.startRealTimeStream(streamIndex,  new ZJMediaRenderView.TalkVolumeCallback() {
                @Override
                public void onProgressChange(int value) {
                    Timber.e("onProgressChange=" + value);
                }
            });
        }
    }

    public void onDestroy() {
        // After one onDestroy the current view is null, so a second call skips the loop.
        if (hmMediaRenderView != null) {
            for (ZJMediaRenderView view : renderViews) {
                view.stopStream();
                view.destroy();
            }
            renderViews.clear();
            hmMediaRenderView = null;
        }

    }
    public void playDeviceSound() {
        hmMediaRenderView.stopMute();
    }

    public void stopDeviceSound() {
        hmMediaRenderView.startMute();
    }

    /**
     * The file goes to the app's external files directory under JvtData/videos, named by the
     * current epoch milliseconds, for example 1700000000000.mp4. If the directory can't be made,
     * nothing starts and videoPath keeps its previous value.
     */
    public void startLocalRecord() {
        String recordPath = Utils.getApp().getApplicationContext().getExternalFilesDir(null) + "/JvtData/videos";
        if (!FileUtils.createOrExistsDir(recordPath)) {
            return;
        }
        final String videoPath = recordPath + "/" + TimeUtils.getNowMills() + ".mp4";
        this.videoPath = videoPath;
        hmMediaRenderView.startLocalRecord(videoPath, new IRecordMP4Listener() {
            @Override
            public void onRecordResult(int recordStatus, String recordFilePath) {
                // Any result status, success or not, ends the recording on the current view.
                hmMediaRenderView.stopLocalRecord();
            }
        });
    }

    /**
     * The path reported is the last one stored. It stays null if no recording was ever started.
     */
    public void stopLocalRecord() {
        hmMediaRenderView.stopLocalRecord();
        if(handleCallback != null) {
            handleCallback.stopLocalRecord(videoPath);
        }
    }
    /**
     * Snapshots are written as JPEG at quality 100 under JvtData/images, named by TimeUtils'
     * current time string. Any exception in the try block shows the failure toast instead of
     * calling the callback.
     */
    public void captureImage() {
        String imagePath = Utils.getApp().getApplicationContext().getExternalFilesDir(null) + "/JvtData/images";


        if (!FileUtils.createOrExistsDir(imagePath)) {
            return;
        }
        FileOutputStream out = null;
        try {
            String imageName = imagePath + "/" + TimeUtils.getNowString() + ".jpg";
            File file = new File(imageName);
            out = new FileOutputStream(file);
            Bitmap bitmap = hmMediaRenderView.captureVideoImage();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            ToastUtils.show("截图成功");
            if(handleCallback != null) {
                handleCallback.captureFinished(imageName);
            }
        } catch (Exception e) {
            ZJLog.d("captureImage", "exception = " + e);
            e.printStackTrace();
            ToastUtils.show("截图失败");
        } finally {
            // The stream is flushed and closed on both the success and failure paths, and errors
            // while closing are only printed.
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The four direction methods differ only in the direction enum. Each fetches a device instance
     * by ID and uses the same 360 argument and the shared speed.
     */
    public void leftDirection(String deviceID) {
        ZJViewerSdk.getInstance().newDeviceInstance(deviceID).startCtrlPtz(PTZCtrlTypeEnum.LEFT,
                360, ctrlPtzSpeed, null);
    }
    public void rightDirection(String deviceID) {
        ZJViewerSdk.getInstance().newDeviceInstance(deviceID).startCtrlPtz(PTZCtrlTypeEnum.RIGHT,
                360, ctrlPtzSpeed, null);
    }
    public void upDirection(String deviceID) {
        ZJViewerSdk.getInstance().newDeviceInstance(deviceID).startCtrlPtz(PTZCtrlTypeEnum.UP,
                360, ctrlPtzSpeed, null);
    }
    public void downDirection(String deviceID) {
        ZJViewerSdk.getInstance().newDeviceInstance(deviceID).startCtrlPtz(PTZCtrlTypeEnum.DOWN,
                360, ctrlPtzSpeed, null
        );
    }

    public void stopCtrlPtz(String deviceID) {
        ZJViewerSdk.getInstance().newDeviceInstance(deviceID).stopCtrlPtz(null);
    }

    /**
     * On devices that aren't full duplex, device sound is muted before talking starts. stopTalk
     * does not unmute it, and any exception here is only printed.
     */
    public void startTalk(String deviceID) {
        try {
            VoicePlayAbilityEnum voicePlayAbilityType = ZJViewerSdk.getInstance().newDeviceInstance(deviceID).getCamInfo().getVoicePlayAbility();
            if (voicePlayAbilityType != VoicePlayAbilityEnum.DUPLEX) {
                // 非全双工，对讲时静音设备声音
                hmMediaRenderView.startMute();
            }
            // 开启对讲功能
            hmMediaRenderView.startTalk();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopTalk() {
        // 停止对讲功能
        hmMediaRenderView.stopTalk();
    }

    public void enableGestureZoom(boolean enable) {
        hmMediaRenderView.enableGestureZoom(enable);
    }

    /**
     * Receives the saved file paths from captureImage and stopLocalRecord.
     */
    public interface HandleCallback {
        void captureFinished(String path);

        void stopLocalRecord(String path);
    }

}
