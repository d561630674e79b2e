/*
 * Shows up to four cameras of a device group as a split-screen live view and acts on whichever
 * tile is selected. initData reads the group from the intent, attaches a LiveVideo view to each
 * tile that has a non-null device id, and starts streaming. A tap on a tile, either on the tile
 * itself or through LiveVideo's item listener, sets currentDevice and moves one shared border view
 * through focusOnDevice. Sound, record, capture, definition and orientation go through the shared
 * LiveVideo. Light, the PTZ arrows, talk and settings need currentDevice and show a toast when it
 * is null. Record and capture results show a hint bar that handler hides after five seconds.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.bean.config.TimePolicyBean;
import com.evlevio.smarthome.viewer.callback.IResultCallback;
import com.hjq.toast.ToastUtils;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.zjviewer.bean.Device;
import com.brasarix.ikan2.zjviewer.bean.DeviceGroupBean;
import com.brasarix.ikan2.zjviewer.utils.ShareUtils;
import com.brasarix.ikan2.zjviewer.video.LiveVideo;
import com.ruffian.library.widget.RFrameLayout;
import com.ruffian.library.widget.RTextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class GroupPreviewActivity extends AppActivity {
    private static final String TAG = "GroupPreviewActivity";
    private TextView ivLook;
    private TextView ivShare;
    private TextView ivClose;
    private ImageView ivSound;
    private ImageView ivRecord;
    private ImageView ivCapture;
    private ImageView ivLight;
    private ImageView ivFullScreen;
    private RTextView ivMoveLeft;
    private RTextView ivMoveRight;
    private RTextView ivMoveTop;
    private RTextView ivMoveBottom;
    private RTextView tvDefinition;
    private ImageView ivTalk;
    private ImageView ivPtzCtrl;
    private ImageView ivBottomTalk;
    private FrameLayout videoView1;
    private FrameLayout videoView2;
    private FrameLayout videoView3;
    private FrameLayout videoView4;
    private LiveVideo mLiveVideo;
    private LinearLayout llHint;
    /**
     * Records which action last produced a result for the hint bar: 1 after the record button, 2
     * after capture, and 0 before either. ivLook and ivShare treat any value but 1 as a capture.
     */
    private int clickFlag;
    /**
     * Set by the stopLocalRecord callback when a recording ends, and passed on by ivShare.
     */
    private String videoPath;
    /**
     * Set by the captureFinished callback, and passed on by ivShare together with its file name.
     */
    private String imgPath;
    private DeviceGroupBean deviceGroupBean;
    /**
     * Result of the last getLightPolicy call. It is read again on every light press, so it never
     * carries over from an earlier device.
     */
    private TimePolicyBean currentLightBean;
    private RFrameLayout flPtzCtrl;
    private RFrameLayout flTalk;
    private RelativeLayout llNoDevice;
    private ImageView ivBack;
    /**
     * Stream index handed to LiveVideo.refresh. It is 0 at start and flips between 1 and 0 with
     * each press on the definition label.
     */
    private int streamIndex;
    /**
     * Device of the selected tile, rebuilt by getDevice on every selection. It is null when that
     * tile's device id is null.
     */
    private Device currentDevice;
    private FrameLayout selectedVideoView;//边框选中的
    View selectBorderView;//选框布局
    private TextView tvDeviceName;

    /**
     * Puts the group into the intent as a serializable extra, which initData reads back. The
     * new-task flag is added because Android requires it when an activity is started from a
     * non-Activity context.
     */
    public static void start(Context context, DeviceGroupBean deviceGroupBean) {
        Intent intent = new Intent(context, GroupPreviewActivity.class);
        intent.putExtra("deviceGroupBean", deviceGroupBean);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.group_preview_activity;
    }

    @Override
    protected void initView() {
        videoView1 = findViewById(R.id.img_1);
        videoView2 = findViewById(R.id.img_2);
        videoView3 = findViewById(R.id.img_3);
        videoView4 = findViewById(R.id.img_4);
        llHint = findViewById(R.id.ll_hint);
        ivLook = findViewById(R.id.tv_hint_look);
        ivShare = findViewById(R.id.tv_hint_share);
        ivClose = findViewById(R.id.tv_hint_close);
        ivSound = findViewById(R.id.iv_sound);
        // The tags hold toggle state. For ivSound, 0 means playing. For ivRecord, 0 means not
        // recording. For ivLight and tvDefinition, 0 is the starting state.
        ivSound.setTag(0);
        ivRecord = findViewById(R.id.iv_record);
        ivRecord.setTag(0);
        ivCapture = findViewById(R.id.iv_capture);
        ivLight = findViewById(R.id.iv_light);
        ivLight.setTag(0);
        ivFullScreen = findViewById(R.id.iv_fullscreen);
        ivMoveLeft = findViewById(R.id.iv_move_left);
        ivMoveRight = findViewById(R.id.iv_move_right);
        ivMoveTop = findViewById(R.id.iv_move_top);
        ivMoveBottom = findViewById(R.id.iv_move_bottom);
        ivTalk = findViewById(R.id.img_talk);
        ivPtzCtrl = findViewById(R.id.iv_ptz_ctrl);
        ivBottomTalk = findViewById(R.id.iv_talk);
        flPtzCtrl = findViewById(R.id.fl_ptz_ctl);
        flTalk = findViewById(R.id.fl_talk);
        llNoDevice = findViewById(R.id.ll_no_device);
        ivBack = findViewById(R.id.iv_back);
        tvDefinition = findViewById(R.id.tv_definition);
        // Tag 0 matches the stream index 0 that initData passes to the first refresh call.
        tvDefinition.setTag(0);
        // A single border view is moved between tiles. A view can have only one parent, so
        // selectVideoView detaches it from the old tile before adding it to the new one.
        selectBorderView = LayoutInflater.from(getContext()).inflate(R.layout.item_device_empty, null);
        tvDeviceName = findViewById(R.id.tv_device_name);
        // The tiles, the hint-bar buttons, the controls and the back button all route to onClick.
        // flTalk is handled by its own touch listener in initData instead.
        setOnClickListener(videoView1, videoView2, videoView3, videoView4, ivSound, ivRecord, ivCapture, ivFullScreen, ivLook, ivShare, ivClose, ivLight, ivMoveLeft, ivMoveRight, ivMoveTop, ivMoveBottom, ivPtzCtrl, ivBottomTalk, ivBack, tvDefinition);
    }

    @Override
    protected void initData() {
        // start must have supplied the group, because initData has no fallback when the extra is
        // absent.
        deviceGroupBean = (DeviceGroupBean) getIntent().getSerializableExtra("deviceGroupBean");
        setTitle(deviceGroupBean.groupName);
        Timber.tag("GroupPreviewActivity").e("%s", deviceGroupBean);
        // Both callbacks show the hint bar, schedule message 100 to hide it after 5000 ms, and
        // store the file path that ivLook and ivShare use later.
        mLiveVideo = new LiveVideo(new LiveVideo.HandleCallback() {
            @Override
            public void stopLocalRecord(String path) {
                llHint.setVisibility(View.VISIBLE);
                handler.sendEmptyMessageDelayed(100, 5000);
                videoPath = path;
            }

            @Override
            public void captureFinished(String path) {
                llHint.setVisibility(View.VISIBLE);
                handler.sendEmptyMessageDelayed(100, 5000);
                imgPath = path;
            }
        });

        // Ids and tiles are paired by position. A null id leaves its tile without a video view, so
        // selecting that tile gives a null currentDevice.
        List<String> devices = Arrays.asList(deviceGroupBean.deviceId1, deviceGroupBean.deviceId2, deviceGroupBean.deviceId3, deviceGroupBean.deviceId4);
        List<FrameLayout> videoViews = Arrays.asList(videoView1, videoView2, videoView3, videoView4);

        for (int i = 0; i < devices.size(); i++) {
            String deviceId = devices.get(i);
            FrameLayout videoView = videoViews.get(i);
            if (deviceId != null) {
                mLiveVideo.initHmGLMediaView(this, deviceId, videoView);
            }
        }

        // LiveVideo reports a tap with a device id and a view. The view is cast to FrameLayout and
        // outlined as the selected tile.
        mLiveVideo.setOnItemClickListener((deviceId, view) -> {
            currentDevice = getDevice(deviceId);
            Timber.tag("GroupPreviewActivity").e("setOnItemClickListener  %s", currentDevice);
            focusOnDevice((FrameLayout) view);
        });
        // 分屏，开启直播
        mLiveVideo.refresh(0);
        // The first tile starts selected, so the controls act on deviceId1. If that id is null,
        // the no-device layout shows.
        currentDevice = getDevice(deviceGroupBean.deviceId1);
        focusOnDevice(videoView1);
        // Hold to talk. The listener returns true for every event, so it keeps receiving the
        // release after the press. ACTION_UP and ACTION_CANCEL stop talk even when the press found
        // no device.
        flTalk.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // An empty tile has no camera to talk to.
                    if (currentDevice == null) {
                        ToastUtils.show("请选择设备");
                        break;
                    }
                    ivTalk.setImageResource(R.drawable.land_hold_talk_pressed);
                    mLiveVideo.startTalk(currentDevice.getDeviceId());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    ivTalk.setImageResource(R.drawable.land_hold_talk);
                    mLiveVideo.stopTalk();
                    break;
                default:
                    break;
            }
            return true;
        });
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        Timber.tag("GroupPreviewActivity").e("onRightClick %s", currentDevice);
        if (currentDevice == null) {
            ToastUtils.show("请选择设备");
            return;
        }
        DeviceSettingActivity.start(getContext(), currentDevice);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == videoView1) {
            currentDevice = getDevice(deviceGroupBean.deviceId1);
            focusOnDevice(videoView1);
        }
        if (v == videoView2) {
            currentDevice = getDevice(deviceGroupBean.deviceId2);
            focusOnDevice(videoView2);
        } else if (v == videoView3) {
            currentDevice = getDevice(deviceGroupBean.deviceId3);
            focusOnDevice(videoView3);
        } else if (v == videoView4) {
            currentDevice = getDevice(deviceGroupBean.deviceId4);
            focusOnDevice(videoView4);
        } else if (v == ivSound) {
            int tag = (int) ivSound.getTag();
            if (tag == 0) {//播放中，需终止声音
                mLiveVideo.stopDeviceSound();
                ivSound.setTag(1);
                ivSound.setImageResource(R.drawable.live_voice_off_ic2);
            } else {
                mLiveVideo.playDeviceSound();
                ivSound.setTag(0);
                ivSound.setImageResource(R.drawable.live_voice_on_ic2);
            }
        } else if (v == ivRecord) {
            // Record and capture first cancel any pending hide message and hide the hint bar.
            // Otherwise an old timer could hide the hint that the new result is about to show.
            if (llHint.getVisibility() == View.VISIBLE) {
                handler.removeMessages(100);
                llHint.setVisibility(View.GONE);
            }
            clickFlag = 1;
            // With tag 0, recording starts and the tag becomes 1. With tag 1, recording stops and
            // the file path then arrives through the stopLocalRecord callback.
            int tag = (int) ivRecord.getTag();
            if (tag == 0) {//未录制，需开启录制
                mLiveVideo.startLocalRecord();
                ivRecord.setTag(1);
            } else {
                mLiveVideo.stopLocalRecord();
                ivRecord.setTag(0);
            }

        } else if (v == ivCapture) {
            if (llHint.getVisibility() == View.VISIBLE) {
                handler.removeMessages(100);
                llHint.setVisibility(View.GONE);
            }
            clickFlag = 2;
            // The image path arrives later through captureFinished, which shows the hint bar
            // again.
            mLiveVideo.captureImage();
        } else if (currentDevice == null && (v == ivLight || v == ivMoveLeft || v == ivMoveRight || v == ivMoveTop || v == ivMoveBottom)) {
            // An empty tile has no camera for the light or the PTZ arrows.
            ToastUtils.show("请选择设备");
        } else if (v == ivLight) {
            // This call is synchronous. currentLightBean is only assigned when the selected
            // camera has a policy with id 20, and is null otherwise.
            getLightPolicy(currentDevice.getDeviceId());
            if (currentLightBean == null) {
                ToastUtils.show("设置失败");
                return;
            }
            // Flips the open flag on the fetched policy and sends the whole policy back. For
            // example, a bean fetched with the flag false is sent with true.
            currentLightBean.setOpenFlag(!currentLightBean.isOpenFlag());
            setLightPolicy(currentDevice.getDeviceId(), currentLightBean);
        } else if (v == ivLook) {
            // A clickFlag of 1 opens the recording list. A value of 0 or 2 opens the capture list.
            if (clickFlag == 1) {//录像
                LocalRecordListActivity.start(GroupPreviewActivity.this);
            } else {//抓拍
                LocalCaptureListActivity.start(GroupPreviewActivity.this);
            }
        } else if (v == ivShare) {
            // videoPath and imgPath hold the latest results from the LiveVideo callbacks.
            if (clickFlag == 1) {//录像
                ShareUtils.shareVideo(getContext(), videoPath);
            } else {//抓拍
                File file = new File(imgPath);
                ShareUtils.shareImage(getContext(), imgPath, file.getName());
            }
        } else if (v == ivClose) {
            llHint.setVisibility(View.GONE);
        } else if (v == ivMoveLeft) {//向左移动
            // The arrow branches run only with a non-null currentDevice, because the null case is
            // caught by the earlier branch.
            mLiveVideo.leftDirection(currentDevice.getDeviceId());
        } else if (v == ivMoveRight) {//向右移动
            mLiveVideo.rightDirection(currentDevice.getDeviceId());
        } else if (v == ivMoveTop) {//向上移动
            mLiveVideo.upDirection(currentDevice.getDeviceId());
        } else if (v == ivMoveBottom) {//向下移动
            mLiveVideo.downDirection(currentDevice.getDeviceId());
        } else if (v == ivPtzCtrl) {
            // The PTZ and talk buttons swap both icons. After either press, one panel is visible
            // and the other is gone.
            flTalk.setVisibility(View.GONE);
            flPtzCtrl.setVisibility(View.VISIBLE);
            ivBottomTalk.setImageResource(R.drawable.ic_talk_cancel);
            ivPtzCtrl.setImageResource(R.drawable.ic_pzt_seleted);
        } else if (v == ivBottomTalk) {
            flPtzCtrl.setVisibility(View.GONE);
            flTalk.setVisibility(View.VISIBLE);
            ivBottomTalk.setImageResource(R.drawable.ic_talk_seleted);
            ivPtzCtrl.setImageResource(R.drawable.ic_ptz_cancel);
        } else if (v == ivFullScreen) {
            // While landscape is requested, selectVideoView returns early, so the border stays
            // where it was.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mLiveVideo.orientationChanged(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (v == ivBack) {
            // Back sets the orientation to unspecified, so the landscape early return in
            // selectVideoView no longer applies. LiveVideo is told the orientation is now
            // portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            mLiveVideo.orientationChanged(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (v == tvDefinition) {
            // Toggles the label, sets streamIndex to 1 or 0, and passes the new index to refresh,
            // as initData did with 0.
            if ((int) tvDefinition.getTag() == 0) {
                tvDefinition.setTag(1);
                tvDefinition.setText("高清");
                streamIndex = 1;
            } else {
                tvDefinition.setTag(0);
                tvDefinition.setText("超清");
                streamIndex = 0;
            }
            mLiveVideo.refresh(streamIndex);
        }
    }


    /**
     * 获取灯光信息
     */
    private void getLightPolicy(String deviceId) {
        // The bean is reset first, so a device without a matching policy leaves null rather than
        // the previous device's bean. If several policies have id 20, the last one in the list
        // wins.
        currentLightBean = null;
        List<TimePolicyBean> timerPolicyList = ZJViewerSdk.getInstance().newPolicyInstance(deviceId).getTimePolicyInfo();
        for (TimePolicyBean bean : timerPolicyList) {
            if (bean.getPolicyId() == 20) {
                currentLightBean = bean;
            }
        }
    }

    /**
     * 设置灯光信息
     */
    private void setLightPolicy(String deviceId, TimePolicyBean currentLightBean) {
        // A failure is told; neither callback changes currentLightBean, which is read again on
        // the next press.
        ZJViewerSdk.getInstance().newPolicyInstance(deviceId).setTimerPolicy(currentLightBean, new IResultCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int errorCode) {
                ToastUtils.show("设置失败，错误码=" + errorCode);
            }
        });
    }


    /**
     * currentDevice must be set before this call. Its name is shown, or the no-device layout is
     * shown when it is null, and then the border moves.
     */
    private void focusOnDevice(FrameLayout view) {
        // 显示选框中的设备名称
        if (currentDevice == null) {
            llNoDevice.setVisibility(View.VISIBLE);
        } else {
            tvDeviceName.setText(currentDevice.getDeviceName());
            llNoDevice.setVisibility(View.GONE);
        }

        // 选择边框
        selectVideoView(view);
    }

    private void selectVideoView(FrameLayout videoView) {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            return;
        }

        if (selectedVideoView != null) {
            // The border was added as the last child of the previous tile, so removing index
            // childCount - 1 detaches it as long as nothing was added to that tile afterwards.
            // Selecting the same tile again removes the border and adds it back.
            selectedVideoView.removeViewAt(selectedVideoView.getChildCount() - 1);
        }

        selectedVideoView = videoView;

        // A FrameLayout draws later children on top, so the border added last is drawn over the
        // video.
        selectedVideoView.addView(selectBorderView);
    }

    /**
     * Builds a new Device from SDK data on every call. The owner id is the current user's id, and
     * owner is set to true for every device. A null id returns null, which the callers treat as an
     * empty tile.
     */
    private Device getDevice(String deviceId) {
        if (deviceId == null)
            return null;
        Device device = new Device();
        device.setDeviceId(deviceId);
        device.setOwnerId(ZJViewerSdk.getInstance().getUserInstance().getUserId());
        device.setGroupId(ZJViewerSdk.getInstance().newDeviceInstance(deviceId).getDeviceInfo().getGroupId());
        device.setDeviceName(ZJViewerSdk.getInstance().newDeviceInstance(deviceId).getDeviceInfo().getDeviceName());
        device.setDeviceType(ZJViewerSdk.getInstance().newDeviceInstance(deviceId).getDeviceInfo().getDeviceType());
        device.setOwner(true);
        return device;
    }

    /**
     * Runs on the main looper, so it can change views. Every message hides the hint bar, and this
     * class only sends and removes what value 100.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            llHint.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onDestroy() {
        // LiveVideo is released and nulled. The same is done for selectedVideoView so the
        // destroyed tile is not referenced.
        super.onDestroy();
        if (mLiveVideo != null) {
            mLiveVideo.onDestroy();
            mLiveVideo = null;
        }
        selectedVideoView = null;
    }
}
