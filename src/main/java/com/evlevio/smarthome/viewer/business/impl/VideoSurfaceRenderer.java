/*
 * Draws decoded YUV video into a GLSurfaceView with OpenGL ES 2.0. It adds pan, zoom, person
 * tracking and two-lens switching by moving and resizing the GL viewport, not the geometry. Each
 * onDrawFrame gets one frame in one of two ways: gun-and-ball cameras decode it here from the SDK
 * stream, optionally through HardwareVideoDecoder; other cameras adopt the plane arrays a shared
 * GLRenderer already filled. The frame is then uploaded as planar Y/U/V or semi-planar Y/UV
 * textures and drawn as one quad. Public setters and PTZ calls only record offsets, scales and
 * flags, and the next frame applies them. Animations and timed resets run on the main looper
 * through RenderHandler and write playPosX/playPosY, which the draw path then reads.
 */
package com.evlevio.smarthome.viewer.business.impl;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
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
import com.evlevio.smarthome.viewer.bean.HumanRegion;
import com.evlevio.smarthome.viewer.bean.config.AppSettingBean;
import com.evlevio.smarthome.viewer.bean.config.LensBean;
import com.evlevio.smarthome.viewer.callback.IResultCallback;
import com.evlevio.smarthome.viewer.callback.LensSwitchCallback;
import com.evlevio.smarthome.viewer.constant.ErrorEnum;
import com.evlevio.smarthome.viewer.constant.PTZCtrlTypeEnum;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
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

/**
 * Requests from callers and from the main looper reach the GL thread through plain fields such as
 * rateChanged, offsetChanged and playPosX, which onDrawFrame reads on its next pass.
 */
public final class VideoSurfaceRenderer implements GLSurfaceView.Renderer, HardwareVideoDecoder.DecoderCallback {
    /**
     * Static, so every renderer instance shares one value. In low-latency pacing, while it is
     * non-zero, a backlog above two frames forces a 20 ms delay. The value 2 drops to 0 the first
     * time the backlog is two or less, which hands pacing over to the proportional catch-up rules.
     */
    public static int skipRemaining = 2;
    /**
     * When true, every texture upload reads the copies made by copyFrameBuffers instead of the
     * live planes, so the picture stays frozen while a lens switch is in flight. switchLens also
     * refuses to start another switch while it is set.
     */
    boolean useCopiedFrames;
    /**
     * Set true after a switch to lens id 1 and false after any other. applyZoomScale then
     * subtracts zoomRate minus one from the requested scale to get the digital scale.
     */
    boolean lensSwitched;
    private ByteBuffer yBuffer;
    private byte[] rawFrameData;
    ByteBuffer yBufferCopy;
    private HardwareVideoDecoder hardDecoder;
    private Disposable scheduledTask;
    private ByteBuffer uvBuffer;
    private boolean useHardDecoder;
    ByteBuffer uvBufferCopy;
    /**
     * onDrawFrame draws nothing until this is positive.
     */
    int liveStreamId;
    private ByteBuffer uBuffer;
    ByteBuffer uBufferCopy;
    private ByteBuffer vBuffer;
    ByteBuffer vBufferCopy;
    private boolean regionModelOpened;
    private IntBuffer framebufferIds;
    private boolean isSemiPlanarYuv;
    private IntBuffer renderbufferIds;
    private boolean h265Enabled;
    private IntBuffer renderbufferWidth;
    private boolean lowLatencyMode;
    private IntBuffer renderbufferHeight;
    private int videoWidth;
    long frameStartTime;
    private int videoHeight;
    private boolean resetPending;
    public int displayWidth;
    private ZJMediaRenderView.TimeStampChangedCallback timeStampCallback;
    public int displayHeight;
    public int lastDisplayWidth;
    public int lastDisplayHeight;
    public int prevDisplayWidth;
    public int prevDisplayHeight;
    public int playPosX;
    private int shortFocusLensId;
    public int playPosY;
    private int longFocusLensId;
    public int surfaceWidth;
    private int curLensId;
    public int surfaceHeight;
    /**
     * Focal length of the longer of the two shortest lenses divided by the shortest, e.g. 12.0 /
     * 4.0 = 3.0. applyZoomScale moves to the long lens once the requested scale reaches it. Stays
     * 0 when the camera reports fewer than two lenses.
     */
    float zoomRate;
    public int viewWidth;
    public int viewHeight;
    private int[] yTextureIds;
    public int frameWidth;
    private int[] uTextureIds;
    public int frameHeight;
    private HumanRegion humanRegion;
    private int[] vTextureIds;
    public int lastPlayPosX;
    private ValueAnimator offsetAnimatorX;
    private int textureYLoc;
    public int lastPlayPosY;
    private ValueAnimator offsetAnimatorY;
    private int textureULoc;
    public int savedPosX;
    private AnimatorSet animatorSet;
    private int textureVLoc;
    public int savedPosY;
    private ZoomAnimationRunnable zoomAnimTask;
    private int semiScaleLoc;
    /**
     * Y plane size in bytes, width times height. uPlaneLength is a quarter of it and
     * yuvFrameLength one and a half times it (4:2:0 layout). Example: 1280 x 720 gives 921600,
     * 230400 and 1382400.
     */
    private int yPlaneLength;
    private ResetPositionRunnable resetTask;
    private int scaleLoc;
    private int uPlaneLength;
    private ZJMediaRenderView mediaRenderView;
    private int[] semiYTextureIds;
    private int yuvFrameLength;
    private boolean autoMoveFlag;
    private int[] semiUVTextureIds;
    private int animStartPosX;
    private int autoMoveStep;
    private int semiTextureYLoc;
    private int animStartPosY;
    private int semiTextureUVLoc;
    private byte[] yPlaneData;
    private byte[] uPlaneData;
    private LensSwitchCallback lensSwitchCallback;
    private byte[] vPlaneData;
    private byte[] uvPlaneData;
    /**
     * Pan distance accumulated since lastPlayPosX, in viewport pixels; a positive value moves the
     * viewport right. clampAndMoveView rewrites it to the distance actually allowed when an edge
     * is hit.
     */
    private int xOffset;
    private boolean hasNewFrame;
    private int yOffset;
    private int planarProgram;
    private int frameRate;
    private int positionLoc;
    private boolean rateChanged;
    private int texCoordLoc;
    private boolean offsetChanged;
    private int semiPlanarProgram;
    private boolean humanTrackingActive;
    private int semiPositionLoc;
    private boolean restoreInMiddle;
    private int semiTexCoordLoc;
    private final String tag = VideoSurfaceRenderer.class.getSimpleName();
    /**
     * Out-array filled by the SDK calls. Index 0 is the frame timestamp and index 2 the number of
     * pending frames. Index 1 is the compressed length after getVideoFrame but is passed to
     * setVideoRate after getVideoDecodedFrame. Index 3 is the frame type. fetchRendererFrame
     * replaces it with GLRenderer's own array.
     */
    int[] frameInfo = new int[4];
    /**
     * Four vertices of five floats each, x y z followed by u v, so the attribute stride is 20
     * bytes and texture coordinates start at float 3. The top-left corner (-1, 1) samples (0, 0),
     * which flips v so the first image row appears at the top.
     */
    private final float[] vertexCoords = {-1.0F, 1.0F, 0.0F, 0.0F, 0.0F, -1.0F, -1.0F, 0.0F, 0.0F, 1.0F, 1.0F, -1.0F, 0.0F, 1.0F,
            1.0F, 1.0F, 1.0F, 0.0F, 1.0F, 0.0F};
    /**
     * Two triangles, 0-1-2 and 0-2-3, covering the full-screen quad.
     */
    private short[] indices = {0, 1, 2, 0, 2, 3};
    /**
     * -30 in both targets marks that no animation target exists yet. applyHumanRegion replaces it
     * with the current playPos before its first animation.
     */
    private int targetPosY = -30;
    private int targetPosX = -30;
    /**
     * Viewport zoom relative to the layout size from onSurfaceChanged, kept between 1.0 and
     * maxZoom by clampZoomScale.
     */
    private double zoomScale = 1.0;
    /**
     * Digital zoom sent to the shaders' scale uniform. It is separate from zoomScale and is
     * adjusted when lenses switch.
     */
    double shaderScale = 1.0;
    private int orientation;
    String semiPlanarFragmentSource;
    String planarFragmentSource;
    String vertexShaderSource;
    int frameCounter;
    private boolean latencyThrottle;
    int pendingFrames;
    private RenderHandler renderHandler;
    private boolean readFrameEnabled;
    private int streamType;
    /**
     * -1 means no frame was obtained on this pass; onDrawFrame then sleeps 10 ms instead of
     * pacing.
     */
    private int timestamp;
    /**
     * Width and height of the decoded frame as written by the decoder or the SDK.
     * fetchRendererFrame swaps in GLRenderer's array.
     */
    public int[] frameSize;
    /**
     * Whether onSurfaceChanged has run with a known frame size.
     */
    boolean surfaceSized;
    private int lastTimestamp;
    private boolean isAnimating;
    /**
     * Consecutive hardware decode failures; reaching 20 falls back to SDK decoding.
     */
    private int decodeErrorCount;
    /**
     * Selects decodeHardFrame and getVideoDecodedFrameEx (with playSpeed and frame skipping) and
     * turns off pacing in onDrawFrame.
     */
    private boolean useExtendedDecode;
    /**
     * Playback speed; the values 4 and 8 enable frame skipping in decodeHardFrame.
     */
    private int playSpeed;
    /**
     * Normalized to 100 when set to 0. decodeHardFrame uses it to compute the count after which
     * frames that are not type 1 are skipped.
     */
    private int frameInterval;
    private int skipCounter;
    /**
     * True for 100 ms after any zoom change; applyPtzMove ignores pan requests meanwhile.
     */
    private boolean isPtzBusy;
    private boolean retryFlag;
    private PTZCtrlTypeEnum lastPtzDirection;
    private final float minZoom;
    private final float maxZoom;
    /**
     * Layout mode used by onSurfaceChanged; defaults to FIT_CENTER.
     */
    private GLRenderer.VideoRenderType renderType;
    Context context;
    GLSurfaceView glSurfaceView;
    private GLRenderer sourceRenderer;
    private String deviceId;
    private boolean isGunAndBallCamera;
    private int channelId;
    private FloatBuffer vertexBuffer;
    private ShortBuffer indexBuffer;
    private IZJViewerDevice viewerDevice;
    private final boolean hasHumanRegionAbility;

