/* Stand-in for the camera vendor's cloud and cameras (behind com.evlevio.smarthome.viewer), which cannot be had: plain in-process state seeded from a JSON data file. */
package com.evlevio.smarthome.viewer.cloud;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import com.evlevio.smarthome.viewer.api.ITask;
import com.evlevio.smarthome.viewer.bean.config.EventBean;
import com.evlevio.smarthome.viewer.bean.config.GroupBean;
import com.evlevio.smarthome.viewer.bean.config.GroupDeviceBean;
import com.evlevio.smarthome.viewer.bean.config.GroupUserBean;
import com.evlevio.smarthome.viewer.callback.IDeviceCfgUpdateListener;
import com.evlevio.smarthome.viewer.callback.IDeviceP2PStatusListener;
import com.evlevio.smarthome.viewer.callback.IDeviceStatusListener;
import com.evlevio.smarthome.viewer.callback.IEventNoticeListener;
import com.evlevio.smarthome.viewer.callback.IGroupStatusListener;
import com.evlevio.smarthome.viewer.callback.ILanSearchListener;
import com.evlevio.smarthome.viewer.callback.IOwnerCfgUpdateListener;
import com.evlevio.smarthome.viewer.callback.IRecordMP4Listener;
import com.evlevio.smarthome.viewer.callback.IServerStatusListener;
import com.evlevio.smarthome.viewer.callback.ISystemNoticeListener;
import com.evlevio.smarthome.viewer.callback.IUserCfgUpdateListener;
import com.evlevio.smarthome.viewer.constant.DeviceCfgItemEnum;
import com.evlevio.smarthome.viewer.constant.DeviceStatusEnum;
import com.evlevio.smarthome.viewer.constant.ErrorEnum;
import com.evlevio.smarthome.viewer.constant.ServerStatusEnum;
import com.evlevio.smarthome.viewer.constant.UserCfgItemEnum;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The vendor cloud and the cameras in one object: accounts, cameras, groups, the session of this
 * phone and the SDK's local cache size, loaded from a JSON data file (the classpath's
 * cloud-seed.json, or the file named by the system property {@code zjviewer.data}). State lives
 * in memory for one run. Answers reach the app through the SDK handles (UserHandle, GroupHandle,
 * DeviceHandle), always posted to the main looper. The public control methods play what happens
 * outside the phone: a login elsewhere, a new alarm, a camera going on- or offline.
 */
public final class ZJCloud {
    public static final String DATA_PROPERTY = "zjviewer.data";
    private static final String SEED = "/com/evlevio/smarthome/viewer/cloud/cloud-seed.json";
    static final Gson GSON = new Gson();
    private static ZJCloud instance;

    public final List<Account> accounts = new ArrayList<>();
    public final List<Camera> cameras = new ArrayList<>();
    public final List<GroupBean> groups = new ArrayList<>();
    /** Bytes of cached pictures and of other cached data. */
    public long pictureCache;
    public long otherCache;
    Account session;
    String sessionToken;

    public final List<IDeviceCfgUpdateListener> deviceCfgListeners = new CopyOnWriteArrayList<>();
    public final List<IServerStatusListener> serverListeners = new CopyOnWriteArrayList<>();
    public final List<IUserCfgUpdateListener> userCfgListeners = new CopyOnWriteArrayList<>();
    public final List<IDeviceStatusListener> deviceStatusListeners = new CopyOnWriteArrayList<>();
    public final List<IOwnerCfgUpdateListener> ownerCfgListeners = new CopyOnWriteArrayList<>();
    public final List<IDeviceP2PStatusListener> p2pListeners = new CopyOnWriteArrayList<>();
    public final List<ISystemNoticeListener> noticeListeners = new CopyOnWriteArrayList<>();
    public final List<IGroupStatusListener> groupListeners = new CopyOnWriteArrayList<>();
    public final List<IEventNoticeListener> eventListeners = new CopyOnWriteArrayList<>();
    public final List<IRecordMP4Listener> recordListeners = new CopyOnWriteArrayList<>();
    private Handler handler;

