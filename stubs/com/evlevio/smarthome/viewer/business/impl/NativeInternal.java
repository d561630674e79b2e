/* Stand-in for the camera vendor's native session layer (not served; a JNI library on a phone):
 * the stream-state tasks, the camera status that the render view waits for, the PTZ motor of the
 * stand-in cameras and the results of local recordings. Every answer reaches its callback on the
 * main looper, as the native layer's do. */
package com.evlevio.smarthome.viewer.business.impl;

import android.os.Handler;
import android.os.Looper;

import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.callback.IDeviceStatusListener;
import com.evlevio.smarthome.viewer.cloud.Camera;
import com.evlevio.smarthome.viewer.cloud.ZJCloud;
import com.evlevio.smarthome.viewer.constant.DeviceStatusEnum;
import com.evlevio.smarthome.viewer.constant.ErrorEnum;
import com.evlevio.smarthome.viewer.constant.PTZCtrlTypeEnum;
import com.evlevio.smarthome.viewer.constant.VODTypeEnum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Session state shared by every render view: which stream tasks wait for which stream, the
 * status listeners and each camera's pan/tilt position.
 */
public final class NativeInternal {
    /** Pan is kept within +-180 degrees, tilt within +-45; speed 10 turns 100 degrees a second. */
    private static final int PAN_LIMIT = 180;
    private static final int TILT_LIMIT = 45;

    private static final NativeInternal instance = new NativeInternal();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, StreamTasks.StreamStateTask> tasks = new ConcurrentHashMap<>();
    private final List<IDeviceStatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private final Map<String, Ptz> ptz = new ConcurrentHashMap<>();

    /** A camera's pan/tilt motor: a resting position and, while it turns, the move under way. */
    private static final class Ptz {
        int pan;
        int tilt;
        PTZCtrlTypeEnum moving;
        int speed;
        long since;
    }

    private NativeInternal() {
    }

    public static NativeInternal getInstance() {
        return instance;
    }

    /** Registers the task; the camera then answers whether the stream is up (CREATE) or failed. */
    void registerStreamTask(int streamId, StreamTasks.StreamStateTask task) {
        tasks.put(streamId, task);
        mainHandler.post(() -> {
            if (task.cancelled || tasks.get(streamId) != task) {
                return;
            }
            if (!NativeMedia.getInstance().isOpen(streamId)) {
                task.callback.onError(streamId, VODTypeEnum.CREATE, ErrorEnum.DEVICE_OFFLINE.intValue());
            } else if (NativeMedia.getInstance().isTalkTaken(streamId)) {
                task.callback.onError(streamId, VODTypeEnum.CREATE, ErrorEnum.ERR_SPEAK_LIMIT.intValue());
            } else {
                task.callback.onSuccess(streamId, VODTypeEnum.CREATE, ErrorEnum.SUCCESS.intValue());
            }
        });
    }

    void unregisterStreamTask(int streamId) {
        tasks.remove(streamId);
    }

    void unregisterStreamTask(int streamId, StreamTasks.StreamStateTask task) {
        tasks.remove(streamId, task);
    }

    void addStreamCallback(int streamId, StreamStateHandler.Callback callback) {
        registerStreamTask(streamId, callback);
    }

    void removeStreamCallback(int streamId) {
        unregisterStreamTask(streamId);
    }

    /** The render view hears the cloud's status changes through this layer's own listener. */
    void addDeviceStatusListener(IDeviceStatusListener listener) {
        ZJViewerSdk.getInstance().registerDeviceStatusListener(statusForwarder);
        if (!statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    void removeDeviceStatusListener(IDeviceStatusListener listener) {
        statusListeners.remove(listener);
    }

    private final IDeviceStatusListener statusForwarder = (groupId, deviceId, status) -> {
        for (IDeviceStatusListener listener : statusListeners) {
            listener.onDeviceStatusChange(groupId, deviceId, status);
        }
    };

    /** Each camera's status number: ONLINE while the cloud sees it, else OFFLINE. */
    Map<String, Integer> getDeviceStatusMap() {
        Map<String, Integer> map = new HashMap<>();
        ZJCloud cloud = ZJCloud.get();
        synchronized (cloud) {
            for (Camera camera : cloud.cameras) {
                map.put(camera.id(), (camera.online ? DeviceStatusEnum.ONLINE : DeviceStatusEnum.OFFLINE).intValue());
            }
        }
        return map;
    }

    /** Whether the camera can be reached for video now (ONLINE or CANUSE). */
    boolean isReachable(String deviceId) {
        Integer status = getDeviceStatusMap().get(deviceId);
        return status != null && (status == DeviceStatusEnum.ONLINE.intValue() || status == DeviceStatusEnum.CANUSE.intValue());
    }

    /** A local recording ended: the SDK's record listeners hear it on the main looper. */
    void postRecordResult(int status, String path) {
        ZJCloud.get().notifyRecord(status, path);
    }

    /** Starts turning the camera in that direction; a move under way stops where it has got to. */
    public synchronized void startPtz(String deviceId, PTZCtrlTypeEnum direction, int speed) {
        Ptz p = settle(deviceId);
        p.moving = direction;
        p.speed = speed;
        p.since = System.currentTimeMillis();
    }

    public synchronized void stopPtz(String deviceId) {
        settle(deviceId);
    }

    /** Turns the camera by the given degrees at once (a tap-to-centre move). */
    public synchronized void turnBy(String deviceId, int pan, int tilt) {
        Ptz p = settle(deviceId);
        int[] pos = positionAt(p, 0);
        p.pan = Math.max(-PAN_LIMIT, Math.min(PAN_LIMIT, pos[0] + pan));
        p.tilt = Math.max(-TILT_LIMIT, Math.min(TILT_LIMIT, pos[1] + tilt));
    }

    /** The camera's {pan, tilt} in degrees at this moment. */
    public synchronized int[] getPtzPosition(String deviceId) {
        Ptz p = ptz.get(deviceId);
        if (p == null) {
            return new int[]{0, 0};
        }
        return positionAt(p, System.currentTimeMillis());
    }

    private Ptz settle(String deviceId) {
        Ptz p = ptz.computeIfAbsent(deviceId, k -> new Ptz());
        int[] pos = positionAt(p, System.currentTimeMillis());
        p.pan = pos[0];
        p.tilt = pos[1];
        p.moving = null;
        return p;
    }

    private static int[] positionAt(Ptz p, long now) {
        int pan = p.pan;
        int tilt = p.tilt;
        if (p.moving != null) {
            int degrees = (int) ((now - p.since) * p.speed / 100);
            switch (p.moving) {
                case LEFT:
                    pan -= degrees;
                    break;
                case RIGHT:
                    pan += degrees;
                    break;
                case UP:
                    tilt += degrees;
                    break;
                case DOWN:
                    tilt -= degrees;
                    break;
                default:
                    break;
            }
        }
        return new int[]{Math.max(-PAN_LIMIT, Math.min(PAN_LIMIT, pan)), Math.max(-TILT_LIMIT, Math.min(TILT_LIMIT, tilt))};
    }
}
