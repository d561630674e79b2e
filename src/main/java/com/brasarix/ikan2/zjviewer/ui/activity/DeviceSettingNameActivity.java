/*
 * Rename screen for one device, opened with the id as the "deviceId" extra. A fixed list of preset
 * names fills the edit field when tapped and marks the tapped row. InputTextManager links the save
 * button to the name field. Save sends the trimmed name through the SDK; success closes the
 * screen, while an error shows the code and puts the button into its error state. The settings
 * screen reloads the name in its onResume, so the new name shows when this screen closes.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.callback.IResultCallback;
import com.hjq.widget.view.ClearEditText;
import com.hjq.widget.view.SubmitButton;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.manager.InputTextManager;
import com.brasarix.ikan2.zjviewer.ui.adapter.DeviceSettingNameAdapter;

import java.util.ArrayList;
import java.util.List;

public class DeviceSettingNameActivity extends AppActivity {

    public static void start(Context context, String deviceId) {
        Intent intent = new Intent(context, DeviceSettingNameActivity.class);
        intent.putExtra("deviceId", deviceId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Set in initData from the extra; every save call uses it.
     */
    private String deviceId;
    private ClearEditText etDeviceName;
    private SubmitButton btnSave;
    private RecyclerView recyclerView;
    private DeviceSettingNameAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.device_setting_name_activity;
    }

    @Override
    protected void initView() {
        etDeviceName = findViewById(R.id.et_device_name);
        recyclerView = findViewById(R.id.recyclerView);
        btnSave = findViewById(R.id.btn_save);
        recyclerView.setAdapter(adapter = new DeviceSettingNameAdapter());
        // The lambda's first parameter hides the field, so the field is reached through
        // this.adapter.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            this.adapter.setCurrentPosition(position);
            String deviceName = this.adapter.getItem(position);
            // Filling the field goes through the same path as typing, so the user can still edit
            // the preset before saving.
            etDeviceName.setText(deviceName);
        });
        // Links the save button to the name field as its main view, so the button reacts to what
        // is in the field.
        InputTextManager.with(this)
                .addView(etDeviceName)
                .setMain(btnSave)
                .build();
        setOnClickListener(btnSave);

    }

    @Override
    protected void initData() {
        // Reads the id that start put under the same key.
        deviceId = getString("deviceId");
        // Preset names only; any typed name can be saved too.
        List<String> data = new ArrayList<>();
        data.add("客厅");
        data.add("卧室");
        data.add("大门");
        data.add("庭院");
        data.add("店铺");
        data.add("办公室");
        adapter.setNewInstance(data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btnSave) {
            // The button shows progress until the SDK calls back with success or error.
            btnSave.showProgress();
            // Spaces at both ends are removed before sending; for example "  卧室 " is sent as "卧室".
            String name = etDeviceName.getText().toString().trim();
            ZJViewerSdk.getInstance().newDeviceInstance(deviceId).setDeviceName(name, new IResultCallback() {
                @Override
                public void onSuccess() {
                    btnSave.showSucceed();
                    toast("保存成功");
                    // Closes right after success, so the settings screen's onResume reloads and
                    // shows the new name.
                    finish();
                }

                @Override
                public void onError(int errorCode) {
                    toast("错误码=" + errorCode);
                    // Passes 2000 ms to the button's error state and leaves the screen open so the
                    // user can retry.
                    btnSave.showError(2000L);
                }
            });
        }
    }
}
