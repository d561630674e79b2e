/*
 * Lists cloud events for one day, either for a chosen device or for every device, chosen through a
 * device menu and a calendar. Each query path starts a fresh msgList and calls getCloudEventList
 * once per device. Each callback checks that the list it started with is still current, then posts
 * the events to a main-looper Handler. The Handler appends them and hands the whole list to the
 * adapter. Loads run 300 ms after each resume, one second after a pull-to-refresh, and on every
 * date or device pick.
 */
package com.brasarix.ikan2.zjviewer.ui.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.TimeUtils;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.bean.config.EventBean;
import com.evlevio.smarthome.viewer.callback.IEventListCallback;
import com.evlevio.smarthome.viewer.constant.ErrorEnum;
import com.google.gson.Gson;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.TitleBarFragment;
import com.brasarix.ikan2.zjviewer.DeviceList;
import com.brasarix.ikan2.zjviewer.bean.Device;
import com.brasarix.ikan2.zjviewer.ui.activity.HomeActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.MsgDetailActivity;
import com.brasarix.ikan2.zjviewer.ui.adapter.MsgAdapter;
import com.lxj.xpopup.XPopup;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

/**
 * 消息
 */
public class MsgFragment extends TitleBarFragment<HomeActivity> implements OnRefreshListener {
    private static final String TAG = "MsgFragment";
    private TextView deviceListBtn, tvMonth;
    private CalendarView calendarView;
    private RecyclerView recyclerView;
    private MsgAdapter adapter;
    /**
     * Collects events from every callback, possibly from several devices. Each query path replaces
     * it before sending requests; replies to an earlier query find another list and are dropped.
     */
    private List<EventBean> msgList = new ArrayList<>();
    private ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * Null means all devices. It is set only from the device menu and read by date picks and
     * loadData.
     */
    private Device device;
    private SmartRefreshLayout mRefreshLayout;

