/*
 * Finds cameras on the local network and attaches a chosen one to the account. search registers
 * the LAN listener, waits SEARCH_MS, then copies the collected devices into the adapter and sets a
 * hint. The title bar's right button repeats the search. A tap first creates a group, then adds
 * the device under that group's id. Only when both calls succeed does it open the naming screen
 * for the device and close this one.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlevio.smarthome.viewer.callback.ICreateGroupCallback;
import com.evlevio.smarthome.viewer.callback.IResultCallback;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.zjviewer.addDevice.AreaNetworkAddDevice;
import com.brasarix.ikan2.zjviewer.bean.LanSearchDevice;
import com.brasarix.ikan2.zjviewer.ui.adapter.AreaNetworkAddDeviceAdapter;

/**
 * Adds a camera found on the local network: searches the LAN, lists the cameras that answered
 * and, on a tap, puts the camera into a group of the account, then opens the naming screen.
 */
public class AreaNetworkAddDeviceActivity extends AppActivity {

    /** How long the answers of one search are collected before they are listed. */
    private static final long SEARCH_MS = 3000;

    /**
     * One instance serves every search and every add made from this screen. It holds the LAN
     * listener and the list that the listener collects.
     */
    private final AreaNetworkAddDevice areaNetworkAddDevice = new AreaNetworkAddDevice();
    private AreaNetworkAddDeviceAdapter adapter;
    private TextView tvHint;

    public static void start(Context context) {
        Intent intent = new Intent(context, AreaNetworkAddDeviceActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_area_network_add_device;
    }

    @Override
    protected void initView() {
        tvHint = findViewById(R.id.tv_hint);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AreaNetworkAddDeviceAdapter(this);
        // The position is turned into the adapter's item at tap time, so it refers to the list
        // that the last search set.
        adapter.setOnItemClickListener((view, itemView, position) -> addDevice(adapter.getItem(position)));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        search();
    }

    /** Starts a search and lists what answered once the search time is over. */
    private void search() {
        tvHint.setText("正在搜索局域网内的设备…");
        // The listener is registered again on every search. What getLanSearchDeviceList returns
        // afterwards depends on AreaNetworkAddDevice.
        areaNetworkAddDevice.registerLanSearchListener();
        // The delayed task reads the list once, 3000 ms later, so a device that answers after that
        // appears only after another search. An empty result shows the not-found hint and any
        // other result shows the tap hint.
        postDelayed(() -> {
            adapter.setData(areaNetworkAddDevice.getLanSearchDeviceList());
            tvHint.setText(adapter.getItemCount() == 0 ? "未搜索到可添加的设备" : "点击设备添加到账号");
        }, SEARCH_MS);
    }

    @Override
    public void onRightClick(View view) {
        search();
    }

    private void addDevice(LanSearchDevice device) {
        areaNetworkAddDevice.createGroup(new ICreateGroupCallback() {
            @Override
            public void onSuccess(String groupId, String groupToken) {
                // groupToken is not used; only the new group's id and the device id are passed on.
                areaNetworkAddDevice.addDevice(groupId, device.getDeviceId(), new IResultCallback() {
                    @Override
                    public void onSuccess() {
                        // The naming screen receives the device id. finish removes this screen, so
                        // pressing back does not return to the search results.
                        DeviceSettingNameActivity.start(getContext(), device.getDeviceId());
                        finish();
                    }

                    @Override
                    public void onError(int code) {
                        toast("添加失败-" + code);
                    }
                });
            }

            @Override
            public void onError(int code) {
                // The group step and the add step report failure in the same way, a toast with the
                // SDK's error code, so the two steps cannot be told apart from the message.
                toast("添加失败-" + code);
            }
        });
    }
}
