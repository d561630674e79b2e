/*
 * Drives one camera video view: it opens live, device-record, cloud or local-file streams through
 * the viewer SDK, picks a renderer by video encoding and VR mode, and turns touch gestures into
 * pan-tilt, zoom and 3D-position commands. A start method opens a stream id and registers
 * streamCallback for it; the stream's first success callback reaches onStreamState and
 * setupStream, which read the stream description, configure renderer and audio, and switch on the
 * render thread's drawFrame. initRenderView builds either an ImagePlayView for JPEG or a
 * GLSurfaceView with a GLRenderer or VRGLRenderer, and RenderThread asks that view to redraw while
 * drawing is on. streamId, videoEncType, vrMode and streamMode are shared by nearly every method,
 * and stopStream closes one stream before the record, cloud and switch paths open the next. Live
 * streams also follow device status events and reopen once the device reports it can be used.
 */
package com.evlevio.smarthome.viewer.business.impl;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.amoment.audio.JNISoundTouch;
import com.evlevio.smarthome.viewer.api.IZJViewerDevice;
import com.evlevio.smarthome.viewer.api.IZJViewerStream;
import com.evlevio.smarthome.viewer.api.ZJLog;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.api.ui.ZJMediaRenderView;
import com.evlevio.smarthome.viewer.bean.config.AudioParamBean;
import com.evlevio.smarthome.viewer.bean.config.CameraBean;
import com.evlevio.smarthome.viewer.bean.config.LocalFileParam;
import com.evlevio.smarthome.viewer.bean.config.StreamBean;
import com.evlevio.smarthome.viewer.bean.config.StreamDescBean;
import com.evlevio.smarthome.viewer.bean.config.VideoCircleBean;
import com.evlevio.smarthome.viewer.bean.config.VideoParamBean;
import com.evlevio.smarthome.viewer.callback.Callback;
import com.evlevio.smarthome.viewer.callback.IDeviceStatusListener;
import com.evlevio.smarthome.viewer.callback.IFailureLisener;
import com.evlevio.smarthome.viewer.callback.IGetTimeZoneCallback;
import com.evlevio.smarthome.viewer.callback.IMediaStreamStateCallback;
import com.evlevio.smarthome.viewer.callback.IMediaStreamStateListener;
import com.evlevio.smarthome.viewer.callback.IRecordMP4Listener;
import com.evlevio.smarthome.viewer.callback.IResultCallback;
import com.evlevio.smarthome.viewer.constant.DeviceStatusEnum;
import com.evlevio.smarthome.viewer.constant.ErrorEnum;
import com.evlevio.smarthome.viewer.constant.FunctionFailureEnum;
import com.evlevio.smarthome.viewer.constant.PTZCtrlTypeEnum;
import com.evlevio.smarthome.viewer.constant.VODTypeEnum;
import com.evlevio.smarthome.viewer.constant.VRMode;
import com.evlevio.smarthome.viewer.constant.VRVirtualJoysticDirection;
import com.evlevio.smarthome.viewer.constant.VideoEncTypeEnum;
import com.evlevio.smarthome.viewer.tools.DeviceAbilityTools;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Implements MediaRenderView for the wrapping ZJMediaRenderView and also receives MP4 recording
 * results, which it passes on to the listener given to startRecord.
 */
public final class MediaRenderViewImpl implements MediaRenderView, IRecordMP4Listener {

    private final String logTag = MediaRenderViewImpl.class.getSimpleName();

    /**
     * Id of the stream whose setup already ran. onSuccess compares each callback's id with it so
     * setup runs once per stream; stopStream sets it back to 0.
     */
    private int currentStreamId;

    private Context context;

    private IMediaStreamStateListener streamStateListener;

    /**
     * Background loop that calls requestRender on the active view; created by initRenderView and
     * stopped and joined by destroy.
     */
    private RenderThread renderThread;

    /**
     * Values for streamMode. Only the live mode allows recording and switchStream, and pause and
     * resume are refused in live mode.
     */
    private final int STREAM_TYPE_LIVE = 0;
    private final int STREAM_TYPE_RECORD = 1;
    private final int STREAM_TYPE_CLOUD = 2;
    private final int STREAM_TYPE_LOCAL = 3;

    /**
     * Handle of the open stream; 0 means none is open and -1 is treated as a failed live open.
     * Most calls to the SDK stream instance pass this value.
     */
    private int streamId = 0;
    /**
     * Passed as the second argument to openLiveStreamEx; nothing in this class changes it.
     */
    private int streamType = 1;
    private int streamMode = STREAM_TYPE_LIVE;
    /**
     * Index of the live stream chosen by startRealTimeStream or switchStream; the device status
     * listener reuses it when it reopens the stream.
     */
    private int streamIndex;

    /**
     * Camera type from startStream or initLocalFileStream; passed to the record and cloud opens,
     * and the value 65535 turns on the second-stream handling in isSubStreamRequested.
     */
    private int openLiveCamIdTag;
    private String deviceId;

    /**
     * Status read from the SDK's device status map when a live stream starts, OFFLINE when the
     * device is missing from the map. Status events do not update it.
     */
    private int deviceStatus;
    /**
     * Set on the first status event for this device while in live mode; together with deviceStatus
     * it decides whether a CANUSE event reopens the stream.
     */
    private boolean statusReceived;
    private boolean gestureEnabled;
    private boolean threeDEnabled;

    /**
     * One-second timer from startPauseTimer that clears pauseZoom; kept so a newer pinch step can
     * dispose the older timer.
     */
    private Disposable pauseTimer;

    /**
     * Main-looper handler, created when the first live retry is scheduled; stopStream and destroy
     * drop its pending callbacks.
     */
    private Handler handler;

    private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private boolean zoomEnabled = true;
    /**
     * Position of the first finger at ACTION_DOWN. Drags measure their offsets from it, and
     * ptzControl uses its Y to decide whether the sub renderer may move.
     */
    float touchDownX;
    float touchDownY;
    /**
     * Per-axis value carried from one ACTION_MOVE to the next by handlePtzDrag to pick the next
     * pan speed; ACTION_UP sets both back to 0.
     */
    private float videoMoveX;
    private float videoMoveY;
    /**
     * Two-finger distance from the previous pinch step; each two-finger ACTION_MOVE measures its
     * change against it and then replaces it.
     */
    private float pinchStartDistance;
    private VRMode vrMode = VRMode.None;
    private VideoEncTypeEnum videoEncType = VideoEncTypeEnum.UNKNOWN;
    private IFailureLisener failureListener;
    /**
     * False while 3D is on (see setThreeDEnabled), which stops pinch zoom and makes a two-finger
     * lift raise the 3D zoom alert.
     */
    private boolean pinchZoomAllowed = true;
    private IZJViewerDevice viewerDevice;
    private GestureDetector gestureDetector;
    private VRGLRenderer vrRenderer;
    private VRHelper vrHelper;
    private String localFilePath;
    /**
     * Stream task registered by the last startLiveStream; the next call cancels it and removes its
     * id from AudioDevice before registering a new one.
     */
    private StreamTasks.StreamStateTask streamRequest;

    /**
     * Voice changer built on first use by setSoundType for a non-zero type and handed to
     * AudioDevice.
     */
    JNISoundTouch soundTouch;
    /**
     * Setting ids passed to JNISoundTouch.setSetting by initSoundTouch, each with its own value.
     */
    int sequenceMsSettingId = 3;
    int seekWindowMsSettingId = 4;
    int overlapMsSettingId = 5;

    //缩放后短暂停止拖动
    private boolean pauseZoom = false;
    //捏合缩放系数默认为1
    private float pinchScale = 1;
    //控制触摸事件类型
    int touchMode = 0;

    private ZJMediaRenderView renderView;
    private ZJMediaRenderView.TalkVolumeCallback talkVolumeCallback;
    private ZJMediaRenderView.FirstVideoFrameShowCallback firstFrameCallback;
    private ZJMediaRenderView.StreamChannelCreatedCallback streamChannelCreatedCallback;
    private ZJMediaRenderView.PlayCallback playCallback;
    private ImagePlayView imagePlayView;
    private SurfaceHolder.Callback surfaceCallback;

    private GLSurfaceView glSurfaceView;
    private GLRenderer mainRenderer;
    private VideoSurfaceRenderer subRenderer;
    /**
     * When true, pinch zoom, zoom rate and PTZ commands go to subRenderer instead of mainRenderer.
     */
    private boolean useSubRenderer;
    private GLSurfaceView secondGlSurfaceView;
    private GLRenderer subGlRenderer;

    /**
     * Receives the MP4 results forwarded by onRecordResult; set by startRecord.
     */
    private IRecordMP4Listener recordMp4Listener;

    /**
     * Passed as the last argument of setVideoParams to both GL renderers; set through
     * setAutoRotate.
     */
    private boolean useHardDecoder = true;

    /**
     * Number of stopCtrlPtz retries after errors in the current ACTION_UP; reset to 0 on success
     * or once the retries run out.
     */
    private int retryCount = 0;

    /**
     * True from the first scroll that sends a PTZ command until stopCtrlPtz succeeds or its
     * retries run out; while true, further scrolls send nothing, so one gesture starts one move.
     */
    private boolean ptzBusy = false;