    /**
     * Appends at handling time, so events from several devices build up in arrival order, and the
     * whole list is handed to the adapter each time.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                List<EventBean> eventList = (List<EventBean>) msg.obj;
                msgList.addAll(eventList);
                Timber.tag("MsgBean:").e(new Gson().toJson(msgList));
                // Same rule as the device list on the main screen: setNewInstance when the adapter
                // is empty, setList otherwise.
                if (adapter.getItemCount() != 0) {
                    adapter.setList(msgList);
                } else {
                    adapter.setNewInstance(msgList);
                }
            }
        }
    };

    public static MsgFragment newInstance() {
        return new MsgFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_msg;
    }

    @Override
    protected void initView() {
        deviceListBtn = findViewById(R.id.device_list_btn);
        deviceListBtn.setOnClickListener(view -> {
            DeviceList deviceList = new DeviceList();
            List<Device> list = deviceList.getDeviceList();

            // The menu is one longer than the device list, with entry i+1 for device i. With two
            // devices it has three entries, and picking position 2 selects list.get(1). A device
            // with an empty name is listed by its id.
            String[] items = new String[list.size() + 1];
            items[0] = "所有设备";

            //第一个是全部
            for (int i = 0; i < list.size(); i++) {
                Device deviceBean = list.get(i);
                String deviceName = deviceBean.getDeviceName();
                if (deviceName.isEmpty()) {
                    items[i + 1] = deviceBean.getDeviceId();
                } else {
                    items[i + 1] = deviceName;
                }
            }

            new XPopup.Builder(getContext()).asCenterList("请选择设备", items, (position, text) -> {
                Timber.tag(TAG).e("position:%s,,, text:%s", position, text);
                deviceListBtn.setText(text);
                if (position == 0) {
                    this.device = null;
                    // getAllMsgData replaces msgList itself.
                    getAllMsgData(getFormatDate(calendarView.getSelectedCalendar().getTimeInMillis()));
                } else {
                    this.device = list.get(position - 1);
                    // The fresh list makes replies still pending from the previous query fail the
                    // identity check in getMsgByDevice.
                    msgList = new ArrayList<>();
                    getMsgByDevice(this.device, getFormatDate(calendarView.getSelectedCalendar().getTimeInMillis()));
                }
            }).show();
        });

        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshListener(this);
        tvMonth = findViewById(R.id.tv_month);
        calendarView = findViewById(R.id.calendar_view);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter = new MsgAdapter());
        // This layout shows while the adapter holds no events.
        adapter.setEmptyView(R.layout.fragment_msg_empty);

        adapter.setOnItemClickListener((adapter, view, position) -> {
            MsgDetailActivity.start(getContext(), (EventBean) adapter.getItem(position));
        });

        // The month label starts at the calendar's current month and is reset on every date pick.
        tvMonth.setText(calendarView.getCurMonth() + "月");
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                tvMonth.setText(calendar.getMonth() + "月");

                // Both branches start from this fresh list. getAllMsgData also replaces it again
                // itself.
                msgList = new ArrayList<>();
                if (device == null) {
                    getAllMsgData(getFormatDate(calendar.getTimeInMillis()));
                } else {
                    getMsgByDevice(device, getFormatDate(calendar.getTimeInMillis()));
                }
            }
        });
    }

    @Override
    protected void onFragmentResume(boolean first) {
        super.onFragmentResume(first);
        Timber.tag("onFragmentResume").e("消息可见");
        // Runs on every resume, the first one included.
        postDelayed(this::loadData, 300);
    }

    private void loadData() {
        // The all-devices path makes its own list, so only the single-device path needs one made
        // here.
        if (device == null) {
            getAllMsgData(getFormatDate(calendarView.getSelectedCalendar().getTimeInMillis()));
        } else {
            msgList = new ArrayList<>();
            getMsgByDevice(device, getFormatDate(calendarView.getSelectedCalendar().getTimeInMillis()));
        }
    }

    @Override
    protected void initData() {
    }

    private String getFormatDate(long time) {
        // Formats the day as a four-digit year, then two-digit month and day, joined by hyphens.
        // This string is the day argument passed to getCloudEventList.
        return TimeUtils.millis2String(time, "yyyy-MM-dd");
    }

    @Override
    public boolean isStatusBarEnabled() {
        return !super.isStatusBarEnabled();
    }

    private void getAllMsgData(String day) {
        msgList = new ArrayList<>();
        List<Device> list = new DeviceList().getDeviceList();
        // With no devices, no request is made and no message is posted.
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                getMsgByDevice(list.get(i), day);
            }
        }
    }

    private void getMsgByDevice(Device device, String day) {
        // Captures which query this call belongs to. The checks below compare references, so any
        // later replacement of msgList marks this reply as stale.
        List<EventBean> forList = msgList;
        ZJViewerSdk.getInstance().newMessageInstance(device.getDeviceId()).getCloudEventList(day, new IEventListCallback() {
            @Override
            public void onSuccess(boolean isCache, List<EventBean> list) {
                Timber.tag(TAG).e("getCloudEventList:%s", list);
                if (forList != msgList) {
                    return;
                }
                Message message = new Message();
                message.what = 1;
                message.obj = list;
                handler.sendMessage(message);
            }

            @Override
            public void onError(int errorCode) {
                // ERR_TRYAGAIN asks again for this device and day a second later, while this query
                // is still the current one. Any other code is shown in a toast.
                if (errorCode == ErrorEnum.ERR_TRYAGAIN.intValue()) {
                    postDelayed(() -> {
                        if (forList == msgList) {
                            getMsgByDevice(device, day);
                        }
                    }, 1000);
                } else {
                    toast("错误码=" + errorCode);
                }
            }
        });
    }


    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Reloads the current device or all devices after one second, then stops the spinner
        // without waiting for the replies.
        postDelayed(() -> {
            loadData();
            mRefreshLayout.finishRefresh();
        }, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }
}