    /**
     * Takes the shader sources from sourceRenderer and loads the vertex and index data into direct
     * native-order buffers, at 4 bytes per float and 2 per short. glVertexAttribPointer and
     * glDrawElements read client memory from these buffers. No GL call happens here, because
     * GLSurfaceView only has a current context once onSurfaceCreated runs.
     */
    public VideoSurfaceRenderer(Context context, GLSurfaceView glSurfaceViewParam, GLRenderer sourceRendererParam, String deviceIdParam, boolean isgunballcamera, int channelIdParam) {
        this.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        this.semiPlanarFragmentSource = sourceRendererParam.nv12FragmentShader;
        this.planarFragmentSource = sourceRendererParam.i420FragmentShader;
        this.vertexShaderSource = sourceRendererParam.vertexShaderSource;
        this.frameCounter = 0;
        this.latencyThrottle = true;
        this.pendingFrames = 0;
        this.renderHandler = new RenderHandler(Looper.getMainLooper(), this);
        this.readFrameEnabled = true;
        this.streamType = 1003;
        this.timestamp = -1;
        this.frameSize = new int[2];
        this.surfaceSized = false;
        this.lastTimestamp = 0;
        this.isAnimating = false;
        this.decodeErrorCount = 0;
        this.useExtendedDecode = false;
        this.playSpeed = 0;
        this.frameInterval = 0;
        this.skipCounter = 0;
        this.isPtzBusy = false;
        this.retryFlag = false;
        this.lastPtzDirection = PTZCtrlTypeEnum.RIGHT;
        this.minZoom = 1.0F;
        this.maxZoom = 3.0F;
        this.renderType = GLRenderer.VideoRenderType.FIT_CENTER;
        this.context = context;
        this.glSurfaceView = glSurfaceViewParam;
        this.sourceRenderer = sourceRendererParam;
        this.deviceId = deviceIdParam;
        this.isGunAndBallCamera = isgunballcamera;
        this.channelId = channelIdParam;
        this.vertexBuffer = ByteBuffer.allocateDirect(this.vertexCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) this.vertexBuffer.put(this.vertexCoords)).position(0);
        this.indexBuffer = ByteBuffer.allocateDirect(this.indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        ((Buffer) this.indexBuffer.put(this.indices)).position(0);
        this.viewerDevice = ZJViewerSdk.getInstance().newDeviceInstance(deviceIdParam);
        this.hasHumanRegionAbility = ZJViewerSdk.getInstance().newDeviceInstance(deviceIdParam).getCamInfo().getHumanRegionAbility() == 1;
        // Must follow the viewerDevice assignment, because checkCameraLens reads the camera info
        // through it.
        this.checkCameraLens();
    }

