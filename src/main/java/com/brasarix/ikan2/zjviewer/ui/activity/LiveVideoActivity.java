/*
 * Plays one camera's live stream into flVideo through a LiveVideo instance and drives its
 * controls. The Device arrives serialized in the intent under "device". initData reads it, creates
 * LiveVideo, attaches the view and reads the camera's inversion type and stream count from the
 * SDK. Talk and the four pan-tilt buttons start on touch down and stop on up or cancel. The toggle
 * buttons go through onClick, which SingleClickAspect and LiveVideoClickClosure route to
 * onClickBody and dispatchClick. muted, recording and streamIndex are local flags that these
 * buttons flip and label, and onDestroy releases LiveVideo.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.brasarix.ikan2.R;
import com.brasarix.ikan2.aop.SingleClick;
import com.brasarix.ikan2.aop.SingleClickAspect;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.zjviewer.bean.Device;
import com.brasarix.ikan2.zjviewer.video.LiveVideo;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.constant.InversionTypeEnum;

import java.lang.annotation.Annotation;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * One camera's live picture through LiveVideo: hold-to-talk, hold-to-move PTZ, capture, local
 * recording, mute, definition, full screen and picture flip. onClick is woven with the
 * SingleClick aspect; its body is onClickBody, reached through LiveVideoClickClosure.
 */
public class LiveVideoActivity extends AppActivity {
    /**
     * Holds the SingleClick annotation of onClick, filled by reflection on the first click.
     */
    private static Annotation singleClickAnnotation;
    /**
     * Static description of onClick's execution, set in the static block before any click.
     */
    private static JoinPoint.StaticPart onClickStaticPart = null;

    static {
        initJoinPoints();
    }

    /** The camera's picture orientation, InversionTypeEnum.VERTICAL_UP/DOWN.intValue(). */
    int curInversionType;
    /**
     * Set in initData from the intent. Every touch and click handler reads its id, so those
     * handlers need it in place.
     */
    private Device device;
    private LiveVideo liveVideo;
    private FrameLayout flVideo;
    private Button btnSound;
    private Button btnRecord;
    private Button btnDefinition;
    /**
     * Starts false, so the first tap on the sound button stops device sound and changes the label
     * to unmute.
     */
    private boolean muted;
    /**
     * Starts false, so the first tap on the record button starts a local recording. Only that
     * button changes it.
     */
    private boolean recording;
    /**
     * Index of the stream being played, always 0 or 1 as set in initData and dispatchClick.
     */
    private int streamIndex;

    /**
     * The Device travels as a Serializable extra, and initData reads it back with
     * getSerializableExtra under the same key.
     */
    public static void start(Context context, Device device) {
        Intent intent = new Intent(context, LiveVideoActivity.class);
        intent.putExtra("device", device);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("LiveVideoActivity.java", LiveVideoActivity.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.brasarix.ikan2.zjviewer.ui.activity.LiveVideoActivity",
                        "android.view.View", "view", "", "void"), 1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_video_activity;
    }

