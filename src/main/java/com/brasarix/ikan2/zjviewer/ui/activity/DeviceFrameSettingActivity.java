/*
 * Lets the user choose one of two vertical camera orientations and save it to the device. The
 * caller passes the current type as an int (1 for up, 2 for down), and initData preselects the
 * matching option. Taps switch the choice, and the right title-bar button sends it through the
 * viewer SDK. On success the screen sets RESULT_OK and finishes, which the callback registered in
 * start turns into OnResultListener.onResult.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.content.Intent;
import android.view.View;

import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.callback.IResultCallback;
import com.evlevio.smarthome.viewer.constant.InversionTypeEnum;
import com.hjq.base.BaseActivity;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.zjviewer.bean.Device;
import com.ruffian.library.widget.RFrameLayout;
import com.ruffian.library.widget.RLinearLayout;

/**
 * @description 视频翻转
 */
public class DeviceFrameSettingActivity extends AppActivity {

    /**
     * Uses BaseActivity's callback form of startActivityForResult, so the caller needs no
     * onActivityResult. The listener fires only for RESULT_OK, which only setType's success path
     * sets; a null listener is ignored.
     */
    public static void start(BaseActivity context, Device bean, int inversionType, OnResultListener listener) {
        Intent intent = new Intent(context, DeviceFrameSettingActivity.class);
        intent.putExtra(DEVICE, bean);
        intent.putExtra(INVERSION_TYPE, inversionType);
        context.startActivityForResult(intent, (resultCode, data) -> {
            if (listener == null) {
                return;
            }
            if (resultCode == RESULT_OK) {
                listener.onResult();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_frame_setting_activity;
    }

    private static final String DEVICE = "device";
    private static final String INVERSION_TYPE = "inversionType";

    private Device mDevice;
    private int curInversionType;
    /**
     * The orientation to save; stays null if the incoming type is neither 1 nor 2 and the user has
     * not tapped an option.
     */
    private InversionTypeEnum inversionTypeEnum;

    private RLinearLayout llUp;
    private RFrameLayout flImageUp;
    private RLinearLayout llDown;
    private RFrameLayout flImageDown;

    @Override
    protected void initView() {
        llUp = findViewById(R.id.ll_up);
        flImageUp = findViewById(R.id.fl_image_up);
        llDown = findViewById(R.id.ll_down);
        flImageDown = findViewById(R.id.fl_image_down);
        setOnClickListener(llUp, llDown);
    }

    @Override
    protected void initData() {
        mDevice = getSerializable(DEVICE);
        curInversionType = getInt(INVERSION_TYPE);
        // The row and its image frame are selected together so the layout's selected-state
        // drawables mark one option and clear the other.
        switch (curInversionType) {
            case 1:
                inversionTypeEnum = InversionTypeEnum.VERTICAL_UP;
                llUp.setSelected(true);
                flImageUp.setSelected(true);
                llDown.setSelected(false);
                flImageDown.setSelected(false);
                break;
            case 2:
                inversionTypeEnum = InversionTypeEnum.VERTICAL_DOWN;
                llUp.setSelected(false);
                flImageUp.setSelected(false);
                llDown.setSelected(true);
                flImageDown.setSelected(true);
                break;
            // Any other value leaves both options unselected and no orientation chosen.
            default:
        }
    }

    @Override
    public void onRightClick(View view) {
        super.onRightClick(view);
        setType();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Same selection pattern as in initData; the choice is only sent to the device when the
        // right button is pressed.
        if (view == llUp) { // 垂直向上
            inversionTypeEnum = InversionTypeEnum.VERTICAL_UP;
            llUp.setSelected(true);
            flImageUp.setSelected(true);
            llDown.setSelected(false);
            flImageDown.setSelected(false);
        } else if (view == llDown) { // 垂直向下
            inversionTypeEnum = InversionTypeEnum.VERTICAL_DOWN;
            llUp.setSelected(false);
            flImageUp.setSelected(false);
            llDown.setSelected(true);
            flImageDown.setSelected(true);
        }
    }

    private void setType() {
        ZJViewerSdk.getInstance().newDeviceInstance(mDevice.getDeviceId()).setCamInversionType(inversionTypeEnum, new IResultCallback() {
            @Override
            public void onSuccess() {
                // The result must be set before finish() so it reaches the callback in start.
                setResult(RESULT_OK);
                toast("设置成功");
                finish();
            }

            @Override
            public void onError(int error) {
                // On failure the screen stays open with the current choice so the user can retry.
                toast("设置失败，错误码=" + error);
            }
        });
    }

    /**
     * Carries no value; callers re-read the orientation themselves after being notified.
     */
    public interface OnResultListener {
        void onResult();
    }
}