    /**
     * Receives results from the SDK for every stream task this view registers, and for the talk
     * stream through startTalk.
     */
    IMediaStreamStateCallback streamCallback = new IMediaStreamStateCallback() {
        @Override
        public void onError(int errorCode) {
            ZJLog.i(logTag, "onMediaStreamState onError errorCode = " + errorCode);
        }

        @Override
        public void onSuccess(int streamId, VODTypeEnum type, int errorCode) {
            // An encoding still unknown is taken from the device first, so that setupStream,
            // reached through onStreamState, has one; a known or probed encoding is kept.
            if (videoEncType == VideoEncTypeEnum.UNKNOWN) {
                updateVideoEncType();
            }
            // Setup in onStreamState runs once per stream this view opens (stopStream clears
            // currentStreamId), not on every success callback for the same stream.
            if (currentStreamId != streamId) {
                currentStreamId = streamId;
                onStreamState(type);
            }
            // The listener is given this view's current streamId rather than the id in the
            // callback, so a result for the talk stream is reported under the video stream's id.
            if (streamStateListener != null) {
                streamStateListener.onMediaStreamState(MediaRenderViewImpl.this.streamId, type);
            }
            // Id of the stream that pushes microphone audio. A speak-limit error on it goes to
            // playCallback unchanged; otherwise only a successful CREATE is forwarded here, while
            // onStreamState above reports the other types of a new stream.
            int mTalkStreamId = AudioDevice.getInstance().getPushStreamId();

            if (playCallback != null && streamId == mTalkStreamId && ErrorEnum.ERR_SPEAK_LIMIT.intValue() == errorCode) {
                playCallback.onPlayState(type, errorCode);
            } else if (playCallback != null && VODTypeEnum.CREATE == type &&
                    ErrorEnum.SUCCESS.intValue() == errorCode) {
                playCallback.onPlayState(VODTypeEnum.CREATE, ErrorEnum.SUCCESS.intValue());
            }
        }

        @Override
        public void onError(int streamId, VODTypeEnum type, int errorCode) {
            // Any error on any registered stream reaches the listener as CLOSE for this view's
            // stream; playCallback only hears a speak-limit error on the talk stream.
            ZJLog.i(logTag, "onMediaStreamState errorCode:" + errorCode);
            int mTalkStreamId = AudioDevice.getInstance().getPushStreamId();
            if (playCallback != null && streamId == mTalkStreamId && ErrorEnum.ERR_SPEAK_LIMIT.intValue() == errorCode) {
                playCallback.onPlayState(type, errorCode);
            }
            if (streamStateListener != null) {
                streamStateListener.onMediaStreamState(MediaRenderViewImpl.this.streamId, VODTypeEnum.CLOSE);
            }
        }
    };

    //设备状态回调
    IDeviceStatusListener deviceStatusListener = new IDeviceStatusListener() {

        @Override
        public void onDeviceStatusChange(String groupId, String deviceId, DeviceStatusEnum status) {
            ZJLog.i(logTag, "onDeviceStateChange deviceId:" + MediaRenderViewImpl.this.deviceId + ",deviceStatus:" + status
                    + ",this: " + deviceStatusListener);
            // Events for other devices, or without a device id, are ignored.
            if (TextUtils.isEmpty(deviceId) || !deviceId.equals(MediaRenderViewImpl.this.deviceId)) {
                return;
            }

            // Only live mode reacts. A CANUSE event reopens the stream when the status read at
            // start was anything but ONLINE, or when an earlier event already arrived. Example:
            // started while ONLINE, the first CANUSE only sets statusReceived and a later CANUSE
            // reopens; started while OFFLINE, the first CANUSE reopens.
            if (streamMode == STREAM_TYPE_LIVE) {
                if ((deviceStatus != DeviceStatusEnum.ONLINE.intValue() || statusReceived) && status == DeviceStatusEnum.CANUSE) {
                    // An open stream is closed first so the reopen gets a new id; stopStream also
                    // removes this listener, and startRealTimeStream adds it back.
                    if (streamId > 0) {
                        stopStream();
                    }
                    startRealTimeStream(streamIndex, talkVolumeCallback);
                }
                statusReceived = true;
            }
        }
    };

    /**
     * Gestures from gestureDetector, which onTouch feeds only with single-pointer events.
     */
    GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // This true result is what onTouch returns for a one-finger ACTION_DOWN.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // A tap reaches the wrapper's click handling first. With 3D on and a camera that
            // supports 3D positioning, the tap point is also sent as truncated percentages of the
            // view size: a tap at (270, 480) in a 1080 x 1920 view sends (25, 25).
            renderView.performClick();
            if (!TextUtils.isEmpty(deviceId) && threeDEnabled) {
                IZJViewerDevice iDevice = ZJViewerSdk.getInstance().newDeviceInstance(deviceId);
                CameraBean cameraBean = ZJViewerSdk.getInstance().newDeviceInstance(deviceId).getCamInfo();
                if (cameraBean != null && cameraBean.support3DPosition() && renderView != null) {
                    float eventX = event.getX();
                    float eventY = event.getY();

                    int width = renderView.getWidth();     // 视图宽度（像素）
                    int height = renderView.getHeight();   // 视图高度（像素）
                    // A view not yet laid out has zero size, and the division is skipped then.
                    if (width != 0 && height != 0) {
                        int x = (int) ((eventX / width) * 100);
                        int y = (int) ((eventY / height) * 100);
                        iDevice.startPeer3DPosition(x, y, null);
                    }
                }
            }

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scrolling pans the camera only when gestures are on, the device is not cruising and
            // no move from this gesture is running. A scroll blocked by cruising while gestures
            // are on raises the IN_CRUISE alert.
            boolean cruise = DeviceAbilityTools.INSTANCE.isCruise(context, deviceId);
            if (!gestureEnabled || cruise || ptzBusy) {
                if (failureListener != null && gestureEnabled && cruise) {
                    failureListener.failureAlert(FunctionFailureEnum.IN_CRUISE);
                }
                return false;
            }
            // ptzBusy is set only after this check, so a scroll without both events does not block
            // later ones.
            if (e1 == null || e2 == null) return false;
            ptzBusy = true;
            float dX = e2.getX() - e1.getX();
            float dY = e2.getY() - e1.getY();

            if (viewerDevice == null) {
                viewerDevice = ZJViewerSdk.getInstance().newDeviceInstance(deviceId);
            }
            // The larger displacement since the down event picks the direction, always with the
            // fixed arguments 360 and 7. Example: dX = 40, dY = -10 sends RIGHT; dX = 5, dY = -30
            // sends UP. ACTION_UP in onTouch sends the matching stopCtrlPtz.
            if (Math.abs(dX) > Math.abs(dY)) {//水平滚动
                if (dX > 0) {
                    viewerDevice.startCtrlPtz(PTZCtrlTypeEnum.RIGHT, 360, 7, null);
                } else {
                    viewerDevice.startCtrlPtz(PTZCtrlTypeEnum.LEFT, 360, 7, null);
                }
            } else {
                if (dY > 0) {
                    viewerDevice.startCtrlPtz(PTZCtrlTypeEnum.DOWN, 360, 7, null);
                } else {
                    viewerDevice.startCtrlPtz(PTZCtrlTypeEnum.UP, 360, 7, null);
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }
    };

    /**
     * Field initialisers run before this body, so gestureListener already exists when the detector
     * is built. The MP4 registration made here is undone in destroy.
     */
    public MediaRenderViewImpl(Context context, ZJMediaRenderView renderView) {
        this.context = context;
        this.renderView = renderView;
        this.gestureDetector = new GestureDetector(context, gestureListener);
        ZJViewerSdk.getInstance().registerRecordMP4Listener(this);
    }

    @Override
    public void setRenderFlag(boolean renderFlag) {
        // Needs mainRenderer, which exists only after initRenderView built a GL view with VR off;
        // the same holds for the other methods here that call mainRenderer without a null check.
        mainRenderer.setReadFrame(renderFlag);
    }

    @Override
    public LocalFileParam getLocalFileParam(String fileName) {
        return ZJViewerSdk.getInstance().getStreamInstance().getLocalFileParam(fileName);
    }

    @Override
    public void onRecordResult(int code, String path) {
        // Results arrive through the SDK-wide registration made in the constructor; they are
        // dropped until startRecord supplies a listener.
        if (recordMp4Listener == null) return;
        recordMp4Listener.onRecordResult(code, path);
    }

    private boolean isTouchInLowerHalf() {
        // Compared with half the view height in pixels: in a 1000-pixel-high view, a touch that
        // began at Y = 600 counts as the lower half.
        return touchDownY > renderView.getHeight() / 2f;
    }

    @Override
    public void setAutoRotate(boolean useHardDecoder) {
        // Only stores the flag; it takes effect at the next setVideoParams call made while a
        // stream description is applied.
        this.useHardDecoder = useHardDecoder;
    }

    @Override
    public void setTimeOsdSize(float size) {
        if (imagePlayView != null)
            imagePlayView.changeTimeOSDSize(size);
    }

    @Override
    public void stopRecord() {
        ZJLog.i(logTag, "stopRecord streamId:" + streamId);
        ZJViewerSdk.getInstance().getStreamInstance().stopRecordMP4(streamId);
    }