    private ZJCloud() {
    }

    /** The cloud, loaded from the default data file on first use. */
    public static synchronized ZJCloud get() {
        if (instance == null) {
            instance = new ZJCloud();
            String path = System.getProperty(DATA_PROPERTY);
            try (InputStream in = path != null && !path.isEmpty() ? new FileInputStream(path) : ZJCloud.class.getResourceAsStream(SEED)) {
                instance.read(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read the cloud data " + (path != null ? path : SEED), e);
            }
        }
        return instance;
    }

    /** Replaces the whole state with the data in this file; the session ends, listeners stay. */
    public static void load(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            load(in);
        }
    }

    /** Replaces the whole state with the data read from this stream; the session ends, listeners stay. */
    public static void load(InputStream in) {
        ZJCloud cloud = get();
        synchronized (cloud) {
            cloud.read(in);
        }
    }

    /** The layout of the data file. */
    private static class Seed {
        List<Account> accounts;
        List<Camera> cameras;
        List<GroupBean> groups;
        long pictureCache;
        long otherCache;
    }

    private void read(InputStream in) {
        Seed seed = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        accounts.clear();
        cameras.clear();
        groups.clear();
        session = null;
        sessionToken = null;
        if (seed.accounts != null) {
            accounts.addAll(seed.accounts);
        }
        if (seed.cameras != null) {
            cameras.addAll(seed.cameras);
        }
        if (seed.groups != null) {
            groups.addAll(seed.groups);
        }
        pictureCache = seed.pictureCache;
        otherCache = seed.otherCache;
        long now = System.currentTimeMillis();
        for (Camera camera : cameras) {
            for (List<Camera.Timed> spans : List.of(camera.events, camera.sdRecords, camera.cloudRecords)) {
                for (Camera.Timed span : spans) {
                    span.startMs = seedTime(span.day, span.start, now);
                    long length = seedTime(span.day - 1, span.end, now) - seedTime(span.day - 1, span.start, now);
                    span.endMs = Math.min(now, span.startMs + length);
                }
            }
        }
    }

    /**
     * A data-file time: day relative to today, "HH:mm:ss". Today's start times are scaled into the
     * elapsed part of the day; spans keep their length, cut at now.
     */
    private static long seedTime(int day, String time, long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long dayStart = calendar.getTimeInMillis();
        String[] parts = time.split(":");
        long ms = (Integer.parseInt(parts[0]) * 3600L + Integer.parseInt(parts[1]) * 60L + Integer.parseInt(parts[2])) * 1000L;
        if (day == 0) {
            return dayStart + ms * (now - dayStart) / 86_400_000L;
        }
        calendar.add(Calendar.DAY_OF_MONTH, day);
        return calendar.getTimeInMillis() + ms;
    }

    // ---- control methods: what happens outside the phone ----

    /**
     * The account logged in on another phone: this session's token stops existing, and the
     * server-status listeners hear ErrorEnum.UTOKEN_NOT_EXIST.
     */
    public void kickOut() {
        synchronized (this) {
            if (session == null) {
                return;
            }
            session.token = UUID.randomUUID().toString().replace("-", "");
        }
        for (IServerStatusListener l : serverListeners) {
            post(() -> l.onServerStatusChange(ServerStatusEnum.FAILED, ErrorEnum.UTOKEN_NOT_EXIST.intValue()));
        }
    }

