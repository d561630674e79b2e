package com.evlevio.smarthome.viewer.business.impl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evlevio.smarthome.viewer.api.IZJViewerDevice;
import com.evlevio.smarthome.viewer.api.ZJLog;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.api.ui.ZJMediaRenderView;
import com.evlevio.smarthome.viewer.bean.config.AppSettingBean;
import com.evlevio.smarthome.viewer.bean.config.LensBean;
import com.evlevio.smarthome.viewer.callback.Callback;
import com.evlevio.smarthome.viewer.callback.IResultCallback;
import com.evlevio.smarthome.viewer.constant.ErrorEnum;
import com.evlevio.smarthome.viewer.constant.PTZCtrlTypeEnum;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class GLRenderer
        implements GLSurfaceView.Renderer, HardwareVideoDecoder.DecoderCallback {
    /**
     * Shared by every renderer instance. While it is nonzero, adaptive pacing sleeps only 20 ms
     * whenever more than two frames are pending. The first time the backlog falls to two or less
     * while the value is 2, it drops to 0, and the finer backlog-based scaling takes over.
     */
    public static int frameSkipLevel = 2;
    public static long lastSleepTime; //上一次延时的时长(单位ms)
    /**
     * Width and height of the latest decoded frame, written by the SDK or decoder calls.
     * onDrawFrame compares them with frameWidth and frameHeight to detect a resolution change; a
     * zero entry means no size is known.
     */
    public int[] videoSize = new int[2];
    /**
     * Byte counts for the planar layout: yLength = width*height, uLength = yLength/4 for each of U
     * and V, and the interleaved UV plane holds 2*uLength. For 1280x720 that is 921600, 230400 and
     * 460800.
     */
    private int yLength;
    private int uLength;
    private int yuvLength;
    /**
     * One GL texture name per plane, filled by initShaders each time a context is created.
     */
    private int[] hardYTextures;
    private int[] hardUVTextures;
    private int[] softYTextures;
    private int[] softUTextures;
    private int[] softVTextures;
    /**
     * Receives one compressed frame from getVideoFrame before it goes to the hardware decoder. The
     * plane arrays below receive decoded pixels and are reallocated whenever the frame size
     * changes.
     */
    byte[] frameData;
    byte[] yPlane;
    byte[] uPlane;
    byte[] vPlane;
    byte[] uvPlane;
    /**
     * Buffers that the draw uploads. They also keep the last planes, so a draw before any decoded
     * frame can still show something. Their capacities must equal yLength and uLength, or nothing
     * is drawn.
     */
    private ByteBuffer yBuffer;
    private ByteBuffer uBuffer;
    private ByteBuffer vBuffer;
    private ByteBuffer uvBuffer;
    /**
     * Filled by the SDK calls. Index 0 is the frame timestamp, index 2 the number of frames still
     * waiting (copied to pendingFrames), and index 3 the frame type on the compressed path. Index
     * 1 holds the compressed length on that path and is passed to setVideoRate on the decoded
     * path.
     */
    int[] frameInfo = new int[4];
    private int videoWidth;
    private int videoHeight;
    private int lastFrameTime = 0;
    /**
     * Backlog reported with the last frame; the pacing in onDrawFrame shortens its sleep as this
     * grows.
     */
    int pendingFrames = 0;
    /**
     * Codec choice passed to HardwareVideoDecoder when it is created.
     */
    boolean h265Enabled;
    private IZJViewerDevice device;
    /**
     * Set through the decoder callback. When it is true together with useHardDecoder, frames are
     * drawn with the NV12 program from the Y and interleaved UV planes instead of three separate
     * planes.
     */
    boolean semiPlanar;
    private Callback videoCallback;
    /**
     * Guards the first-frame callback so it fires once; pauseDecoder and releaseDecoder clear it.
     */
    boolean firstFrameShown;
    /**
     * Set when a decode succeeds and cleared only on resize, pause or release, so it means at
     * least one frame exists, not that this draw got a new one. buildYuvImage returns null without
     * it.
     */
    public boolean hasFrame;
    /**
     * When set, setZoomScale subtracts zoomThreshold from scales that go past it.
     */
    boolean allowSubScale;
    /**
     * Only compared with 1002 in onDrawFrame, where it gates the render callback during fast
     * playback when no frames are pending.
     */
    private int decodeMode = 1003;
    private int viewportMode = 1;
    private FloatBuffer vertexBuffer;
    private ShortBuffer indexBuffer;
    /**
     * Four vertices of a full-viewport quad, five floats each: x, y, z, then texture s, t. The t
     * coordinate is 0 at the top edge (y = 1), so row 0 of each plane lands at the top. The
     * 20-byte stride used in onDrawFrame matches the five floats.
     */
    private final float[] vertices = {
            -1.0F, 1.0F, 0.0F, 0.0F, 0.0F,
            -1.0F, -1.0F, 0.0F, 0.0F, 1.0F,
            1.0F, -1.0F, 0.0F, 1.0F, 1.0F,
            1.0F, 1.0F, 0.0F, 1.0F, 0.0F
    };
    /**
     * Two triangles, 0-1-2 and 0-2-3, covering the quad, drawn with glDrawElements as six unsigned
     * shorts.
     */
    private short[] indices = {0, 1, 2, 0, 2, 3};
    private int cameraId;
    /**
     * Stream handle for SDK reads; onDrawFrame does nothing while it is 0 or less.
     */
    int liveStreamId;
    private String deviceId;
    public int frameRate;   //帧率
    public int frameWidth;
    public int frameHeight;
    /**
     * When false, a drawn frame is followed by no pacing sleep.
     */
    boolean timingEnabled = true;
    /**
     * Set by setLiveStream; selects timestamp-based pacing instead of the fixed interval.
     */
    boolean adaptiveFrameRate;
    long frameStartTime;
    /**
     * Counts drawn frames; every 200th one is logged.
     */
    int frameCounter = 0;

    /**
     * Consecutive hardware decode failures. Twenty in a row fall back to SDK decoding.
     */
    private int errorCount = 0;
    /**
     * GL program names: hardProgram draws NV12 from two textures, softProgram draws I420 from
     * three.
     */
    private int hardProgram;
    private int softProgram;

    /**
     * Fragment shader for NV12. The UV texture is uploaded as LUMINANCE_ALPHA, so each texel's
     * first byte appears in .r (read as U) and its second in .a (read as V). The mat3 is
     * column-major, which gives R = Y + 1.13983V, G = Y - 0.39465U - 0.58060V and B = Y +
     * 2.03211U.
     */
    String nv12FragmentShader =
            "varying lowp vec2 tc;\n"
                    + "uniform sampler2D textureY;\n"
                    + "uniform sampler2D textureUV;\n"
                    +
                    "void main(void)\n" + "{\n"
                    +
                    // Y,U,V
                    "mediump vec3 yuv; \n"
                    +
                    // RGB
                    "lowp vec3 rgb; \n"
                    +
                    // 在分量在[0.0f, 1.0f]范围内
                    "yuv.x = texture2D(textureY, tc).r; \n"
                    +
                    // U分量要转换到[- 0.5f, 0.5f]
                    "yuv.y = texture2D(textureUV, tc).r - 0.5; \n"
                    + "yuv.z = texture2D(textureUV, tc).a - 0.5; \n"
                    +
                    // YUV→RGB转换矩阵 用RGB的系数
                    "rgb = mat3( 1,       1,         1, \n"
                    + "0,       -0.39465,  2.03211, \n"
                    + "1.13983, -0.58060,  0) * yuv; \n"
                    +
                    "gl_FragColor = vec4(rgb, 1); \n"
                    + "}\n";

    /**
     * Attribute and uniform locations that initShaders looks up for each program; they are valid
     * only for the GL context in which onSurfaceCreated ran.
     */
    private int hardPositionAttr;
    private int hardTexCoordAttr;
    private int softPositionAttr;
    private int softTexCoordAttr;
    private int hardScaleLocation;
    int softScaleLocation;
    private int hardSamplerY;
    private int hardSamplerUV;
    private int softSamplerY;
    private int softSamplerU;
    private int softSamplerV;

    /**
     * Snapshot of the planes taken by copyPlanesForDisplay. While displayBuffersReady is true,
     * every texture upload reads these instead of the live buffers, which freezes the picture
     * during a lens switch and its animation.
     */
    ByteBuffer yDisplayBuffer;
    ByteBuffer uDisplayBuffer;
    ByteBuffer vDisplayBuffer;
    ByteBuffer uvDisplayBuffer;

    /**
     * Set on the GL thread when a snapshot is copied, and cleared when the lens animation ends or
     * a lens switch fails. switchCamLens refuses to start while it is set.
     */
    boolean displayBuffersReady;

    /**
     * Fragment shader for I420. Y, U and V each come from their own single-channel texture, and U
     * and V are shifted by 0.5 so a stored 128 adds no colour. The conversion matrix is the same
     * as in the NV12 shader.
     */
    String i420FragmentShader =
            "varying lowp vec2 tc;\n"
                    + "uniform sampler2D SamplerY;\n"
                    + "uniform sampler2D SamplerU;\n"
                    + "uniform sampler2D SamplerV;\n"
                    +

                    "void main(void)\n" + "{\n"
                    +

                    // Y,U,V
                    "mediump vec3 yuv;\n"
                    +

                    // RGB
                    "lowp vec3 rgb;\n"
                    +

                    // 在分量在[0.0f, 1.0f]范围内
                    "yuv.x = texture2D(SamplerY, tc).r;\n"
                    +

                    // U分量要转换到[- 0.5f, 0.5f]
                    "yuv.y = texture2D(SamplerU, tc).r - 0.5;\n"
                    + "yuv.z = texture2D(SamplerV, tc).r - 0.5;\n"
                    +

                    // YUV→RGB转换矩阵 用RGB的系数
                    "rgb = mat3( 1,   1,   1,\n"
                    + "0,       -0.39465,  2.03211,\n"
                    + "1.13983,   -0.58060,  0) * yuv;\n"
                    +

                    "gl_FragColor = vec4(rgb, 1);\n"
                    + "}\n";

    /**
     * Vertex shader shared by both programs. Multiplying x, y and z by scale grows the quad about
     * the viewport centre, so scale 1.5 shows the middle two thirds of the image. w stays 1, so
     * the scale is not divided back out.
     */
    String vertexShaderSource = "attribute vec4 vPosition;" +
            "attribute vec2 a_texCoord;" +
            "uniform float scale;" +
            "varying vec2 tc;" +
            "void main()" +
            "{" +
            "gl_Position = vPosition * vec4(scale, scale, scale, 1.0);" +
            "tc = a_texCoord;" +
            "}";

    GLSurfaceView surfaceView;
    Context context;
    private int frameInterval;   //帧间隔
    /**
     * Toggled by decodeSoftFrame. It is set when a four-byte frame with timestamp 0 and byte 3
     * equal to 1 arrives, and cleared on the next frame, which also resets zoomScale to 1.
     */
    boolean lensSwitchSuccess;  //是否换焦成功
    private boolean fastPlayback = false; //是否是跟放
    private int playSpeed = 0;  //跟放速度
    private int skipCount = 0; //需要丢帧的数量
    /**
     * Value passed to the shader's scale uniform, driven by setZoomScale and the lens-switch
     * animation. It is separate from zoomRate, which zooms by enlarging the viewport instead.
     */
    double zoomScale = 1.0;
    private final String TAG = GLRenderer.class.getSimpleName();
    /**
     * Read only by FIT_CENTER, where portrait forces a 16:9 width.
     */
    private int deviceOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Set by checkCamLens only for fixed-focal lenses: lens 1 is the shorter one after sorting and
     * lens 2 the next, and curLensId tracks which one is active.
     */
    private double focalLength1;
    private double focalLength2;
    private int curLensId;
    private int lensId1;
    private int lensId2;

    /**
     * Focal-length ratio. It is max/min of the first lens when that lens has a zoom range,
     * otherwise the second-shortest fixed lens over the shortest. setZoomScale switches lens when
     * the requested scale crosses it.
     */
    float zoomThreshold;
    /**
     * Set by isScaleSupported when the first lens has a focal range. When true, updateZoomViewport
     * and resetScaleState send focal-length commands to the device instead of zooming the
     * viewport.
     */
    private boolean scaleSupported = false;
    private boolean isZooming = false;
    private boolean isNarrowing = false;
    /**
     * Current drawn size of the video in pixels. It may exceed the surface when zoomed or cropped,
     * and the excess is hidden by a negative viewport origin.
     */
    public int displayWidth;
    public int displayHeight;
    public int prevDisplayWidth;
    public int prevDisplayHeight;
    /**
     * Layout that onSurfaceChanged computes for zoomRate 1. updateZoomViewport multiplies these by
     * zoomRate, so repeated zooms do not compound.
     */
    public int baseDisplayWidth;
    public int baseDisplayHeight;
    /**
     * Pan accumulated since lastPosX and lastPosY were captured. applyPtzOffset adds to it, and
     * clampViewportOffset turns it into posX and posY.
     */
    private int xOffset;
    private int yOffset;
    /**
     * Viewport origin in surface pixels; GL's origin is bottom-left. An enlarged image keeps
     * covering the surface while the origin stays between -(displayWidth - surfaceWidth) and 0.
     */
    public int posX;
    public int posY;
    /**
     * Origin at the start of the current pan, updated by onSurfaceChanged, updateZoomViewport and
     * resetScaleState; each pan is applied relative to it.
     */
    public int lastPosX;
    public int lastPosY;
    public int savedPosX;
    public int savedPosY;
    /**
     * Surface size last passed to onSurfaceChanged. viewWidth and viewHeight hold the same values
     * and are used to rerun it from onDrawFrame.
     */
    public int surfaceWidth;
    public int surfaceHeight;
    public int viewWidth;
    public int viewHeight;
    /**
     * Set once a layout has been computed from a decoded frame size. Until then onDrawFrame only
     * runs onSurfaceChanged instead of drawing, unless no video size is known yet.
     */
    boolean surfaceInitialized = false;
    private int minOffsetX = -30;
    private int minOffsetY = -30;
    /**
     * Viewport zoom factor, kept within [1, 3] by clampZoomRate.
     */
    private double zoomRate = 1.0;
    /**
     * Handles of the offscreen framebuffer and renderbuffer made in onSurfaceCreated, plus the
     * queried renderbuffer size.
     */
    private IntBuffer framebufferIds;
    private IntBuffer renderbufferIds;
    private IntBuffer renderbufferWidths;
    private IntBuffer renderbufferHeights;

    /**
     * Marks a zoom as in progress and schedules the flag to clear 100 ms later on the main thread.
     * Each call disposes the previous schedule, so a pinch that keeps calling setZoomRate blocks
     * pans until 100 ms after its last step.
     */
    private void lockAndScheduleUnlock() {
        cancelPendingUnlock();
        animating = true;
        scheduledUnlock = AndroidSchedulers.mainThread().createWorker().schedule(
                () -> unlockAnimation(), 100, TimeUnit.MILLISECONDS);
    }

    /**
     * Applies zoomRate on the GL thread. For lenses with optical zoom it sends a focal-length
     * command once per change of direction. Otherwise it enlarges the viewport from the base
     * layout while keeping the same fraction of the overflow scrolled.
     */
    private void updateZoomViewport() {
        // The first call after a reset records the current size as the reference for deciding
        // whether the zoom is growing or shrinking.
        if (cachedDisplayWidth == 0) {
            cachedDisplayWidth = displayWidth;
            cachedDisplayHeight = displayHeight;
        }

        // True whenever zoomRate was set through setZoomRate or adjustZoomRate, both of which
        // clamp it.
        boolean canZoom = zoomRate >= 1.0 && zoomRate <= 3.0;
        if (canZoom) {
            int newWidth = (int) (baseDisplayWidth * zoomRate);
            int newHeight = (int) (baseDisplayHeight * zoomRate);

            if (scaleSupported) {
                // 支持光学变焦的设备直接调节镜头焦距
                LensBean lens = device.getCamInfo().getLensList().get(0);

                // A size no larger than the reference means shrinking, which sends arguments 1, 2
                // unless a shrink is already running; growing sends 1, 1. The two flags stop a
                // steady pinch from resending the same command every frame.
                if (newWidth <= cachedDisplayWidth && newHeight <= cachedDisplayHeight) {
                    if (isNarrowing) return;
                    isNarrowing = true;
                    isZooming = false;
                    device.setLenFocalLenth(deviceId, lens.getLensId(), 1, 2, 0D, null);
                } else {
                    if (isZooming) return;
                    isZooming = true;
                    isNarrowing = false;
                    device.setLenFocalLenth(deviceId, lens.getLensId(), 1, 1, 0D, null);
                }

                cachedDisplayWidth = displayWidth;
                cachedDisplayHeight = displayHeight;
            } else {
                float ratioX, ratioY;
                // The first zoom-in from an unzoomed full-width image has no overflow to take a
                // ratio from, so it centres with ratio 0.5 and sets posX to -1 to pick the ratio
                // branch below. Example: with surface and base both 1080 wide and zoomRate 1.5,
                // newWidth is 1620 and posX = -(540 * 0.5) = -270.
                if (posX == 0 && baseDisplayWidth == surfaceWidth && zoomRate > 1.0) {
                    ratioX = 0.5f;
                    posX = -1;
                } else {
                    // Fraction of the horizontal overflow already panned. posX -135 with display
                    // 1620 and surface 1080 gives 0.25, which keeps the same spot in view at the
                    // new size.
                    ratioX = (float) Math.abs(posX) / (float) (displayWidth - surfaceWidth);
                }
                ratioY = (float) Math.abs(posY) / (float) (displayHeight - surfaceHeight);

                displayWidth = newWidth;
                displayHeight = newHeight;

                // A narrower image is centred, a positive posX is pulled back to 0, and otherwise
                // the old ratio is applied to the new overflow.
                if (newWidth < surfaceWidth) {
                    posX = (int) (0.0f - (float) (newWidth - surfaceWidth) / 2.0F);
                } else if (posX < 0) {
                    posX = (int) -((float) (newWidth - surfaceWidth) * ratioX);
                } else {
                    posX = 0;
                }

                // Vertically the same idea with the branch order swapped: a positive posY snaps to
                // 0 and otherwise the ratio is kept. A shorter image is centred using viewHeight,
                // which equals surfaceHeight after onSurfaceChanged.
                if (newHeight < surfaceHeight) {
                    posY = (viewHeight - newHeight) / 2;
                } else if (posY > 0) {
                    posY = 0;
                } else {
                    posY = (int) -((float) (newHeight - surfaceHeight) * ratioY);
                }

                // The new origin becomes the base for any pan that follows.
                lastPosX = posX;
                lastPosY = posY;
                GLES20.glViewport(posX, posY, displayWidth, displayHeight);
            }
        }
    }

    /**
     * Consumed by the next drawn frame, which restores the unzoomed layout.
     */
    private boolean resetRequested = false;

    /**
     * True from a zoom change until 100 ms after the last one; applyPtzOffset ignores moves
     * meanwhile.
     */
    private boolean animating = false;
    /**
     * Pixels per auto-pan step, set by clampViewportOffset or setAutoMove; 0 blocks auto-pan
     * steps.
     */
    private int autoMoveStep;
    private boolean autoMoveEnabled;

    /**
     * Timer from lockAndScheduleUnlock; disposed when a newer zoom restarts it.
     */
    private Disposable scheduledUnlock;

    private boolean zoomingFlag = false;

    /**
     * Reference size for judging the optical zoom direction; 0 means it has not been taken since
     * the last reset.
     */
    private int cachedDisplayWidth = 0;
    private int cachedDisplayHeight = 0;

    private VideoRenderType lastRenderType = VideoRenderType.FIT_CENTER;
    /**
     * Layout mode used by updateDisplayLayout; FIT_CENTER by default.
     */
    private VideoRenderType renderType = VideoRenderType.FIT_CENTER;

    /**
     * When false, onDrawFrame returns before reading or drawing anything.
     */
    private boolean readFrame = true;

    /**
     * Bound to the main looper. It carries the timestamp and first-frame callbacks and the delayed
     * lens animation off the GL thread.
     */
    private GLRenderer.RenderHandler handler;
    private boolean pendingSizeRefresh;
    /**
     * Set by the zoom setters and consumed by the next draw, which runs updateZoomViewport unless
     * a pan or reset is pending.
     */
    private boolean needsRedraw;
    /**
     * Set by applyPtzOffset. The next draw turns the accumulated offsets into a viewport through
     * clampViewportOffset.
     */
    private boolean needsViewportUpdate;

    private final boolean hasHumanRegion;//是否具备人体检测能力
    private ZJMediaRenderView.FirstVideoFrameShowCallback firstFrameCallback;
    private ZJMediaRenderView.TimeStampChangedCallback timeStampCallback;
    private HardwareVideoDecoder hardDecoder;
    /**
     * Direction for auto-pan steps; reversed at edges in auto mode.
     */
    private PTZCtrlTypeEnum ptzDirection = PTZCtrlTypeEnum.RIGHT;
    /**
     * Match the bounds written into clampZoomRate.
     */
    public final float minZoomRate = 1.0F;
    public final float maxZoomRate = 3.0F;

    //使用硬解码代码  android 5.0以上硬解
    public boolean useHardDecoder;

    public enum VideoRenderType {
        //默认值，自适应窗口方式
        FIT_CENTER,
        //自适应窗口，可能会拉伸变形
        FIT_XY,
        // 自适应窗口大小, 图像的原始比例不变
        FIT_XY_WITH_RATIO,
        /**
         * No case in updateDisplayLayout handles this mode, so the display size and origin keep
         * their previous values.
         */
        NATIVE_CENTER,
        //填满可视区域
        CENTER_CROP
    }

    /**
     * Needs the device to be known to ZJViewerSdk, because its camera info is read here to detect
     * zoom lenses through checkCamLens. Vertex and index data go into native-order direct buffers
     * because glVertexAttribPointer and glDrawElements read them outside the Java heap.
     */
    public GLRenderer(Context context, GLSurfaceView view, String deviceId, int cameraId) {
        this.context = context;
        surfaceView = view;
        this.deviceId = deviceId;
        this.cameraId = cameraId;
        vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(vertices).position(0);

        indexBuffer = ByteBuffer.allocateDirect(indices.length * 2)
                .order(ByteOrder.nativeOrder())
                .asShortBuffer();
        indexBuffer.put(indices).position(0);

        device = ZJViewerSdk.getInstance().newDeviceInstance(deviceId);
        //判断是否具备人体检测能力
        hasHumanRegion = ZJViewerSdk.getInstance().newDeviceInstance(deviceId).getCamInfo().getHumanRegionAbility() == 1;
        checkCamLens();
        handler = new RenderHandler(Looper.getMainLooper(), this);
    }

    private static class RenderHandler extends Handler {
        public RenderHandler(Looper looper, GLRenderer renderer) {
            super(looper);
        }
    }

    /**
     * Reverses auto-pan between left and right; any value other than LEFT becomes LEFT.
     */
    private void toggleDirection() {
        ptzDirection = (ptzDirection == PTZCtrlTypeEnum.LEFT)
                ? PTZCtrlTypeEnum.RIGHT
                : PTZCtrlTypeEnum.LEFT;
    }

    /**
     * Queues the decoder release on the GL thread, drops pending main-thread callbacks and frees
     * the frame arrays. onDrawFrame then skips decoding because the planes are null.
     */
    public void release() {
        try {
            releaseDecoder();
            if (context != null) context = null;
            if (handler != null) handler.removeCallbacksAndMessages(null);
            frameData = null; yPlane = null; uPlane = null; uvPlane = null; vPlane = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setDecodeMode(int decodeMode) {
        this.decodeMode = decodeMode;
    }

    /**
     * Runs the lens animation on the main looper, since ValueAnimator needs a looper thread.
     */
    public void postLensSwitch(final int targetLensId) {
        handler.post(() -> animateLensSwitch(targetLensId));
    }

    /**
     * Reads the first lens's focal range. zoomThreshold becomes max/min (4 to 12 gives 3), and
     * scaleSupported becomes true only when min is below max. An empty or null lens list leaves
     * both unchanged.
     */
    private boolean isScaleSupported() {
        List<LensBean> list = device.getCamInfo().getLensList();
        if (list != null && list.size() > 0) {
            double minfocalLength = list.get(0).getMinfocalLength();  //最小焦距
            double maxfocalLength = list.get(0).getMaxfocalLength(); //最大焦距
            zoomThreshold = (float) (maxfocalLength / minfocalLength);  //焦距的倍数
            if (minfocalLength < maxfocalLength) {
                scaleSupported = true;
            }
        }
        return scaleSupported;
    }

    /**
     * Queued to the GL thread, where onDrawFrame also uses the decoder, so the release happens
     * between frames. Clearing firstFrameShown lets the first-frame callback fire again after a
     * restart.
     */
    public void releaseDecoder() {
        surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                firstFrameShown = false;
                hasFrame = false;
                if (hardDecoder != null) {
                    hardDecoder.flush();
                    hardDecoder.stop();
                    hardDecoder.release();
                    hardDecoder = null;
                }
            }
        });
    }

    /**
     * Ends a pan or zoom gesture. The current layout becomes the base for the next pan, xOffset
     * restarts at 0 (yOffset is kept) and pending viewport work is dropped. For optical zoom it
     * sends the call matching the direction in progress, with first argument 0.
     */
    public void resetScaleState() {
        xOffset = 0; // 重置左右滑动偏移
        prevDisplayWidth = displayWidth;
        prevDisplayHeight = displayHeight;
        lastPosX = posX;
        lastPosY = posY;
        needsRedraw = false;
        needsViewportUpdate = false;

        if (scaleSupported) {
            LensBean lens = device.getCamInfo().getLensList().get(0);
            if (isZooming) {
                isZooming = false;
                device.setLenFocalLenth(deviceId, lens.getLensId(), 0, 1, 0D, null);
            } else if (isNarrowing) {
                isNarrowing = false;
                device.setLenFocalLenth(deviceId, lens.getLensId(), 0, 2, 0D, null);
            }
        }

    }

    public void requestReset() {
        resetRequested = true;
    }

    /**
     * Like releaseDecoder, but the codec instance is kept after it is flushed and stopped.
     */
    public void pauseDecoder() {
        surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                firstFrameShown = false;
                hasFrame = false;
                if (hardDecoder != null) {
                    hardDecoder.flush();
                    hardDecoder.stop();
                }
            }
        });

    }

    /**
     * Runs on the caller's thread, unlike pauseDecoder and releaseDecoder.
     */
    public void flushDecoder() {
        if (hardDecoder != null) {
            hardDecoder.flush();
        }
    }

    /**
     * Runs on the main looper. Switching to lensId1, the shorter focal length, animates the scale
     * from 1.5 down to 1; any other lens animates from 1 up to 1.5, each over one second. Each
     * step refreshes the snapshot, and the listener clears displayBuffersReady at the end so live
     * frames return.
     */
    private void animateLensSwitch(final int targetLensId) {
        ZoomAnimatorListener listener = new ZoomAnimatorListener(this);
        if (targetLensId == lensId1) {
            ValueAnimator scaleDownAnim = ValueAnimator.ofFloat(1.5F, 1.0F);
            scaleDownAnim.setDuration(1000L);
            scaleDownAnim.addUpdateListener(anim -> onScaleDownUpdate(anim));
            scaleDownAnim.addListener(listener);
            scaleDownAnim.start();
            curLensId = targetLensId;
        } else {
            ValueAnimator scaleUpAnim = ValueAnimator.ofFloat(1.0F, 1.5F);
            scaleUpAnim.setDuration(1000L);
            scaleUpAnim.addUpdateListener(anim -> onScaleUpUpdate(anim));
            scaleUpAnim.addListener(listener);
            scaleUpAnim.start();
            curLensId = targetLensId;
        }
    }

    /**
     * Needs all four planes and a known frame size. Any exception is logged and yields null.
     */
    private YuvImage captureYuvImage() {
        YuvImage yuvImage = null;
        try {
            if (yPlane == null || uPlane == null || vPlane == null || uvPlane == null)
                return null;
            if (frameWidth != 0 && frameHeight != 0) {
                yuvImage = buildYuvImage(yPlane, uPlane, vPlane, uvPlane, frameWidth, frameHeight);
            }
        } catch (Exception e) {
            ZJLog.d("GLRenderer55555", "e = " + e.getMessage());
            return null;
        }

        return yuvImage;
    }

    public int getCameraId() {
        return cameraId;
    }

    public double getZoomRate() {
        return zoomRate;
    }

    public void setLiveStream(int liveStreamId, boolean adaptive) {
        this.liveStreamId = liveStreamId;
        adaptiveFrameRate = adaptive;
    }

    public void requestVideoSizeRefresh() {
        pendingSizeRefresh = true;
    }

    /**
     * Runs on the GL thread for each frame. It pulls frame data, handles a resolution change by
     * reallocating and returning, applies any pending zoom, pan or reset to the viewport, draws
     * with the NV12 or I420 program, then sleeps to pace playback. Exceptions and OutOfMemoryError
     * are logged so that a bad frame does not end the render thread.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        try {
            // No stream has been bound through setLiveStream, so there is nothing to read.
            if (this.liveStreamId <= 0) return;
            if (!readFrame) return;
            // Start of the render-time measurement that is subtracted from the sleep at the end.
            if (timingEnabled) frameStartTime = System.currentTimeMillis();
            //抓取视频帧数据
            int timeStamp = -1;

            // With hardware decoding, fast playback uses decodeHardFrame, which can drop frames
            // and decode several per call; normal playback decodes one frame per call through
            // decodeSoftFrame.
            if (useHardDecoder) {
                if (yPlane != null && uPlane != null && vPlane != null) {
                    if (fastPlayback) {
                        timeStamp = decodeHardFrame(liveStreamId);
                    } else {
                        timeStamp = decodeSoftFrame(liveStreamId);
                    }
                }
            } else {
                // Without hardware decoding the SDK returns decoded I420 planes directly; the Ex
                // variant also takes playSpeed.
                if (yPlane != null && uPlane != null && vPlane != null) {
                    int ret;
                    if (fastPlayback) {
                        ret = ZJViewerSdk.getInstance().getStreamInstance().getVideoDecodedFrameEx(cameraId, liveStreamId, yPlane, uPlane, vPlane, videoSize, playSpeed, frameInfo);
                    } else {
                        ret = ZJViewerSdk.getInstance().getStreamInstance().getVideoDecodedFrame(cameraId, liveStreamId,
                                yPlane, uPlane, vPlane, videoSize, frameInfo);

                    }
                    // In fast playback a try-again result means no frame is ready, so nothing is
                    // drawn this round.
                    if (fastPlayback && ret == ErrorEnum.ERR_TRYAGAIN.intValue()) {
                        return;
                    }
                    if (ret == ErrorEnum.SUCCESS.intValue()) {
                        if (!fastPlayback) {
                            ZJMediaRenderView.setVideoRate(frameInfo[1]);
                        }
                        hasFrame = true;
                        timeStamp = frameInfo[0];
                        pendingFrames = frameInfo[2];
                    }
                }
            }

            // In fast playback with decodeMode 1002, an empty backlog triggers the render
            // callback; setRenderCallback must have been called first.
            if (frameInfo[2] == 0 && readFrame && fastPlayback && decodeMode == 1002) {
                videoCallback.onCall();
            }

            //分辨率变化需要从新计算
            if (hasFrame) {
                // Resolution change: a reported size differs from frameWidth or frameHeight, or
                // yLength is out of step with them. This branch always returns without drawing,
                // and only acts when both reported dimensions are nonzero.
                if (videoSize[0] > 0 && videoSize[0] != frameWidth || videoSize[1] > 0 && videoSize[1] != frameHeight || this.yLength != frameWidth * frameHeight) {
                    if (videoSize[0] != 0 && videoSize[1] != 0) {
                        frameWidth = videoSize[0];
                        frameHeight = videoSize[1];
                        this.yLength = frameWidth * frameHeight;
                        this.uLength = this.yLength / 4;
                        this.yuvLength = this.yLength * 3 / 2;
                        // Copies the first yLength and uLength bytes of the old planes into
                        // buffers of the new size, which later draws can show until new planes
                        // arrive. Skipped when the old Y or U array is smaller than the new size.
                        if (yPlane.length >= this.yLength && uPlane.length >= this.uLength) {
                            byte[] yTemp = new byte[this.yLength];
                            byte[] uTemp = new byte[this.uLength];
                            byte[] vTemp = new byte[this.uLength];
                            byte[] uvTemp = new byte[this.uLength * 2];
                            System.arraycopy(yPlane, 0, yTemp, 0, this.yLength);
                            System.arraycopy(uPlane, 0, uTemp, 0, this.uLength);
                            System.arraycopy(vPlane, 0, vTemp, 0, this.uLength);
                            System.arraycopy(uvPlane, 0, uvTemp, 0, this.uLength * 2);
                            yBuffer = ByteBuffer.wrap(yTemp);
                            uBuffer = ByteBuffer.wrap(uTemp);
                            vBuffer = ByteBuffer.wrap(vTemp);
                            uvBuffer = ByteBuffer.wrap(uvTemp);
                        }

                        // Fresh planes at the new size, with Y at 0 and chroma at -128. That is
                        // 128 unsigned and samples as about 0.5, so after the shaders' 0.5 shift
                        // the frame starts black with no tint.
                        yPlane = new byte[this.yLength];
                        uPlane = new byte[this.uLength];
                        vPlane = new byte[this.uLength];
                        uvPlane = new byte[this.uLength * 2];
                        Arrays.fill(yPlane, (byte) 0);
                        Arrays.fill(uPlane, (byte) -128);
                        Arrays.fill(vPlane, (byte) -128);
                        Arrays.fill(uvPlane, (byte) -128);
                        // Recomputes the layout for the new frame size using the last view size.
                        onSurfaceChanged(gl, viewWidth, viewHeight);
                        surfaceInitialized = true;
                        hasFrame = false;
                    }
                    return;
                }
            }

            // Draws only once a layout exists, or while no video size is known; otherwise the
            // final else branch computes the layout first.
            if (surfaceInitialized || this.videoSize[0] <= 0) {
                // Before any frame has been decoded, or after a resize, pause or release, it draws
                // the kept buffers for the active format and returns if they are missing.
                if (!hasFrame) {
                    if (useHardDecoder && semiPlanar) {
                        if (yBuffer == null || uvBuffer == null) {
                            return;
                        }
                    } else {
                        if (yBuffer == null || uBuffer == null || vBuffer == null) return;
                    }
                } else {
                    // Once frames exist, the live plane arrays are wrapped on every draw; the
                    // timestamp is reported only when this call produced a new one.
                    yBuffer = ByteBuffer.wrap(yPlane);
                    uBuffer = ByteBuffer.wrap(uPlane);
                    vBuffer = ByteBuffer.wrap(vPlane);
                    uvBuffer = ByteBuffer.wrap(uvPlane);
                    if (timeStamp != -1 && timeStampCallback != null) {
                        final int ts = timeStamp;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                timeStampCallback.onTimeStampChanged(ts);
                            }
                        });
                    }
                }

                // Draws only when the buffers match the current size; buffers kept from before a
                // resize are skipped.
                if (yBuffer.capacity() == this.yLength && uBuffer.capacity() == this.uLength && vBuffer.capacity() == this.uLength) {
                    if (frameCounter % 200 == 0) {
                        ZJLog.i(this.TAG, "rendering liveStreamId:" + this.liveStreamId + "," + videoSize[0] + "," + videoSize[1]);
                    }

                    ++frameCounter;
                    //Scale
                    if (needsRedraw && !needsViewportUpdate && !resetRequested) {
                        updateZoomViewport();
                    }

                    if (needsViewportUpdate && !needsRedraw) {
                        clampViewportOffset(autoMoveEnabled);
                    }

                    // Reset clears the zoom reference, the pan state and zoomRate, then recomputes
                    // the unzoomed layout for the current surface.
                    if (resetRequested) {
                        resetRequested = false;
                        cachedDisplayWidth = 0;
                        cachedDisplayHeight = 0;
                        lastPosX = 0;
                        lastPosY = 0;
                        xOffset = 0;
                        yOffset = 0;
                        needsViewportUpdate = false;
                        zoomRate = 1.0;
                        updateDisplayLayout(surfaceWidth, surfaceHeight);
                        ZJLog.d("GLRenderer66", "play_pos_x = " + posX + " play_pos_y = " + posY + " display_w = " + displayWidth + "  display_h = " + displayHeight);
                        GLES20.glViewport(posX, posY, displayWidth, displayHeight);
                    }

                    needsViewportUpdate = false;
                    needsRedraw = false;
                    // The I420 program handles SDK-decoded or planar hardware output; the NV12
                    // program is used when the hardware decoder reports semi-planar output.
                    if (!useHardDecoder || !this.semiPlanar) {
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                        GLES20.glUseProgram(this.softProgram);
                        // Position reads floats 0-2 of each 20-byte vertex, and texture
                        // coordinates start at float 3.
                        vertexBuffer.position(0);
                        GLES20.glVertexAttribPointer(this.softPositionAttr, 3, GLES20.GL_FLOAT, false, 20, vertexBuffer);
                        vertexBuffer.position(3);
                        GLES20.glVertexAttribPointer(this.softTexCoordAttr, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);
                        GLES20.glEnableVertexAttribArray(this.softPositionAttr);
                        GLES20.glEnableVertexAttribArray(this.softTexCoordAttr);
                        // Each plane goes to its own texture unit, and its sampler uniform gets
                        // that unit's number. The textures are re-specified every frame, with U
                        // and V at half width and height, e.g. 640x360 for a 1280x720 frame.
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.softYTextures[0]);
                        // LUMINANCE copies each byte into r, g and b, which is why the shader
                        // reads .r.
                        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, frameWidth, frameHeight,
                                0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE,
                                displayBuffersReady ? yDisplayBuffer : yBuffer);
                        // Linear filtering with clamped edges. GLES 2.0 needs clamp-to-edge and no
                        // mipmaps for textures whose size is not a power of two, such as 1280x720.
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                        GLES20.glUniform1i(this.softSamplerY, 0);
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.softUTextures[0]);
                        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,
                                frameWidth / 2, frameHeight / 2, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE,
                                displayBuffersReady ? uDisplayBuffer : uBuffer);
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                        GLES20.glUniform1i(this.softSamplerU, 1);
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.softVTextures[0]);
                        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,
                                frameWidth / 2, frameHeight / 2, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE,
                                displayBuffersReady ? vDisplayBuffer : vBuffer);
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                        GLES20.glUniform1i(this.softSamplerV, 2);
                        // Scale for the vertex shader; 1 leaves the quad at the viewport size.
                        GLES20.glUniform1f(this.softScaleLocation, (float) this.zoomScale);
                    } else {
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                        GLES20.glUseProgram(this.hardProgram);
                        vertexBuffer.position(0);
                        GLES20.glVertexAttribPointer(this.hardPositionAttr, 3, GLES20.GL_FLOAT, false, 20, vertexBuffer);
                        vertexBuffer.position(3);
                        GLES20.glVertexAttribPointer(this.hardTexCoordAttr, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);
                        GLES20.glEnableVertexAttribArray(this.hardPositionAttr);
                        GLES20.glEnableVertexAttribArray(this.hardTexCoordAttr);
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.hardYTextures[0]);
                        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,
                                frameWidth, frameHeight, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE,
                                displayBuffersReady ? yDisplayBuffer : yBuffer);
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                        GLES20.glUniform1i(this.hardSamplerY, 0);
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.hardUVTextures[0]);
                        // The UV plane holds U,V byte pairs, so LUMINANCE_ALPHA turns each pair
                        // into one texel at half width and half height.
                        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA,
                                frameWidth / 2, frameHeight / 2, 0, GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE,
                                displayBuffersReady ? uvDisplayBuffer : uvBuffer);
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                        GLES20.glUniform1i(this.hardSamplerUV, 1);
                        GLES20.glUniform1f(this.hardScaleLocation, (float) this.zoomScale);
                    }

                    // Two triangles from indexBuffer cover the quad. Unbinding the program
                    // afterwards leaves no program current between frames.
                    GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
                    GLES20.glUseProgram(0);
                    // This call produced no new frame, so it waits 10 ms and skips pacing and the
                    // first-frame callback.
                    if (timeStamp == -1) {
                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return;
                    } else if (timingEnabled && !fastPlayback) {
                        long frameEndTime = System.currentTimeMillis();
                        // Base interval of 1000/frameRate, e.g. 62 ms at 16 fps.
                        long sleepTime = 1000 / frameRate;
                        long renderTime = frameEndTime - frameStartTime;
                        // Adaptive mode follows the stream's own timestamps. The interval is at
                        // least the gap to the previous frame; gaps above 200 ms count as 200, and
                        // the first frame counts as 0.
                        if (adaptiveFrameRate) {
                            // 按时间戳差值控制播放节奏，最多200ms
                            long timestampDelta = 200L;
                            if (lastFrameTime != 0) {
                                long delta = timeStamp - lastFrameTime;
                                if (delta <= 200L) timestampDelta = delta;
                            } else {
                                timestampDelta = 0L;
                            }

                            lastFrameTime = timeStamp;

                            if (sleepTime < timestampDelta) {
                                sleepTime = timestampDelta;
                            }

                            // The sleep then shortens as the backlog grows. At 16 fps with a 62 ms
                            // interval and frameSkipLevel 0, 16 pending halves it to 31, 8 pending
                            // gives 41 and 5 pending gives 46. While frameSkipLevel is nonzero,
                            // more than two pending frames force 20 ms.
                            if (frameSkipLevel != 0) {
                                if (pendingFrames <= 2) {
                                    if (frameSkipLevel == 2) {
                                        frameSkipLevel = 0;
                                    }
                                } else {
                                    sleepTime = 20L;
                                }
                            } else if (pendingFrames >= frameRate) {
                                sleepTime /= 2L;
                            } else if (pendingFrames >= frameRate / 2) {
                                sleepTime = sleepTime * 2L / 3L;
                            } else if (pendingFrames >= frameRate / 3) {
                                sleepTime = sleepTime * 3L / 4L;
                            }
                        } else if (pendingFrames <= frameRate) {
                            sleepTime += renderTime;
                        }

                        // The render time is taken off the sleep, which never goes below zero.
                        long actualSleep = sleepTime > renderTime ? sleepTime - renderTime : 0;

                        if (actualSleep > 0L) {
                            try {
                                // Recorded in the shared static field for code that reads the last
                                // delay.
                                lastSleepTime = actualSleep;
                                Thread.sleep(actualSleep);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The first drawn frame after a start, pause or release is reported once on
                    // the main looper.
                    if (hasFrame && firstFrameCallback != null && !firstFrameShown) {
                        firstFrameShown = true;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                GLRenderer.this.firstFrameCallback.onFirstVideoFrameShow();
                            }
                        });
                    }

                    return;
                }

            } else {
                // No layout yet: it is computed from the current view size, and drawing starts on
                // the next call.
                onSurfaceChanged(gl, viewWidth, viewHeight);
                surfaceInitialized = true;
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by GLSurfaceView on size changes and by onDrawFrame when the frame size changes.
     * Before any frame size is known the whole surface is the viewport. Afterwards the layout for
     * renderType is computed and stored as the base, last and saved positions that zoom and pan
     * start from.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        ZJLog.d("onSurfaceChanged", "SurfaceWidth = " + width + " SurfaceHeight = " + height + " videoWidth = " + videoWidth + " videoHeight = " + videoHeight);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE31);

        try {
            viewWidth = width;
            viewHeight = height;
            if (frameWidth == 0) {
                GLES20.glViewport(0, 0, width, height);
            } else {
                updateDisplayLayout(width, height);
                lastPosX = posX;
                lastPosY = posY;
                savedPosX = posX;
                savedPosY = posY;
                baseDisplayWidth = displayWidth;
                baseDisplayHeight = displayHeight;
                prevDisplayWidth = displayWidth;
                prevDisplayHeight = displayHeight;
                GLES20.glViewport(posX, posY, displayWidth, displayHeight);
                GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs whenever the GL context is created, so every texture and program handle is made again
     * here. It creates a framebuffer with a 1280x720 DEPTH_COMPONENT16 renderbuffer attached as
     * colour attachment 0, checks it, and binds the default framebuffer again so drawing goes to
     * the window surface. It then builds the shaders.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        framebufferIds = IntBuffer.allocate(1);
        renderbufferIds = IntBuffer.allocate(1);
        GLES20.glEnable(GLES20.GL_TEXTURE_2D);

        //frame buffer
        GLES20.glGenFramebuffers(1, framebufferIds);
        GLES20.glGenRenderbuffers(1, renderbufferIds);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE31);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds.get(0));
        GLES20.glClear(0);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbufferIds.get(0));
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, 1280, 720);

        renderbufferHeights = IntBuffer.allocate(1);
        renderbufferWidths = IntBuffer.allocate(1);
        GLES20.glGetRenderbufferParameteriv(GLES20.GL_RENDERBUFFER, GLES20.GL_RENDERBUFFER_WIDTH, renderbufferWidths);
        GLES20.glGetRenderbufferParameteriv(GLES20.GL_RENDERBUFFER, GLES20.GL_RENDERBUFFER_HEIGHT, renderbufferHeights);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_RENDERBUFFER,
                renderbufferIds.get(0));

        //check framebuffer status
        GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glClear(0);

        initShaders();
    }

    /**
     * Called from the constructor. When the first lens has no zoom range and there are at least
     * two lenses, it sorts the lens list in place by focal length, so lensId1 is the shortest and
     * lensId2 the next. zoomThreshold becomes their ratio, e.g. 4 and 12 give 3.
     */
    private void checkCamLens() {
        boolean isSupported = isScaleSupported();
        if (!isSupported) {
            List<LensBean> lensList = device.getCamInfo().getLensList();
            if (lensList != null && lensList.size() >= 2) {
                Collections.sort(lensList, new Comparator<LensBean>() {
                    @Override
                    public int compare(LensBean first, LensBean second) {
                        return Double.compare(first.getFocalLength(), second.getFocalLength());
                    }
                });
                focalLength1 = lensList.get(0).getFocalLength();
                focalLength2 = lensList.get(1).getFocalLength();
                curLensId = device.getCamInfo().getCurLensId();
                lensId1 = lensList.get(0).getLensId();
                lensId2 = lensList.get(1).getLensId();
                zoomThreshold = (float) (focalLength2 / focalLength1);
                Log.e(TAG, "checkCamLens: length1:" + focalLength1 + ",length2:" + focalLength2 + ",quotient:" + zoomThreshold);
            }
        }
    }

    /**
     * Builds the NV12 program (Y on unit 0, UV on unit 1) and the I420 program (Y, U, V on units
     * 0-2), looks up their attribute and uniform locations, and creates one texture name per
     * plane. A failed compile or link leaves that program at 0 and its locations at -1.
     */
    private void initShaders() {
        hardProgram = createProgram(vertexShaderSource, nv12FragmentShader);
        GLES20.glEnable(GLES20.GL_TEXTURE_2D);
        hardSamplerY = GLES20.glGetUniformLocation(hardProgram, "textureY");
        if (hardYTextures == null) hardYTextures = new int[1];
        GLES20.glGenTextures(1, hardYTextures, 0);
        GLES20.glEnable(GLES20.GL_TEXTURE_2D);
        hardSamplerUV = GLES20.glGetUniformLocation(hardProgram, "textureUV");
        if (hardUVTextures == null) hardUVTextures = new int[1];
        GLES20.glGenTextures(1, hardUVTextures, 0);

        hardPositionAttr = GLES20.glGetAttribLocation(hardProgram, "vPosition");
        hardTexCoordAttr = GLES20.glGetAttribLocation(hardProgram, "a_texCoord");
        hardScaleLocation = GLES20.glGetUniformLocation(hardProgram, "scale");
// 软解GLProgram
        softProgram = createProgram(vertexShaderSource, i420FragmentShader);
        GLES20.glEnable(GLES20.GL_TEXTURE_2D);
        softSamplerY = GLES20.glGetUniformLocation(softProgram, "SamplerY");
        if (softYTextures == null) softYTextures = new int[1];
        GLES20.glGenTextures(1, softYTextures, 0);
        GLES20.glEnable(GLES20.GL_TEXTURE_2D);
        softSamplerU = GLES20.glGetUniformLocation(softProgram, "SamplerU");
        if (softUTextures == null) softUTextures = new int[1];
        GLES20.glGenTextures(1, softUTextures, 0);
        GLES20.glEnable(GLES20.GL_TEXTURE_2D);
        softSamplerV = GLES20.glGetUniformLocation(softProgram, "SamplerV");
        if (softVTextures == null) softVTextures = new int[1];
        GLES20.glGenTextures(1, softVTextures, 0);
        softPositionAttr = GLES20.glGetAttribLocation(softProgram, "vPosition");
        softTexCoordAttr = GLES20.glGetAttribLocation(softProgram, "a_texCoord");
        softScaleLocation = GLES20.glGetUniformLocation(softProgram, "scale");
    }

    private void unlockAnimation() {
        animating = false;
    }

    /**
     * Snapshots the current planes into the display buffers on the GL thread, so the copy cannot
     * interleave with a decode, then switches texture uploads to the snapshot. The copies are
     * sized from yLength and uLength.
     */
    private void copyPlanesForDisplay() {
        surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                byte[] tempUV = new byte[uLength * 2];
                byte[] tempY = new byte[yLength];
                byte[] tempU = new byte[uLength];
                byte[] tempV = new byte[uLength];
                if (yPlane != null) {
                    System.arraycopy(yPlane, 0, tempY, 0, yPlane.length);
                }

                if (uPlane != null) {
                    System.arraycopy(uPlane, 0, tempU, 0, uPlane.length);
                }

                if (vPlane != null) {
                    System.arraycopy(vPlane, 0, tempV, 0, vPlane.length);
                }

                if (uvPlane != null) {
                    System.arraycopy(uvPlane, 0, tempUV, 0, uvPlane.length);
                }

                yDisplayBuffer = ByteBuffer.wrap(tempY);
                uDisplayBuffer = ByteBuffer.wrap(tempU);
                vDisplayBuffer = ByteBuffer.wrap(tempV);
                uvDisplayBuffer = ByteBuffer.wrap(tempUV);
                displayBuffersReady = true;
            }
        });
    }

    /**
     * Stops a pending unlock so that an earlier timer cannot clear animating during a newer zoom.
     */
    private void cancelPendingUnlock() {
        if (scheduledUnlock != null && !scheduledUnlock.isDisposed()) {
            scheduledUnlock.dispose();
        }

    }

    /**
     * Runs on the GL thread for each scale-up animation step and queues another copy, so the
     * frozen picture is refreshed while the scale changes.
     */
    private static class ZoomCopyTask implements Runnable {
        private final GLRenderer renderer;

        ZoomCopyTask(GLRenderer renderer) {
            this.renderer = renderer;
        }

        @Override
        public void run() {
            this.renderer.copyPlanesForDisplay();
            this.renderer.displayBuffersReady = true;
        }
    }

    /**
     * Same role as ZoomCopyTask, used by the scale-down animation.
     */
    private static class NarrowCopyTask implements Runnable {
        private final GLRenderer renderer;

        NarrowCopyTask(GLRenderer renderer) {
            this.renderer = renderer;
        }

        @Override
        public void run() {
            renderer.copyPlanesForDisplay();
            renderer.displayBuffersReady = true;
        }
    }

    /**
     * Shared by both lens animations. When an animation ends it clears displayBuffersReady, so the
     * draw goes back to the live buffers and switchCamLens accepts a new switch.
     */
    private static class ZoomAnimatorListener extends AnimatorListenerAdapter {
        private final GLRenderer renderer;

        ZoomAnimatorListener(GLRenderer renderer) {
            this.renderer = renderer;
        }

        @Override
        public void onAnimationEnd(Animator anim) {
            // 动画结束后恢复显示实时画面
            renderer.displayBuffersReady = false;
        }
    }

    /**
     * A manual move turns off auto mode before applying the offset, so reaching an edge no longer
     * reverses ptzDirection.
     */
    public void startPtzMove(PTZCtrlTypeEnum direction, int speed) {
        autoMoveEnabled = false;
        applyPtzOffset(direction, speed);
    }

    /**
     * Turns the accumulated offset into a viewport origin, for each axis where the image
     * overflows. The origin is clamped to [-(display - surface), 0]; on clamping, the offset is
     * cut back to what reaches the edge, and in auto mode the horizontal direction reverses.
     * Example: display 1620, surface 1080, lastPosX -270, xOffset -400 gives posX -670, which is
     * clamped to -540, and xOffset becomes -270.
     */
    private void clampViewportOffset(boolean isAuto) {
        // Nothing to pan, so the viewport is left as it is.
        if (xOffset == 0 && yOffset == 0) return;

        if (displayWidth > surfaceWidth) {
            if (xOffset > 0) {
                posX = lastPosX + xOffset;
                if (posX >= 0) {
                    posX = 0;
                    // The offset is trimmed so posX lands on the edge; further moves in the same
                    // direction stay clamped.
                    xOffset = Math.abs(lastPosX - posX);
                    if (isAuto) toggleDirection();
                }
            } else {
                int moveRightThresholdValue = -(displayWidth - surfaceWidth);
                posX = lastPosX + xOffset;
                if (posX <= moveRightThresholdValue) {
                    posX = moveRightThresholdValue;
                    xOffset = posX - lastPosX;
                    if (isAuto) toggleDirection();
                }
            }
        }

        if (displayHeight > surfaceHeight) {
            if (yOffset > 0) {
                posY = lastPosY + yOffset;
                if (posY >= 0) {
                    posY = 0;
                    yOffset = Math.abs(lastPosY - posY);
                }
            } else {
                int maxY = -(displayHeight - surfaceHeight);
                posY = lastPosY + yOffset;
                if (posY <= maxY) {
                    posY = maxY;
                    yOffset = posY - lastPosY;
                }
            }
        }

        // Auto-pan step of 1/250 of the horizontal overflow, rounded: 540 px gives 2, and an
        // overflow smaller than 125 px either way gives 0.
        autoMoveStep = Math.round((float) (displayWidth - surfaceWidth) / 250.0F);

        GLES20.glViewport(posX, posY, displayWidth, displayHeight);
    }

    /**
     * Ignored for 100 ms after any zoom change. LEFT raises xOffset, so posX grows and more of the
     * image's left side shows. UP lowers yOffset, and because GL's origin is bottom-left, a lower
     * posY shows more of the top.
     */
    private void applyPtzOffset(PTZCtrlTypeEnum direction, int speed) {
        if (animating) return;
        switch (direction) {
            case UP:
                yOffset -= speed;
                break;
            case DOWN:
                yOffset += speed;
                break;
            case LEFT:
                xOffset += speed;
                break;
            case RIGHT:
                xOffset -= speed;
                break;
            default:
                break;
        }
        needsViewportUpdate = true;
    }

    @Override
    public void setSemiPlanar(boolean semiPlanar) {
        this.semiPlanar = semiPlanar;

    }

    /**
     * Takes effect at the next layout, which is computed by onSurfaceChanged or by a reset.
     */
    public void setRenderType(VideoRenderType type) {
        renderType = type;
        lastRenderType = type;
    }

    /**
     * Fast-playback reader for the hardware path. At speed 4 or 8, non-key frames beyond
     * frameInterval - skipBase since the last type-1 frame are dropped without decoding. Up to two
     * decodes happen per call at speed 4 and three at speed 8, fewer when a type-1 frame or the
     * keep limit is reached. Example: 16 fps, interval 100, speed 8 gives skipBase 12, so non-key
     * frames 89 onward are dropped until the next type-1 frame.
     */
    private int decodeHardFrame(int liveStreamId) {
        // Cleared first so that a failed read leaves no stale size for the resolution check.
        videoSize[0] = 0;
        videoSize[1] = 0;
        int skipBase;
        int skipFrame;
        if (playSpeed == 4) {
            skipBase = frameRate / 2;
            skipFrame = 1;
        } else if (playSpeed == 8) {
            skipBase = frameRate - 4;
            skipFrame = 2;
        } else {
            skipBase = 0;
            skipFrame = 0;
        }

        while (true) {
            int ret = ZJViewerSdk.getInstance().getStreamInstance().getVideoFrame(cameraId, liveStreamId, frameData, frameInfo);
            int timeStamp = frameInfo[0];
            int frameLen = frameInfo[1];
            int frameType = frameInfo[3];
            // A failed or empty read ends the call with -1, even if earlier frames in this call
            // were decoded.
            if (frameLen <= 0 || ret != ErrorEnum.SUCCESS.intValue()) {
                return -1;
            }
            skipCount++;
            if (frameType != 1 && playSpeed >= 4) {
                // 倍速播放时，超出保留数量的非关键帧直接丢弃
                int keepLimit = frameInterval - skipBase;
                if (keepLimit < skipCount) {
                    continue;
                }
                if (keepLimit == skipCount) {
                    skipFrame = 0;
                }
            } else {
                skipCount = 0;
                skipFrame = 0;
            }

            // Decodes into the plane arrays and updates videoSize. A negative size is an error; 0
            // is accepted without setting hasFrame.
            int size = hardDecoder.decodeFramesToImage(frameData, frameLen, timeStamp, yPlane, uPlane, vPlane, uvPlane, videoSize);
            --skipFrame;
            if (skipFrame < 0) {
                final int ts = timeStamp;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (GLRenderer.this.timeStampCallback != null) {
                            GLRenderer.this.timeStampCallback.onTimeStampChanged(ts);
                        }
                    }
                });
                // Twenty consecutive failures, or a -2 result, switch to SDK decoding until
                // createHardDecoder runs again: with useHardDecoder false, the next draw uses
                // getVideoDecodedFrame.
                if (size < 0) {
                    ++this.errorCount;
                    if (this.errorCount == 20 || size == -2) {
                        ZJLog.e(this.TAG, "hardDecoder error, switch softDecoder!");
                        this.useHardDecoder = false;
                        this.hardDecoder.release();
                        this.hardDecoder = null;
                    }

                    return -1;
                }

                this.errorCount = 0;
                if (size == 0) {
                    ZJLog.e(this.TAG, "--------------------size=0 ---------------------");
                } else {
                    hasFrame = true;
                }

                pendingFrames = frameInfo[2];
                return frameInfo[0];
            }
        }

    }

    /**
     * Reconfigures only when a value differs. The rate and interval are compared after the same
     * normalisation they get when stored: a rate of 0 or above 50 becomes 16, and an interval of 0
     * becomes 100. It then queues decoder creation, reallocates black planes for width x height,
     * and allocates a 3110400-byte compressed-frame buffer.
     */
    public void setVideoParams(int width, int height, boolean h265Enabled, int frameRate, int frameInterval, boolean useHardDecoder) {
        ZJLog.i(this.TAG, "setVideoParamInfo width:" + width + ",frameInterval " + frameInterval + "  height:" + height + "   h265 = " + h265Enabled + "  glSurfaceView = " + surfaceView + "  useHardDecoder = " + useHardDecoder);

        if (videoWidth != width || videoHeight != height || this.h265Enabled != h265Enabled ||
                this.frameRate != (frameRate != 0 && frameRate <= 50 ? frameRate : 16) ||
                this.frameInterval != (frameInterval == 0 ? 100 : frameInterval)) {

            videoWidth = width;
            videoHeight = height;
            this.h265Enabled = h265Enabled;
            // The argument only requests hardware decoding; createHardDecoder sets the field from
            // the platform version.
            if (useHardDecoder && surfaceView != null) {
                surfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        GLRenderer.this.createHardDecoder(GLRenderer.this.h265Enabled, videoWidth, videoHeight);
                    }
                });
            }

            this.yLength = width * height;
            this.uLength = this.yLength / 4;
            this.yuvLength = this.yLength * 3 / 2;
            uvPlane = new byte[this.uLength * 2];
            yPlane = new byte[this.yLength];
            uPlane = new byte[this.uLength];
            vPlane = new byte[this.uLength];
            Arrays.fill(yPlane, (byte) 0);
            Arrays.fill(uPlane, (byte) -128);
            Arrays.fill(vPlane, (byte) -128);
            Arrays.fill(uvPlane, (byte) -128);
            frameData = new byte[3110400];
            // A size refresh requested earlier writes the new size into videoSize, so the next
            // draw takes the resolution-change path.
            if (pendingSizeRefresh && videoSize != null) {
                pendingSizeRefresh = false;
                videoSize[0] = width;
                videoSize[1] = height;
            }

            this.frameRate = frameRate == 0 || frameRate > 50 ? 16 : frameRate;
            this.frameInterval = frameInterval == 0 ? 100 : frameInterval;
        }

    }

    public void setOrientation(int orientation) {
        deviceOrientation = orientation;
    }

    public void setTimingEnabled(boolean timingEnabled) {
        this.timingEnabled = timingEnabled;
    }

    public void setViewportMode(int viewportMode) {
        this.viewportMode = viewportMode;
    }

    public void setRenderCallback(Callback callback) {
        videoCallback = callback;
    }

    public void setFirstFrameCallback(ZJMediaRenderView.FirstVideoFrameShowCallback firstFrameCallback) {
        this.firstFrameCallback = firstFrameCallback;
    }

    public void setTimeStampCallback(ZJMediaRenderView.TimeStampChangedCallback timeStampCallback) {
        this.timeStampCallback = timeStampCallback;
    }

    /**
     * Runs on the GL thread. Hardware decoding needs API level 21 (Lollipop) or later; below that
     * the field becomes false and onDrawFrame uses SDK decoding. errorCount restarts at 0 for the
     * new decoder.
     */
    private void createHardDecoder(boolean h265, int width, int height) {
        try {
            this.useHardDecoder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
            if (this.useHardDecoder) {
                this.hardDecoder = new HardwareVideoDecoder(h265);
                this.hardDecoder.setCallback(this);
                this.hardDecoder.configure(width, height);
                this.errorCount = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ZJLog.e(this.TAG, "create hard_decoder fail: " + e.getMessage());
        }

    }

    /**
     * Computes displayWidth, displayHeight, posX and posY for renderType from the given surface
     * size. A negative posX centres an image wider than the surface by hiding equal parts on each
     * side. CENTER_CROP example: a 1080x1920 surface and 1920x1080 video give ratio 1.78, display
     * 3413x1920 and posX -1166.
     */
    private void updateDisplayLayout(int surfaceWidth, int surfaceHeight) {
        switch (renderType) {
            case CENTER_CROP:
                float ratio = (float) surfaceHeight / (float) videoHeight;
                displayWidth = (int) (videoWidth * ratio);
                displayHeight = surfaceHeight;
                posX = (int) (0.0f - (float) (displayWidth - surfaceWidth) / 2.0F);
                posY = 0;
                ZJLog.d("onSurfaceChanged", "CENTER_CROP orientation = " + deviceOrientation + " display_w = " + displayWidth + "   display_h = " + displayHeight + " play_pos_x = " + posX + " play_pos_y = " + posY);
                break;
            case FIT_CENTER:
                // In portrait, FIT_CENTER takes a 16:9 width from the surface height and centres
                // it; on a 1080x608 surface that gives width 1080 and posX 0. In landscape it
                // fills the surface width.
                if (deviceOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    displayWidth = (surfaceHeight * 16 / 9);
                } else {
                    displayWidth = surfaceWidth;
                }
                displayHeight = surfaceHeight;
                posX = (int) (0.0f - (float) (displayWidth - surfaceWidth) / 2.0F);
                posY = 0;
                ZJLog.d("onSurfaceChanged", "FIT_CENTER orientation = " + deviceOrientation + " display_w = " + displayWidth + "   display_h = " + displayHeight + " play_pos_x = " + posX + " play_pos_y = " + posY);
                break;
            case FIT_XY_WITH_RATIO:
                // Compares aspect ratios using frameWidth and frameHeight. A surface wider than
                // the frame fills the surface width and centres vertically; otherwise the image
                // fills the height and centres horizontally. Example: a 1920x1080 surface and a
                // 640x480 frame give 480*1.78 = 853 > 640, so the display is 1920x1440 and posY =
                // (1080 - 1440)/2 = -180.
                float surfaceRatio = (float) surfaceWidth / (float) surfaceHeight;
                if (frameHeight * surfaceRatio > frameWidth) {
                    displayWidth = surfaceWidth;
                    displayHeight = (surfaceWidth * frameHeight) / frameWidth;
                    posX = 0;
                    posY = (viewHeight - displayHeight) / 2;
                } else {
                    displayWidth = (frameWidth * surfaceHeight) / frameHeight;
                    displayHeight = surfaceHeight;
                    posX = (surfaceWidth - displayWidth) / 2;
                    posY = 0;
                }
                break;
            case FIT_XY:
                displayWidth = surfaceWidth;
                displayHeight = surfaceHeight;
                posX = 0;
                posY = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Freezes the picture with a snapshot and asks the device for the lens. On success it records
     * the lens and starts the zoom animation 100 ms later on the main looper. It is ignored while
     * a snapshot is showing, so a switch or animation in progress is not interrupted.
     */
    private void switchCamLens(final int lensId, final boolean cannotSwitch) {
        if (displayBuffersReady) return;
        copyPlanesForDisplay();
        device.switchCamLens(lensId, new IResultCallback() {
            @Override
            public void onError(int errorCode) {
                ZJLog.d("switchCamLens", " errorCode = " + errorCode);
                // The lens stays; live frames return, so a later switch is not ignored.
                surfaceView.queueEvent(() -> displayBuffersReady = false);
            }

            @Override
            public void onSuccess() {
                curLensId = lensId;
                delayLensSwitch(lensId, cannotSwitch);
            }
        });
    }

    /**
     * Keeps zoomRate within [1, 3]; for example, 3.3 becomes 3.
     */
    private void clampZoomRate() {
        if (zoomRate < 1.0) zoomRate = 1.0;
        if (zoomRate > 3.0) zoomRate = 3.0;
    }

    public void setReadFrame(boolean isReadFrame) {
        readFrame = isReadFrame;
    }

    /**
     * Animator update on the main thread. It stores the new scale for the next draw and queues a
     * snapshot refresh on the GL thread.
     */
    private void onScaleUpUpdate(ValueAnimator animator) {
        float value = (Float) animator.getAnimatedValue();
        zoomScale = (double) value;
        surfaceView.queueEvent(new GLRenderer.ZoomCopyTask(this));
    }

    private void onScaleDownUpdate(ValueAnimator animator) {
        float value = (Float) animator.getAnimatedValue();
        zoomScale = (double) value;
        surfaceView.queueEvent(new GLRenderer.NarrowCopyTask(this));
    }

    /**
     * Normal-speed reader for the hardware path: it reads one compressed frame per call and
     * decodes it into the planes. A failed or empty read zeroes videoSize, so the resolution check
     * is skipped, and returns -1.
     */
    private int decodeSoftFrame(int liveStreamId) {
        int ret = ZJViewerSdk.getInstance().getStreamInstance().getVideoFrame(cameraId, liveStreamId, frameData, frameInfo);

        Log.e("jsdklfjlksdjf", "frameInfo[1]:" + frameInfo[1] + "  frameData[3]:" + (int) frameData[3] + "  frameInfo[0]:" + frameInfo[0] + "  isSwitchLensSuccess:" + lensSwitchSuccess);
        if (frameInfo[1] == 4 && frameData[3] == 1 && frameInfo[0] == 0 && !lensSwitchSuccess) {
            lensSwitchSuccess = true;
        } else if (lensSwitchSuccess) {
            lensSwitchSuccess = false;
            zoomScale = 1.0D;
        }

        if (frameInfo[1] > 0 && ret == ErrorEnum.SUCCESS.intValue()) {
            int decodeFramesToImage = hardDecoder.decodeFramesToImage(frameData,
                    frameInfo[1], frameInfo[0], yPlane, uPlane, vPlane, uvPlane, videoSize);
            // Same failure handling as decodeHardFrame: twenty consecutive errors, or a -2 result,
            // turn hardware decoding off.
            if (decodeFramesToImage < 0) {
                ++errorCount;
                if (errorCount == 20 || decodeFramesToImage == -2) {
                    ZJLog.e(TAG, "hardDecoder error, switch softDecoder!");
                    useHardDecoder = false;
                    hardDecoder.release();
                    hardDecoder = null;
                }
                return -1;
            } else {
                ZJMediaRenderView.setVideoRate(frameInfo[1]);
                errorCount = 0;
                if (decodeFramesToImage == 0) {
                    ZJLog.e(TAG, "--------------------size=0 ---------------------");
                } else {
                    hasFrame = true;
                }

                pendingFrames = frameInfo[2];
                return frameInfo[0];
            }
        } else {
            videoSize[0] = 0;
            videoSize[1] = 0;
            return -1;
        }
    }

    /**
     * Fast playback turns off frame pacing and selects the Ex SDK call or decodeHardFrame; speeds
     * 4 and 8 enable frame dropping there.
     */
    public void setPlaySpeed(boolean isPlay, int speed) {
        ZJLog.e(TAG, "setPlaySpeed flag:" + isPlay + ",speed：" + speed);
        fastPlayback = isPlay;
        playSpeed = speed;
    }

    /**
     * Returns 0 when the shader cannot be created or compiled; on a compile failure the info log
     * is written before the shader is deleted.
     */
    private int compileShader(int shaderType, String shaderSource) {
        int[] status = new int[1];
        int shader = GLES20.glCreateShader(shaderType);
        if (shader == 0) return 0;
        GLES20.glShaderSource(shader, shaderSource);
        GLES20.glCompileShader(shader);
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "Could not compile shader " + shaderType + ":");
            Log.e(TAG, " " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Returns 0 on a failure, deleting the shaders made so far. After a successful link, deleting
     * the shaders only flags them, and GL frees them together with the program.
     */
    private int createProgram(String vertexShaderSource, String fragmentShaderSource) {
        int[] linkStatus = new int[1];
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
        if (vertexShader == 0) return 0;
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        if (program == 0) return 0;
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] == 0) {
            GLES20.glDeleteProgram(program);
            return 0;
        }
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }

    /**
     * Turns the current planes into a Bitmap. The planes are converted to NV21, compressed to JPEG
     * at quality 100 and decoded back, then resampled to the device's configured size when its
     * setting asks for it. Returns null before the first frame.
     */
    public Bitmap captureBitmap() {
        YuvImage yuvImage = captureYuvImage();
        if (yuvImage == null) return null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        yuvImage.compressToJpeg(new Rect(0, 0, frameWidth, frameHeight), 100, outputStream);
        byte[] jpegData = outputStream.toByteArray();
        outputStream.reset();
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
        IZJViewerDevice device = ZJViewerSdk.getInstance().newDeviceInstance(deviceId);
        AppSettingBean setting = device.getPeerAppSetting();
        if (setting.getJpgReSampleFlag() == 1) bitmap = resampleBitmap(bitmap, setting);
        try {
            outputStream.close();
        } catch (IOException e) {
            ZJLog.d("GLRenderer55555", "e = " + e.getMessage());
        }
        return bitmap;
    }

    /**
     * Scales to the configured width and height with filtering; 1920x1080 to 1280x720 uses 0.667
     * on both axes. The aspect ratio changes when the two scales differ.
     */
    private Bitmap resampleBitmap(Bitmap bitmap, AppSettingBean setting) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int resampleWidth = setting.getResamplewidth();
        int resampleHeight = setting.getResampleHeight();
        float scaleX = (float) resampleWidth / width;
        float scaleY = (float) resampleHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Builds NV21, a full Y plane followed by V,U pairs, for YuvImage; a 4x2 frame gives 8 Y
     * bytes, then V0 U0 V1 U1. Semi-planar hardware output stores U,V pairs, so each pair is
     * swapped; I420 planes are interleaved sample by sample.
     */
    private YuvImage buildYuvImage(byte[] yData, byte[] uData, byte[] vData, byte[] uvData, int frameWidth, int frameHeight) {
        if (!hasFrame) return null;
        int yuvLength = frameWidth * frameHeight * 3 / 2;
        byte[] result = new byte[yuvLength];
        byte[] temp = new byte[yuvLength];
        System.arraycopy(yData, 0, result, 0, frameWidth * frameHeight);
        int offset = frameWidth * frameHeight;
        // 转换为NV21：V、U交错排列
        if (useHardDecoder && semiPlanar) {
            // Starts at index 1, so each step writes V (the odd byte) before U (the even byte).
            for (int i = 1; i < uvData.length; i += 2) {
                result[offset++] = uvData[i];
                result[offset++] = uvData[i - 1];
            }
        } else {
            for (int row = 0, uvIndex = 0; row < frameHeight / 2; row++) {
                for (int col = 0; col < frameWidth / 2; col++, uvIndex++) {
                    result[offset++] = vData[uvIndex];
                    result[offset++] = uData[uvIndex];
                }
            }
        }
        ZJLog.d("GLRenderer555551", "yuv = " + result + " yuv_w = " + frameWidth + "  yuv_h = " + frameHeight);
        return new YuvImage(result, ImageFormat.NV21, frameWidth, frameHeight, null);
    }

    /**
     * Runs on the GL thread. A scale below zoomThreshold selects lensId1 and any other scale
     * selects lensId2, switching only when that lens is not already active. With cannotSwitch it
     * stops after the lens choice, resetting zoomScale to 1 only when no switch was needed.
     * Otherwise the scale becomes the shader zoom, reduced by the threshold when allowSubScale is
     * set: threshold 3 and scale 3.5 give 1.5, and results below 1 become 1.
     */
    public void setZoomScale(final double scale, final boolean cannotSwitch) {
        surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                Log.e("GlRenderer212", "scale:" + scale + " quotient:" + zoomThreshold + " curLensId:" + curLensId + "  lensID1:" + lensId1 + " lensID2:" +
                        lensId2 + " zoomScale:" + zoomScale + "  click:" + cannotSwitch +
                        "  needSubScale:" + allowSubScale);
                if (scale < zoomThreshold) {
                    if (curLensId != lensId1) {
                        switchCamLens(lensId1, cannotSwitch);
                    } else {
                        if (cannotSwitch) {
                            zoomScale = 1.0D;
                        }
                    }
                } else {
                    if (curLensId != lensId2) {
                        switchCamLens(lensId2, cannotSwitch);
                    } else {
                        if (cannotSwitch) {
                            zoomScale = 1.0D;
                        }
                    }

                }

                if (cannotSwitch) return;

                if (allowSubScale && (1.0D + scale) > (double) zoomThreshold) {
                    zoomScale = 1.0D + scale - (double) zoomThreshold;
                } else {
                    zoomScale = scale;
                }

                if (zoomScale < 1.0D) {
                    zoomScale = 1.0D;
                }

            }
        });
    }

    /**
     * Waits 100 ms on the main looper after a successful switch before starting the animation.
     */
    private void delayLensSwitch(int lensId, boolean cannotSwitch) {
        handler.postDelayed(new GLRenderer.DelayedLensSwitch(this, lensId, cannotSwitch), 100L);
    }

    /**
     * Runnable that carries the target lens into animateLensSwitch on the main looper.
     */
    private static class DelayedLensSwitch implements Runnable {
        private final GLRenderer renderer;
        private final int targetLensId;

        DelayedLensSwitch(GLRenderer renderer, int targetLensId, boolean cannotSwitch) {
            this.renderer = renderer;
            this.targetLensId = targetLensId;
        }

        @Override
        public void run() {
            renderer.animateLensSwitch(targetLensId);
        }
    }

    /**
     * Sets an absolute viewport zoom clamped to [1, 3], blocks pans for 100 ms and asks the next
     * draw to apply it; a pending pan is dropped.
     */
    public void setZoomRate(double rate) {
        zoomRate = rate;
        clampZoomRate();
        lockAndScheduleUnlock();
        needsRedraw = true;
        needsViewportUpdate = false;
    }

    /**
     * Relative form of setZoomRate; for example, 2.8 plus 0.5 is clamped to 3.
     */
    public void adjustZoomRate(float delta) {
        zoomRate += delta;
        clampZoomRate();
        lockAndScheduleUnlock();
        needsRedraw = true;
        needsViewportUpdate = false;
    }

    /**
     * With reset false and a known step, takes one auto-pan step in ptzDirection, and enableAuto
     * decides whether reaching an edge reverses the direction. Otherwise it only recomputes the
     * step from the current overflow, e.g. 540 px gives 2.
     */
    public void setAutoMove(boolean enableAuto, boolean reset) {
        if (!reset && autoMoveStep != 0) {
            autoMoveEnabled = enableAuto;
            applyPtzOffset(ptzDirection, autoMoveStep);
        } else {
            autoMoveStep = Math.round((float) (displayWidth - surfaceWidth) / 250.0F);
        }
    }

}
