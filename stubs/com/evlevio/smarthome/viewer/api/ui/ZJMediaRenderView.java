/* Stand-in for the camera SDK's ZJMediaRenderView (vendor SDK, not served): the ViewGroup the app
 * adds to its layouts. It hands every call to the first commit's MediaRenderViewImpl, which builds
 * the image or GL view inside it. */
package com.evlevio.smarthome.viewer.api.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evlevio.smarthome.viewer.business.impl.MediaRenderViewImpl;
import com.evlevio.smarthome.viewer.callback.IRecordMP4Listener;
import com.evlevio.smarthome.viewer.constant.VODTypeEnum;
import com.evlevio.smarthome.viewer.constant.VRMode;

/**
 * A video view for one camera stream: a façade over MediaRenderViewImpl. Its single child (the
 * image or GL view that the implementation adds) fills it.
 */
public class ZJMediaRenderView extends ViewGroup {

    /** Bytes of the last video frame and samples of the last audio frame, for rate display. */
    private static volatile int videoRate;
    private static volatile int audioRate;

    private final MediaRenderViewImpl impl;

    public ZJMediaRenderView(Context context) {
        super(context);
        impl = new MediaRenderViewImpl(context, this);
    }

    public static void setVideoRate(int rate) {
        videoRate = rate;
    }

    public static void setAudeoRate(int rate) {
        audioRate = rate;
    }

    /** Binds the view to a device; the stream itself opens with startRealTimeStream. */
    public void initStream(String deviceId, VRMode vrMode, StreamChannelCreatedCallback channelCallback,
                           FirstVideoFrameShowCallback firstFrameCallback, PlayCallback playCallback) {
        impl.startStream(deviceId, 0, vrMode, channelCallback, firstFrameCallback, playCallback);
    }

    /** Whether the GL renderer decodes with the hardware decoder (the impl keeps it as useHardDecoder). */
    public void userHardDecoder(boolean useHardDecoder) {
        impl.setAutoRotate(useHardDecoder);
    }

    public void startRealTimeStream(int streamIndex, TalkVolumeCallback callback) {
        impl.startRealTimeStream(streamIndex, callback);
    }

    public void activateVoice() {
        impl.activateVoice();
    }

    public void startMute() {
        impl.muteAudio();
    }

    public void stopMute() {
        impl.unmuteAudio();
    }

    public void orientationChanged(int orientation) {
        impl.setOrientation(orientation);
    }

    public void stopStream() {
        impl.stopStream();
    }

    public void destroy() {
        impl.destroy();
    }

    public void startLocalRecord(String path, IRecordMP4Listener listener) {
        impl.startRecord(path, listener);
    }

    public void stopLocalRecord() {
        impl.stopRecord();
    }

    public Bitmap captureVideoImage() {
        return impl.captureBitmap();
    }

    public void startTalk() {
        impl.startTalk();
    }

    public void stopTalk() {
        impl.stopTalk();
    }

    public void enableGestureZoom(boolean enable) {
        impl.setZoomEnabled(enable);
    }

    /** Called before each drag step; this façade keeps no PTZ move of its own to stop. */
    public void stopPtzMove() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return impl.onTouch(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(w, h);
        }
    }

    public interface StreamChannelCreatedCallback {
        void onStreamChannelCreated();
    }

    public interface FirstVideoFrameShowCallback {
        void onFirstVideoFrameShow();
    }

    public interface PlayCallback {
        void onPlayState(VODTypeEnum type, int state);
    }

    public interface TalkVolumeCallback {
        void onProgressChange(int value);
    }

    public interface TimeStampChangedCallback {
        void onTimeStampChanged(long timeStamp);
    }

    public interface DoubleFlowTimeStampChangedCallback {
        void onTimeStampChanged(int cameraId, long timeStamp, int channelId, long timeStamp2);
    }

    /** How the picture fits the view. */
    public enum VideoRenderType {
        FIT_XY,
        FIT_XY_WITH_RATIO,
        CENTER_CROP,
        FIT_CENTER
    }
}
