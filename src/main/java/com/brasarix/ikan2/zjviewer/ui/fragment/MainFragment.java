/*
 * Shows the devices returned by DeviceList and the locally stored device groups in two lists, and
 * adds devices from scanned codes. Each refresh runs on a pool of four threads. It fetches the
 * devices, then reads the group table for the owner's user id, and hands each result to a
 * main-looper Handler as message 1 or 2, so the adapters are changed only on the main thread. Scan
 * text arrives through onActivityResult or the AddDeviceModeActivity callback, and handleResult
 * routes it to license binding, QR sharing or device transfer. A license resolves to a device id;
 * the device is added to a newly created group and the naming screen opens. A successful share
 * reloads the lists.
 */
package com.brasarix.ikan2.zjviewer.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.bean.config.UserBean;
import com.evlevio.smarthome.viewer.callback.ICreateGroupCallback;
import com.evlevio.smarthome.viewer.callback.IGetDidByLicenseCallback;
import com.evlevio.smarthome.viewer.callback.IResultCallback;
import com.evlevio.smarthome.viewer.constant.ErrorEnum;
import com.google.gson.Gson;
import com.hjq.base.BaseDialog;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppDatabase;
import com.brasarix.ikan2.app.TitleBarFragment;
import com.brasarix.ikan2.dao.DeviceGroupDao;
import com.brasarix.ikan2.ui.dialog.MessageDialog;
import com.brasarix.ikan2.zjviewer.DeviceList;
import com.brasarix.ikan2.zjviewer.bean.Device;
import com.brasarix.ikan2.zjviewer.bean.DeviceGroupBean;
import com.brasarix.ikan2.zjviewer.createGroup.CreateGroup;
import com.brasarix.ikan2.zjviewer.ui.activity.AddDeviceModeActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.DeviceSettingNameActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.DeviceTransActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.GroupPreviewActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.HomeActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.SetGroupNameActivity;
import com.brasarix.ikan2.zjviewer.ui.adapter.MainAdapter;
import com.brasarix.ikan2.zjviewer.ui.adapter.MainGroupAdapter;
import com.king.zxing.CameraScan;
import com.lxj.xpopup.XPopup;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

public class MainFragment extends TitleBarFragment<HomeActivity> implements OnRefreshListener {
    private static final String TAG = "MainFragment";

    /**
     * All background work for this screen runs here: the device list fetch and the group table
     * reads and deletes. The pool is shut down in onDestroy, and any execute after that throws
     * RejectedExecutionException, so refresh then does nothing.
     */
    ExecutorService executor = Executors.newFixedThreadPool(4);
    private MainAdapter mAdapter;
    private RecyclerView mRecyclerView, mRecyclerView2;
    private SmartRefreshLayout mRefreshLayout;
    private FrameLayout noDataFl;
    private DeviceList deviceList;
    /**
     * Runs on the main thread and is the only place the adapters receive fetched data. A what of 1
     * carries the device list and 2 the group list; any other value is ignored.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                List<Device> deviceList = (List<Device>) msg.obj;
                Timber.tag("list:").e(new Gson().toJson(deviceList));
                // An empty adapter takes the list through setNewInstance and a filled one through
                // setList, so the first refresh goes the setNewInstance way.
                if (mAdapter.getItemCount() != 0) {
                    mAdapter.setList(deviceList);
                } else {
                    mAdapter.setNewInstance(deviceList);
                }
                // Visibility follows the count after the update. With zero devices the refresh
                // layout is hidden and the empty panel shows; its text opens the add-device flow.
                if (mAdapter.getItemCount() == 0) {
                    mRefreshLayout.setVisibility(View.GONE);
                    noDataFl.setVisibility(View.VISIBLE);
                } else {
                    mRefreshLayout.setVisibility(View.VISIBLE);
                    noDataFl.setVisibility(View.GONE);
                }
            }

            // Group results never change which panel is visible; only the device count decides
            // that.
            if (msg.what == 2) {
                List<DeviceGroupBean> groupBeanList = (List<DeviceGroupBean>) msg.obj;
                Timber.tag("groupBeanList:").e(new Gson().toJson(groupBeanList));
                if (mGroupAdapter.getItemCount() != 0) {
                    mGroupAdapter.setList(groupBeanList);
                } else {
                    mGroupAdapter.setNewInstance(groupBeanList);
                }
            }
        }
    };
    /**
     * Set in initView and read by the handler for message 2.
     */
    MainGroupAdapter mGroupAdapter;