    @Override
    public void pauseRecordStream() {
        // Pause applies to record, cloud and local streams; with no open stream (streamId 0)
        // nothing is sent. resumeRecordStream below keeps the same rules.
        if (streamMode == STREAM_TYPE_LIVE) {
            ZJLog.e(logTag, "pauseRecordStream only support record streaming & cloud streaming");
            return;
        }

        ZJLog.i(logTag, "pauseRecordStream mStreamId:" + streamId);
        if (streamId > 0) {
            ZJViewerSdk.getInstance().getStreamInstance().pauseStream(streamId);
        }
    }

    @Override
    public void resumeRecordStream() {
        if (streamMode == STREAM_TYPE_LIVE) {
            ZJLog.e(logTag, "resumeRecordStream only support record streaming & cloud streaming");
            return;
        }

        ZJLog.i(logTag, "resumeRecordStream mStreamId:" + streamId);
        if (streamId > 0) {
            ZJViewerSdk.getInstance().getStreamInstance().resumeStream(streamId);
        }
    }

    @Override
    public void muteAudio() {
        ZJLog.i(logTag, "startMute");
        // Acts on the AudioDevice singleton rather than on this view's stream id; unmuteAudio
        // resumes it the same way.
        AudioDevice.getInstance().pauseAudioPlay();
    }

    @Override
    public void unmuteAudio() {
        ZJLog.i(logTag, "stopMute");
        AudioDevice.getInstance().resumeAudioPlay();
    }

    @Override
    public void startTalk() {
        ZJLog.i(logTag, "startTalk");
        // Starts sending microphone audio; the talk stream reports through streamCallback, where a
        // speak-limit error reaches playCallback.
        AudioDevice.getInstance().resumeAudioRecord(streamCallback);
    }

    @Override
    public void stopTalk() {
        ZJLog.i(logTag, "stopTalk");
        AudioDevice.getInstance().pauseAudioRecord();
    }

    @Override
    public void setFlipEnabled(boolean enabled) {
        // Ignored in VR mode and for JPEG streams, where no GLRenderer takes the setting.
        if (vrMode != VRMode.None) {
            return;
        }
        if (videoEncType == VideoEncTypeEnum.JPEG) {
            return;
        }
        mainRenderer.setTimingEnabled(enabled);
    }

    @Override
    public void refreshTimeZone() {
        // Time zone data is only used by the JPEG view, so nothing is fetched without one.
        if (imagePlayView != null) {
            loadTimeZone();
        }
    }

    @Override
    public void refreshRenderer() {
        mainRenderer.flushDecoder();
    }

    /**
     * Asks the device for its zone and time and passes the daylight-saving string and current time
     * to imagePlayView; the other values and any error are ignored.
     */
    private void loadTimeZone() {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        IZJViewerDevice iDevice = ZJViewerSdk.getInstance().newDeviceInstance(deviceId);
        iDevice.getZoneAndTime(new IGetTimeZoneCallback() {
            @Override
            public void onSuccess(boolean localTime, String timeZone, int zoneRawOffset, String daylightSavingTime, String currentTime) {
                imagePlayView.setTimeZone(daylightSavingTime, currentTime);
            }

            @Override
            public void onError(int errorCode) {

            }
        });
    }

    @Override
    public void initLocalFileStream(String fileName, int cameraType, ZJMediaRenderView.FirstVideoFrameShowCallback callback, ZJMediaRenderView.PlayCallback playCallback) {
        // Stores the callbacks and camera type, then builds the view from the encoding read from
        // the file, so the renderer kind is fixed before startLocalFileStream opens the file.
        // getLocalFileParam must return an object here.
        localFilePath = fileName;
        firstFrameCallback = callback;
        this.playCallback = playCallback;
        openLiveCamIdTag = cameraType;
        LocalFileParam mLocalFileParam = getLocalFileParam(fileName);
        ZJLog.i(logTag, "initLocalFileStream filePath = " + fileName + ", localFileParam = " + mLocalFileParam.toString());
        initRenderView(mLocalFileParam.getEncType());
    }

    @Override
    public void startLocalFileStream(ZJMediaRenderView.TimeStampChangedCallback callback) {
        ZJLog.i(logTag, "startLocalFileStream filePath: " + localFilePath);
        // No stopStream runs here, unlike the cloud and record starts; the new handle replaces
        // streamId. The registered task routes the file stream's callbacks into setupStream, which
        // also activates voice for local files.
        streamMode = STREAM_TYPE_LOCAL;
        streamId = ZJViewerSdk.getInstance().getStreamInstance().openLocalFileStream(localFilePath);
        checkEncType(streamId, 0);
        StreamTasks.StreamStateTask playHandle = new StreamTasks.StreamStateTask(streamId, StreamTasks.StreamStateTask.DEFAULT_TYPE, streamCallback);
        NativeInternal.getInstance().registerStreamTask(streamId, playHandle);
        // The target is chosen by videoEncType and vrMode at this moment; non-live streams are
        // attached with low latency off (false), and stopStream removes the AudioDevice id added
        // below.
        if (videoEncType == VideoEncTypeEnum.JPEG) {
            imagePlayView.setTimeStampChangedCallback(callback);
        } else {
            if (vrMode == VRMode.None) {
                mainRenderer.setTimeStampCallback(callback);
                mainRenderer.setLiveStream(streamId, false);
                if (subRenderer != null && isSubStreamRequested()) {
                    subRenderer.setLiveStreamAndLowLatency(streamId, false);
                }
            } else {
                vrRenderer.setTimeStampCallback(callback);
                vrRenderer.startStream(streamId);
            }
        }
        AudioDevice.getInstance().addStreamId(streamId);
    }

    @Override
    public void startCloudStream(String startTime, ZJMediaRenderView.TimeStampChangedCallback callback) {
        // Closes any previous stream and resets streamId before the cloud stream opens.
        stopStream();

        streamMode = STREAM_TYPE_CLOUD;

        ZJLog.i(logTag, "startCloudStream deviceId:" + deviceId + ",startTime:" + startTime);
        // The cloud stream starts at startTime for the stored camera type; checkEncType then
        // probes the encoding only if it is still UNKNOWN.
        streamId = ZJViewerSdk.getInstance().getStreamInstance().openCloudStream(deviceId, openLiveCamIdTag, startTime);
        checkEncType(streamId, 0);
        StreamTasks.StreamStateTask playHandle = new StreamTasks.StreamStateTask(streamId, StreamTasks.StreamStateTask.DEFAULT_TYPE, streamCallback);
        NativeInternal.getInstance().registerStreamTask(streamId, playHandle);

        if (videoEncType == VideoEncTypeEnum.JPEG) {
            // The JPEG view is given deviceId and startTime rather than the stream id.
            imagePlayView.startRecordStream(deviceId, startTime);
            imagePlayView.setTimeStampChangedCallback(callback);
        } else {
            if (vrMode == VRMode.None) {
                mainRenderer.setTimeStampCallback(callback);
                mainRenderer.setLiveStream(streamId, false);
                if (subRenderer != null && isSubStreamRequested()) {
                    subRenderer.setLiveStreamAndLowLatency(streamId, false);
                }
            } else {
                vrRenderer.setTimeStampCallback(callback);
                vrRenderer.startStream(streamId);
            }
        }

        AudioDevice.getInstance().addStreamId(streamId);
    }

    @Override
    public void startRecordStream(String startTime, ZJMediaRenderView.TimeStampChangedCallback callback) {
        // Same steps as startCloudStream, except that the encoding is not probed, so the renderer
        // branch uses whatever videoEncType already holds.
        stopStream();

        streamMode = STREAM_TYPE_RECORD;

        streamId = ZJViewerSdk.getInstance().getStreamInstance().openRecordStream(deviceId, openLiveCamIdTag, startTime);
        ZJLog.i(logTag, "startRecordStream deviceId:" + deviceId + ",startTime:" + startTime + ",streamId:"
                + streamId + " openLiveCamIdTag = " + openLiveCamIdTag);

        StreamTasks.StreamStateTask playHandle = new StreamTasks.StreamStateTask(streamId, StreamTasks.StreamStateTask.DEFAULT_TYPE, streamCallback);
        NativeInternal.getInstance().registerStreamTask(streamId, playHandle);

        if (videoEncType == VideoEncTypeEnum.JPEG) {
            imagePlayView.startRecordStream(deviceId, startTime);
            imagePlayView.setTimeStampChangedCallback(callback);
        } else {
            if (vrMode == VRMode.None) {
                mainRenderer.setTimeStampCallback(callback);
                mainRenderer.setLiveStream(streamId, false);
                if (subRenderer != null && isSubStreamRequested()) {
                    subRenderer.setLiveStreamAndLowLatency(streamId, false);
                }
            } else {
                vrRenderer.setTimeStampCallback(callback);
                vrRenderer.startStream(streamId);
            }
        }
        AudioDevice.getInstance().addStreamId(streamId);
    }

    @Override
    public void startRecord(String filePath, IRecordMP4Listener listener) {
        // Recording is limited to live streams; in other modes it logs and returns without storing
        // the listener.
        if (streamMode != STREAM_TYPE_LIVE) {
            ZJLog.e(logTag, "startRecord fail streamType:" + streamMode);
            return;
        }
        this.recordMp4Listener = listener;
        ZJLog.i(logTag, "startRecord streamId:" + streamId + ",filePath:" + filePath);
        ZJViewerSdk.getInstance().getStreamInstance().startRecordMP4(streamId, filePath);
    }

