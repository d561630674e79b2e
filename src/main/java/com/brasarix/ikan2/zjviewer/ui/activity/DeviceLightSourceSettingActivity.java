/*
 * Lets the user pick one of two camera IR modes from a two-item list and sends the choice to the
 * device when the title bar's right button is pressed. start passes the device and the current
 * mode, and it registers a result callback on the calling BaseActivity. initData builds the list
 * with the matching item checked, and each tap updates irModeEnum and the check marks. On a
 * successful save the screen sets RESULT_OK and closes, which makes the caller's OnResultListener
 * run.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.callback.IResultCallback;
import com.evlevio.smarthome.viewer.constant.IRModeEnum;
import com.hjq.base.BaseActivity;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.zjviewer.bean.Device;
import com.brasarix.ikan2.zjviewer.bean.DeviceLightSourceSettingBean;
import com.brasarix.ikan2.zjviewer.ui.adapter.DeviceLightSourceSettingAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 摄像头设备灯源设置
 */
public class DeviceLightSourceSettingActivity extends AppActivity {

    /**
     * Extra key for the IR mode that start writes and initData reads.
     */
    private static final String IR_MODE_ENUM = "IRModeEnum";
    private RecyclerView recyclerView;

    private DeviceLightSourceSettingAdapter adapter;
    private static final String DEVICE = "device";
    private Device mDevice;
    /**
     * Mode to send on save; it starts as the caller's value and changes with each list tap.
     */
    private IRModeEnum irModeEnum;

    /**
     * Uses BaseActivity's result callback instead of a request code. A null listener means the
     * result is ignored, and only RESULT_OK, set by setMode on success, triggers onResult.
     */
    public static void start(BaseActivity baseActivity, Device device, IRModeEnum irModeEnum, OnResultListener listener) {
        Intent intent = new Intent(baseActivity, DeviceLightSourceSettingActivity.class);
        intent.putExtra(DEVICE, device);
        intent.putExtra(IR_MODE_ENUM, irModeEnum);
        baseActivity.startActivityForResult(intent, (resultCode, data) -> {
            if (listener == null) {
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                listener.onResult();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_light_source_setting_activity;
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setAdapter(adapter = new DeviceLightSourceSettingAdapter());
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Positions are fixed by the order in which initData adds the items: 0 is AUTO and
                // 1 is IR. A tap marks its item and unchecks the other, so exactly one is checked
                // afterwards. Changing the list order or length means updating this mapping.
                DeviceLightSourceSettingBean deviceLightSourceSettingBean = DeviceLightSourceSettingActivity.this.adapter.getItem(position);
                deviceLightSourceSettingBean.isChecked = true;
                if (position == 0) {
                    irModeEnum = IRModeEnum.AUTO;
                    DeviceLightSourceSettingActivity.this.adapter.getItem(1).isChecked = false;
                } else if (position == 1) {
                    irModeEnum = IRModeEnum.IR;
                    DeviceLightSourceSettingActivity.this.adapter.getItem(0).isChecked = false;
                }

                // A full refresh redraws both items, since two check states may have changed.
                DeviceLightSourceSettingActivity.this.adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void initData() {
        mDevice = getSerializable(DEVICE);
        irModeEnum = getSerializable(IR_MODE_ENUM);
        List<DeviceLightSourceSettingBean> deviceLightSourceSettingBeans = new ArrayList<>();
        DeviceLightSourceSettingBean deviceLightSourceSettingBean = new DeviceLightSourceSettingBean();
        deviceLightSourceSettingBean.mode = "智能模式";
        deviceLightSourceSettingBean.desc = "在没有灯光的夜晚或光线比较差的白天，摄像机将自动启动红外灯，当侦测报警触发时红外灯自动关闭，LED白光灯启动";
        // An initial mode that is neither AUTO nor IR leaves both items unchecked, and setMode
        // would send that mode unchanged unless an item is tapped.
        deviceLightSourceSettingBean.isChecked = irModeEnum == IRModeEnum.AUTO;
        deviceLightSourceSettingBeans.add(deviceLightSourceSettingBean);

        DeviceLightSourceSettingBean deviceLightSourceSettingBean1 = new DeviceLightSourceSettingBean();
        deviceLightSourceSettingBean1.mode = "红外模式";
        deviceLightSourceSettingBean1.desc = "在没有灯光的夜晚或光线比较差的白天，摄像机将自动启动红外灯";
        deviceLightSourceSettingBean1.isChecked = irModeEnum == IRModeEnum.IR;
        deviceLightSourceSettingBeans.add(deviceLightSourceSettingBean1);
        adapter.setNewInstance(deviceLightSourceSettingBeans);
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        // Saving sends the mode held at the moment of the click.
        setMode();
    }

    private void setMode() {
        // On success the result goes back to start's callback, which lets
        // DeviceFunctionSettingActivity reload, and the screen closes. On error the screen stays
        // open so the user can try again.
        ZJViewerSdk.getInstance().newDeviceInstance(mDevice.getDeviceId()).setCamIRMode(irModeEnum, new IResultCallback() {
            @Override
            public void onSuccess() {
                setResult(Activity.RESULT_OK);
                toast("设置成功");
                finish();
            }

            @Override
            public void onError(int errorCode) {
                toast("设置失败，错误码=" + errorCode);
            }
        });
    }

    /**
     * Called with no data; the caller re-reads the device state itself.
     */
    public interface OnResultListener {
        void onResult();
    }
}