    public static MainFragment newInstance() {
        return new MainFragment();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    protected void initView() {
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView2 = findViewById(R.id.recyclerView2);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView2.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter = new MainAdapter());
        mRecyclerView2.setAdapter(mGroupAdapter = new MainGroupAdapter());
        // Tapping a group opens its preview with the bean at that position.
        mGroupAdapter.setOnItemClickListener((adapter, view, position) -> {
            DeviceGroupBean groupBean = (DeviceGroupBean) adapter.getItem(position);
            GroupPreviewActivity.start(getContext(), groupBean);
        });
        // The bottom list is handled by position: 0 opens the rename screen for this group, and 1
        // asks for confirmation before deleting it.
        mGroupAdapter.setMoreClickListener(bean -> {
            new XPopup.Builder(getContext()).asBottomList("", new String[]{"重命名", "删除"}, (position, text) -> {
                Timber.tag(TAG).e("%s::::%s", text, bean);
                if (position == 0) {
                    SetGroupNameActivity.start(getContext(), bean);
                }
                if (position == 1) {
                    new MessageDialog.Builder(getActivity())
                            .setTitle("温馨提示")
                            .setMessage("删除分组后，列表中不会再显示此分组，是否删除分组？")
                            .setConfirm(getString(R.string.common_confirm))
                            .setCancel(getString(R.string.common_cancel))
                            .setListener(new MessageDialog.OnListener() {

                                @Override
                                public void onConfirm(BaseDialog dialog) {
                                    // The table row is deleted on the pool while the adapter item
                                    // is removed at once on the main thread, so the list does not
                                    // wait for the database. A later refresh reads the table
                                    // again.
                                    executor.execute(() -> {
                                        AppDatabase.getInstance(getContext()).deviceGroupDao().delete(bean);
                                    });
                                    mGroupAdapter.remove(bean);
                                }

                                @Override
                                public void onCancel(BaseDialog dialog) {

                                }
                            }).show();
                }
            }).show();
        });

        noDataFl = findViewById(R.id.fl_empty);
        // The empty-state text starts the same add-device flow as the title bar's right button,
        // and its string result goes through handleResult like a scan.
        findViewById(R.id.tv_no_data).setOnClickListener(view -> {
            AddDeviceModeActivity.start(getAttachActivity(), s -> handleResult(s));
        });
        mRefreshLayout.setOnRefreshListener(this);
    }


