/*
 * Reads the device from the intent, collects the users it is shared with from the SDK's group
 * list, and binds them to a vertical list. The lookup runs synchronously in initData, so the list
 * shows what getGroupList returns at that moment. When the result is empty, the empty-state text
 * is shown in its place.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.bean.config.GroupBean;
import com.evlevio.smarthome.viewer.bean.config.GroupDeviceBean;
import com.evlevio.smarthome.viewer.bean.config.GroupUserBean;
import com.google.gson.Gson;
import com.hjq.widget.layout.SettingBar;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.zjviewer.bean.Device;
import com.brasarix.ikan2.zjviewer.ui.adapter.ShareUserAdapter;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Sharing overview for one device. It opens the share-mode picker and lists the users the device is
 * shared with.
 */
public class ShareDeviceActivity extends AppActivity {

    /**
     * Intent extra key for the serialized Device, written by start and read in initData.
     */
    private static final String DEVICE = "device";

    public static void start(Context context, Device device) {
        Intent intent = new Intent(context, ShareDeviceActivity.class);
        intent.putExtra(DEVICE, device);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private SettingBar sbShareToFamily;
    private TextView tvNoInvitation;
    private RecyclerView recyclerView;
    private Device mDevice;

    @Override
    protected int getLayoutId() {
        return R.layout.share_device_activity;
    }

    @Override
    protected void initView() {
        sbShareToFamily = findViewById(R.id.sb_share_to_family);
        tvNoInvitation = findViewById(R.id.tv_no_invitation);
        recyclerView = findViewById(R.id.recyclerView);
        // The listener reads mDevice when tapped, so it forwards the device loaded in initData.
        sbShareToFamily.setOnClickListener(v -> ShareModeActivity.start(this, mDevice));
    }

    @Override
    protected void initData() {
        mDevice = getSerializable(DEVICE);
        // mDevice must be assigned first, since its device id drives the lookup.
        List<GroupUserBean> shareUserList = getShareUserList(mDevice.getDeviceId());
        Timber.e(new Gson().toJson(shareUserList));
        ShareUserAdapter adapter = new ShareUserAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setNewInstance(shareUserList);
        // The empty-state text and the list share the screen; it is shown only when no other user
        // has access.
        tvNoInvitation.setVisibility(shareUserList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /*
     获取设备的分享用户列表（不含用户自己）
     */
    public List<GroupUserBean> getShareUserList(String deviceId) {
        // Only groups owned by the signed-in user count. Such a group adds all its users, except
        // the current user, when its device list holds this device id. Example: the user owns a
        // group with devices D1 and D2 and users me, A and B, so asking for D1 gives A and B. A
        // group owned by A that holds D1 adds nobody. A user found in several matching groups is
        // added once per group.
        List<GroupUserBean> shareUserList = new ArrayList<>();
        String userId = ZJViewerSdk.getInstance().getUserInstance().getUserId();
        List<GroupBean> groupList = ZJViewerSdk.getInstance().getGroupManagerInstance().getGroupList();
        // With no group list the method returns an empty list, so callers can call isEmpty without
        // a null check.
        if (groupList != null) {
            // 遍历所有群
            for (GroupBean groupBean : groupList) {
                List<GroupDeviceBean> groupDeviceBeans = groupBean.getDeviceList();
                if (groupDeviceBeans == null || groupDeviceBeans.size() <= 0) {
                    continue;
                }
                String ownerId = groupBean.getOwnerId();
                for (GroupDeviceBean groupDeviceBean : groupDeviceBeans) {
                    //如果找到了device所属的群，群里面的用户都是设备的分享用户
                    if (!groupDeviceBean.getDeviceId().equals(deviceId) || !ownerId.equals(userId)) {
                        continue;
                    }
                    List<GroupUserBean> groupUserList = groupBean.getUserList();
                    // A matching group with no users adds nothing, and the loop goes on to its
                    // next device.
                    if (groupUserList == null || groupUserList.size() <= 0) {
                        continue;
                    }
                    //跳过用户自己
                    for (GroupUserBean groupUserBean : groupUserList) {
                        if (!groupUserBean.getUserId().equals(userId)) {
                            shareUserList.add(groupUserBean);
                        }
                    }
                }
            }
        }
        return shareUserList;
    }
}
