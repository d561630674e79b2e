/*
 * A process-wide singleton that initialises the viewer SDK and registers itself for nine listener
 * kinds. It keeps the latest per-device status and server status, which DeviceList.getDeviceState
 * reads. A lost user token logs the user out and reopens the login screen. New-alarm notices
 * trigger a fetch of today's cloud events, and the first entry becomes a status-bar notification.
 * getInstance must run before other SDK use, since its constructor performs init; destroy tears
 * the SDK down and clears the instance.
 */
package com.brasarix.ikan2.zjviewer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.evlevio.smarthome.viewer.api.ZJLog;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.bean.config.EventBean;
import com.evlevio.smarthome.viewer.bean.config.SystemNoticeBean;
import com.evlevio.smarthome.viewer.callback.IDeviceCfgUpdateListener;
import com.evlevio.smarthome.viewer.callback.IDeviceP2PStatusListener;
import com.evlevio.smarthome.viewer.callback.IDeviceStatusListener;
import com.evlevio.smarthome.viewer.callback.IEventListCallback;
import com.evlevio.smarthome.viewer.callback.IEventNoticeListener;
import com.evlevio.smarthome.viewer.callback.IGroupStatusListener;
import com.evlevio.smarthome.viewer.callback.IOwnerCfgUpdateListener;
import com.evlevio.smarthome.viewer.callback.IServerStatusListener;
import com.evlevio.smarthome.viewer.callback.ISystemNoticeListener;
import com.evlevio.smarthome.viewer.callback.IUserCfgUpdateListener;
import com.evlevio.smarthome.viewer.constant.DeviceCfgItemEnum;
import com.evlevio.smarthome.viewer.constant.DeviceStatusEnum;
import com.evlevio.smarthome.viewer.constant.ErrorEnum;
import com.evlevio.smarthome.viewer.constant.NatTypeEnum;
import com.evlevio.smarthome.viewer.constant.ServerStatusEnum;
import com.evlevio.smarthome.viewer.constant.UserCfgItemEnum;
import com.hjq.toast.ToastUtils;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppDatabase;
import com.brasarix.ikan2.manager.ActivityManager;
import com.brasarix.ikan2.manager.SpUtils;
import com.brasarix.ikan2.zjviewer.ui.activity.LoginActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.MsgDetailActivity;
import com.brasarix.ikan2.zjviewer.utils.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class SDKhelper implements IDeviceCfgUpdateListener, IServerStatusListener, IUserCfgUpdateListener, IDeviceStatusListener, IOwnerCfgUpdateListener, IDeviceP2PStatusListener, ISystemNoticeListener, IGroupStatusListener, IEventNoticeListener {
    private static SDKhelper sdKhelper;
    private final String TAG = SDKhelper.class.getSimpleName();
    //设备在线状态
    public HashMap<String, DeviceStatusEnum> devicesStatus = new HashMap<>();
    /**
     * Null until the first onServerStatusChange; getDeviceState treats null as no reason to report
     * devices offline.
     */
    public ServerStatusEnum serverStatus;
    /**
     * The context from the first getInstance call is kept for the singleton's lifetime and is used
     * for the database, the login screen and notifications.
     */
    private Context context;

    /**
     * Runs once per singleton lifetime: it initialises the SDK with debug logging on and registers
     * this object for every listener interface it implements, so all of those SDK callbacks land
     * in the methods below.
     */
    private SDKhelper(Context context) {
        this.context = context;
        ZJViewerSdk.getInstance().init(context, "YOUR_APP_ID", "YOUR_SIGN_KEY");
        //日志打开
        ZJViewerSdk.getInstance().setDebugMode(true);
        //设备配置变更
        ZJViewerSdk.getInstance().registerDeviceCfgUpdateListener(this);
        //监听服务器在线状态
        ZJViewerSdk.getInstance().registerServerStatusListener(this);
        //好友列表配置回调监听
        ZJViewerSdk.getInstance().registerUserCfgUpdateListener(this);
        //监听设备在线状态
        ZJViewerSdk.getInstance().registerDeviceStatusListener(this);
        //主账号配置改变
        ZJViewerSdk.getInstance().registerOwnerCfgUpdateListener(this);
        //设备连接方式
        ZJViewerSdk.getInstance().registerDeviceP2PStatusListener(this);
        //系统通知
        ZJViewerSdk.getInstance().registerSystemNoticeListener(this);
        //通知添加设备等操作
        ZJViewerSdk.getInstance().registerGroupStatusListener(this);
        //新报警事件通知
        ZJViewerSdk.getInstance().registerEventNoticeListener(this);
    }

    /**
     * Lazily creates the instance on the first call; later calls ignore their context argument and
     * return the same object.
     */
    public static SDKhelper getInstance(Context context) {
        if (sdKhelper == null) {
            sdKhelper = new SDKhelper(context);
        }
        return sdKhelper;
    }

    /**
     * After destroy, the next getInstance builds a new helper and initialises the SDK again,
     * starting with an empty device status map and a null server status.
     */
    public void destroy() {
        ZJViewerSdk.getInstance().destroy();
        sdKhelper = null;
    }

    @Override
    public void onDeviceConfigUpdate(String deviceId, DeviceCfgItemEnum deviceCfgItem) {
        // Each changed item is answered by fetching that item's info for the device from the SDK;
        // items without a case fall to default and do nothing.
        ZJLog.e("onDeviceConfigUpdate", "deviceId is =" + deviceId + ",,,," + deviceCfgItem);
        //按变更项更新对应信息
        switch (deviceCfgItem) {
            //设备基本信息
            case DEVICE:
                ZJViewerSdk.getInstance().newDeviceInstance(deviceId).getDeviceInfo();
                break;
            //内置IoT信息
            case IN_IOT:
                ZJViewerSdk.getInstance().newIoTInstance(deviceId).getInnerIoTInfo();
                break;
            //网关探测器信息
            case IOT_HUB:
                ZJViewerSdk.getInstance().newIoTInstance(deviceId).getIoTHubInfo();
                break;
            //摄像头基本信息
            case CAMERA:
                ZJViewerSdk.getInstance().newDeviceInstance(deviceId).getCamInfo();
                break;
            //时间策略
            case TIME_POLICY:
                ZJViewerSdk.getInstance().newPolicyInstance(deviceId).getTimePolicyInfo();
                break;
            //报警策略
            case ALARM_POLICY:
                ZJViewerSdk.getInstance().newPolicyInstance(deviceId).getAlarmPolicyInfo();
                break;
            //智能AI设备信息
            case AI:
                ZJViewerSdk.getInstance().newAIInstance(deviceId).getAIInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public void onUserCfgUpdate(String userId, UserCfgItemEnum userCfgItem) {
        ZJLog.i(TAG, "onUserCfgUpdate userId:" + userId + ",item:" + userCfgItem);
        ZJViewerSdk.getInstance().getUserInstance().getShareUserVCardInfo(userId);
    }

    @Override
    public void onDeviceStatusChange(String groupId, String deviceId, DeviceStatusEnum deviceStatus) {
        ZJLog.i(TAG, "onDeviceStateChange groupId:" + groupId + ",deviceId:" + deviceId + ",devicePresenceState:" + deviceStatus.intValue());
        // Each status is stored under its device id, replacing the previous one; this map is what
        // getDeviceState consults.
        devicesStatus.put(deviceId, deviceStatus);

        // An empty group id removes that device's rows from the local device-group table; the
        // delete runs on a new thread instead of the callback thread.
        if (groupId.equals("")) {
            new Thread(() -> AppDatabase.getInstance(context).deviceGroupDao().deleteByDeviceId(deviceId)).start();
        }

    }

    @Override
    public void onServerStatusChange(ServerStatusEnum serverStatus, int hmError) {
        ZJLog.i(TAG, "onSelfAuthStateChange serverStatus:" + serverStatus.intValue() + ",hmError:" + hmError);
        // The UTOKEN_NOT_EXIST error shows a toast that the account has signed in elsewhere, logs
        // out, and opens LoginActivity prefilled with the stored name and password.
        if (hmError == ErrorEnum.UTOKEN_NOT_EXIST.intValue()) {
            ToastUtils.show("该账号已在其他地方登录");
            ZJViewerSdk.getInstance().getUserInstance().logout();
            LoginActivity.start(context, SpUtils.decodeString("name"), SpUtils.decodeString("password"));
            ActivityManager.getInstance().finishAllActivities(LoginActivity.class);
        } else if (hmError == ServerStatusEnum.SUCCESS.intValue()) {

        }
        // Stored after the error handling in every case, including the token error, so
        // getDeviceState sees the latest server status.
        this.serverStatus = serverStatus;
    }


    @Override
    public void onOwnerCfgUpdate(UserCfgItemEnum userCfgItem) {
        ZJLog.i(TAG, "onOwnerCfgUpdate: userCfgItem:" + userCfgItem);
        // Any owner config change refreshes both the owner account info and the owner vCard info,
        // whichever item changed.
        ZJViewerSdk.getInstance().getUserInstance().getOwnerAccountInfo();
        ZJViewerSdk.getInstance().getUserInstance().getOwnerVCardInfo();
    }

    @Override
    public void onP2PStatus(String deviceId, boolean isP2P, NatTypeEnum natType, NatTypeEnum remNatType) {
        ZJLog.i(TAG, "onP2PStatus deviceid = " + deviceId + "   isP2p = " + isP2P);
    }

    /**
     * 通知有新的报警消息
     *
     * @param deviceId
     * @param unreadCount
     * @param date
     */
    @Override
    public void onNewEventNotify(String deviceId, int unreadCount, String date) {
        // A zero or negative unread count only logs; the date argument is only logged, because
        // getNewEvent always queries the current day.
        if (unreadCount > 0) {
            getNewEvent(deviceId, unreadCount);
        }
        Timber.tag(TAG).e("deviceId:%s, count:%s, day:%s", deviceId, unreadCount, date);
    }

    /**
     * 获取当天新事件列表
     */
    private void getNewEvent(String deviceId, int unreadCount) {
        // Queries the cloud event list for the current local date as yyyy-MM-dd, not the date sent
        // with the notice; a null or empty list only logs, and errors are ignored.
        String date = DateUtil.date2String("yyyy-MM-dd", new Date());
        ZJViewerSdk.getInstance().newMessageInstance(deviceId).getCloudEventList(date, new IEventListCallback() {

            @Override
            public void onSuccess(boolean isCache, List<EventBean> list) {
                if (list == null || list.size() == 0) {
                    ZJLog.e(TAG, "get new event list null!");
                } else {
                    // Only the list's first event becomes a notification, however large
                    // unreadCount was.
                    alarmEventNotification(list.get(0));
                }
            }

            @Override
            public void onError(int code) {
            }
        });

    }

    /**
     * 在状态栏通知新的报警信息
     */
    private void alarmEventNotification(EventBean msgInfo) {
        String title = ZJViewerSdk.getInstance().newDeviceInstance(msgInfo.getDeviceId()).getDeviceInfo().getDeviceName();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, MsgDetailActivity.class);
        intent.putExtra("MsgBean", msgInfo);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent whose MsgBean extra is
        // replaced by the latest event; FLAG_IMMUTABLE is required when targeting Android 12 or
        // later.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification;

        // From Android 8 a notification needs a channel; creating a channel whose id already
        // exists again only updates its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "channel_001";
            String channelName = "远程报警";
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);

            notification = new Notification.Builder(context)
                    .setChannelId(channelId)
                    .setContentTitle(title)
                    .setContentText("有一条新的报警信息")
                    .setContentIntent(pi)
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .build();
        } else {
            // Before Android 8, priority, lights and the full-screen intent stand in for channel
            // importance, and setChannelId has no effect on those versions; setOngoing keeps it
            // from being swiped away, while auto-cancel still clears it on tap.
            notification = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText("有一条新的报警信息")
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .setOngoing(true)
                    .setContentIntent(pi)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setAutoCancel(true)
                    .setLights(Color.GREEN, 1000, 1000)
                    .setFullScreenIntent(pi, true)
                    .setChannelId("channel_001")
                    .build();
        }
        // The fixed id 1 makes each new alarm replace the previous notification instead of adding
        // another.
        manager.notify(1, notification);
    }


    /**
     * 群组信息改变
     */
    @Override
    public void onGroupStatusChange() {

    }

    @Override
    public void onSystemNotice(SystemNoticeBean systemNoticeBean) {

    }
}