    @Override
    protected void initData() {
        // Asks the SDK for a group with an empty name and a null second argument. The outcome is
        // only logged; the ids are not kept.
        ZJViewerSdk.getInstance().getGroupManagerInstance().createGroup("", null, new ICreateGroupCallback() {
            @Override
            public void onSuccess(String groupId, String groupToken) {
                Timber.e("createGroup：userToken:%s,gid:%s,,gToken:%s", ZJViewerSdk.getInstance().getUserInstance().getUserToken(), groupId, groupToken);
            }

            @Override
            public void onError(int errorCode) {
                Timber.e("createGroup：" + " onError");
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceList = new DeviceList();
        // The first load runs four seconds after creation, once deviceList exists.
        postDelayed(this::refresh, 4000);
    }

    private void refresh() {
        // A reply that arrives after onDestroy (e.g. a share accepted meanwhile) has no list to fill.
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(() -> {
            // The device fetch runs on a pool thread. Message 1 is sent before the group query, so
            // devices can appear while the table is still being read.
            List<Device> list = deviceList.getDeviceList();

            Message message = Message.obtain();
            message.what = 1;
            message.obj = list;
            handler.sendMessage(message);

            DeviceGroupDao dao = AppDatabase.getInstance(getContext()).deviceGroupDao();
            UserBean ownerAccountInfo = ZJViewerSdk.getInstance().getUserInstance().getOwnerAccountInfo();
            // Without owner account info no message 2 is sent, and the group list keeps what it
            // already shows.
            if (ownerAccountInfo != null) {
                List<DeviceGroupBean> groupBeanList = dao.selectAll(ownerAccountInfo.getUserId());
                Message message1 = Message.obtain();
                message1.what = 2;
                message1.obj = groupBeanList;
                handler.sendMessage(message1);
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        executor.shutdown();
        // Drops messages already queued on the main looper, so results posted before shutdown do
        // not reach the adapters after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRightClick(View view) {
        super.onRightClick(view);
        AddDeviceModeActivity.start(getAttachActivity(), s -> handleResult(s));
    }

    @Override
    public boolean isStatusBarEnabled() {
        return !super.isStatusBarEnabled();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        view.getId();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // finishRefresh is called right after refresh queues its work, not when the lists arrive.
        postDelayed(() -> {
            refresh();
            mRefreshLayout.finishRefresh();
        }, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理二维码扫描结果
        // 解析二维码/条码
        if (resultCode == Activity.RESULT_OK && data != null) {
            String result = CameraScan.parseScanResult(data);
            if (StringUtils.isEmpty(result)) {
                toast("二维码内容为空");
                return;
            }
            handleResult(result);
        }
    }


    private void handleResult(String result) {
        // Checks run in order, so text containing both "&s=" and "flag=20" takes the license path.
        // For "x=1&s=ABC&t=2", strings[1] is "s=ABC" and the license is "ABC", the text after its
        // first '='.
        if (result.contains("&s=")) {
            String[] strings = result.split("&");
            String license = strings[1].substring(strings[1].indexOf("=") + 1);
            Timber.e(license);

            addDevice(license);
        } else if (result.contains("flag=20")) {
            // The whole scanned text is passed to the SDK share call.
            shareDeviceByQR(result);
        } else if (result.contains("flag=30")) {
            // Only the text before the first '&' goes to the transfer screen; "abc&flag=30" yields
            // "abc".
            String[] split = result.split("&");
            DeviceTransActivity.start(getContext(), split[0]);
        } else {
            // Text matching none of the markers is shown back as it was scanned.
            toast("扫码结果：" + result);
        }
    }

    private void addDevice(String license) {
        // The callback has four outcomes. A device id continues the add; an already-bound device
        // or one bound to another owner shows a toast; an error is only logged.
        ZJViewerSdk.getInstance().getUserInstance().getDeviceIdByLicense(license, new IGetDidByLicenseCallback() {
            @Override
            public void onSuccess(String deviceId) {
                if (TextUtils.isEmpty(deviceId)) {
                    toast("设备id为空");
                    return;
                }
                Timber.e("设备id=" + deviceId);
                // A new group is created for each added device. The device id is captured and
                // passed with the new group id to addDeviceId.
                new CreateGroup().createGroup(new ICreateGroupCallback() {
                    @Override
                    public void onSuccess(String groupId, String groupToken) {
                        Timber.e("组创建成功" + groupId);
                        addDeviceId(deviceId, groupId);
                    }

                    @Override
                    public void onError(int errorCode) {
                        toast("添加失败-" + errorCode);
                    }
                });
            }

            @Override
            public void isBinding() {
                Timber.e("设备已在账号下");
                toast("设备已在账号下");
            }

            @Override
            public void isBindOtherOwner(String owner) {
                Timber.e("设备已被其他人绑定-" + owner);
                toast("设备已被" + owner + "绑定");
            }

            @Override
            public void onError(int errorCode) {
                Timber.e("获取DeviceId失败-" + errorCode);
            }
        });
    }

    private void addDeviceId(String deviceId, String groupId) {
        // The group handle is built from the id just created. On success the naming screen opens
        // for the device; on error the code is logged and shown in a toast.
        ZJViewerSdk.getInstance().newGroupInstance(groupId).addDevice(deviceId, new IResultCallback() {
            @Override
            public void onSuccess() {
                DeviceSettingNameActivity.start(getContext(), deviceId);
            }

            @Override
            public void onError(int errorCode) {
                Timber.e("添加Device失败：" + errorCode);
                toast("添加失败-" + errorCode);
                if (errorCode == ErrorEnum.DEVICE_IS_IN_GROUP.intValue()) {

                }
            }
        });
    }

    private void shareDeviceByQR(String result) {
        ZJViewerSdk.getInstance().getUserInstance()
                .shareDeviceByQR(result, new IResultCallback() {
                    @Override
                    public void onSuccess() {
                        toast("加入成功");
                        // The lists reload after joining. refresh returns at once if the pool is
                        // already shut down.
                        refresh();
                    }

                    @Override
                    public void onError(int errcode) {
                        if (errcode == ErrorEnum.QRCODE_INVALID.intValue()) {
                            toast("二维码已失效");
                        } else {
                            toast("加入设备组失败，错误码=" + errcode);
                        }
                    }
                });
    }
}