    @Override
    public void switchStream(int streamIndex) {
        ZJLog.i(logTag, "switchStream streamIndex:" + streamIndex);
        if (streamMode != STREAM_TYPE_LIVE) {
            ZJLog.e(logTag, "switchStream only support realtime streaming");
            return;
        }

        // The old stream is closed before the index changes, and the GL viewport mode is set to
        // the new index before the reopen. stopStream also detaches the device listener, which
        // startRealTimeStream adds again.
        stopStream();
        this.streamIndex = streamIndex;
        if (videoEncType != VideoEncTypeEnum.JPEG) {
            if (vrMode == VRMode.None) {
                mainRenderer.setViewportMode(streamIndex);
                mainRenderer.requestVideoSizeRefresh();
                if (isSubStreamRequested() && subRenderer != null) {
                    subRenderer.markResetPending();
                }
            } else {
                vrRenderer.reset();
            }
        }
        startRealTimeStream(streamIndex, talkVolumeCallback);
    }

    /**
     * 设置竖屏横屏
     */
    @Override
    public void setOrientation(int orientation) {
        // Ignored in VR mode. The value goes to the JPEG view or to both GL renderers, whichever
        // the current encoding uses.
        if (vrMode != VRMode.None) {
            return;
        }
        this.orientation = orientation;
        if (videoEncType == VideoEncTypeEnum.JPEG) {
            if (imagePlayView != null) {
                imagePlayView.orientationChanged(orientation);
            }
        } else {
            if (mainRenderer != null) {
                mainRenderer.setOrientation(orientation);
            }
            if (subRenderer != null) {
                subRenderer.setOrientation(orientation);
            }
        }
    }

    @Override
    public void setOrientationFlag(int orientation, boolean addOrDelete) {
        if (vrMode != VRMode.None) {
            return;
        }
        this.orientation = orientation;

        // Differs from setOrientation only for JPEG: with addOrDelete true the value goes to the
        // GL renderers instead of the image view.
        if (videoEncType == VideoEncTypeEnum.JPEG && !addOrDelete) {
            if (imagePlayView != null) {
                imagePlayView.orientationChanged(orientation);
            }
        } else {
            if (mainRenderer != null) {
                mainRenderer.setOrientation(orientation);
            }
            if (subRenderer != null) {
                subRenderer.setOrientation(orientation);
            }
        }
    }

    @Override
    public void setZoomEnabled(boolean enable) {
        this.zoomEnabled = enable;
    }

    @Override
    public void setIsGestureDetector(boolean isGestureDetector) {
        this.gestureEnabled = isGestureDetector;
    }

    @Override
    public void setSoundType(int type) {
        //关闭变声
        if (type == 0) {
            AudioDevice.getInstance().disableSoundTouch();
            return;
        }
        // The processor is built once and installed on AudioDevice for each non-zero type.
        if (soundTouch == null)
            initSoundTouch();
        AudioDevice.getInstance().setSoundTouch(soundTouch);
        // Defaults are tempo -0.7, pitch 0 and rate 50, and each type overrides some of them.
        // Example: type 1 gives pitch 12, rate 0.5, tempo -0.7; type 3 gives pitch -10, tempo -10,
        // rate 50; a type above 5 or a negative one gives pitch 0, rate 0, tempo 0.
        float tempoChange = -0.7f;
        int pitchSemiTones = 0;
        float rateChange = 50;
        switch (type) {
            case 1:
                pitchSemiTones = 12;
                rateChange = 0.5f;
                break;
            case 2:
                pitchSemiTones = -7;
                rateChange = 0.5f;
                break;
            case 3:
                pitchSemiTones = -10;
                tempoChange = -10;
                break;
            case 4:
                pitchSemiTones = 8;
                rateChange = -30;
                tempoChange = -10;
                break;
            case 5:
                pitchSemiTones = 10;
                tempoChange = -10;
                break;
            default:
                rateChange = 0;
                tempoChange = 0;
                break;
        }
        // All three values are set on every call, so a later type fully replaces the previous one.
        soundTouch.setPitchSemiTones(pitchSemiTones);
        soundTouch.setRateChange(rateChange);
        soundTouch.setTempoChange(tempoChange);
        ZJLog.i(logTag, "setSoundType:" + type);
    }

    /**
     * 设置渲染模式
     * @param type 播放的模式，自适应，全屏
     */
    @Override
    public void setRenderType(ZJMediaRenderView.VideoRenderType type) {
        if (vrMode != VRMode.None) {
            return;
        }
        // JPEG streams hand the type to the image view. For GL the types map one to one, and any
        // other value, null included, becomes FIT_CENTER.
        if (videoEncType == VideoEncTypeEnum.JPEG) {
            if (imagePlayView == null) return;
            imagePlayView.setRenderType(type);
        } else {
            GLRenderer.VideoRenderType style;

            if (type == ZJMediaRenderView.VideoRenderType.FIT_XY) {
                style = GLRenderer.VideoRenderType.FIT_XY;
            } else if (type == ZJMediaRenderView.VideoRenderType.FIT_XY_WITH_RATIO) {
                style = GLRenderer.VideoRenderType.FIT_XY_WITH_RATIO;
            } else if (type == ZJMediaRenderView.VideoRenderType.CENTER_CROP) {
                style = GLRenderer.VideoRenderType.CENTER_CROP;
            } else {
                style = GLRenderer.VideoRenderType.FIT_CENTER;
            }

            if (mainRenderer != null) {
                mainRenderer.setRenderType(style);
            }
            // The sub renderer gets the same style only when the second stream is requested.
            if (isSubStreamRequested() && subRenderer != null) {
                subRenderer.setRenderType(style);
            }
        }
    }