    /** The camera detects an alarm now: a new 15 s event is stored and the event listeners are told. */
    public synchronized EventBean raiseAlarmEvent(String deviceId) {
        Camera camera = camera(deviceId);
        if (camera == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        Camera.Timed event = new Camera.Timed(now, now + 15_000, "pic-" + deviceId + "-" + now);
        camera.events.add(event);
        camera.unread++;
        int unread = camera.unread;
        String day = format("yyyy-MM-dd", now);
        if (visible(groupOf(deviceId))) {
            for (IEventNoticeListener l : eventListeners) {
                post(() -> l.onNewEventNotify(deviceId, unread, day));
            }
        }
        return new EventBean(deviceId, format(TIME, event.startMs), format(TIME, event.endMs), event.pic);
    }

    /** The camera comes online or drops off; the device-status listeners are told. */
    public synchronized void setDeviceOnline(String deviceId, boolean online) {
        Camera camera = camera(deviceId);
        if (camera == null || camera.online == online) {
            return;
        }
        camera.online = online;
        if (!online) {
            camera.lastOfflineTime = format(TIME, System.currentTimeMillis());
        }
        GroupBean group = groupOf(deviceId);
        if (group != null) {
            notifyStatus(group.getGroupId(), camera);
        }
    }

    /** Changes a camera's state (e.g. a TF card taken out) and tells the device-config listeners. */
    public synchronized void changeDevice(String deviceId, DeviceCfgItemEnum item, Consumer<Camera> change) {
        Camera camera = camera(deviceId);
        if (camera != null) {
            change.accept(camera);
            notifyConfig(deviceId, item);
        }
    }

    // ---- lookups (callers hold the lock) ----

    public Account account(String userId) {
        for (Account account : accounts) {
            if (account.userId.equals(userId)) {
                return account;
            }
        }
        return null;
    }

    Account accountByEmail(String email) {
        for (Account account : accounts) {
            if (email != null && account.email.equalsIgnoreCase(email.trim())) {
                return account;
            }
        }
        return null;
    }

    public Camera camera(String deviceId) {
        for (Camera camera : cameras) {
            if (camera.id().equals(deviceId)) {
                return camera;
            }
        }
        return null;
    }

    GroupBean group(String groupId) {
        for (GroupBean group : groups) {
            if (group.getGroupId().equals(groupId)) {
                return group;
            }
        }
        return null;
    }

    /** The group that holds the camera, null when it is bound to nobody. */
    GroupBean groupOf(String deviceId) {
        for (GroupBean group : groups) {
            for (GroupDeviceBean device : group.getDeviceList()) {
                if (device.getDeviceId().equals(deviceId)) {
                    return group;
                }
            }
        }
        return null;
    }

    String me() {
        return session == null ? "" : session.userId;
    }

    /** Whether the logged-in user owns the group or was invited to it. */
    boolean visible(GroupBean group) {
        if (group == null || session == null) {
            return false;
        }
        if (group.getOwnerId().equals(session.userId)) {
            return true;
        }
        for (GroupUserBean user : group.getUserList()) {
            if (user.getUserId().equals(session.userId)) {
                return true;
            }
        }
        return false;
    }

    /** 0 when a session with a valid token is open, else the error code. */
    int loginError() {
        if (session == null) {
            return ErrorEnum.NOT_LOGIN.intValue();
        }
        if (!sessionToken.equals(session.token)) {
            return ErrorEnum.UTOKEN_NOT_EXIST.intValue();
        }
        return 0;
    }

    /** 0 when the user may read (or, with write, change) the camera, else the error code. */
    int access(String deviceId, boolean write) {
        int error = loginError();
        if (error != 0) {
            return error;
        }
        GroupBean group = groupOf(deviceId);
        if (camera(deviceId) == null || !visible(group)) {
            return ErrorEnum.DEVICE_NOT_EXIST.intValue();
        }
        if (write && !group.getOwnerId().equals(session.userId)) {
            return ErrorEnum.NO_PERMISSION.intValue();
        }
        return 0;
    }

    static String newId(int length) {
        return UUID.randomUUID().toString().replace("-", "").substring(0, length);
    }

    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    static String format(String pattern, long ms) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(ms));
    }

    /** Parses a local time strictly; -1 when it does not fit the pattern. */
    static long parse(String pattern, String text) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        try {
            return text == null ? -1 : format.parse(text).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    static <T> T copy(T bean, Type type) {
        return GSON.fromJson(GSON.toJson(bean), type);
    }

    static <T> List<T> copyList(List<T> list, Class<T> type) {
        return GSON.fromJson(GSON.toJson(list), TypeToken.getParameterized(List.class, type).getType());
    }

    // ---- delivery ----

    /** A request that can be cancelled; a cancelled one delivers nothing. */
    static class Task implements ITask {
        volatile boolean cancelled;

        @Override
        public void cancelRequest() {
            cancelled = true;
        }
    }

    synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /** Runs on the main looper, as the SDK's callbacks do. */
    void post(Runnable runnable) {
        handler().post(runnable);
    }

    void postDelayed(Runnable runnable, long delayMs) {
        handler().postDelayed(runnable, delayMs);
    }

    /** Runs on the main looper unless the task was cancelled first. */
    void post(Task task, Runnable runnable) {
        post(() -> {
            if (!task.cancelled) {
                runnable.run();
            }
        });
    }

    // ---- notifications to the registered listeners ----

    void notifyConfig(String deviceId, DeviceCfgItemEnum item) {
        if (visible(groupOf(deviceId))) {
            for (IDeviceCfgUpdateListener l : deviceCfgListeners) {
                post(() -> l.onDeviceConfigUpdate(deviceId, item));
            }
        }
    }

    /** The camera's state in the group, or with groupId "" that it left the user's groups. */
    void notifyStatus(String groupId, Camera camera) {
        DeviceStatusEnum status = camera.online && !groupId.isEmpty() ? DeviceStatusEnum.CANUSE : DeviceStatusEnum.OFFLINE;
        String deviceId = camera.id();
        for (IDeviceStatusListener l : deviceStatusListeners) {
            post(() -> l.onDeviceStatusChange(groupId, deviceId, status));
        }
    }

    void notifyGroups() {
        for (IGroupStatusListener l : groupListeners) {
            post(l::onGroupStatusChange);
        }
    }

    void notifyOwner(UserCfgItemEnum item) {
        for (IOwnerCfgUpdateListener l : ownerCfgListeners) {
            post(() -> l.onOwnerCfgUpdate(item));
        }
    }

    /** After a login: the server is reached, and every camera of the user reports its state. */
    void notifyLogin() {
        for (IServerStatusListener l : serverListeners) {
            post(() -> l.onServerStatusChange(ServerStatusEnum.SUCCESS, ErrorEnum.SUCCESS.intValue()));
        }
        for (GroupBean group : groups) {
            if (visible(group)) {
                for (GroupDeviceBean device : group.getDeviceList()) {
                    Camera camera = camera(device.getDeviceId());
                    if (camera != null) {
                        notifyStatus(group.getGroupId(), camera);
                    }
                }
            }
        }
        notifyOwner(UserCfgItemEnum.ACCOUNT);
    }

    public void searchLan(ILanSearchListener listener) {
        for (Camera camera : cameras) {
            if (camera.lan && camera.online) {
                post(() -> listener.onLanSearchResult(camera.license, camera.id(), camera.network.getIpAddress(), camera.osType));
            }
        }
    }

    public void notifyRecord(int status, String path) {
        for (IRecordMP4Listener l : recordListeners) {
            post(() -> l.onRecordResult(status, path));
        }
    }

    /** Drops every registered listener (ZJViewerSdk.destroy). */
    public void clearListeners() {
        for (List<?> list : List.of(deviceCfgListeners, serverListeners, userCfgListeners, deviceStatusListeners, ownerCfgListeners,
                p2pListeners, noticeListeners, groupListeners, eventListeners, recordListeners)) {
            list.clear();
        }
    }

    // ---- the cameras' picture ----

    /**
     * A JPEG frame of the camera's picture at a time: a colour of its own, its name, id and the
     * time; dark when the camera is switched off.
     */
    byte[] frame(Camera camera, long timeMs) {
        Bitmap bitmap = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float hue = (camera.id().hashCode() & 0xffff) % 360;
        canvas.drawColor(camera.cam.isCameraOpenFlag() ? Color.HSVToColor(new float[]{hue, 0.5f, 0.6f}) : Color.DKGRAY);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(40);
        canvas.drawText(String.valueOf(camera.info.getDeviceName()), 32, 80, paint);
        paint.setTextSize(28);
        canvas.drawText(camera.id(), 32, 130, paint);
        canvas.drawText(format(TIME, timeMs), 32, 320, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