    @Override
    protected void initView() {
        flVideo = findViewById(R.id.fl_video);
        btnSound = findViewById(R.id.btn_sound);
        btnRecord = findViewById(R.id.btn_record);
        btnDefinition = findViewById(R.id.btn_definition);
        // btn_talk and the pan-tilt buttons are left out of this list, because they use the touch
        // listeners below.
        setOnClickListener(R.id.btn_sound, R.id.btn_definition, R.id.btn_flip, R.id.btn_fullscreen,
                R.id.btn_capture, R.id.btn_record);
        // Talk and PTZ last while the button is held.
        findViewById(R.id.btn_talk).setOnTouchListener((v, event) -> {
            // Returning true for every event, including DOWN, makes the view receive the matching
            // UP or CANCEL that ends the talk.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                liveVideo.startTalk(device.getDeviceId());
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                liveVideo.stopTalk();
            }
            return true;
        });
        int[] ptzIds = {R.id.btn_left, R.id.btn_right, R.id.btn_up, R.id.btn_down};
        for (int id : ptzIds) {
            findViewById(id).setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // startPtz maps the button's id to a direction.
                    startPtz(v.getId());
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Stopping is the same call for all four directions.
                    liveVideo.stopCtrlPtz(device.getDeviceId());
                }
                return true;
            });
        }
    }

    @Override
    protected void initData() {
        // Requires that the intent carries a Device under "device", as start puts it there. The
        // next line dereferences it.
        device = (Device) getIntent().getSerializableExtra("device");
        setTitle(device.getDeviceName());
        liveVideo = new LiveVideo(new LiveVideo.HandleCallback() {
            @Override
            public void captureFinished(String path) {
            }

            @Override
            public void stopLocalRecord(String path) {
                toast(path);
            }
        });
        liveVideo.initHmGLMediaView(this, device.getDeviceId(), flVideo);
        // The cached inversion type is the value that the flip button later compares against.
        curInversionType = ZJViewerSdk.getInstance().newDeviceInstance(device.getDeviceId()).getCamInfo().getCurInversionType();
        // The same choice as LiveVideo: a one-stream camera plays index 0, the others index 1.
        streamIndex = ZJViewerSdk.getInstance().newDeviceInstance(device.getDeviceId()).getCamInfo().getStreamCount() == 1 ? 0 : 1;
        // A camera with a stream count of 1 gives streamIndex 0 and the UHD label. A count of 2
        // gives 1 and the HD label.
        btnDefinition.setText(streamIndex == 1 ? R.string.live_definition_hd : R.string.live_definition_uhd);
    }

    private void startPtz(int id) {
        String deviceId = device.getDeviceId();
        if (id == R.id.btn_left) {
            liveVideo.leftDirection(deviceId);
        } else if (id == R.id.btn_right) {
            liveVideo.rightDirection(deviceId);
        } else if (id == R.id.btn_up) {
            liveVideo.upDirection(deviceId);
        } else {
            liveVideo.downDirection(deviceId);
        }
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            // The closure's state is the activity, the view and the join point, in the positions
            // the closure reads them from.
            ProceedingJoinPoint proceedingJoinPoint = new LiveVideoClickClosure(new Object[]{this, view, joinPoint}).linkClosureAndJoinPoint(69648);
            Annotation annotation = singleClickAnnotation;
            if (annotation == null) {
                annotation = LiveVideoActivity.class.getDeclaredMethod("onClick", View.class).getAnnotation(SingleClick.class);
                singleClickAnnotation = annotation;
            }
            aspect.aroundJoinPoint(proceedingJoinPoint, (SingleClick) annotation);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /** The click body, reached through LiveVideoClickClosure once the SingleClick aspect proceeds. */
    static final void onClickBody(LiveVideoActivity activity, View view, JoinPoint joinPoint) {
        // Only the view's id is used; the join point is ignored.
        activity.dispatchClick(view.getId());
    }

    private void dispatchClick(int id) {
        if (id == R.id.btn_sound) {
            // When muted, a tap resumes device sound and otherwise it stops it. The flag then
            // flips and the label names the next action.
            if (muted) {
                liveVideo.playDeviceSound();
            } else {
                liveVideo.stopDeviceSound();
            }
            muted = !muted;
            btnSound.setText(muted ? R.string.live_unmute : R.string.live_mute);
        } else if (id == R.id.btn_definition) {
            // Stream 1 is "高清", stream 0 "超清", as on the group preview.
            streamIndex = streamIndex == 1 ? 0 : 1;
            // For example, streamIndex 1 becomes 0, the label switches to UHD and LiveVideo
            // refreshes on stream 0.
            btnDefinition.setText(streamIndex == 1 ? R.string.live_definition_hd : R.string.live_definition_uhd);
            liveVideo.refresh(streamIndex);
        } else if (id == R.id.btn_flip) {
            // Any cached value other than VERTICAL_UP requests VERTICAL_UP. This method does not
            // change curInversionType; the activity is passed to InversionResultCallback along
            // with the request.
            InversionTypeEnum next = curInversionType == InversionTypeEnum.VERTICAL_UP.intValue()
                    ? InversionTypeEnum.VERTICAL_DOWN : InversionTypeEnum.VERTICAL_UP;
            ZJViewerSdk.getInstance().newDeviceInstance(device.getDeviceId()).setCamInversionType(next, new InversionResultCallback(this));
        } else if (id == R.id.btn_fullscreen) {
            // Full screen is judged by the requested orientation. A landscape request switches
            // back to portrait, and anything else, including unspecified, switches to landscape.
            boolean landscape = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            int orientation = landscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            setRequestedOrientation(orientation);
            // LiveVideo receives the same orientation constant that was just requested.
            liveVideo.orientationChanged(orientation);
            // Pinch zoom is offered in full screen only.
            liveVideo.enableGestureZoom(!landscape);
        } else if (id == R.id.btn_capture) {
            liveVideo.captureImage();
        } else if (id == R.id.btn_record) {
            // Stops a running recording or starts a new one, then flips the flag and relabels the
            // button.
            if (recording) {
                liveVideo.stopLocalRecord();
            } else {
                liveVideo.startLocalRecord();
            }
            recording = !recording;
            btnRecord.setText(recording ? R.string.live_record_stop : R.string.live_record);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and the reset keep a repeated call from releasing LiveVideo twice and
        // cover the case where initData never created it.
        if (liveVideo != null) {
            liveVideo.onDestroy();
            liveVideo = null;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The erased cast throws the original Throwable unchanged. The return type only lets
        // callers write throw rethrow(...).
        throw (T) thrown;
    }
}