    /**
     * 停止流
     */
    @Override
    public void stopStream() {
        // A pending live retry is cancelled; otherwise this does nothing when no stream is open.
        // streamCallback is detached and the device status listener removed before anything
        // closes, so a CANUSE event can no longer reopen the stream.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (streamId > 0) {
            ZJLog.i(logTag, "RenderView stopStream enter streamId: " + streamId);
            NativeInternal.getInstance().unregisterStreamTask(streamId);
            NativeInternal.getInstance().removeDeviceStatusListener(deviceStatusListener);
            ZJLog.i(logTag, "removeDeviceStatusListener: " + deviceStatusListener);
            // This id is removed from AudioDevice and audio released before the SDK stream closes.
            AudioDevice.getInstance().removeStreamId(streamId);
            AudioDevice.getInstance().releaseAudio();
            // With the second stream requested, its id is taken as streamId + 1: an open stream 12
            // closes 13 here and 12 below.
            if (isSubStreamRequested()) {
                ZJViewerSdk.getInstance().getStreamInstance().closeStream(streamId + 1);
            }
            // JPEG playback is stopped; a GL stream only has its decoder paused, so renderer and
            // surface remain for the next stream.
            if (imagePlayView != null && videoEncType == VideoEncTypeEnum.JPEG) {
                imagePlayView.stop();
            } else {
                if (vrMode == VRMode.None) {
                    if (mainRenderer != null) {
                        mainRenderer.pauseDecoder();
                    }
                } else {
                    if (vrRenderer != null) {
                        vrRenderer.stopStream();
                    }
                }
            }
            ZJViewerSdk.getInstance().getStreamInstance().closeStream(streamId);
            // 0 marks "no stream open". Other methods test streamId > 0, and live start reopens
            // only when streamId is 0 or less. A stream reopened under the same id is set up again.
            streamId = 0;
            currentStreamId = 0;
            ZJLog.i(logTag, "RenderView stopStream return");
        }
    }

    @Override
    public void seekStream2(String time) {
        // Seeks the open stream to the given time string, which is passed to the SDK unchanged.
        ZJViewerSdk.getInstance().getStreamInstance().seekStream(streamId, time);
    }

    @Override
    public void setStreamPlayScale2(int gap, int skipFrameNum) {
        ZJViewerSdk.getInstance().getStreamInstance().setStreamPlayScale(streamId, gap, skipFrameNum);
    }

    @Override
    public boolean seekLocalFile(int sec) {
        return ZJViewerSdk.getInstance().getStreamInstance().seekLocalFileStream(streamId, sec);
    }

    @Override
    public void setGestureDetector(GestureDetector gestureDetector) {
        // Replaces the detector built in the constructor; onTouch then feeds this one, and
        // gestureListener no longer receives events.
        this.gestureDetector = gestureDetector;
    }

    @Override
    public List<Bitmap> captureBitmaps() {
        // JPEG with an image view returns one image. Otherwise, with VR off, the list holds the
        // main frame and then the sub renderer's frame when the second stream is requested; in VR
        // mode it holds the VR frame. The list is empty when no renderer exists.
        List<Bitmap> bitmaps = new ArrayList<>();
        if (videoEncType == VideoEncTypeEnum.JPEG) {
            if (imagePlayView != null) {
                bitmaps.add(imagePlayView.captureVideoImage());
                return bitmaps;
            }
        }
        if (vrMode == VRMode.None) {
            if (mainRenderer != null) {
                bitmaps.add(mainRenderer.captureBitmap());
            }
            if (isSubStreamRequested() && subRenderer != null) {
                bitmaps.add(subRenderer.getJpgSync());
            }
        } else {
            if (vrRenderer != null) {
                bitmaps.add(vrRenderer.captureBitmap());
            }
        }
        return bitmaps;
    }

    @Override
    public Bitmap captureBitmap() {
        // Same choice as captureBitmaps for a single image. With VR off and no mainRenderer it
        // falls through to vrRenderer, and null comes back when no view exists.
        if (videoEncType == VideoEncTypeEnum.JPEG) {
            if (imagePlayView != null) {
                return imagePlayView.captureVideoImage();
            }
        }
        if (vrMode == VRMode.None) {
            if (mainRenderer != null) {
                return mainRenderer.captureBitmap();
            }
        }
        if (vrRenderer != null) {
            return vrRenderer.captureBitmap();
        }
        return null;
    }

    @Override
    public void startRealTimeStream(int streamIndex, ZJMediaRenderView.TalkVolumeCallback callback) {
        // The public live start allows one delayed retry.
        startRealTimeStreamFlag(streamIndex, callback, true);
    }

    @Override
    public void startStream(String deviceId, int cameraType, VRMode vrMode,
                            ZJMediaRenderView.StreamChannelCreatedCallback streamChannelCreatedCallback,
                            ZJMediaRenderView.FirstVideoFrameShowCallback firstVideoFrameShowCallback, ZJMediaRenderView.PlayCallback playCallback) {
        // Stores device, callbacks, VR mode and camera type, and builds the view from the encoding
        // in the device's camera info; no stream is opened until startRealTimeStream.
        this.deviceId = deviceId;
        this.streamChannelCreatedCallback = streamChannelCreatedCallback;
        this.firstFrameCallback = firstVideoFrameShowCallback;
        this.playCallback = playCallback;
        this.vrMode = vrMode;
        openLiveCamIdTag = cameraType;
        initRenderView(null);
    }

    //设置手势触摸事件
    @Override
    public boolean onTouch(MotionEvent event) {
        // In VR mode each event goes to the VR touch handler, whose click is routed to the wrapper
        // view; a new listener object is set on every event, and the handling below is skipped.
        if (vrMode != VRMode.None) {
            TouchHandler touchHandler = vrRenderer.getHelper().getTouchHandler();
            if (touchHandler == null)
                return false;
            touchHandler.setTouchListener(new TouchHandler.TouchListener() {
                @Override
                public void onClick(MotionEvent e) {
                    renderView.performClick();
                }
            });
            return touchHandler.onTouchEvent(event, 0);
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts here: the down point becomes the origin for drag offsets
                // and for the lower-half test in ptzControl.
                touchMode = 0;
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // On lift the main renderer's scale state is reset, a PTZ stop is sent when
                // gestures are on and the device is not cruising, and the drag accumulators return
                // to 0.
                if (mainRenderer != null && zoomEnabled) {
                    mainRenderer.resetScaleState();
                }
                IZJViewerDevice device;
                boolean cruise = DeviceAbilityTools.INSTANCE.isCruise(context, deviceId);
                if (!cruise && gestureEnabled) {
                    device = ZJViewerSdk.getInstance().newDeviceInstance(deviceId);
                    device.stopCtrlPtz(new IResultCallback() {
                        @Override
                        public void onError(int errorCode) {
                            // Each error resends stopCtrlPtz with this same callback. Retries
                            // happen while retryCount is 0 to 3, so the stop is tried five times
                            // in all; the fifth error clears ptzBusy without a successful stop.
                            if (retryCount <= 3) {
                                retryCount++;
                                device.stopCtrlPtz(this);
                            } else {
                                ptzBusy = false;
                                retryCount = 0;
                            }
                        }

                        @Override
                        public void onSuccess() {
                            ptzBusy = false;
                            retryCount = 0;
                        }
                    });
                } else if (threeDEnabled) {
                    // Reached when the device is cruising or gestures are off; the alert only
                    // fires for cruising with gestures on, and only while 3D is on.
                    if (failureListener != null && cruise && gestureEnabled) {
                        failureListener.failureAlert(FunctionFailureEnum.THREE_D_NOT_SUPPORTED_ZOOM);
                    }
                }
                videoMoveX = 0;
                videoMoveY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // One finger drags through handlePtzDrag, except within one second of a pinch step
                // while pauseZoom is set. Two or more fingers zoom unless the device is cruising.
                if (event.getPointerCount() == 1 && !pauseZoom) {
                    handlePtzDrag(event);
                } else if (event.getPointerCount() > 1) {
                    cruise = DeviceAbilityTools.INSTANCE.isCruise(context, deviceId);
                    if (!cruise) {
                        touchMode = 1;
                        if (zoomEnabled && pinchZoomAllowed) {
                            // Every pinch step restarts the one-second pause, so one-finger drags
                            // resume one second after the last pinch movement.
                            startPauseTimer();
                            if (mainRenderer != null) {
                                mainRenderer.resetScaleState();
                            }
                            float pinchDistance = pinchDistance(event);
                            //相对上次两指距离的变化比例
                            float pinchDelta = (pinchDistance - this.pinchStartDistance) / this.pinchStartDistance;
                            // The change is damped by pinchScale from the pointer-down. Example:
                            // previous distance 150 and current 180 give (180 - 150) / 150 = 0.2,
                            // and a pinchScale of 0.5 turns that into 0.1.
                            pinchDelta = pinchDelta * pinchScale;
                            if (useSubRenderer && subRenderer != null) {
                                subRenderer.adjustZoomScale(pinchDelta);
                            } else {
                                if (mainRenderer != null) {
                                    mainRenderer.adjustZoomRate(pinchDelta);
                                }
                            }
                            this.pinchStartDistance = pinchDistance;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = 2;
                if (event.getPointerCount() > 1) {
                    this.pinchStartDistance = pinchDistance(event);
                    float viewHeight = renderView.getBottom() - renderView.getTop();

                    // The starting finger gap is compared with a third of the view height, giving
                    // pinchScale clamped to 0..1. Example: view height 900 and gap 150 give 150 /
                    // 300 = 0.5; a gap of 400 gives 1.33, cut to 1. Fingers placed close together
                    // therefore zoom more slowly.
                    float heightDivisor = 3;
                    pinchScale = this.pinchStartDistance / (viewHeight / heightDivisor);
                    if (pinchScale > 1)
                        pinchScale = 1;
                    if (pinchScale < 0)
                        pinchScale = 0;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The pointer count still includes the finger being lifted, so this runs when a
                // two-finger gesture loses one finger.
                if (event.getPointerCount() > 1) {
                    if (mainRenderer != null && zoomEnabled) {
                        mainRenderer.resetScaleState();
                    }
                }
                // With 3D on, pinchZoomAllowed is false. Lifting a finger after a two-finger gesture
                // then shows the "3D does not support zoom" alert.
                if (threeDEnabled && failureListener != null && mainRenderer != null && zoomEnabled && event.getPointerCount() > 1) {
                    if (!pinchZoomAllowed) {
                        failureListener.failureAlert(FunctionFailureEnum.THREE_D_NOT_SUPPORTED_ZOOM);
                    }
                }
                break;
        }

        // Multi-finger events never reach gestureDetector, so scrolls and taps only come from
        // one-finger gestures, and onTouch returns false for them.
        if (gestureDetector != null && event.getPointerCount() <= 1) {
            return gestureDetector.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public double getZoomRate() {
        // Zoom is read from the renderer that pinch zoom drives; 1 comes back when no renderer
        // exists. setZoomScale below picks the renderer the same way.
        if (useSubRenderer && subRenderer != null)
            return subRenderer.getZoomScale();
        if (mainRenderer != null) {
            return mainRenderer.getZoomRate();
        } else {
            return 1d;
        }
    }

    @Override
    public void setZoomScale(double rate) {
        if (useSubRenderer && subRenderer != null) {
            subRenderer.setZoomScale(rate);
            return;
        }
        if (mainRenderer != null) {
            mainRenderer.setZoomRate(rate);
        }
    }

    @Override
    public void setFailureListener(IFailureLisener f) {
        this.failureListener = f;
    }

    @Override
    public void setTimeStampCallback(ZJMediaRenderView.TimeStampChangedCallback callback) {
        mainRenderer.setTimeStampCallback(callback);
    }

    @Override
    public void setDoubleFlowCallback(ZJMediaRenderView.DoubleFlowTimeStampChangedCallback callback) {
        // Replaces any callback set through setTimeStampCallback. With a sub renderer, both camera
        // ids and timestamps are reported only when the main camera id differs from the sub
        // channel id; without one, channel 0 and time 0 are reported.
        mainRenderer.setTimeStampCallback(new ZJMediaRenderView.TimeStampChangedCallback() {
            @Override
            public void onTimeStampChanged(long timeStamp) {
                int cameraId = mainRenderer.getCameraId();
                if (subRenderer != null) {
                    int channelId = subRenderer.getChannelId();
                    if (cameraId != channelId && callback != null) {
                        long time = subRenderer.getTimestamp();
                        callback.onTimeStampChanged(cameraId, timeStamp, channelId, time);
                    }
                } else if (callback != null) {
                    callback.onTimeStampChanged(cameraId, timeStamp, 0, 0L);
                }
            }
        });
    }

    @Override
    public void setPlaySpeed(boolean isNormal, int speed) {
        mainRenderer.setPlaySpeed(isNormal, speed);
    }

    @Override
    public void activateVoice() {
        ZJLog.i(logTag, "activateVoice");
        // Asks AudioDevice to start voice for this device and the current streamId; setupStream
        // calls it for local files once their description is read.
        AudioDevice.getInstance().activateVoice(context, deviceId, streamId);
    }

    @Override
    public void setCallback(Callback callback) {
        mainRenderer.setRenderCallback(callback);
    }

    @Override
    public void setPlayScale(double playScale, boolean skipFrame) {
        if (mainRenderer != null) {
            mainRenderer.setZoomScale(playScale, skipFrame);
        }
    }

    @Override
    public void setSurfaceCallback(SurfaceHolder.Callback callback) {
        // Called from the GL surface's holder callbacks set up in initRenderView and read at each
        // event, so it may be set before or after the surface exists; null stops the forwarding.
        this.surfaceCallback = callback;
    }

    @Override
    public void setRenderAngle(int angle) {
        if (mainRenderer != null)
            mainRenderer.postLensSwitch(angle);
    }

    @Override
    public void setThreeDEnabled(boolean threeDEnabled) {
        // Turning 3D on disables pinch zoom and asks the main renderer to reset; turning it off
        // only re-enables pinch zoom.
        this.threeDEnabled = threeDEnabled;
        this.pinchZoomAllowed = !threeDEnabled;
        if (mainRenderer != null && threeDEnabled) {
            mainRenderer.requestReset();
        }
    }

    /**
     * 销毁资源
     */
    @Override
    public void destroy() {
        // A pending live retry and the listeners are removed first. The render thread is then
        // stopped and joined before views and renderers are released, so it no longer calls
        // requestRender on them. join blocks the caller until the loop exits. interrupt wakes it
        // from its sleep.
        try {
            ZJLog.i(logTag, "RenderView destroy enter");
            if (handler != null) handler.removeCallbacksAndMessages(null);
            NativeInternal.getInstance().removeDeviceStatusListener(deviceStatusListener);
            ZJViewerSdk.getInstance().unregisterRecordMP4Listener(this);
            NativeInternal.getInstance().unregisterStreamTask(streamId);
            if (renderThread != null) {
                renderThread.renderFlag = false;
                renderThread.drawFrame = false;
                renderThread.interrupt();
                renderThread.join();
                renderThread = null;
            }
            // AudioDevice is torn down, then the view matching the current encoding and VR mode is
            // released, a VR renderer having its stream stopped first.
            AudioDevice.getInstance().destroyAudio();

            if (videoEncType == VideoEncTypeEnum.JPEG) {
                if (imagePlayView != null) {
                    imagePlayView.destroy();
                }
            } else {
                if (vrMode == VRMode.None) {
                    if (mainRenderer != null) {
                        mainRenderer.release();
                    }
                } else {
                    if (vrRenderer != null) {
                        vrRenderer.stopStream();
                        vrRenderer.release();
                    }
                }
            }
            context = null;
            glSurfaceView = null;
            soundTouch = null;
            ZJLog.i(logTag, "RenderView destroy return");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getStreamId() {
        // 0 when no stream is open.
        return streamId;
    }

    @Override
    public GLSurfaceView getGLSurfaceView() {
        // Null until a non-JPEG view is built, and again after destroy.
        return glSurfaceView;
    }

    /**
     * 设置播放背景色
     *
     * @param res 背景色资源ID
     */
    @Override
    public void setBackgroundRes(int res) {
        if (videoEncType == VideoEncTypeEnum.JPEG) {
            if (imagePlayView != null)
                imagePlayView.setBackgroundResource(res);
        } else {
            if (glSurfaceView != null) {
                glSurfaceView.setBackgroundResource(res);
            }
        }
    }

    @Override
    public void setSecondSurface(GLSurfaceView view) {
        this.secondGlSurfaceView = view;
    }

    @Override
    public void setSubRendererEnabled(boolean enable) {
        this.useSubRenderer = enable;
    }

    @Override
    public void setSubRenderer(GLSurfaceView.Renderer renderer) {
        // The renderer must be a VideoSurfaceRenderer, otherwise the cast throws
        // ClassCastException.
        this.subRenderer = (VideoSurfaceRenderer) renderer;
    }

    @Override
    public void setVrMode(VRMode vrMode) {
        // Only changes between VR modes: a view built with VR off (VRMode.None) ignores the call,
        // since its GL surface has no VRGLRenderer. The renderer change is posted through vrHelper
        // rather than called directly.
        if (this.vrMode == VRMode.None) {
            return;
        }
        this.vrMode = vrMode;
        if (vrHelper != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    vrRenderer.setVrMode(vrMode);
                }
            };
            vrHelper.post(runnable);
        }
    }

    @Override
    public void setVrControl(boolean vrControl) {
        if (this.vrMode == VRMode.None) {
            return;
        }
        vrRenderer.setControlEnabled(vrControl);
    }

    @Override
    public void setVrDirection(VRVirtualJoysticDirection vrVirtualJoysticDirection) {
        if (this.vrMode == VRMode.None) {
            return;
        }
        vrRenderer.setJoystickDirection(vrVirtualJoysticDirection);
    }

    /**
     * 设置渲染区域布局参数
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Only width and height are copied into the child view's existing params; its other fields
        // stay, and the wrapper is then asked to lay out again.
        if (videoEncType == VideoEncTypeEnum.JPEG) {
            if (imagePlayView != null) {
                ViewGroup.LayoutParams layoutParams = imagePlayView.getLayoutParams();
                layoutParams.width = params.width;
                layoutParams.height = params.height;
                imagePlayView.setLayoutParams(layoutParams);
            }
        } else {
            if (glSurfaceView != null) {
                ViewGroup.LayoutParams layoutParams = glSurfaceView.getLayoutParams();
                layoutParams.width = params.width;
                layoutParams.height = params.height;
                glSurfaceView.setLayoutParams(layoutParams);
            }
        }
        renderView.requestLayout();
    }

    /**
     * 设置渲染区域可见性
     * @param visibility View.VISIBLE VIEW.GONE
     */
    @Override
    public void setVisibility(int visibility) {
        // Shows or hides only the child for the current encoding; the wrapper keeps its own
        // visibility.
        if (videoEncType == VideoEncTypeEnum.JPEG) {
            if (imagePlayView != null) {
                imagePlayView.setVisibility(visibility);
            }
        } else {
            if (glSurfaceView != null) {
                glSurfaceView.setVisibility(visibility);
            }
        }
    }

    @Override
    public void setRenderSettings(boolean autoOrientation, boolean realFish) {
        if (mainRenderer != null)
            mainRenderer.setAutoMove(autoOrientation, realFish);
    }

    @Override
    public void setFrameRotation(int mode) {
        if (mainRenderer != null)
            mainRenderer.setDecodeMode(mode);
    }

    @Override
    public void ptzControl(final PTZCtrlTypeEnum ptzCtrlTypeEnum, final int speed) {
        // With the sub renderer in use, only touches that began in the lower half move it and
        // upper-half touches send nothing; without it, the main renderer moves.
        if (useSubRenderer && subRenderer != null && isTouchInLowerHalf()) {
            subRenderer.onPtzCommand(ptzCtrlTypeEnum, speed);
        } else if (mainRenderer != null && !useSubRenderer) {
            mainRenderer.startPtzMove(ptzCtrlTypeEnum, speed);
        }
    }

    /**
     * Passes the second stream's size, an H.265 flag, frame rate, frame interval and
     * useHardDecoder to the sub renderer; ignored for JPEG or VR.
     */
    private void setStreamDescSecond(StreamDescBean streamDesc) {
        VideoParamBean videoParam = streamDesc.getVideoParam();
        if (videoParam == null) {
            ZJLog.e("setStreamDescSecond", "setStreamDesc videoParam null");
            return;
        }
        if (videoEncType != VideoEncTypeEnum.JPEG) {
            if (vrMode == VRMode.None) {
                if (subRenderer != null) {
                    ZJLog.e("setStreamDescSecond", "second setVideoParam");
                    subRenderer.setVideoParams(videoParam.getVideoWidth(), videoParam.getVideoHeight(),
                            videoParam.getEncodeType() == VideoEncTypeEnum.H265, videoParam.getFrameRate(),
                            videoParam.getFrameInterval(), useHardDecoder);
                }
            }
        }
    }

    private void applyStreamDesc(StreamDescBean streamDesc) {
        VideoParamBean videoParam = streamDesc.getVideoParam();
        if (videoParam == null) {
            ZJLog.e(logTag, "setStreamDesc videoParam null");
            return;
        }

        // JPEG gets the whole description; the GL renderer gets size, a flag that is true only for
        // H265, frame rate, frame interval and useHardDecoder.
        if (videoEncType == VideoEncTypeEnum.JPEG) {
            imagePlayView.setMediaDescribe(streamId, streamDesc);
        } else {
            if (vrMode == VRMode.None) {
                if (mainRenderer != null) {
                    mainRenderer.setVideoParams(videoParam.getVideoWidth(), videoParam.getVideoHeight(),
                            videoParam.getEncodeType() == VideoEncTypeEnum.H265, videoParam.getFrameRate(),
                            videoParam.getFrameInterval(), useHardDecoder);
                }
            } else {
                // In VR mode a circle whose C2y is above 10000 is replaced by fixed values before
                // use; the circle's angle, or 0 without a circle, is passed to the VR renderer as
                // ratio.
                float ratio = 0;
                if (streamDesc.getVideoCircle() != null && streamDesc.getVideoCircle().getC2y() > 10000) {
                    VideoCircleBean videoCircle = streamDesc.getVideoCircle();
                    videoCircle.setC1X(896);
                    videoCircle.setC1y(528);
                    videoCircle.setC2x(0);
                    videoCircle.setC2y(0);
                    videoCircle.setAngle(54.07918);
                    videoCircle.setRadius(900);
                }

                if (vrRenderer != null) {
                    VideoCircleBean videoCircle = streamDesc.getVideoCircle();
                    if (videoCircle != null) {
                        ratio = (float) videoCircle.getAngle();
                    }
                    vrRenderer.setVideoParams(videoParam.getVideoWidth(), videoParam.getVideoHeight(), ratio, streamDesc);
                }
            }
        }
    }

    /**
     * Polls two volatile flags so writes from other threads are seen: renderFlag ends the loop,
     * and drawFrame, set by setupStream, switches redraw requests on. The GL surface renders only
     * when asked, so this loop sets the pace: one request per 50 ms for JPEG, or per 25 ms for GL
     * on the main and second surfaces.
     */
    public static class RenderThread extends Thread {
        private VideoEncTypeEnum encType;
        private volatile boolean renderFlag = true;
        private volatile boolean drawFrame = false;
        private MediaRenderViewImpl renderView;

        public RenderThread(MediaRenderViewImpl renderView) {
            this.renderView = new WeakReference<>(renderView).get();
        }

        @Override
        public void run() {
            // An interrupt during a sleep is caught and printed and the loop tests renderFlag
            // again, which is why destroy clears the flag before interrupting.
            while (renderFlag) {
                if (drawFrame) {
                    try {
                        if (encType == VideoEncTypeEnum.JPEG) {
                            renderView.imagePlayView.requestRender();
                            Thread.sleep(50);
                            continue;
                        }
                        renderView.glSurfaceView.requestRender();
                        if (renderView.secondGlSurfaceView != null) {
                            renderView.secondGlSurfaceView.requestRender();
                        }
                        Thread.sleep(25);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Thread.sleep(25);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Read on every loop pass; initRenderView updates it each time it runs.
         */
        public void setEncType(VideoEncTypeEnum videoEncType) {
            encType = videoEncType;
        }
    }

    /**
     * The listener is added on every call and stopStream removes it. A device that is neither
     * ONLINE nor CANUSE gets no open now; the listener's later CANUSE event starts the stream
     * instead.
     */
    private void startRealTimeStreamFlag(int streamIndex, ZJMediaRenderView.TalkVolumeCallback callback, boolean retryAllowed) {
        this.streamIndex = streamIndex;
        this.talkVolumeCallback = callback;
        AudioDevice.getInstance().registerTalkVolumeCallback(deviceId, callback);
        Map<String, Integer> deviceStates = NativeInternal.getInstance().getDeviceStatusMap();
        if (deviceStates.containsKey(deviceId)) {
            deviceStatus = deviceStates.get(deviceId);
        } else {
            deviceStatus = DeviceStatusEnum.OFFLINE.intValue();
        }

        ZJLog.i(logTag, "startRealTimeStream deviceId:" + deviceId + ",streamIndex:" + streamIndex + ",initStatus:"
                + deviceStatus + "  videoEncType = " + videoEncType);
        streamMode = STREAM_TYPE_LIVE;
        NativeInternal.getInstance().addDeviceStatusListener(deviceStatusListener);
        if (deviceStatus == DeviceStatusEnum.ONLINE.intValue() || deviceStatus == DeviceStatusEnum.CANUSE.intValue()) {
            startLiveStreamWithRetry(streamIndex, callback, retryAllowed);
            ZJLog.i(logTag, "startRealTimeStream FLAG3 setLiveStream streamIndex = " + streamIndex);
            // A failed open or an unknown encoding is left to the retry, which starts the stream.
            if (streamId > 0 && videoEncType != VideoEncTypeEnum.UNKNOWN) {
                startLiveStream(streamIndex);
            }
        }
    }

    private void startLiveStreamWithRetry(int streamIndex, ZJMediaRenderView.TalkVolumeCallback callback, boolean retryAllowed) {
        // An id still open from before is reused; only streamId 0 or less leads to a new open.
        if (streamId <= 0) {
            streamId = ZJViewerSdk.getInstance().getStreamInstance().openLiveStreamEx(deviceId, streamType, openLiveCamIdTag, streamIndex);
        }
        // A usable id with a known encoding builds or updates the view for that encoding.
        // Otherwise, with retries allowed and a failed open or unknown encoding, a retry is
        // scheduled; with retries off nothing more happens here, and the caller starts the stream
        // only if both checks now pass.
        if (streamId != -1 && checkEncType(streamId, 0)) {
            ZJLog.i(logTag, "startRealTimeStream FLAG1 mStreamId = "
                    + streamId + " videoEncType = " + videoEncType);
            initRenderView(videoEncType);
        } else if (retryAllowed && (streamId == -1 || videoEncType == VideoEncTypeEnum.UNKNOWN)) {
            //打开失败或编码类型未知时1秒后重试一次
            ZJLog.i(logTag, "startRealTimeStream FLAG2 mStreamId = "
                    + streamId + " videoEncType = " + videoEncType);
            if (handler == null)
                handler = new Handler(Looper.getMainLooper());
            // Retries once after 1000 ms on the main looper. The retry passes retryAllowed false, so it
            // never schedules another.
            handler.postDelayed(() -> retryStartLive(streamIndex, callback), 1000);
        }
    }

    private void startLiveStream(int streamIndex) {
        // Only the newest task stays registered here: the previous one is cancelled and its id
        // removed from AudioDevice before the new one is registered.
        if (streamRequest != null) {
            AudioDevice.getInstance().removeStreamId(streamRequest.getTaskId());
            streamRequest.cancelRequest();
        }
        streamRequest = new StreamTasks.StreamStateTask(streamId, StreamTasks.StreamStateTask.DEFAULT_TYPE, streamCallback);
        NativeInternal.getInstance().registerStreamTask(streamId, streamRequest);
        // Live streams are attached with low latency on (true), and the viewport mode is set from
        // streamIndex again before the stream is attached.
        if (videoEncType == VideoEncTypeEnum.JPEG) {
            if (imagePlayView != null) {
                imagePlayView.startRealTimeStream(deviceId);
            }
        } else {
            if (vrMode == VRMode.None) {
                if (mainRenderer != null) {
                    mainRenderer.setViewportMode(streamIndex);
                    mainRenderer.setLiveStream(streamId, true);
                }
                if (subRenderer != null && isSubStreamRequested()) {
                    subRenderer.setLiveStreamAndLowLatency(streamId, true);
                }
            } else {
                if (vrRenderer != null) {
                    vrRenderer.startStream(streamId);
                }
            }
        }
        AudioDevice.getInstance().addStreamId(streamId);
        ZJLog.e(logTag, "startRealTimeStream: mStreamId: " + streamId);
    }

    private void retryStartLive(int streamIndex, ZJMediaRenderView.TalkVolumeCallback callback) {
        ZJLog.i(logTag, "startRealTimeStream FLAG_RETRY mDeviceId = "
                + deviceId + " mStreamId = " + streamId
                + " streamIndex = " + streamIndex);
        // Runs on the main looper 1000 ms after the first attempt; streamId is reused when the
        // first open worked and only the encoding was unknown.
        startLiveStreamWithRetry(streamIndex, callback, false);
        if (streamId > 0 && videoEncType != VideoEncTypeEnum.UNKNOWN) {
            startLiveStream(streamIndex);
        }
    }

    private void initRenderView(VideoEncTypeEnum encType) {
        // A given known encoding wins; null or UNKNOWN falls back to the device's camera info,
        // which may leave it UNKNOWN, and then the GL branch is built.
        if (encType != null && encType != VideoEncTypeEnum.UNKNOWN) {
            videoEncType = encType;
        } else {
            updateVideoEncType();
        }
        ZJLog.d("MediaRenderViewImpl", " initRenderView " + "  videoEncType = " + videoEncType + "  vrMode = " + vrMode + "   glSurfaceView = " + glSurfaceView);
        if (videoEncType == VideoEncTypeEnum.JPEG) {
            // Each kind of view is built only once. Building one removes every child of the
            // wrapper, so the wrapper holds the most recently built view.
            if (imagePlayView == null) {
                imagePlayView = new ImagePlayView(context);
                loadTimeZone();
                renderView.removeAllViews();
                imagePlayView.setTag("一");
                renderView.addView(imagePlayView);
                imagePlayView.setFirstVideoFrameShowCallback(firstFrameCallback);
                imagePlayView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        renderView.performClick();
                    }
                });
            }
        } else {
            if (glSurfaceView == null) {
                glSurfaceView = new GLSurfaceView(context);
                glSurfaceView.getHolder().setSizeFromLayout();
                // Holder events are forwarded to whatever surfaceCallback holds at that moment.
                glSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        if (surfaceCallback != null) {
                            surfaceCallback.surfaceCreated(holder);
                        }
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                        if (surfaceCallback != null) {
                            surfaceCallback.surfaceChanged(holder, format, width, height);
                        }
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        if (surfaceCallback != null) {
                            surfaceCallback.surfaceDestroyed(holder);
                        }
                    }
                });
                // OpenGL ES 2.0 context with 8 bits per RGBA channel, a 16-bit depth buffer and no
                // stencil buffer.
                glSurfaceView.setEGLContextClientVersion(2);

                glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
                // VR mode is read once here: the surface gets a GLRenderer when VR is off, or a
                // VRGLRenderer with its VRHelper otherwise, and later calls keep that renderer.
                if (vrMode == VRMode.None) {
                    mainRenderer = new GLRenderer(context, glSurfaceView, deviceId, 0);
                    glSurfaceView.setRenderer(mainRenderer);
                    mainRenderer.setFirstFrameCallback(firstFrameCallback);
                    glSurfaceView.setTag("一");
                } else {
                    vrRenderer = new VRGLRenderer(context, deviceId, vrMode);
                    glSurfaceView.setRenderer(vrRenderer);
                    vrHelper = new VRHelper();
                    vrRenderer.setHelper(vrHelper);
                    vrRenderer.setFirstFrameCallback(firstFrameCallback);
                    glSurfaceView.setTag("一");
                }
                // Frames are drawn only when requestRender is called, which RenderThread does.
                glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                glSurfaceView.setZOrderOnTop(false);
                glSurfaceView.setZOrderMediaOverlay(false);
                renderView.removeAllViews();
                renderView.addView(glSurfaceView);
            }
        }

        //渲染线程
        Log.e(logTag, "initRenderView: renderCtrlThread = " + renderThread);
        // The thread is started once and kept until destroy; each call updates its encoding.
        if (renderThread == null) {
            renderThread = new RenderThread(this);
            renderThread.start();
        }
        Log.e(logTag, "initRenderView: renderCtrlThread.setVideoEncType = " + videoEncType);
        renderThread.setEncType(videoEncType);
    }

    private void startPauseTimer() {
        cancelPauseTimer();
        pauseZoom = true;
        // The pause ends one second later on the Android main thread through clearPauseFlag.
        pauseTimer = AndroidSchedulers.mainThread().createWorker().schedule(this::clearPauseFlag, 1, TimeUnit.SECONDS);
    }

    private void cancelPauseTimer() {
        if (pauseTimer != null && !pauseTimer.isDisposed())
            pauseTimer.dispose();
    }

    private void clearPauseFlag() {
        pauseZoom = false;
    }

    public void onStreamState(VODTypeEnum type) {
        // CREATE notifies the channel-created callback and then sets the stream up; other types go
        // to playCallback as a success state. onSuccess calls this once per stream id.
        if (type == VODTypeEnum.CREATE) {
            if (streamChannelCreatedCallback != null)
                streamChannelCreatedCallback.onStreamChannelCreated();
            setupStream();
        } else {
            if (playCallback != null)
                playCallback.onPlayState(type, ErrorEnum.SUCCESS.intValue());
        }
    }

    private void setupStream() {
        // With no stream id, the sub GL renderer's live id is used when that renderer exists.
        if (streamId == 0) {
            if (subGlRenderer != null)
                streamId = subGlRenderer.liveStreamId;
        }
        IZJViewerStream streamInstance = ZJViewerSdk.getInstance().getStreamInstance();
        // The encoding is handed to the SDK before the description is read. A null description
        // skips renderer, audio and drawFrame setup.
        streamInstance.setVideoEncType(videoEncType);
        StreamDescBean streamDesc = streamInstance.getStreamDesc(streamId);
        if (streamDesc != null) {
            applyStreamDesc(streamDesc);
            AudioParamBean audioParam = streamDesc.getAudioParam();
            AudioDevice.getInstance().applyAudioParam(audioParam);
            if (renderThread == null) {
                renderThread = new RenderThread(this);
                renderThread.setEncType(videoEncType);
            }
            // Turning drawFrame on starts the render thread's redraw requests for this stream.
            renderThread.drawFrame = true;
            if (streamMode == STREAM_TYPE_LOCAL) {
                activateVoice();
            }
        }
        if (isSubStreamRequested()) {
            // The second stream's description is read as index 1 of the same stream id.
            streamDesc = streamInstance.getStreamDesc(streamId, 1);
            if (streamDesc != null) {
                setStreamDescSecond(streamDesc);
            }
        }
    }

    /**
     * Uses the encoding of the first stream in the device's camera info. videoEncType is left
     * unchanged when there is no camera info yet, the list is empty or its first entry is null.
     */
    private void updateVideoEncType() {
        IZJViewerDevice iZJViewerDevice = ZJViewerSdk.getInstance().newDeviceInstance(deviceId);
        CameraBean cameraBean = iZJViewerDevice.getCamInfo();
        List<StreamBean> streamList = cameraBean == null ? null : cameraBean.getStreamerList();

        if (streamList == null || streamList.size() == 0) {
            ZJLog.e(logTag, "getVideoEncType streamList is null");
            return;
        }

        StreamBean streamBean = streamList.get(0);

        if (streamBean == null) {
            ZJLog.e(logTag, "getVideoEncType stream is null");
            return;
        }

        videoEncType = streamBean.getVideoParam().getEncodeType();
        ZJLog.e(logTag, "getVideoEncType videoEncType:" + videoEncType);
    }

    private void handlePtzDrag(MotionEvent event) {
        // Drag needs the main renderer with zoom enabled. A move under 10 pixels on both axes from
        // the down point sends nothing.
        if (mainRenderer == null || !zoomEnabled) return;
        if (Math.abs(event.getX() - touchDownX) < 10
                && Math.abs(event.getY() - touchDownY) < 10) {
            //如果移动距离太小，返回
            return;
        }

        if (renderView != null)
            renderView.stopPtzMove();

        float offsetDivisorX = 2f;
        float offsetDivisorY = 2f;
        // Offsets are half the finger travel and the direction is inverted: a finger moving left
        // (negative X) sends RIGHT, one moving up (negative Y) sends DOWN. Both axes are sent on
        // each step, a zero offset taking the LEFT or UP branch.
        float offset_x = (event.getX() - touchDownX) / offsetDivisorX;
        float offset_y = (event.getY() - touchDownY) / offsetDivisorY;

        if (offset_x < 0) {
            // Speed is |offset| on the first step and |videoMoveX| after, where videoMoveX becomes
            // the offset minus its previous value. Example: down at X = 100, move to 60 gives
            // offset -20, RIGHT at 20, videoMoveX -20; move to 40 gives offset -30, RIGHT at 20,
            // videoMoveX -10.
            ptzControl(PTZCtrlTypeEnum.RIGHT, (int) Math.abs(videoMoveX == 0 ? offset_x : videoMoveX));
        } else {
            ptzControl(PTZCtrlTypeEnum.LEFT, (int) Math.abs(videoMoveX == 0 ? offset_x : videoMoveX));
        }
        videoMoveX = offset_x - videoMoveX;

        if (offset_y < 0) {
            ptzControl(PTZCtrlTypeEnum.DOWN, (int) Math.abs(videoMoveY == 0 ? offset_y : videoMoveY));
        } else {
            ptzControl(PTZCtrlTypeEnum.UP, (int) Math.abs(videoMoveY == 0 ? offset_y : videoMoveY));
        }
        videoMoveY = offset_y - videoMoveY;
    }

    /**
     * 计算两指间距离
     *
     * @return 两指间距离
     */
    private float pinchDistance(MotionEvent event) {
        // Measures between pointers 0 and 1, falling back to 1 if reading them throws
        // IllegalArgumentException, so callers still get a positive value.
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return 1;
    }

    private void initSoundTouch() {
        // Mono 8000 Hz audio with neutral tempo, pitch and rate; the settings whose ids are held
        // in the three setting fields get 40, 16 and 8.
        soundTouch = new JNISoundTouch();
        soundTouch.setSampleRate(8000);
        soundTouch.setChannels(1);
        soundTouch.setTempoChange(0);
        soundTouch.setPitchSemiTones(0);
        soundTouch.setRateChange(0);
        soundTouch.setSetting(sequenceMsSettingId, 40);

        soundTouch.setSetting(seekWindowMsSettingId, 16);

        soundTouch.setSetting(overlapMsSettingId, 8);
    }

    public GLRenderer getMainRenderer() {
        // Null until initRenderView builds a GL view with VR off.
        return mainRenderer;
    }

    private boolean isSubStreamRequested() {
        // Camera type 65535 turns on every second-stream branch: sub renderer feeding, the index-1
        // description and closing streamId + 1.
        return openLiveCamIdTag == 65535;
    }

    /**
     * Probes only while the encoding is UNKNOWN: first the native description for streamType and
     * streamId, then the device's camera info. Returns whether an encoding is now known. Example:
     * a live start with UNKNOWN that reads H264 returns true, and startLiveStreamWithRetry builds
     * the GL view; once known, later calls return true at once.
     */
    private boolean checkEncType(int streamId, int streamType) {
        if (videoEncType == VideoEncTypeEnum.UNKNOWN) {
            StreamDescBean streamDesc = new StreamDescBean();
            NativeMedia.getInstance().getStreamDesc(streamType, streamId, streamDesc);
            videoEncType = streamDesc.getVideoParam().getEncodeType();
            if (videoEncType == VideoEncTypeEnum.UNKNOWN) {
                //取不到时用设备第一路码流的编码格式
                updateVideoEncType();
            }
            ZJLog.d("mediaRenderViewImpl", "getEncType2 streamId = " + streamId + "  videoEncType = " + videoEncType);
        }
        return videoEncType != VideoEncTypeEnum.UNKNOWN;
    }
}