    /**
     * Runs on the GL thread once per frame. It obtains a frame, handles size changes and applies
     * pending zoom, pan or tracking to the viewport. It then uploads the planes as textures,
     * draws, and sleeps to pace playback to the frame rate and the stream's backlog. Any exception
     * or OutOfMemoryError is printed and only that frame is lost, so the render loop keeps going.
     */
    @Override
    public void onDrawFrame(GL10 gl10) {
        if (this.liveStreamId <= 0) {
            return;
        }
        // With frame reading off nothing is drawn. The animation target is only re-aimed at the
        // horizontal center with vertical offset 0, and any queued zoom animation is cancelled.
        if (!this.readFrameEnabled) {
            int centerPosX = (int) (0.0F - (this.displayWidth - this.viewWidth) / 2.0F);
            this.animStartPosX = this.targetPosX;
            this.animStartPosY = this.targetPosY;
            this.targetPosX = centerPosX;
            this.targetPosY = 0;
            this.renderHandler.removeCallbacks(this.zoomAnimTask);
            return;
        }
        try {
            // Start of the frame's work time, later subtracted from the target delay.
            if (this.latencyThrottle) {
                this.frameStartTime = System.currentTimeMillis();
            }

            // Gun-and-ball cameras decode here from the SDK stream; every other camera reads the
            // planes GLRenderer has already decoded. Both paths return the frame timestamp or -1.
            if (this.isGunAndBallCamera) {
                this.timestamp = this.decodeSdkFrame();
            } else {
                this.timestamp = this.fetchRendererFrame();
            }

            // Captured before the resize branch clears hasNewFrame, so the later new-frame checks
            // still see this pass's value.
            boolean newFrame = this.hasNewFrame;
            if (newFrame) {
                int[] size = this.frameSize;
                // A resize is detected when a reported width or height differs from the current
                // one, or when the plane lengths are out of step with the current size. Example:
                // frameSize 1280x720 while frameWidth is 640 rebuilds every plane length for
                // 1280x720.
                if (size[0] > 0 && size[0] != this.frameWidth || size[1] > 0 && size[1] != this.frameHeight || this.yPlaneLength != this.frameWidth * this.frameHeight) {
                    if (size[0] != 0 && size[1] != 0) {
                        this.frameWidth = this.frameSize[0];
                        this.frameHeight = this.frameSize[1];
                        int ySize = this.frameWidth * this.frameHeight;
                        this.yPlaneLength = ySize;
                        this.uPlaneLength = ySize / 4;
                        this.yuvFrameLength = ySize * 3 / 2;
                        // Only when the old arrays are at least the new plane sizes (the frame
                        // shrank) are their leading bytes copied into fresh buffers, so a picture
                        // can still be drawn. When the frame grows, the old buffers stay and the
                        // capacity check below skips drawing them.
                        if (this.yPlaneData.length >= this.yPlaneLength && this.uPlaneData.length >= this.uPlaneLength) {
                            byte[] yPlaneCopy = new byte[this.yPlaneLength];
                            byte[] uPlaneCopy = new byte[this.uPlaneLength];
                            byte[] vPlaneCopy = new byte[this.uPlaneLength];
                            byte[] uvPlaneCopy = new byte[this.uPlaneLength * 2];
                            System.arraycopy(this.yPlaneData, 0, yPlaneCopy, 0, this.yPlaneLength);
                            System.arraycopy(this.uPlaneData, 0, uPlaneCopy, 0, this.uPlaneLength);
                            System.arraycopy(this.vPlaneData, 0, vPlaneCopy, 0, this.uPlaneLength);
                            System.arraycopy(this.uvPlaneData, 0, uvPlaneCopy, 0, this.uPlaneLength * 2);
                            this.yBuffer = ByteBuffer.wrap(yPlaneCopy);
                            this.uBuffer = ByteBuffer.wrap(uPlaneCopy);
                            this.vBuffer = ByteBuffer.wrap(vPlaneCopy);
                            this.uvBuffer = ByteBuffer.wrap(uvPlaneCopy);
                        }

                        // New arrays at the new size are filled with black: luma 0 and chroma 128
                        // (stored as byte -128), the neutral value for U and V.
                        this.yPlaneData = new byte[this.yPlaneLength];
                        this.uPlaneData = new byte[this.uPlaneLength];
                        this.vPlaneData = new byte[this.uPlaneLength];
                        this.uvPlaneData = new byte[this.uPlaneLength * 2];
                        Arrays.fill(this.yPlaneData, (byte) 0);
                        Arrays.fill(this.uPlaneData, (byte) -128);
                        Arrays.fill(this.vPlaneData, (byte) -128);
                        Arrays.fill(this.uvPlaneData, (byte) -128);
                        // Recomputes the viewport layout for the new aspect ratio; this pass then
                        // returns without drawing.
                        this.onSurfaceChanged(gl10, this.surfaceWidth, this.surfaceHeight);
                        this.surfaceSized = true;
                        this.hasNewFrame = false;
                    }
                    // Returns on every mismatch, including a reported size of zero, so nothing is
                    // drawn until a usable size arrives.
                    return;
                }
            }

            // The first frame with a known width lays out the viewport once; that pass draws
            // nothing.
            if (!this.surfaceSized && this.frameSize[0] > 0) {
                this.onSurfaceChanged(gl10, this.surfaceWidth, this.surfaceHeight);
                this.surfaceSized = true;
                return;
            }

            // A new frame wraps the live arrays without copying. Otherwise the previous buffers
            // are drawn again, and the pass returns if the buffers the active program needs do not
            // exist yet.
            if (newFrame) {
                this.yBuffer = ByteBuffer.wrap(this.yPlaneData);
                this.uBuffer = ByteBuffer.wrap(this.uPlaneData);
                this.vBuffer = ByteBuffer.wrap(this.vPlaneData);
                this.uvBuffer = ByteBuffer.wrap(this.uvPlaneData);
            } else if (this.useHardDecoder && this.isSemiPlanarYuv) {
                if (this.yBuffer == null || this.uvBuffer == null) {
                    return;
                }
            } else if (this.yBuffer == null || this.uBuffer == null || this.vBuffer == null) {
                return;
            }

            // Draws only when the buffer sizes match the current plane lengths. After a size
            // change they do not match until the next new frame is wrapped.
            if (this.yBuffer.capacity() == this.yPlaneLength && this.uBuffer.capacity() == this.uPlaneLength && this.vBuffer.capacity() == this.uPlaneLength) {
                // Logs the stream id and size once every 200 drawn frames.
                if (this.frameCounter % 200 == 0) {
                    ZJLog.i(this.tag, "rendering liveStreamId:" + this.liveStreamId + "," + this.frameSize[0] + "," + this.frameSize[1]);
                }

                ++this.frameCounter;
                // A zoom is applied only when no pan is pending, and a pan only when no zoom is
                // pending. If both arrive before one frame, neither applies and both flags are
                // cleared below.
                if (this.rateChanged && !this.offsetChanged) {
                    this.applyZoomViewport();
                }

                if (this.offsetChanged && !this.rateChanged) {
                    this.clampAndMoveView(this.autoMoveFlag);
                }

                // Person tracking runs only on frames with no manual zoom or pan, and never for
                // gun-and-ball cameras.
                if (this.mediaRenderView != null && !this.offsetChanged && !this.rateChanged && !this.isGunAndBallCamera) {
                    // A valid timestamp starts a tracking query unless an earlier one is still
                    // active (applyHumanRegion sets humanTrackingActive).
                    if (this.timestamp > 0 && !this.humanTrackingActive) {
                        this.applyHumanRegion(this.timestamp);
                    } else if (this.isAnimating && this.humanTrackingActive || this.restoreInMiddle) {
                        this.lastPlayPosX = this.playPosX;
                        this.lastPlayPosY = this.playPosY;
                        this.xOffset = 0;
                        this.yOffset = 0;
                        GLES20.glViewport(this.lastPlayPosX, this.lastPlayPosY, this.displayWidth, this.displayHeight);
                        this.restoreInMiddle = false;
                    }
                }

                this.offsetChanged = false;
                this.rateChanged = false;
                // Semi-planar frames from the hardware decoder use two textures. Y goes in a
                // full-size luminance texture. The UV plane goes in a half-size LUMINANCE_ALPHA
                // texture whose luminance and alpha channels carry each interleaved chroma pair.
                if (this.useHardDecoder && this.isSemiPlanarYuv) {
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                    GLES20.glUseProgram(this.semiPlanarProgram);
                    ((Buffer) this.vertexBuffer).position(0);
                    // One buffer serves both attributes. Position 0 feeds the 3-float position and
                    // position 3 the 2-float texture coordinate, both with a 20-byte stride.
                    GLES20.glVertexAttribPointer(this.semiPositionLoc, 3, GLES20.GL_FLOAT, false, 20, this.vertexBuffer);
                    ((Buffer) this.vertexBuffer).position(3);
                    GLES20.glVertexAttribPointer(this.semiTexCoordLoc, 2, GLES20.GL_FLOAT, false, 20, this.vertexBuffer);
                    GLES20.glEnableVertexAttribArray(this.semiPositionLoc);
                    GLES20.glEnableVertexAttribArray(this.semiTexCoordLoc);
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.semiYTextureIds[0]);
                    // Re-specifies the whole texture every frame at the current frame size. The
                    // filter and wrap settings that follow apply to the texture bound here.
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, this.frameWidth, this.frameHeight, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, this.useCopiedFrames ? this.yBufferCopy : this.yBuffer);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                    GLES20.glUniform1i(this.semiTextureYLoc, 0);
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.semiUVTextureIds[0]);
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA, this.frameWidth / 2, this.frameHeight / 2, 0, GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE, this.useCopiedFrames ? this.uvBufferCopy : this.uvBuffer);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                    GLES20.glUniform1i(this.semiTextureUVLoc, 1);
                    // Digital zoom from shaderScale, applied inside the fragment shader rather
                    // than through the viewport.
                    GLES20.glUniform1f(this.semiScaleLoc, (float) this.shaderScale);
                } else {
                    // Planar path: three luminance textures on units 0, 1 and 2 for Y, U and V,
                    // with the chroma planes at half width and half height.
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                    GLES20.glUseProgram(this.planarProgram);
                    ((Buffer) this.vertexBuffer).position(0);
                    GLES20.glVertexAttribPointer(this.positionLoc, 3, GLES20.GL_FLOAT, false, 20, this.vertexBuffer);
                    ((Buffer) this.vertexBuffer).position(3);
                    GLES20.glVertexAttribPointer(this.texCoordLoc, 2, GLES20.GL_FLOAT, false, 20, this.vertexBuffer);
                    GLES20.glEnableVertexAttribArray(this.positionLoc);
                    GLES20.glEnableVertexAttribArray(this.texCoordLoc);
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.yTextureIds[0]);
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, this.frameWidth, this.frameHeight, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, this.useCopiedFrames ? this.yBufferCopy : this.yBuffer);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                    GLES20.glUniform1i(this.textureYLoc, 0);
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.uTextureIds[0]);
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, this.frameWidth / 2, this.frameHeight / 2, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, this.useCopiedFrames ? this.uBufferCopy : this.uBuffer);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                    GLES20.glUniform1i(this.textureULoc, 1);
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.vTextureIds[0]);
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, this.frameWidth / 2, this.frameHeight / 2, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, this.useCopiedFrames ? this.vBufferCopy : this.vBuffer);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                    GLES20.glUniform1i(this.textureVLoc, 2);
                    GLES20.glUniform1f(this.scaleLoc, (float) this.shaderScale);
                }

                // Six indices draw the two triangles. Unbinding the program afterwards leaves no
                // program current between frames.
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, this.indexBuffer);
                GLES20.glUseProgram(0);
                // No frame this pass: a 10 ms sleep keeps the GL thread from spinning, and pacing
                // is skipped.
                if (this.timestamp == -1) {
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }
                    return;
                }

                // The target delay starts at one frame period, e.g. 1000 / 16 = 62 ms. The thread
                // sleeps for whatever part of it the frame's work did not already use.
                if (this.latencyThrottle && !this.useExtendedDecode) {
                    long currentTime = System.currentTimeMillis();
                    int rate = this.frameRate;
                    long delayValue = 1000 / rate;
                    long elapsedTime = currentTime - this.frameStartTime;
                    // Low-latency mode follows the stream's own timestamp gaps. The delay becomes
                    // the larger of the frame period and the gap to the previous timestamp. Gaps
                    // above 200 ms count as 200, and the first frame counts as 0.
                    if (this.lowLatencyMode) {
                        long stampDelay = 200L;
                        if (this.lastTimestamp != 0) {
                            long stampDiff = this.timestamp - this.lastTimestamp;
                            // Example: timestamps 1000 then 1080 give a gap of 80, so at 16 fps
                            // the 62 ms period is raised to 80 ms.
                            if (stampDiff <= 200L) {
                                stampDelay = stampDiff;
                            }
                        } else {
                            stampDelay = 0L;
                        }

                        this.lastTimestamp = this.timestamp;
                        if (delayValue < stampDelay) {
                            delayValue = stampDelay;
                        }

                        if (skipRemaining != 0) {
                            if (this.pendingFrames <= 2) {
                                if (skipRemaining == 2) {
                                    skipRemaining = 0;
                                }
                            } else {
                                delayValue = 20L;
                            }
                        } else if (this.pendingFrames >= rate) {
                            delayValue /= 2L;
                        } else if (this.pendingFrames >= rate / 2) {
                            delayValue = delayValue * 2L / 3L;
                        } else if (this.pendingFrames >= rate / 3) {
                            delayValue = delayValue * 3L / 4L;
                        }
                    } else if (this.pendingFrames <= rate) {
                        delayValue += elapsedTime;
                    }

                    // Never negative: a frame whose work took longer than the delay sleeps 0.
                    long sleepTime = delayValue > elapsedTime ? delayValue - elapsedTime : 0L;
                    if (sleepTime > 0L) {
                        try {
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException interruptedException) {
                            interruptedException.printStackTrace();
                        }
                    }
                }

                // After the first decoded frame of a stream, the native layer is told once to open
                // its region model. resetDecoderState clears the flag so the next stream does it
                // again.
                if (this.hasNewFrame && !this.regionModelOpened) {
                    this.regionModelOpened = true;
                    NativeMedia.getInstance().setStreamReginModelOpenFlag(this.liveStreamId, 1);
                }
            }
        } catch (Exception | OutOfMemoryError error) {
            error.printStackTrace();
        }
    }

    /**
     * Lays out the display rectangle for the current renderType. displayWidth/Height is the size
     * the frame is drawn at, and playPosX/Y is its lower-left corner relative to the surface. That
     * corner is often negative, so only part of an enlarged frame is visible. Also called from
     * onDrawFrame whenever the frame size changes.
     */
    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        GLES20.glActiveTexture(34016);
        try {
            this.surfaceWidth = width;
            this.surfaceHeight = height;
            // Until a frame size is known, the viewport simply covers the surface.
            if (this.frameWidth == 0) {
                GLES20.glViewport(0, 0, width, height);
            } else {
                // FIT_CENTER draws at twice the view height (once for gun-and-ball cameras) and
                // centers the result. Example, portrait view 1080x600 with factor 2: 600*16/9 =
                // 1066, doubled to 2132, and height 1200. That gives playPosX = -(2132-1080)/2 =
                // -526 and playPosY = -300.
                int defaultZoom = 2;
                switch (this.renderType) {
                    case FIT_CENTER:
                        if (this.isGunAndBallCamera) {
                            defaultZoom = 1;
                        }

                        if (this.orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            this.displayWidth = height * 16 / 9 * defaultZoom;
                        } else {
                            this.displayWidth = width * defaultZoom;
                        }

                        this.displayHeight = height * defaultZoom;
                        this.playPosX = (int) (0.0F - (this.displayWidth - width) / 2.0F);
                        this.playPosY = (int) (0.0F - (this.displayHeight - height) / 2.0F);
                        break;
                    case FIT_XY_WITH_RATIO:
                        int videoHeightValue = this.frameHeight;
                        int videoWidthValue = this.frameWidth;
                        // FIT_XY_WITH_RATIO keeps the video's aspect. If the video height scaled
                        // by the view's aspect exceeds the video width, the width fits and the
                        // frame is centered vertically; otherwise the height fits and the frame is
                        // centered horizontally. Example, view 1920x1080 with video 640x480:
                        // 480*1.78 = 853 > 640, so the frame is 1920x1440 at playPosY =
                        // (1080-1440)/2 = -180.
                        if (videoHeightValue * ((float) width / height) > videoWidthValue) {
                            this.displayWidth = width;
                            this.displayHeight = width * videoHeightValue / videoWidthValue;
                            this.playPosX = 0;
                            this.playPosY = (this.surfaceHeight - this.displayHeight) / 2;
                            break;
                        }

                        this.displayWidth = videoWidthValue * height / videoHeightValue;
                        this.displayHeight = height;
                        this.playPosX = (width - this.displayWidth) / 2;
                        this.playPosY = 0;
                        break;
                    case FIT_XY:
                        this.displayWidth = width;
                        this.displayHeight = height;
                        this.playPosX = 0;
                        this.playPosY = 0;
                        break;
                    default:
                        break;
                }

                // Every pan and zoom baseline is reset to this layout; applyZoomViewport scales
                // from prevDisplayWidth/Height.
                this.lastPlayPosX = this.playPosX;
                this.lastPlayPosY = this.playPosY;
                this.savedPosX = this.lastPlayPosX;
                this.savedPosY = this.lastPlayPosY;
                this.prevDisplayWidth = this.displayWidth;
                this.prevDisplayHeight = this.displayHeight;
                this.lastDisplayWidth = this.prevDisplayWidth;
                this.lastDisplayHeight = this.prevDisplayHeight;
                GLES20.glViewport(this.playPosX, this.playPosY, this.displayWidth, this.displayHeight);
                GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Runs on the GL thread when the context is created, so GL objects are made here. A
     * framebuffer with a 1280x720 renderbuffer is built and then unbound, so drawing still goes to
     * the window surface. initShaderPrograms then builds the programs and textures.
     */
    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig config) {
        this.framebufferIds = IntBuffer.allocate(1);
        this.renderbufferIds = IntBuffer.allocate(1);
        GLES20.glEnable(GLES20.GL_TEXTURE_2D);
        GLES20.glGenFramebuffers(1, this.framebufferIds);
        GLES20.glGenRenderbuffers(1, this.renderbufferIds);
        GLES20.glActiveTexture(34016);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebufferIds.get(0));
        GLES20.glClear(0);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, this.renderbufferIds.get(0));
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, 1280, 720);
        this.renderbufferHeight = IntBuffer.allocate(1);
        this.renderbufferWidth = IntBuffer.allocate(1);
        GLES20.glGetRenderbufferParameteriv(GLES20.GL_RENDERBUFFER, GLES20.GL_RENDERBUFFER_WIDTH, this.renderbufferWidth);
        GLES20.glGetRenderbufferParameteriv(GLES20.GL_RENDERBUFFER, GLES20.GL_RENDERBUFFER_HEIGHT, this.renderbufferHeight);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_RENDERBUFFER, this.renderbufferIds.get(0));
        GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glClear(0);
        this.initShaderPrograms();
    }

    /**
     * Sorts the lens list by focal length, shortest first, and takes the first two as the short
     * and the long lens. With fewer than two lenses, both ids and zoomRate stay 0.
     */
    private void checkCameraLens() {
        List<LensBean> lensList = this.viewerDevice.getCamInfo().getLensList();
        if (lensList != null && lensList.size() >= 2) {
            Collections.sort(lensList, new Comparator<LensBean>() {
                @Override
                public int compare(LensBean lens1, LensBean lens2) {
                    return Double.compare(lens1.getFocalLength(), lens2.getFocalLength());
                }
            });
            double length1 = lensList.get(0).getFocalLength();
            double length2 = lensList.get(1).getFocalLength();
            // The lens currently active on the camera, which applyZoomScale compares against
            // before switching.
            this.curLensId = this.viewerDevice.getCamInfo().getCurLensId();
            this.shortFocusLensId = lensList.get(0).getLensId();
            this.longFocusLensId = lensList.get(1).getLensId();
            this.zoomRate = (float) (length2 / length1);
            Log.e(this.tag, "checkCamLens: length1:" + length1 + ",length2:" + length2 + ",quotient:" + this.zoomRate);
        }
    }

    /**
     * Compiles and links both programs and looks up their attribute and uniform locations by the
     * names used in the GLRenderer shader sources. Renaming a variable in a shader means changing
     * it here too. Texture names are generated anew on every call.
     */
    private void initShaderPrograms() {
        this.semiPlanarProgram = this.createProgram(this.vertexShaderSource, this.semiPlanarFragmentSource);
        GLES20.glEnable(GLES20.GL_TEXTURE_2D);
        this.semiTextureYLoc = GLES20.glGetUniformLocation(this.semiPlanarProgram, "textureY");
        if (this.semiYTextureIds == null) {
            this.semiYTextureIds = new int[1];
        }

        GLES20.glGenTextures(1, this.semiYTextureIds, 0);
        GLES20.glEnable(GLES20.GL_TEXTURE_2D);
        this.semiTextureUVLoc = GLES20.glGetUniformLocation(this.semiPlanarProgram, "textureUV");
        if (this.semiUVTextureIds == null) {
            this.semiUVTextureIds = new int[1];
        }

        GLES20.glGenTextures(1, this.semiUVTextureIds, 0);
        this.semiPositionLoc = GLES20.glGetAttribLocation(this.semiPlanarProgram, "vPosition");
        this.semiTexCoordLoc = GLES20.glGetAttribLocation(this.semiPlanarProgram, "a_texCoord");
        this.semiScaleLoc = GLES20.glGetUniformLocation(this.semiPlanarProgram, "scale");
        this.planarProgram = this.createProgram(this.vertexShaderSource, this.planarFragmentSource);
        GLES20.glEnable(GLES20.GL_TEXTURE_2D);
        this.textureYLoc = GLES20.glGetUniformLocation(this.planarProgram, "SamplerY");
        if (this.yTextureIds == null) {
            this.yTextureIds = new int[1];
        }

        GLES20.glGenTextures(1, this.yTextureIds, 0);
        GLES20.glEnable(GLES20.GL_TEXTURE_2D);
        this.textureULoc = GLES20.glGetUniformLocation(this.planarProgram, "SamplerU");
        if (this.uTextureIds == null) {
            this.uTextureIds = new int[1];
        }

        GLES20.glGenTextures(1, this.uTextureIds, 0);
        GLES20.glEnable(GLES20.GL_TEXTURE_2D);
        this.textureVLoc = GLES20.glGetUniformLocation(this.planarProgram, "SamplerV");
        if (this.vTextureIds == null) {
            this.vTextureIds = new int[1];
        }

        GLES20.glGenTextures(1, this.vTextureIds, 0);
        this.positionLoc = GLES20.glGetAttribLocation(this.planarProgram, "vPosition");
        this.texCoordLoc = GLES20.glGetAttribLocation(this.planarProgram, "a_texCoord");
        this.scaleLoc = GLES20.glGetUniformLocation(this.planarProgram, "scale");
    }

    /**
     * Reached through queueEvent, so the decoder is created on the GL thread.
     */
    private void applyVideoFormat() {
        this.createHardDecoder(this.h265Enabled, this.videoWidth, this.videoHeight);
    }

    private void clearPtzBusy() {
        this.isPtzBusy = false;
    }

    /**
     * Snapshots the current planes on the GL thread, so the copy does not interleave with a draw,
     * then switches rendering to the copies. That frozen image stays on screen while the camera
     * changes lenses. Each copy is sized from the current plane lengths.
     */
    private void copyFrameBuffers() {
        this.glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                byte[] uvPlaneCopy = new byte[VideoSurfaceRenderer.this.uPlaneLength * 2];
                byte[] yPlaneCopy = new byte[VideoSurfaceRenderer.this.yPlaneLength];
                byte[] uPlaneCopy = new byte[VideoSurfaceRenderer.this.uPlaneLength];
                byte[] vPlaneCopy = new byte[VideoSurfaceRenderer.this.uPlaneLength];
                if (VideoSurfaceRenderer.this.yPlaneData != null) {
                    System.arraycopy(VideoSurfaceRenderer.this.yPlaneData, 0, yPlaneCopy, 0, VideoSurfaceRenderer.this.yPlaneData.length);
                }

                if (VideoSurfaceRenderer.this.uPlaneData != null) {
                    System.arraycopy(VideoSurfaceRenderer.this.uPlaneData, 0, uPlaneCopy, 0, VideoSurfaceRenderer.this.uPlaneData.length);
                }

                if (VideoSurfaceRenderer.this.vPlaneData != null) {
                    System.arraycopy(VideoSurfaceRenderer.this.vPlaneData, 0, vPlaneCopy, 0, VideoSurfaceRenderer.this.vPlaneData.length);
                }

                if (VideoSurfaceRenderer.this.uvPlaneData != null) {
                    System.arraycopy(VideoSurfaceRenderer.this.uvPlaneData, 0, uvPlaneCopy, 0, VideoSurfaceRenderer.this.uvPlaneData.length);
                }

                VideoSurfaceRenderer.this.yBufferCopy = ByteBuffer.wrap(yPlaneCopy);
                VideoSurfaceRenderer.this.uBufferCopy = ByteBuffer.wrap(uPlaneCopy);
                VideoSurfaceRenderer.this.vBufferCopy = ByteBuffer.wrap(vPlaneCopy);
                VideoSurfaceRenderer.this.uvBufferCopy = ByteBuffer.wrap(uvPlaneCopy);
                VideoSurfaceRenderer.this.useCopiedFrames = true;
            }
        });
    }

    /**
     * Disposes the pending busy-reset timer, if any, so only the latest schedule clears isPtzBusy.
     */
    private void cancelScheduledTask() {
        Disposable task = this.scheduledTask;
        if (task != null && !task.isDisposed()) {
            this.scheduledTask.dispose();
        }
    }

    /**
     * Any direction other than LEFT becomes LEFT, so auto-move alternates between LEFT and RIGHT.
     */
    private void togglePtzDirection() {
        this.lastPtzDirection = this.lastPtzDirection == PTZCtrlTypeEnum.LEFT ? PTZCtrlTypeEnum.RIGHT : PTZCtrlTypeEnum.LEFT;
    }

    /**
     * Every zoom change marks PTZ busy and restarts a 100 ms main-thread timer that clears the
     * flag. Pans are therefore ignored until 100 ms after the last zoom step.
     */
    private void scheduleBusyReset() {
        this.cancelScheduledTask();
        this.isPtzBusy = true;
        this.scheduledTask = AndroidSchedulers.mainThread().createWorker().schedule(() -> this.clearPtzBusy(), 100L, TimeUnit.MILLISECONDS);
    }

    /**
     * Resizes the display rectangle to the layout size times zoomScale while keeping the same
     * relative pan position. Example: view 1080x600, layout 2132x1200 at (-526, -300), zoom 1.5.
     * The new size is 3198x1800, and both ratios are 526/1052 = 300/600 = 0.5. So playPos becomes
     * -(3198-1080)*0.5 = -1059 and -(1800-600)*0.5 = -600.
     */
    private void applyZoomViewport() {
        double zoom = this.zoomScale;
        if (zoom >= 1.0D && zoom <= 3.0D) {
            int baseWidth = this.prevDisplayWidth;
            int newWidth = (int) (baseWidth * zoom);
            int newHeight = (int) (this.prevDisplayHeight * zoom);
            int currentPosX = this.playPosX;
            float widthRatio;
            // A frame that fits the view width exactly has no pan range, so the ratio would be
            // 0/0. It is centered instead, with playPosX set to -1 so the negative branch below
            // applies the centering.
            if (currentPosX == 0 && baseWidth == this.viewWidth && zoom > 1.0D) {
                this.playPosX = -1;
                widthRatio = 0.5F;
            } else {
                widthRatio = (float) Math.abs(currentPosX) / (this.displayWidth - this.viewWidth);
            }

            float heightRatio = (float) Math.abs(this.playPosY) / (this.displayHeight - this.viewHeight);
            this.displayWidth = newWidth;
            this.displayHeight = newHeight;
            // A rectangle narrower than the view is centered. Otherwise the pan ratio is reapplied
            // to the new range, and a non-negative position stays at the left edge.
            if (newWidth >= this.viewWidth) {
                if (this.playPosX < 0) {
                    this.playPosX = (int) -((newWidth - this.viewWidth) * widthRatio);
                } else {
                    this.playPosX = 0;
                }
            } else {
                this.playPosX = (int) (0.0F - (newWidth - this.viewWidth) / 2.0F);
            }

            if (newHeight >= this.viewHeight) {
                if (this.playPosY <= 0) {
                    this.playPosY = (int) -((newHeight - this.viewHeight) * heightRatio);
                } else {
                    this.playPosY = 0;
                }
            } else {
                this.playPosY = (this.surfaceHeight - newHeight) / 2;
            }

            // The animation endpoints and the pan baseline all move to the new position, so later
            // tracking and pans start from it.
            this.targetPosX = this.playPosX;
            this.targetPosY = this.playPosY;
            this.animStartPosX = this.playPosX;
            this.animStartPosY = this.playPosY;
            this.lastPlayPosX = this.playPosX;
            this.lastPlayPosY = this.playPosY;
            GLES20.glViewport(this.playPosX, this.playPosY, newWidth, newHeight);
        }
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public double getZoomScale() {
        return this.zoomScale;
    }

    /**
     * Queued on the GL thread so it cannot run in the middle of a draw. Clears the frame flags so
     * the region model is reopened on the next frame, and flushes and restarts the hardware
     * decoder if one exists.
     */
    public void resetDecoderState() {
        this.glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                VideoSurfaceRenderer.this.regionModelOpened = false;
                VideoSurfaceRenderer.this.hasNewFrame = false;
                if (VideoSurfaceRenderer.this.hardDecoder != null) {
                    VideoSurfaceRenderer.this.hardDecoder.flush();
                    VideoSurfaceRenderer.this.hardDecoder.restart();
                }
            }
        });
    }

    /**
     * Adopts the shared GLRenderer's state by reference: frameInfo, frameSize and the plane arrays
     * become GLRenderer's own arrays, so this class draws whatever it last wrote. The plane
     * references are refreshed only when GLRenderer has moved to a new Y array. Returns the frame
     * timestamp.
     */
    private int fetchRendererFrame() {
        GLRenderer renderer = this.sourceRenderer;
        this.frameRate = renderer.frameRate;
        int[] info = renderer.frameInfo;
        this.frameInfo = info;
        this.hasNewFrame = renderer.hasFrame;
        this.pendingFrames = info[2];
        this.frameSize = renderer.videoSize;
        this.isSemiPlanarYuv = renderer.semiPlanar;
        this.useHardDecoder = renderer.useHardDecoder;
        if (this.yPlaneData != renderer.yPlane) {
            this.rawFrameData = renderer.frameData;
            this.yPlaneData = renderer.yPlane;
            this.uPlaneData = renderer.uPlane;
            this.vPlaneData = renderer.vPlane;
            this.uvPlaneData = renderer.uvPlane;
        }

        return info[0];
    }

    /**
     * With hardware decoding, compressed frames go through hardDecoder; otherwise the SDK decodes
     * straight into the plane arrays. Returns -1 when the planes are not allocated yet, no frame
     * is ready, or the SDK call fails, and hasNewFrame is then left as it was. Otherwise returns
     * the timestamp.
     */
    private int decodeSdkFrame() {
        int frameTimestamp = -1;
        if (this.useHardDecoder) {
            if (this.yPlaneData != null && this.uPlaneData != null && this.vPlaneData != null) {
                frameTimestamp = this.useExtendedDecode ? this.decodeHardFrame(this.liveStreamId) : this.decodeSoftFrame(this.liveStreamId);
            }
        } else if (this.yPlaneData != null && this.uPlaneData != null && this.vPlaneData != null) {
            int result;
            if (this.useExtendedDecode) {
                result = ZJViewerSdk.getInstance().getStreamInstance().getVideoDecodedFrameEx(this.channelId, this.liveStreamId, this.yPlaneData, this.uPlaneData, this.vPlaneData, this.frameSize, this.playSpeed, this.frameInfo);
            } else {
                result = ZJViewerSdk.getInstance().getStreamInstance().getVideoDecodedFrame(this.channelId, this.liveStreamId, this.yPlaneData, this.uPlaneData, this.vPlaneData, this.frameSize, this.frameInfo);
            }

            // In extended mode, try-again means no frame is ready yet, and the pass draws the
            // previous one.
            if (this.useExtendedDecode && result == ErrorEnum.ERR_TRYAGAIN.intValue()) {
                return -1;
            }

            if (result == ErrorEnum.SUCCESS.intValue()) {
                if (!this.useExtendedDecode) {
                    ZJMediaRenderView.setVideoRate(this.frameInfo[1]);
                }

                this.hasNewFrame = true;
                frameTimestamp = this.frameInfo[0];
                this.pendingFrames = this.frameInfo[2];
            }
        }

        return frameTimestamp;
    }

    public void setLiveStreamId(int liveStreamIdParam) {
        this.liveStreamId = liveStreamIdParam;
    }

    /**
     * Asks the native layer for the person region matching this frame's timestamp. If one is
     * found, it animates the viewport so the person is near the view center. Region values are
     * treated as percentages of the display size, with integer division done first: a 2132-pixel
     * width gives 21 pixels per unit. Each hit restarts the 5 s timer that later recenters the
     * view.
     */
    private void applyHumanRegion(int timestamp) {
        // Set first so onDrawFrame does not query again while the animation runs; cleared below
        // when no person is found.
        this.humanTrackingActive = true;
        if (this.humanRegion == null) {
            this.humanRegion = new HumanRegion();
        } else {
            this.humanRegion.setHumanRegionX(0);
            this.humanRegion.setHumanRegionY(0);
            this.humanRegion.setHumanRegionW(0);
            this.humanRegion.setHumanRegionH(0);
        }

        NativeMedia.getInstance().getStreamRegionInfByTimeStamp(this.liveStreamId, timestamp, this.humanRegion);
        if (this.humanRegion.getHumanRegionH() > 0 && this.humanRegion.getHumanRegionW() > 0) {
            // A running animation is paused so the new target replaces it.
            if (this.animatorSet != null && this.animatorSet.isRunning()) {
                this.animatorSet.pause();
            }

            if (this.resetTask == null) {
                this.resetTask = new ResetPositionRunnable();
            }

            this.renderHandler.removeCallbacks(this.resetTask);
            this.renderHandler.postDelayed(this.resetTask, 5000L);
            // Example: x 40 and width 20 on a 2132-pixel display give 840 and 420, a center of
            // 1050. Against a half view of 540, that is moveX = -510.
            this.humanRegion.setHumanRegionX(this.displayWidth / 100 * this.humanRegion.getHumanRegionX());
            this.humanRegion.setHumanRegionY(this.displayHeight / 100 * this.humanRegion.getHumanRegionY());
            this.humanRegion.setHumanRegionW(this.displayWidth / 100 * this.humanRegion.getHumanRegionW());
            this.humanRegion.setHumanRegionH(this.displayHeight / 100 * this.humanRegion.getHumanRegionH());
            this.clampZoomScale();
            float humanCenterX = this.humanRegion.getHumanRegionX() + this.humanRegion.getHumanRegionW() / 2.0F;
            float halfViewWidth = this.viewWidth / 2.0F;
            int moveX;
            if (humanCenterX > halfViewWidth) {
                moveX = (int) ((humanCenterX - halfViewWidth) * -1.0F);
            } else {
                moveX = 0;
            }

            float humanRegionHHalf = this.humanRegion.getHumanRegionH() / 2.0F;
            double halfHeight = humanRegionHHalf;
            double humanRegionHeightOffset = halfHeight - halfHeight / this.zoomScale;
            // GL viewport y grows upward while region y grows downward, hence displayHeight minus
            // y, and the offset term grows with zoom. Example: display 1200 (12 per unit), y 30,
            // height 20, zoom 1 give 360 and 240. So centerY = 1200 - 360 - 120 = 720, and moveY =
            // -(720 - 300) = -420 for a 600-pixel view.
            double humanCenterY = this.displayHeight - this.humanRegion.getHumanRegionY() - humanRegionHHalf + humanRegionHeightOffset;
            double halfViewHeight = this.viewHeight / 2.0F;
            int moveY;
            if (humanCenterY > halfViewHeight) {
                moveY = (int) ((humanCenterY - halfViewHeight) * -1.0D);
            } else {
                moveY = 0;
            }

            if (this.targetPosX == -30 && this.targetPosY == -30) {
                this.targetPosX = this.playPosX;
                this.targetPosY = this.playPosY;
            }

            this.animStartPosX = this.targetPosX;
            this.animStartPosY = this.targetPosY;
            this.targetPosX = moveX;
            this.targetPosY = moveY;
            // Targets are clamped into the pan range [-(display - view), 0] so the frame is not
            // moved past its edges.
            if (moveX > 0) {
                this.targetPosX = 0;
            }

            if (moveY > 0) {
                this.targetPosY = 0;
            }

            int minPosX = -(this.displayWidth - this.viewWidth);
            if (this.targetPosX < minPosX) {
                this.targetPosX = minPosX;
            }

            int minPosY = -(this.displayHeight - this.viewHeight);
            if (this.targetPosY < minPosY) {
                this.targetPosY = minPosY;
            }

            if (this.zoomAnimTask == null) {
                this.zoomAnimTask = new ZoomAnimationRunnable();
            }

            this.renderHandler.post(this.zoomAnimTask);
        } else {
            this.humanTrackingActive = false;
        }
    }

    /**
     * Returns null when any plane is missing, the size is unknown, or no frame has been decoded.
     * Errors are logged and also give null.
     */
    private YuvImage buildCurrentYuv() {
        YuvImage yuv = null;

        try {
            if (this.yPlaneData != null && this.uPlaneData != null && this.vPlaneData != null && this.uvPlaneData != null && this.frameWidth != 0 && this.frameHeight != 0) {
                yuv = this.convertToNv21(this.yPlaneData, this.uPlaneData, this.vPlaneData, this.uvPlaneData, this.frameWidth, this.frameHeight);
            }
            return yuv;
        } catch (Exception exception) {
            ZJLog.d("GLRenderer55555", "" + exception.getMessage());
            return null;
        }
    }

    public int getChannelId() {
        return this.channelId;
    }

    /**
     * The next setVideoParams that changes parameters copies its width and height into frameSize.
     */
    public void markResetPending() {
        this.resetPending = true;
    }

    public void setLiveStreamAndLowLatency(int liveStreamIdParam, boolean isLowDelay) {
        this.liveStreamId = liveStreamIdParam;
        this.lowLatencyMode = isLowDelay;
    }

    /**
     * Reads compressed frames in a loop and feeds them to hardDecoder, skipping frames for fast
     * playback. At speed 4, skipFrameRate is half the frame rate and one extra decoded frame is
     * held back; at speed 8 it is the rate minus 4 and two are held back. Example, rate 16,
     * interval 100, speed 4: the threshold is 92. After 92 frames that are not type 1, the rest
     * are dropped undecoded until a type-1 frame resets the counter.
     */
    private int decodeHardFrame(int liveStreamParam) {
        this.frameSize[0] = 0;
        this.frameSize[1] = 0;
        int skipFrameRate;
        int skipMode;
        if (this.playSpeed == 4) {
            skipFrameRate = this.frameRate / 2;
            skipMode = 1;
        } else if (this.playSpeed == 8) {
            skipFrameRate = this.frameRate - 4;
            skipMode = 2;
        } else {
            skipFrameRate = 0;
            skipMode = 0;
        }

        while (true) {
            // Ends the loop with -1 as soon as no frame is available or the read fails.
            int result = ZJViewerSdk.getInstance().getStreamInstance().getVideoFrame(this.channelId, liveStreamParam, this.rawFrameData, this.frameInfo);
            int frameTimestamp = this.frameInfo[0];
            int frameLength = this.frameInfo[1];
            int frameType = this.frameInfo[3];
            if (frameLength <= 0 || result != ErrorEnum.SUCCESS.intValue()) {
                return -1;
            }

            int count = ++this.skipCounter;
            // Type-1 frames, and every frame below speed 4, reset the skip counter and return the
            // next decoded frame.
            if (frameType != 1 && this.playSpeed >= 4) {
                int threshold = this.frameInterval - skipFrameRate;
                if (threshold < count) {
                    continue;
                }

                if (threshold == count) {
                    skipMode = 0;
                }
            } else {
                this.skipCounter = 0;
                skipMode = 0;
            }

            int size = this.hardDecoder.decodeFramesToImage(this.rawFrameData, frameLength, frameTimestamp, this.yPlaneData, this.uPlaneData, this.vPlaneData, this.uvPlaneData, this.frameSize);
            // skipMode counts decoded frames to hold back. With 1, the first decode drops it to 0
            // and the loop continues, and the second decode returns. Reaching the threshold
            // exactly stops holding back.
            if (--skipMode < 0) {
                // The timestamp callback is posted on the main looper for each returned decode,
                // before the decode result is checked.
                this.renderHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        VideoSurfaceRenderer.this.timeStampCallback.onTimeStampChanged(frameTimestamp);
                    }
                });
                if (size < 0) {
                    // 20 consecutive failures, or a result of -2 at once, release hardDecoder and
                    // clear useHardDecoder. decodeSdkFrame then uses SDK decoding from the next
                    // frame.
                    if (++this.decodeErrorCount == 20 || size == -2) {
                        ZJLog.e(this.tag, "hardDecoder error, switch softDecoder!");
                        this.useHardDecoder = false;
                        this.hardDecoder.release();
                        this.hardDecoder = null;
                    }

                    return -1;
                }

                this.decodeErrorCount = 0;
                if (size == 0) {
                    ZJLog.e(this.tag, "--------------------size=0 ---------------------");
                } else {
                    this.hasNewFrame = true;
                }

                this.pendingFrames = this.frameInfo[2];
                return this.frameInfo[0];
            }
        }
    }

    public void setMediaRenderView(ZJMediaRenderView zjMediaRenderView) {
        this.mediaRenderView = zjMediaRenderView;
    }

    /**
     * Normalizes the frame rate (0 or above 50 becomes 16) and the interval (0 becomes 100). Only
     * when something differs does it reallocate the planes at width x height, blank them, and
     * schedule a hardware decoder on the GL thread if useHard is set. Example: 1280x720 at 60 fps
     * stores frameRate 16 with 921600- and 230400-byte planes.
     */
    public void setVideoParams(int width, int height, boolean h265Enabled, int fps, int interval, boolean useHard) {
        ZJLog.i(this.tag, "setVideoParamInfo width:" + width + ",frameInterval " + interval + "  height:" + height + "" + h265Enabled + "  glSurfaceView = " + this.glSurfaceView + "  useHardDecoder = " + useHard);
        if (this.videoWidth != width || this.videoHeight != height || this.h265Enabled != h265Enabled || this.frameRate != (fps != 0 && fps <= 50 ? fps : 16) || this.frameInterval != (interval == 0 ? 100 : interval)) {
            this.videoWidth = width;
            this.videoHeight = height;
            this.h265Enabled = h265Enabled;
            if (useHard) {
                GLSurfaceView view = this.glSurfaceView;
                if (view != null) {
                    view.queueEvent(() -> this.applyVideoFormat());
                }
            }

            int ySize = width * height;
            this.yPlaneLength = ySize;
            int uSize = ySize / 4;
            this.uPlaneLength = uSize;
            this.yuvFrameLength = ySize * 3 / 2;
            this.uvPlaneData = new byte[uSize * 2];
            this.yPlaneData = new byte[ySize];
            this.uPlaneData = new byte[uSize];
            this.vPlaneData = new byte[uSize];
            Arrays.fill(this.yPlaneData, (byte) 0);
            Arrays.fill(this.uPlaneData, (byte) -128);
            Arrays.fill(this.vPlaneData, (byte) -128);
            Arrays.fill(this.uvPlaneData, (byte) -128);
            // Fixed-size buffer holding one compressed frame read by getVideoFrame.
            this.rawFrameData = new byte[3110400];
            // Only after markResetPending, so the draw path sees the new size at once.
            if (this.resetPending && this.frameSize != null) {
                this.resetPending = false;
                this.frameSize[0] = width;
                this.frameSize[1] = height;
            }

            this.frameRate = fps == 0 || fps > 50 ? 16 : fps;
            this.frameInterval = interval == 0 ? 100 : interval;
        }
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Passes one compressed frame through hardDecoder without skipping. On failure, frameSize is
     * zeroed and -1 returned, so onDrawFrame treats the pass as having no frame.
     */
    private int decodeSoftFrame(int liveStreamParam) {
        int result = ZJViewerSdk.getInstance().getStreamInstance().getVideoFrame(this.channelId, liveStreamParam, this.rawFrameData, this.frameInfo);
        if (this.frameInfo[1] > 0 && result == ErrorEnum.SUCCESS.intValue()) {
            int size = this.hardDecoder.decodeFramesToImage(this.rawFrameData, this.frameInfo[1], this.frameInfo[0], this.yPlaneData, this.uPlaneData, this.vPlaneData, this.uvPlaneData, this.frameSize);
            if (size == 0) {
                ZJLog.e(this.tag, "--------------------size=0 ---------------------");
            } else {
                this.hasNewFrame = true;
            }

            this.pendingFrames = this.frameInfo[2];
            return this.frameInfo[0];
        }

        this.frameSize[0] = 0;
        this.frameSize[1] = 0;
        return -1;
    }

    /**
     * Links a program from two shader sources and returns 0 if any step fails. After a successful
     * link the shader objects are deleted; GL keeps them while they stay attached to the program.
     */
    private int createProgram(String vertexSource, String fragmentSource) {
        int[] linkStatus = new int[1];
        int vertexShader = this.loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }

        int fragmentShader = this.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }

        int program = GLES20.glCreateProgram();
        if (program == 0) {
            return 0;
        }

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
     * Manual pans clear autoMoveFlag, so hitting an edge does not flip the auto-move direction.
     */
    public void onPtzCommand(PTZCtrlTypeEnum direction, int ptzSpeed) {
        this.autoMoveFlag = false;
        this.applyPtzMove(direction, ptzSpeed);
    }

    /**
     * Moves the viewport to lastPlayPos plus the accumulated offset, clamped to [-(display -
     * view), 0] on each axis where the frame is larger than the view. When an edge stops the move,
     * the offset is rewritten to the distance actually covered, so further pushes stay at the
     * edge. In auto mode the direction also flips to sweep back. Example: last -526 with offset
     * +600 stops at 0 with offset 526.
     */
    private void clampAndMoveView(boolean isAuto) {
        if (this.xOffset != 0 || this.yOffset != 0) {
            int edge;
            if (this.displayWidth > this.viewWidth) {
                if (this.xOffset > 0) {
                    this.playPosX = this.xOffset + this.lastPlayPosX;
                    edge = 0;
                    if (this.playPosX >= edge) {
                        this.playPosX = edge;
                        this.xOffset = Math.abs(this.lastPlayPosX - edge);
                        if (isAuto) {
                            this.togglePtzDirection();
                        }
                    }
                } else {
                    edge = -(this.displayWidth - this.viewWidth);
                    this.playPosX = this.lastPlayPosX + this.xOffset;
                    if (this.playPosX <= edge) {
                        this.playPosX = edge;
                        this.xOffset = edge - this.lastPlayPosX;
                        if (isAuto) {
                            this.togglePtzDirection();
                        }
                    }
                }

                this.targetPosX = this.playPosX;
                this.animStartPosX = this.targetPosX;
            }

            if (this.displayHeight > this.viewHeight) {
                if (this.yOffset > 0) {
                    this.playPosY = this.yOffset + this.lastPlayPosY;
                    edge = 0;
                    if (this.playPosY >= edge) {
                        this.playPosY = edge;
                        this.yOffset = Math.abs(this.lastPlayPosY - edge);
                    }
                } else {
                    edge = -(this.displayHeight - this.viewHeight);
                    this.playPosY = this.yOffset + this.lastPlayPosY;
                    if (this.playPosY <= edge) {
                        this.playPosY = edge;
                        this.yOffset = edge - this.lastPlayPosY;
                    }
                }

                this.targetPosY = this.playPosY;
                this.animStartPosY = this.targetPosY;
            }

            // One auto-move step is 1/250 of the pan range, e.g. (2132-1080)/250 = 4.2 rounds to 4
            // pixels, so a full sweep takes about 250 steps.
            this.autoMoveStep = Math.round((this.displayWidth - this.viewWidth) / 250.0F);
            GLES20.glViewport(this.playPosX, this.playPosY, this.displayWidth, this.displayHeight);
        }
    }

    /**
     * Ignores a request while a switch is already in flight. It snapshots the current frame first
     * so the old image stays up, then asks the camera to switch. On success the new lens is
     * recorded and delaySwitchLens takes over.
     */
    private void switchLens(final int lensId, final boolean autoMove) {
        if (this.useCopiedFrames) {
            return;
        }

        this.copyFrameBuffers();
        if (this.lensSwitchCallback != null) {
            this.lensSwitchCallback.startSwitch(lensId);
        }

        this.viewerDevice.switchCamLens(lensId, new IResultCallback() {
            @Override
            public void onError(int errorCode) {
                ZJLog.d("switchCamLens", " errorCode = " + errorCode);
                // The lens stays; live frames return, so a later switch is not ignored.
                VideoSurfaceRenderer.this.glSurfaceView.queueEvent(() -> VideoSurfaceRenderer.this.useCopiedFrames = false);
            }

            @Override
            public void onSuccess() {
                VideoSurfaceRenderer.this.curLensId = lensId;
                VideoSurfaceRenderer.this.delaySwitchLens(lensId, autoMove);
            }
        });
    }

    /**
     * Keeps zoomScale between 1.0 and maxZoom; applyZoomViewport ignores values outside 1 to 3.
     */
    private void clampZoomScale() {
        if (this.zoomScale < 1.0D) {
            this.zoomScale = 1.0D;
        }

        if (this.zoomScale > (double) this.maxZoom) {
            this.zoomScale = (double) this.maxZoom;
        }
    }

    /**
     * Compiles one shader; on failure it logs the info log and returns 0.
     */
    private int loadShader(int shaderType, String source) {
        int[] compiled = new int[1];
        int shader = GLES20.glCreateShader(shaderType);
        if (shader == 0) {
            return 0;
        }

        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(this.tag, "Could not compile shader " + shaderType + ":");
            Log.e(this.tag, " " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }

        return shader;
    }

    /**
     * Takes a snapshot of the current frame. It builds an NV21 image from the planes, compresses
     * it to JPEG at quality 100, and decodes that back to a Bitmap. It resamples the result when
     * the device's app setting asks. Returns null before the first decoded frame.
     */
    public Bitmap getJpgSync() {
        YuvImage yuvImg = this.buildCurrentYuv();
        if (yuvImg == null) {
            return null;
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            yuvImg.compressToJpeg(new Rect(0, 0, this.frameWidth, this.frameHeight), 100, baos);
            byte[] compressedJpeg = baos.toByteArray();
            baos.reset();
            Bitmap jpegBitmap = BitmapFactory.decodeByteArray(compressedJpeg, 0, compressedJpeg.length);
            AppSettingBean settings = ZJViewerSdk.getInstance().newDeviceInstance(this.deviceId).getPeerAppSetting();
            if (settings.getJpgReSampleFlag() == 1) {
                jpegBitmap = this.resampleBitmap(jpegBitmap, settings);
            }

            try {
                baos.close();
            } catch (IOException ioException) {
                ZJLog.d("GLRenderer55555", "" + ioException.getMessage());
            }

            return jpegBitmap;
        }
    }

    /**
     * Scales by the ratio of the configured size to the current one, e.g. 1920 to 640 wide gives
     * 0.333; Bitmap.createBitmap applies it with filtering.
     */
    private Bitmap resampleBitmap(Bitmap bmp, AppSettingBean appSettingBean) {
        int oldWidth = bmp.getWidth();
        int oldHeight = bmp.getHeight();
        int newWidth = appSettingBean.getResamplewidth();
        int newHeight = appSettingBean.getResampleHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) newWidth / (float) oldWidth, (float) newHeight / (float) oldHeight);
        return Bitmap.createBitmap(bmp, 0, 0, oldWidth, oldHeight, matrix, true);
    }

    /**
     * Builds NV21 (the full Y plane, then interleaved V,U pairs) from either plane layout. Returns
     * null until a frame has been decoded.
     */
    private YuvImage convertToNv21(byte[] yData, byte[] uData, byte[] vData, byte[] uvData, int width, int height) {
        if (!this.hasNewFrame) {
            return null;
        } else {
            int ySize = width * height;
            byte[] yuv = new byte[ySize * 3 / 2];
            byte[] dst = new byte[ySize * 3 / 2];
            System.arraycopy(yData, 0, yuv, 0, ySize);
            int offset = ySize;
            if (this.useHardDecoder && this.isSemiPlanarYuv) {
                // swap each UV pair into the VU order of NV21
                for (int i = 1, j = uvData.length; i < j; i += 2) {
                    yuv[offset++] = uvData[i];
                    yuv[offset++] = uvData[i - 1];
                }
            } else {
                // Planar input gives one V and one U byte per 2x2 block, V first as NV21 requires.
                int index = 0;
                for (int row = 0; row < height / 2; ++row) {
                    for (int col = 0; col < width / 2; ++col) {
                        yuv[offset++] = vData[index];
                        yuv[offset++] = uData[index];
                        ++index;
                    }
                }
            }

            ZJLog.d("GLRenderer555551", "yuv = " + yuv + " yuv_w = " + width + "  yuv_h = " + height);
            return new YuvImage(yuv, ImageFormat.NV21, width, height, null);
        }
    }

    public void setZoomWithCallback(double scale, boolean autoMove, LensSwitchCallback callback) {
        this.lensSwitchCallback = callback;
        this.applyZoomScale(scale, autoMove);
    }

    /**
     * Runs on the GL thread. Scales below zoomRate belong to the short lens and others to the long
     * lens, and the switch happens asynchronously. Without autoMove, the digital scale is the
     * requested one, reduced by zoomRate - 1 while the long lens is active, and never below 1.
     * Example, zoomRate 3: scale 2 gives 2, and scale 4 on the long lens gives 2.
     */
    private void applyZoomScale(final double scale, final boolean autoMove) {
        this.glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                Log.e("GlRenderer212", "scale:" + scale + " quotient:" + VideoSurfaceRenderer.this.zoomRate + " curLensId:" + VideoSurfaceRenderer.this.curLensId + "  lensID1:" + VideoSurfaceRenderer.this.shortFocusLensId + " lensID2:" + VideoSurfaceRenderer.this.longFocusLensId + " zoomScale:" + VideoSurfaceRenderer.this.shaderScale);
                if (scale < VideoSurfaceRenderer.this.zoomRate) {
                    if (VideoSurfaceRenderer.this.curLensId != VideoSurfaceRenderer.this.shortFocusLensId) {
                        VideoSurfaceRenderer.this.switchLens(VideoSurfaceRenderer.this.shortFocusLensId, autoMove);
                    } else if (autoMove) {
                        VideoSurfaceRenderer.this.shaderScale = 1.0D;
                    }
                } else if (VideoSurfaceRenderer.this.curLensId != VideoSurfaceRenderer.this.longFocusLensId) {
                    VideoSurfaceRenderer.this.switchLens(VideoSurfaceRenderer.this.longFocusLensId, autoMove);
                } else if (autoMove) {
                    VideoSurfaceRenderer.this.shaderScale = 1.0D;
                }

                // With autoMove the digital scale is not set here; it was reset to 1 above only
                // when no switch was needed.
                if (!autoMove) {
                    if (VideoSurfaceRenderer.this.lensSwitched && scale + 1.0D > VideoSurfaceRenderer.this.zoomRate) {
                        // 设置数字放大倍率
                        VideoSurfaceRenderer.this.shaderScale = scale + 1.0D - VideoSurfaceRenderer.this.zoomRate;
                    } else {
                        VideoSurfaceRenderer.this.shaderScale = scale;
                    }

                    if (VideoSurfaceRenderer.this.shaderScale < 1.0D) {
                        VideoSurfaceRenderer.this.shaderScale = 1.0D;
                    }
                }
            }
        });
    }

    /**
     * Posts a DelayedLensSwitchTask, carrying the lens id and autoMove, on the main looper 100 ms
     * after the camera confirmed the switch.
     */
    private void delaySwitchLens(int lensIndex, boolean autoMove) {
        this.renderHandler.postDelayed(new DelayedLensSwitchTask(this, lensIndex, autoMove), 100L);
    }

    /**
     * Sets an absolute viewport zoom, clamped. It marks PTZ busy for 100 ms and hands the change
     * to the next frame, dropping any pan still pending.
     */
    public void setZoomScale(double zoom) {
        this.zoomScale = zoom;
        this.clampZoomScale();
        this.scheduleBusyReset();
        this.rateChanged = true;
        this.offsetChanged = false;
    }

    /**
     * Relative zoom, e.g. 2.8 + 0.5 clamps to 3.0; the change reaches the next frame the same way
     * as in setZoomScale.
     */
    public void adjustZoomScale(float zoomDelta) {
        this.zoomScale += (double) zoomDelta;
        this.clampZoomScale();
        this.scheduleBusyReset();
        this.rateChanged = true;
        this.offsetChanged = false;
    }

    /**
     * With forceReset, or before a step size exists, it only recomputes the step from the current
     * pan range. Otherwise it queues one step in lastPtzDirection. Each call moves once, so a
     * caller repeats it to sweep.
     */
    public void setAutoMove(boolean isAuto, boolean forceReset) {
        if (!forceReset && this.autoMoveStep != 0) {
            this.autoMoveFlag = isAuto;
            this.applyPtzMove(this.lastPtzDirection, this.autoMoveStep);
        } else {
            this.autoMoveStep = Math.round((this.displayWidth - this.viewWidth) / 250.0F);
        }
    }

    /**
     * Every request, even one ignored while busy, restarts the 5 s timer after which
     * ResetPositionRunnable recenters. LEFT raises xOffset, moving the viewport right to show more
     * of the left side. UP lowers yOffset, moving the viewport down (GL y grows upward) to show
     * more of the top.
     */
    private void applyPtzMove(PTZCtrlTypeEnum direction, int moveStep) {
        if (this.resetTask == null) {
            this.resetTask = new ResetPositionRunnable();
        }

        this.renderHandler.removeCallbacks(this.resetTask);
        this.renderHandler.postDelayed(this.resetTask, 5000L);
        if (!this.isPtzBusy) {
            switch (direction) {
                case UP:
                    this.yOffset -= moveStep;
                    break;
                case DOWN:
                    this.yOffset += moveStep;
                    break;
                case LEFT:
                    this.xOffset += moveStep;
                    break;
                case RIGHT:
                    this.xOffset -= moveStep;
                    break;
                default:
                    break;
            }

            this.offsetChanged = true;
        }
    }

    @Override
    public void setSemiPlanar(boolean isSemiPlanarYuv) {
        this.isSemiPlanarYuv = isSemiPlanarYuv;
    }

    /**
     * Hardware decoding needs API 21 or newer; below that, useHardDecoder is set false. A failure
     * while creating or configuring the decoder is only logged.
     */
    private void createHardDecoder(boolean h265, int width, int height) {
        try {
            this.useHardDecoder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
            if (this.useHardDecoder) {
                this.hardDecoder = new HardwareVideoDecoder(h265);
                this.hardDecoder.setCallback(this);
                this.hardDecoder.configure(width, height);
                this.decodeErrorCount = 0;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            ZJLog.e(this.tag, "create hard_decoder fail: " + exception.getMessage());
        }
    }

    public void setRenderType(GLRenderer.VideoRenderType type) {
        this.renderType = type;
    }

    /**
     * Handler on the main looper that runs the delayed reset, the tracking animation and the
     * lens-switch tasks; ValueAnimator needs a looper thread to run.
     */
    private static class RenderHandler extends Handler {
        public RenderHandler(Looper looper, VideoSurfaceRenderer videoSurfaceRenderer) {
            super(looper);
        }
    }

    /**
     * Animates playPosX/Y over one second from animStart to target. Positions become positive
     * fractions of the display size, e.g. -526 and -1052 on 2132 pixels become 0.247 and 0.493.
     * Each update turns them back into negative pixels, clamped at the right or bottom limit. The
     * animators change only playPos and isAnimating. onDrawFrame applies playPos while isAnimating
     * and humanTrackingActive are both set, and ending or cancelling clears both.
     */
    private class ZoomAnimationRunnable implements Runnable {
        private ZoomAnimationRunnable() {
        }

        @Override
        public void run() {
            if (VideoSurfaceRenderer.this.offsetAnimatorX == null) {
                VideoSurfaceRenderer.this.offsetAnimatorX = new ValueAnimator();
            }

            float startX = (float) Math.abs(VideoSurfaceRenderer.this.animStartPosX) / VideoSurfaceRenderer.this.displayWidth;
            float endX = (float) Math.abs(VideoSurfaceRenderer.this.targetPosX) / VideoSurfaceRenderer.this.displayWidth;
            VideoSurfaceRenderer.this.offsetAnimatorX.setFloatValues(startX, endX);
            VideoSurfaceRenderer.this.offsetAnimatorX.removeAllUpdateListeners();
            VideoSurfaceRenderer.this.offsetAnimatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float mAnimOffset = (Float) valueAnimator.getAnimatedValue();
                    int width = VideoSurfaceRenderer.this.displayWidth;
                    int mRightThresholdValue = -(width - VideoSurfaceRenderer.this.viewWidth);
                    VideoSurfaceRenderer.this.playPosX = (int) -(width * mAnimOffset);
                    if (VideoSurfaceRenderer.this.playPosX <= mRightThresholdValue) {
                        VideoSurfaceRenderer.this.playPosX = mRightThresholdValue;
                    }

                    VideoSurfaceRenderer.this.isAnimating = true;
                }
            });
            if (VideoSurfaceRenderer.this.offsetAnimatorY == null) {
                VideoSurfaceRenderer.this.offsetAnimatorY = new ValueAnimator();
            }

            float startY = (float) Math.abs(VideoSurfaceRenderer.this.animStartPosY) / VideoSurfaceRenderer.this.displayHeight;
            float endY = (float) Math.abs(VideoSurfaceRenderer.this.targetPosY) / VideoSurfaceRenderer.this.displayHeight;
            VideoSurfaceRenderer.this.offsetAnimatorY.setFloatValues(startY, endY);
            VideoSurfaceRenderer.this.offsetAnimatorY.removeAllUpdateListeners();
            VideoSurfaceRenderer.this.offsetAnimatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float mAnimOffset = (Float) valueAnimator.getAnimatedValue();
                    int height = VideoSurfaceRenderer.this.displayHeight;
                    int mBottomThresholdValue = -(height - VideoSurfaceRenderer.this.viewHeight);
                    VideoSurfaceRenderer.this.playPosY = (int) -(height * mAnimOffset);
                    if (VideoSurfaceRenderer.this.playPosY <= mBottomThresholdValue) {
                        VideoSurfaceRenderer.this.playPosY = mBottomThresholdValue;
                    }

                    VideoSurfaceRenderer.this.isAnimating = true;
                }
            });
            VideoSurfaceRenderer.this.animatorSet = new AnimatorSet();
            VideoSurfaceRenderer.this.animatorSet.playTogether(VideoSurfaceRenderer.this.offsetAnimatorX, VideoSurfaceRenderer.this.offsetAnimatorY);
            VideoSurfaceRenderer.this.animatorSet.setDuration(1000L);
            VideoSurfaceRenderer.this.animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    VideoSurfaceRenderer.this.humanTrackingActive = false;
                    VideoSurfaceRenderer.this.isAnimating = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    VideoSurfaceRenderer.this.humanTrackingActive = false;
                    VideoSurfaceRenderer.this.isAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            VideoSurfaceRenderer.this.animatorSet.start();
        }
    }

    /**
     * Fires 5 s after the last pan or tracking hit and animates back to the horizontal center with
     * vertical offset 0, which puts the frame's bottom at the view's bottom. restoreInMiddle makes
     * onDrawFrame adopt the animated position as the new pan baseline. humanTrackingActive keeps
     * tracking from starting meanwhile.
     */
    private class ResetPositionRunnable implements Runnable {
        private ResetPositionRunnable() {
        }

        @Override
        public void run() {
            VideoSurfaceRenderer.this.humanTrackingActive = true;
            VideoSurfaceRenderer.this.restoreInMiddle = true;
            int centerPosX = (int) (0.0F - (VideoSurfaceRenderer.this.displayWidth - VideoSurfaceRenderer.this.viewWidth) / 2.0F);
            int centerPosY = 0;
            VideoSurfaceRenderer.this.animStartPosX = VideoSurfaceRenderer.this.targetPosX;
            VideoSurfaceRenderer.this.animStartPosY = VideoSurfaceRenderer.this.targetPosY;
            VideoSurfaceRenderer.this.targetPosX = centerPosX;
            VideoSurfaceRenderer.this.targetPosY = centerPosY;
            if (VideoSurfaceRenderer.this.zoomAnimTask == null) {
                VideoSurfaceRenderer.this.zoomAnimTask = VideoSurfaceRenderer.this.new ZoomAnimationRunnable();
            }

            VideoSurfaceRenderer.this.renderHandler.post(VideoSurfaceRenderer.this.zoomAnimTask);
        }
    }
}
