/* Stand-in for the camera SDK's VRGLRenderer (vendor SDK, not served; the fisheye/VR renderer).
 * A plain renderer: it takes the stream's decoded frames, reports the first frame and the time,
 * and keeps the last frame for capture; it clears the surface instead of drawing a VR projection. */
package com.evlevio.smarthome.viewer.business.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.api.ui.ZJMediaRenderView;
import com.evlevio.smarthome.viewer.bean.config.StreamDescBean;
import com.evlevio.smarthome.viewer.constant.ErrorEnum;
import com.evlevio.smarthome.viewer.constant.VRMode;
import com.evlevio.smarthome.viewer.constant.VRVirtualJoysticDirection;

import java.io.ByteArrayOutputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** Renders one stream in a VR mode; see the file comment for what the stand-in draws. */
final class VRGLRenderer implements GLSurfaceView.Renderer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String deviceId;
    private VRMode vrMode;
    private VRHelper helper;
    private ZJMediaRenderView.FirstVideoFrameShowCallback firstFrameCallback;
    private ZJMediaRenderView.TimeStampChangedCallback timeStampCallback;
    private volatile int streamId;
    private boolean firstFrameShown;
    private boolean controlEnabled;
    private VRVirtualJoysticDirection joystickDirection;
    private final int[] size = new int[2];
    private final int[] info = new int[4];
    private byte[] y = new byte[0];
    private byte[] u = new byte[0];
    private byte[] v = new byte[0];
    private boolean hasFrame;

    VRGLRenderer(Context context, String deviceId, VRMode vrMode) {
        this.deviceId = deviceId;
        this.vrMode = vrMode;
    }

    void setHelper(VRHelper helper) {
        this.helper = helper;
    }

    VRHelper getHelper() {
        return helper;
    }

    void setFirstFrameCallback(ZJMediaRenderView.FirstVideoFrameShowCallback callback) {
        firstFrameCallback = callback;
    }

    void setTimeStampCallback(ZJMediaRenderView.TimeStampChangedCallback callback) {
        timeStampCallback = callback;
    }

    void startStream(int streamId) {
        this.streamId = streamId;
        firstFrameShown = false;
    }

    void stopStream() {
        streamId = 0;
    }

    void reset() {
        hasFrame = false;
        firstFrameShown = false;
    }

    void release() {
        stopStream();
        y = u = v = new byte[0];
        hasFrame = false;
    }

    void setVrMode(VRMode vrMode) {
        this.vrMode = vrMode;
    }

    void setControlEnabled(boolean enabled) {
        controlEnabled = enabled;
    }

    void setJoystickDirection(VRVirtualJoysticDirection direction) {
        joystickDirection = direction;
    }

    synchronized void setVideoParams(int width, int height, float ratio, StreamDescBean desc) {
        y = new byte[width * height];
        u = new byte[width * height / 4];
        v = new byte[width * height / 4];
        hasFrame = false;
    }

    /** The last frame as a Bitmap, or null before the first one. */
    synchronized Bitmap captureBitmap() {
        if (!hasFrame) {
            return null;
        }
        int w = size[0];
        int h = size[1];
        byte[] nv21 = new byte[w * h * 3 / 2];
        System.arraycopy(y, 0, nv21, 0, w * h);
        for (int i = 0; i < w * h / 4; i++) {
            nv21[w * h + 2 * i] = v[i];
            nv21[w * h + 2 * i + 1] = u[i];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new YuvImage(nv21, ImageFormat.NV21, w, h, null).compressToJpeg(new Rect(0, 0, w, h), 100, out);
        byte[] jpeg = out.toByteArray();
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (helper != null) {
            helper.runPending();
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        int id = streamId;
        if (id <= 0) {
            return;
        }
        synchronized (this) {
            if (ZJViewerSdk.getInstance().getStreamInstance().getVideoDecodedFrame(0, id, y, u, v, size, info)
                    != ErrorEnum.SUCCESS.intValue() || size[0] * size[1] > y.length) {
                return;
            }
            hasFrame = true;
        }
        final long timeStamp = info[0];
        handler.post(() -> {
            if (timeStampCallback != null) {
                timeStampCallback.onTimeStampChanged(timeStamp);
            }
        });
        if (!firstFrameShown && firstFrameCallback != null) {
            firstFrameShown = true;
            handler.post(firstFrameCallback::onFirstVideoFrameShow);
        }
    }
}
