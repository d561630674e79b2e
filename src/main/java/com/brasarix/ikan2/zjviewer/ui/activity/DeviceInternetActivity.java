/*
 * Fetches one device's current network information from the SDK and shows its IP address, MAC
 * address, connection type and connection state. initData reads the Device extra written by start
 * and begins the asynchronous request. It keeps the returned task so onDestroy can cancel a
 * request that may still be pending. The connection-type row always shows the fixed text p2p, and
 * the state row is derived from the IP address.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evlevio.smarthome.viewer.api.ITask;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.bean.config.NetworkBean;
import com.evlevio.smarthome.viewer.callback.ICurNetWorkCallback;
import com.hjq.widget.layout.SettingBar;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.zjviewer.bean.Device;

import timber.log.Timber;

public class DeviceInternetActivity extends AppActivity {

    private static final String TAG = "DeviceTimeActivity";

    private SettingBar sbIpAddress;
    private SettingBar sbMacAddress;
    private SettingBar sbConnType;
    private SettingBar sbConnState;

    /**
     * Handle of the network request; it stays null until initData runs.
     */
    private ITask iTask;
    private String deviceId;

    public static void start(Context context, Device device) {
        Intent intent = new Intent(context, DeviceInternetActivity.class);
        // This key must match the one initData reads.
        intent.putExtra("device", device);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_internet;
    }

    @Override
    protected void initView() {
        sbIpAddress = findViewById(R.id.sb_device_ip_address);
        sbMacAddress = findViewById(R.id.sb_device_mac_address);
        sbConnType = findViewById(R.id.sb_device_conn_type);
        sbConnState = findViewById(R.id.sb_device_conn_state);
    }

    @Override
    protected void initData() {
        Device device = (Device) getIntent().getSerializableExtra("device");
        deviceId = device.getDeviceId();
        getNetworkInfo();
    }

    private void getNetworkInfo() {
        // The callback writes to the rows directly; the returned task is kept only so onDestroy
        // can cancel it.
        iTask = ZJViewerSdk.getInstance().newDeviceInstance(deviceId).getCurNetworkInfo(new ICurNetWorkCallback() {
            @Override
            public void onSuccess(NetworkBean networkBean) {
                Timber.tag(TAG).e("网络类型：%s, 信号类型：%s,  IP地址：%s，mac地址：%s", networkBean.getNetType(), networkBean.getSignalType(), networkBean.getIpAddress(), networkBean.getMacAddress());

                Timber.tag(TAG).e(networkBean.toString());

                sbIpAddress.setRightText(networkBean.getIpAddress());
                sbMacAddress.setRightText(networkBean.getMacAddress());
                sbConnType.setRightText("p2p");
                // An empty IP address is shown as not connected; any other value is shown as
                // connected.
                sbConnState.setRightText(networkBean.getIpAddress().equals("") ? "未连接" : "已连接");

            }

            @Override
            public void onError(int errorCode) {
                toast("获取失败，错误码=" + errorCode);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // iTask is still null if the screen closes before initData has started the request.
        if (iTask != null) {
            iTask.cancelRequest();
        }
    }
}
