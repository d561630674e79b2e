/* Stand-in for the camera SDK's MediaRenderView interface (vendor SDK, not served): the contract
 * that MediaRenderViewImpl fulfils and ZJMediaRenderView calls, written from MediaRenderViewImpl's
 * overrides. */
package com.evlevio.smarthome.viewer.business.impl;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.evlevio.smarthome.viewer.api.ui.ZJMediaRenderView;
import com.evlevio.smarthome.viewer.bean.config.LocalFileParam;
import com.evlevio.smarthome.viewer.callback.Callback;
import com.evlevio.smarthome.viewer.callback.IFailureLisener;
import com.evlevio.smarthome.viewer.callback.IRecordMP4Listener;
import com.evlevio.smarthome.viewer.constant.PTZCtrlTypeEnum;
import com.evlevio.smarthome.viewer.constant.VRMode;
import com.evlevio.smarthome.viewer.constant.VRVirtualJoysticDirection;

import java.util.List;

/**
 * What a media render view offers: one stream (live, SD record, cloud or local file) shown in an
 * image view or a GL surface, with audio, talk, local recording, capture, zoom and PTZ gestures.
 */
interface MediaRenderView {
    void setRenderFlag(boolean renderFlag);
    LocalFileParam getLocalFileParam(String fileName);
    void setAutoRotate(boolean useHardDecoder);
    void setTimeOsdSize(float size);
    void stopRecord();
    void pauseRecordStream();
    void resumeRecordStream();
    void muteAudio();
    void unmuteAudio();
    void startTalk();
    void stopTalk();
    void setFlipEnabled(boolean enabled);
    void refreshTimeZone();
    void refreshRenderer();
    void initLocalFileStream(String fileName, int cameraType, ZJMediaRenderView.FirstVideoFrameShowCallback callback, ZJMediaRenderView.PlayCallback playCallback);
    void startLocalFileStream(ZJMediaRenderView.TimeStampChangedCallback callback);
    void startCloudStream(String startTime, ZJMediaRenderView.TimeStampChangedCallback callback);
    void startRecordStream(String startTime, ZJMediaRenderView.TimeStampChangedCallback callback);
    void startRecord(String filePath, IRecordMP4Listener listener);
    void switchStream(int streamIndex);
    void setOrientation(int orientation);
    void setOrientationFlag(int orientation, boolean addOrDelete);
    void setZoomEnabled(boolean enable);
    void setIsGestureDetector(boolean isGestureDetector);
    void setSoundType(int type);
    void setRenderType(ZJMediaRenderView.VideoRenderType type);
    void stopStream();
    void seekStream2(String time);
    void setStreamPlayScale2(int gap, int skipFrameNum);
    boolean seekLocalFile(int sec);
    void setGestureDetector(GestureDetector gestureDetector);
    List<Bitmap> captureBitmaps();
    Bitmap captureBitmap();
    void startRealTimeStream(int streamIndex, ZJMediaRenderView.TalkVolumeCallback callback);
    void startStream(String deviceId, int cameraType, VRMode vrMode, ZJMediaRenderView.StreamChannelCreatedCallback streamChannelCreatedCallback, ZJMediaRenderView.FirstVideoFrameShowCallback firstVideoFrameShowCallback, ZJMediaRenderView.PlayCallback playCallback);
    boolean onTouch(MotionEvent event);
    double getZoomRate();
    void setZoomScale(double rate);
    void setFailureListener(IFailureLisener listener);
    void setTimeStampCallback(ZJMediaRenderView.TimeStampChangedCallback callback);
    void setDoubleFlowCallback(ZJMediaRenderView.DoubleFlowTimeStampChangedCallback callback);
    void setPlaySpeed(boolean isNormal, int speed);
    void activateVoice();
    void setCallback(Callback callback);
    void setPlayScale(double playScale, boolean skipFrame);
    void setSurfaceCallback(SurfaceHolder.Callback callback);
    void setRenderAngle(int angle);
    void setThreeDEnabled(boolean threeDEnabled);
    void destroy();
    int getStreamId();
    GLSurfaceView getGLSurfaceView();
    void setBackgroundRes(int res);
    void setSecondSurface(GLSurfaceView view);
    void setSubRendererEnabled(boolean enable);
    void setSubRenderer(GLSurfaceView.Renderer renderer);
    void setVrMode(VRMode vrMode);
    void setVrControl(boolean vrControl);
    void setVrDirection(VRVirtualJoysticDirection vrVirtualJoysticDirection);
    void setLayoutParams(ViewGroup.LayoutParams params);
    void setVisibility(int visibility);
    void setRenderSettings(boolean autoOrientation, boolean realFish);
    void setFrameRotation(int mode);
    void ptzControl(PTZCtrlTypeEnum ptzCtrlTypeEnum, int speed);
}
