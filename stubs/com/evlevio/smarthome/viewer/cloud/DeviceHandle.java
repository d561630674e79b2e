/* Stand-in for the camera vendor's SDK per-camera instances (device, policy, IoT, AI, message, image, record), answered from the stand-in cloud and cameras (ZJCloud). */
package com.evlevio.smarthome.viewer.cloud;

import com.evlevio.smarthome.viewer.api.ITask;
import com.evlevio.smarthome.viewer.api.IZJViewerAI;
import com.evlevio.smarthome.viewer.api.IZJViewerDevice;
import com.evlevio.smarthome.viewer.api.IZJViewerIoT;
import com.evlevio.smarthome.viewer.api.IZJViewerImage;
import com.evlevio.smarthome.viewer.api.IZJViewerMessage;
import com.evlevio.smarthome.viewer.api.IZJViewerPolicy;
import com.evlevio.smarthome.viewer.api.IZJViewerRecord;
import com.evlevio.smarthome.viewer.bean.config.AIInfoBean;
import com.evlevio.smarthome.viewer.bean.config.AlarmPolicyBean;
import com.evlevio.smarthome.viewer.bean.config.AppSettingBean;
import com.evlevio.smarthome.viewer.bean.config.CameraBean;
import com.evlevio.smarthome.viewer.bean.config.DeviceBean;
import com.evlevio.smarthome.viewer.bean.config.EventBean;
import com.evlevio.smarthome.viewer.bean.config.FenceBean;
import com.evlevio.smarthome.viewer.bean.config.FenceInfoBean;
import com.evlevio.smarthome.viewer.bean.config.FencePointBean;
import com.evlevio.smarthome.viewer.bean.config.GroupBean;
import com.evlevio.smarthome.viewer.bean.config.InnerIoTBean;
import com.evlevio.smarthome.viewer.bean.config.InnerIoTInfoBean;
import com.evlevio.smarthome.viewer.bean.config.LensBean;
import com.evlevio.smarthome.viewer.bean.config.NetworkBean;
import com.evlevio.smarthome.viewer.bean.config.TimePolicyBean;
import com.evlevio.smarthome.viewer.business.impl.NativeInternal;
import com.evlevio.smarthome.viewer.callback.ICurNetWorkCallback;
import com.evlevio.smarthome.viewer.callback.IDownloadProgressCallback;
import com.evlevio.smarthome.viewer.callback.IEventListCallback;
import com.evlevio.smarthome.viewer.callback.IGetTFCardInfoCallback;
import com.evlevio.smarthome.viewer.callback.IGetTimeZoneCallback;
import com.evlevio.smarthome.viewer.callback.ILiveImageCallback;
import com.evlevio.smarthome.viewer.callback.IModifyfenceResult;
import com.evlevio.smarthome.viewer.callback.IResultCallback;
import com.evlevio.smarthome.viewer.constant.AIIoTTypeEnum;
import com.evlevio.smarthome.viewer.constant.DeviceCfgItemEnum;
import com.evlevio.smarthome.viewer.constant.ErrorEnum;
import com.evlevio.smarthome.viewer.constant.FenceDetectAbilityEnum;
import com.evlevio.smarthome.viewer.constant.IRModeEnum;
import com.evlevio.smarthome.viewer.constant.InversionTypeEnum;
import com.evlevio.smarthome.viewer.constant.PTZCtrlTypeEnum;
import com.evlevio.smarthome.viewer.constant.PictureTypeEnum;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Consumer;
import java.util.zip.GZIPOutputStream;

/**
 * One camera seen through the SDK: its information and settings, policies, IoT functions, AI
 * abilities, alarm events, snapshots and recordings. Reads come from the state at once; requests
 * are checked (login, access, ownership for changes, the camera online for what the camera itself
 * does) and answered on the main looper, and a change then tells the device-config listeners.
 */
public class DeviceHandle implements IZJViewerDevice, IZJViewerPolicy, IZJViewerIoT, IZJViewerAI, IZJViewerMessage,
        IZJViewerImage, IZJViewerRecord {
    private static final long REBOOT_MS = 10_000;
    private final ZJCloud cloud;
    private final String deviceId;

    public DeviceHandle(ZJCloud cloud, String deviceId) {
        this.cloud = cloud;
        this.deviceId = deviceId;
    }

    /** The camera when the user may read it, else null. */
    private Camera readable() {
        return cloud.access(deviceId, false) == 0 ? cloud.camera(deviceId) : null;
    }

    /** 0 when the request may go on: access (owner for changes) and, with device, the camera online. */
    private int check(boolean write, boolean device) {
        int error = cloud.access(deviceId, write);
        if (error == 0 && device && !cloud.camera(deviceId).online) {
            error = ErrorEnum.DEVICE_OFFLINE.intValue();
        }
        return error;
    }

    private void error(ZJCloud.Task task, Consumer<Integer> onError, int error) {
        cloud.post(task, () -> onError.accept(error));
    }

    /**
     * Checks, applies the change and answers the callback (which may be null); on success the
     * device-config listeners hear about item.
     */
    private void change(boolean device, DeviceCfgItemEnum item, IResultCallback callback, Consumer<Camera> apply) {
        change(new ZJCloud.Task(), true, device, item, callback, camera -> {
            apply.accept(camera);
            return 0;
        });
    }

    /** The same, where apply may refuse with an error code; write asks for the owner. Returns the task. */
    private ITask change(ZJCloud.Task task, boolean write, boolean device, DeviceCfgItemEnum item, IResultCallback callback, Apply apply) {
        synchronized (cloud) {
            int error = check(write, device);
            if (error == 0) {
                error = apply.apply(cloud.camera(deviceId));
            }
            if (callback != null) {
                int code = error;
                cloud.post(task, () -> {
                    if (code == 0) {
                        callback.onSuccess();
                    } else {
                        callback.onError(code);
                    }
                });
            }
            if (error == 0 && item != null) {
                cloud.notifyConfig(deviceId, item);
            }
            return task;
        }
    }

    /** A change to a camera that answers 0 or an error code. */
    private interface Apply {
        int apply(Camera camera);
    }

    // ---- IZJViewerDevice ----

    @Override
    public DeviceBean getDeviceInfo() {
        synchronized (cloud) {
            Camera camera = readable();
            if (camera == null) {
                DeviceBean bean = ZJCloud.GSON.fromJson("{\"deviceId\":" + ZJCloud.GSON.toJson(deviceId) + "}", DeviceBean.class);
                bean.setGroupId("");
                return bean;
            }
            DeviceBean bean = ZJCloud.copy(camera.info, DeviceBean.class);
            bean.setGroupId(cloud.groupOf(deviceId).getGroupId());
            return bean;
        }
    }

    @Override
    public CameraBean getCamInfo() {
        synchronized (cloud) {
            Camera camera = readable();
            return camera == null ? new CameraBean() : ZJCloud.copy(camera.cam, CameraBean.class);
        }
    }

    @Override
    public void setDeviceName(String name, IResultCallback callback) {
        change(new ZJCloud.Task(), true, false, DeviceCfgItemEnum.DEVICE, callback, camera -> {
            if (name == null || name.trim().isEmpty()) {
                return ErrorEnum.ERR_PARAM.intValue();
            }
            camera.info.setDeviceName(name.trim());
            return 0;
        });
    }

    @Override
    public void setCameraOpenFlag(boolean open, IResultCallback callback) {
        change(true, DeviceCfgItemEnum.CAMERA, callback, camera -> camera.cam.setCameraOpenFlag(open));
    }

    @Override
    public void setMicOpenFlag(boolean open, IResultCallback callback) {
        change(true, DeviceCfgItemEnum.CAMERA, callback, camera -> camera.cam.setMicOpenFlag(open));
    }

    @Override
    public void setCamInversionType(InversionTypeEnum inversionType, IResultCallback callback) {
        change(true, DeviceCfgItemEnum.CAMERA, callback, camera -> camera.cam.setCurInversionType(inversionType.intValue()));
    }

    @Override
    public void setCamIRMode(IRModeEnum irMode, IResultCallback callback) {
        change(true, DeviceCfgItemEnum.CAMERA, callback, camera -> camera.cam.setCurIRWorkMode(irMode));
    }

    @Override
    public void startCtrlPtz(PTZCtrlTypeEnum direction, int angle, int speed, IResultCallback callback) {
        change(new ZJCloud.Task(), false, true, null, callback, camera -> {
            if (angle <= 0 || speed <= 0 || speed > 100) {
                return ErrorEnum.ERR_PARAM.intValue();
            }
            camera.ptzMoving = direction;
            NativeInternal.getInstance().startPtz(deviceId, direction, speed);
            return 0;
        });
    }

    @Override
    public void stopCtrlPtz(IResultCallback callback) {
        change(new ZJCloud.Task(), false, true, null, callback, camera -> {
            camera.ptzMoving = null;
            NativeInternal.getInstance().stopPtz(deviceId);
            return 0;
        });
    }

    @Override
    public void startPeer3DPosition(int xPercent, int yPercent, IResultCallback callback) {
        change(new ZJCloud.Task(), false, true, null, callback, camera -> {
            if (xPercent < 0 || xPercent > 100 || yPercent < 0 || yPercent > 100) {
                return ErrorEnum.ERR_PARAM.intValue();
            }
            NativeInternal.getInstance().turnBy(deviceId, (xPercent - 50) * 60 / 100, (50 - yPercent) * 34 / 100);
            return 0;
        });
    }

    /** While started, each call moves the lens one step (1 mm) toward its long or short end. */
    @Override
    public void setLenFocalLenth(String deviceId, int lensId, int startStop, int direction, double focalLength, IResultCallback callback) {
        change(new ZJCloud.Task(), false, true, null, callback, camera -> {
            for (LensBean lens : camera.cam.getLensList()) {
                if (lens.getLensId() == lensId) {
                    if (startStop == 1) {
                        double step = direction == 1 ? 1 : -1;
                        lens.setFocalLength(Math.max(lens.getMinfocalLength(), Math.min(lens.getMaxfocalLength(), lens.getFocalLength() + step)));
                    }
                    return 0;
                }
            }
            return ErrorEnum.ERR_PARAM.intValue();
        });
    }

    @Override
    public void switchCamLens(int lensId, IResultCallback callback) {
        change(new ZJCloud.Task(), false, true, DeviceCfgItemEnum.CAMERA, callback, camera -> {
            for (LensBean lens : camera.cam.getLensList()) {
                if (lens.getLensId() == lensId) {
                    camera.cam.setCurLensId(lensId);
                    return 0;
                }
            }
            return ErrorEnum.ERR_PARAM.intValue();
        });
    }

    @Override
    public AppSettingBean getPeerAppSetting() {
        synchronized (cloud) {
            Camera camera = readable();
            return camera == null ? new AppSettingBean() : ZJCloud.copy(camera.appSetting, AppSettingBean.class);
        }
    }

    @Override
    public ITask getCurNetworkInfo(ICurNetWorkCallback callback) {
        ZJCloud.Task task = new ZJCloud.Task();
        synchronized (cloud) {
            int error = check(false, true);
            if (error != 0) {
                error(task, callback::onError, error);
            } else {
                NetworkBean network = ZJCloud.copy(cloud.camera(deviceId).network, NetworkBean.class);
                cloud.post(task, () -> callback.onSuccess(network));
            }
        }
        return task;
    }

    @Override
    public ITask getZoneAndTime(IGetTimeZoneCallback callback) {
        ZJCloud.Task task = new ZJCloud.Task();
        synchronized (cloud) {
            int error = check(false, true);
            if (error != 0) {
                error(task, callback::onError, error);
                return task;
            }
            Camera camera = cloud.camera(deviceId);
            boolean auto = camera.autoTime;
            int offset = camera.zoneOffset;
            String zoneName = camera.zoneName;
            String gmt = gmtLabel(offset);
            SimpleDateFormat format = new SimpleDateFormat(ZJCloud.TIME, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone(gmt));
            String time = format.format(new Date(System.currentTimeMillis() + camera.clockSkew));
            cloud.post(task, () -> callback.onSuccess(auto, time, offset, zoneName, gmt));
        }
        return task;
    }

    private static String gmtLabel(int offsetSeconds) {
        int minutes = Math.abs(offsetSeconds) / 60;
        return String.format(Locale.US, "GMT%s%02d:%02d", offsetSeconds < 0 ? "-" : "+", minutes / 60, minutes % 60);
    }

    @Override
    public ITask setZoneAndTime(String zoneName, int zoneOffset, IResultCallback callback) {
        return change(new ZJCloud.Task(), true, true, DeviceCfgItemEnum.DEVICE, callback, camera -> {
            if (zoneName == null || !Arrays.asList(TimeZone.getAvailableIDs()).contains(zoneName)) {
                return ErrorEnum.ERR_PARAM.intValue();
            }
            camera.autoTime = true;
            camera.zoneName = zoneName;
            camera.zoneOffset = zoneOffset;
            camera.clockSkew = 0;
            return 0;
        });
    }

    @Override
    public ITask setZoneAndTime(boolean autoTime, String dateTime, int zoneOffset, int timeZone, IResultCallback callback) {
        return change(new ZJCloud.Task(), true, true, DeviceCfgItemEnum.DEVICE, callback, camera -> {
            SimpleDateFormat format = new SimpleDateFormat(ZJCloud.TIME, Locale.US);
            format.setLenient(false);
            format.setTimeZone(TimeZone.getTimeZone(gmtLabel(zoneOffset)));
            long time;
            try {
                time = format.parse(String.valueOf(dateTime)).getTime();
            } catch (java.text.ParseException e) {
                return ErrorEnum.ERR_PARAM.intValue();
            }
            camera.autoTime = autoTime;
            camera.zoneOffset = zoneOffset;
            camera.clockSkew = autoTime ? 0 : time - System.currentTimeMillis();
            return 0;
        });
    }

    /** Writes dir/log.tar.gz holding the camera's device.log. */
    @Override
    public ITask collectLogFile(String dir, IResultCallback callback) {
        ZJCloud.Task task = new ZJCloud.Task();
        synchronized (cloud) {
            int error = check(false, true);
            if (error != 0) {
                error(task, callback::onError, error);
                return task;
            }
            String log = deviceLog(cloud.camera(deviceId));
            cloud.post(task, () -> {
                File file = new File(dir, "log.tar.gz");
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(tarGz("device.log", log.getBytes(StandardCharsets.UTF_8)));
                } catch (IOException e) {
                    callback.onError(ErrorEnum.ERR_FILE.intValue());
                    return;
                }
                callback.onSuccess();
            });
        }
        return task;
    }

    private String deviceLog(Camera camera) {
        StringBuilder log = new StringBuilder();
        log.append("device ").append(camera.id()).append(' ').append(camera.info.getDeviceName())
                .append(" firmware ").append(camera.info.getDeviceVersion()).append(" sdk ").append(camera.info.getSdkVersion()).append('\n');
        log.append("network ").append(camera.network).append('\n');
        log.append("tf card ").append(camera.cam.isHasTFCard() ? camera.tfFree + "/" + camera.tfTotal + " MB free" : "none").append('\n');
        for (Camera.Timed event : camera.events) {
            log.append(ZJCloud.format(ZJCloud.TIME, event.startMs)).append(" alarm ").append(event.pic).append('\n');
        }
        return log.toString();
    }

    /** A gzip-compressed ustar archive with one file. */
    private static byte[] tarGz(String name, byte[] data) throws IOException {
        byte[] header = new byte[512];
        putAscii(header, 0, name);
        putAscii(header, 100, "0000644");
        putAscii(header, 108, "0000000");
        putAscii(header, 116, "0000000");
        putAscii(header, 124, String.format("%011o", data.length));
        putAscii(header, 136, String.format("%011o", System.currentTimeMillis() / 1000));
        Arrays.fill(header, 148, 156, (byte) ' ');
        header[156] = '0';
        putAscii(header, 257, "ustar");
        putAscii(header, 263, "00");
        int sum = 0;
        for (byte b : header) {
            sum += b & 0xff;
        }
        putAscii(header, 148, String.format("%06o", sum));
        header[155] = ' ';
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(header);
            gzip.write(data);
            gzip.write(new byte[(512 - data.length % 512) % 512 + 1024]);
        }
        return bytes.toByteArray();
    }

    private static void putAscii(byte[] target, int offset, String text) {
        byte[] ascii = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(ascii, 0, target, offset, ascii.length);
    }

    /** The camera goes offline, and comes back ten seconds later. */
    @Override
    public void rebootDevice(IResultCallback callback) {
        change(new ZJCloud.Task(), true, true, null, callback, camera -> {
            cloud.setDeviceOnline(deviceId, false);
            cloud.postDelayed(() -> cloud.setDeviceOnline(deviceId, true), REBOOT_MS);
            return 0;
        });
    }

    /** onSuccess(1, total MB, free MB). */
    @Override
    public void getTFCardInfo(IGetTFCardInfoCallback callback) {
        ZJCloud.Task task = new ZJCloud.Task();
        synchronized (cloud) {
            int error = check(false, true);
            Camera camera = cloud.camera(deviceId);
            if (error == 0 && !camera.cam.isHasTFCard()) {
                error = ErrorEnum.NO_TF_CARD.intValue();
            }
            if (error != 0) {
                error(task, callback::onError, error);
                return;
            }
            int total = camera.tfTotal;
            int free = camera.tfFree;
            cloud.post(task, () -> callback.onSuccess(1, total, free));
        }
    }

    /** Empties the card: all space free, the card's recordings gone. */
    @Override
    public ITask formatTFCard(IResultCallback callback) {
        return change(new ZJCloud.Task(), true, true, DeviceCfgItemEnum.CAMERA, callback, camera -> {
            if (!camera.cam.isHasTFCard()) {
                return ErrorEnum.NO_TF_CARD.intValue();
            }
            camera.tfFree = camera.tfTotal;
            camera.sdRecords.clear();
            camera.sdFormattedAt = System.currentTimeMillis();
            return 0;
        });
    }

    @Override
    public void setLocalRecordProp(boolean openFlag, boolean recordLoop, boolean recordFull, int streamId, IResultCallback callback) {
        change(true, DeviceCfgItemEnum.IN_IOT, callback, camera -> {
            InnerIoTBean record = null;
            for (InnerIoTBean bean : camera.innerIoT) {
                if (bean.getIoTType() == AIIoTTypeEnum.RECORD) {
                    record = bean;
                    break;
                }
            }
            if (record == null) {
                record = ZJCloud.GSON.fromJson("{\"ioTType\":\"RECORD\",\"prop\":\"{}\"}", InnerIoTBean.class);
                camera.innerIoT.add(record);
            }
            JsonObject prop = new JsonObject();
            prop.addProperty("RecordLoop", recordLoop);
            prop.addProperty("RecordFull", recordFull);
            prop.addProperty("StreamID", streamId);
            record.setOpenFlag(openFlag);
            record.setProp(merge(record.getProp(), prop).toString());
        });
    }

    /** The properties of base with those of update laid over them. */
    private static JsonObject merge(String base, JsonObject update) {
        JsonObject merged;
        try {
            merged = JsonParser.parseString(base).getAsJsonObject();
        } catch (RuntimeException e) {
            merged = new JsonObject();
        }
        for (Map.Entry<String, JsonElement> entry : update.entrySet()) {
            merged.add(entry.getKey(), entry.getValue());
        }
        return merged;
    }

    // ---- IZJViewerPolicy ----

    @Override
    public List<TimePolicyBean> getTimePolicyInfo() {
        synchronized (cloud) {
            Camera camera = readable();
            return camera == null ? new ArrayList<>() : ZJCloud.copyList(camera.timePolicies, TimePolicyBean.class);
        }
    }

    @Override
    public List<AlarmPolicyBean> getAlarmPolicyInfo() {
        synchronized (cloud) {
            Camera camera = readable();
            return camera == null ? new ArrayList<>() : ZJCloud.copyList(camera.alarmPolicies, AlarmPolicyBean.class);
        }
    }

    @Override
    public void setTimerPolicy(TimePolicyBean policy, IResultCallback callback) {
        change(new ZJCloud.Task(), true, false, DeviceCfgItemEnum.TIME_POLICY, callback, camera -> {
            if (policy == null || policy.getStartTime() < 0 || policy.getEndTime() > 86399 || policy.getStartTime() > policy.getEndTime()
                    || policy.getWeekFlag() < 0 || policy.getWeekFlag() > 127) {
                return ErrorEnum.ERR_PARAM.intValue();
            }
            camera.timePolicies.removeIf(bean -> bean.getPolicyId() == policy.getPolicyId());
            camera.timePolicies.add(ZJCloud.copy(policy, TimePolicyBean.class));
            return 0;
        });
    }

    @Override
    public void setAlarmPolicy(AlarmPolicyBean policy, IResultCallback callback) {
        change(new ZJCloud.Task(), true, false, DeviceCfgItemEnum.ALARM_POLICY, callback, camera -> {
            if (policy == null) {
                return ErrorEnum.ERR_PARAM.intValue();
            }
            camera.alarmPolicies.removeIf(bean -> bean.getPolicyId() == policy.getPolicyId());
            camera.alarmPolicies.add(ZJCloud.copy(policy, AlarmPolicyBean.class));
            return 0;
        });
    }

    @Override
    public FenceBean getFenceInfo(String deviceId) {
        synchronized (cloud) {
            Camera camera = cloud.access(deviceId, false) == 0 ? cloud.camera(deviceId) : null;
            return camera == null ? new FenceBean() : camera.fence;
        }
    }

    /** A region needs at least three corners inside the picture. */
    private static boolean validRegion(List<FencePointBean> points) {
        if (points == null || points.size() < 3) {
            return false;
        }
        for (FencePointBean point : points) {
            if (!(point.getPointX() >= 0 && point.getPointX() <= 1 && point.getPointY() >= 0 && point.getPointY() <= 1)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void addFenceCoordinate(String deviceId, List<FencePointBean> points, FenceDetectAbilityEnum ability, IModifyfenceResult callback) {
        synchronized (cloud) {
            int error = cloud.access(deviceId, true);
            if (error == 0 && !validRegion(points)) {
                error = ErrorEnum.ERR_PARAM.intValue();
            }
            if (error != 0) {
                int code = error;
                cloud.post(() -> callback.onError(code));
                return;
            }
            FenceBean fence = cloud.camera(deviceId).fence;
            int regionId = 1;
            for (FenceInfoBean info : fence.getFenceList()) {
                regionId = Math.max(regionId, info.getRegionId() + 1);
            }
            List<FenceInfoBean> list = new ArrayList<>(fence.getFenceList());
            list.add(new FenceInfoBean(regionId, new ArrayList<>(points)));
            fence.setFenceList(list);
            int id = regionId;
            cloud.post(() -> callback.onSuccess(id));
            cloud.notifyConfig(deviceId, DeviceCfgItemEnum.ALARM_POLICY);
        }
    }

    @Override
    public void changeFenceCoordinate(String deviceId, int regionId, FenceDetectAbilityEnum ability, List<FencePointBean> points, IResultCallback callback) {
        new DeviceHandle(cloud, deviceId).change(new ZJCloud.Task(), true, false, DeviceCfgItemEnum.ALARM_POLICY, callback, camera -> {
            List<FenceInfoBean> list = new ArrayList<>(camera.fence.getFenceList());
            boolean found = list.removeIf(info -> info.getRegionId() == regionId);
            if (!found || !validRegion(points)) {
                return ErrorEnum.ERR_PARAM.intValue();
            }
            list.add(new FenceInfoBean(regionId, new ArrayList<>(points)));
            camera.fence.setFenceList(list);
            return 0;
        });
    }

    @Override
    public void delFenceCoordinate(String deviceId, List<FenceInfoBean> fences, IResultCallback callback) {
        new DeviceHandle(cloud, deviceId).change(new ZJCloud.Task(), true, false, DeviceCfgItemEnum.ALARM_POLICY, callback, camera -> {
            List<FenceInfoBean> list = new ArrayList<>(camera.fence.getFenceList());
            for (FenceInfoBean fence : fences) {
                list.removeIf(info -> info.getRegionId() == fence.getRegionId());
            }
            camera.fence.setFenceList(list);
            return 0;
        });
    }

    // ---- IZJViewerIoT ----

    @Override
    public InnerIoTInfoBean getInnerIoTInfo() {
        synchronized (cloud) {
            Camera camera = readable();
            return new InnerIoTInfoBean(camera == null ? new ArrayList<>() : ZJCloud.copyList(camera.innerIoT, InnerIoTBean.class));
        }
    }

    @Override
    public List<InnerIoTBean> getIoTHubInfo() {
        synchronized (cloud) {
            Camera camera = readable();
            return camera == null ? new ArrayList<>() : ZJCloud.copyList(camera.hubIoT, InnerIoTBean.class);
        }
    }

    @Override
    public void setInIoTProp(AIIoTTypeEnum ioTType, long ioTId, String propJson, IResultCallback callback) {
        change(new ZJCloud.Task(), true, false, DeviceCfgItemEnum.IN_IOT, callback, camera -> {
            JsonObject update;
            try {
                update = JsonParser.parseString(propJson).getAsJsonObject();
            } catch (RuntimeException e) {
                return ErrorEnum.ERR_PARAM.intValue();
            }
            for (InnerIoTBean bean : camera.innerIoT) {
                if (bean.getIoTType() == ioTType && bean.getIoTId() == ioTId) {
                    bean.setProp(merge(bean.getProp(), update).toString());
                    return 0;
                }
            }
            return ErrorEnum.ERR_PARAM.intValue();
        });
    }

    // ---- IZJViewerAI ----

    @Override
    public AIInfoBean getAIInfo() {
        synchronized (cloud) {
            Camera camera = readable();
            return new AIInfoBean(camera != null && camera.supportAIFace);
        }
    }

    // ---- IZJViewerMessage ----

    @Override
    public void getCloudEventList(String day, IEventListCallback callback) {
        synchronized (cloud) {
            int error = cloud.access(deviceId, false);
            long dayStart = ZJCloud.parse("yyyy-MM-dd", day);
            if (error == 0 && dayStart < 0) {
                error = ErrorEnum.ERR_PARAM.intValue();
            }
            if (error != 0) {
                int code = error;
                cloud.post(() -> callback.onError(code));
                return;
            }
            Camera camera = cloud.camera(deviceId);
            long dayEnd = ZJCloud.parse("yyyy-MM-dd", ZJCloud.format("yyyy-MM-dd", dayStart + 36 * 3600_000L));
            List<Camera.Timed> events = new ArrayList<>();
            for (Camera.Timed event : camera.events) {
                if (event.startMs >= dayStart && event.startMs < dayEnd) {
                    events.add(event);
                }
            }
            events.sort((a, b) -> Long.compare(b.startMs, a.startMs));
            List<EventBean> list = new ArrayList<>();
            for (Camera.Timed event : events) {
                list.add(new EventBean(deviceId, ZJCloud.format(ZJCloud.TIME, event.startMs), ZJCloud.format(ZJCloud.TIME, event.endMs), event.pic));
            }
            camera.unread = 0;
            cloud.post(() -> callback.onSuccess(false, list));
        }
    }

    // ---- IZJViewerImage ----

    @Override
    public void getLiveStreamImage(PictureTypeEnum type, ILiveImageCallback callback) {
        synchronized (cloud) {
            int error = check(false, true);
            if (error != 0) {
                cloud.post(() -> callback.onError(error));
                return;
            }
            Camera camera = cloud.camera(deviceId);
            byte[] jpeg = cloud.frame(camera, System.currentTimeMillis() + camera.clockSkew);
            cloud.pictureCache += jpeg.length;
            cloud.post(() -> callback.onSuccess(jpeg));
        }
    }

    // ---- IZJViewerRecord ----

    @Override
    public ITask downloadCloudRecord(String startTime, String endTime, String dir, IDownloadProgressCallback callback) {
        return download(true, startTime, endTime, dir, callback);
    }

    @Override
    public ITask downloadLocalRecord(String startTime, String endTime, String dir, IDownloadProgressCallback callback) {
        return download(false, startTime, endTime, dir, callback);
    }

    /**
     * Writes the recorded span as a file of JPEG frames (one per ten seconds, at most ten), one
     * frame per progress step; when done the IRecordMP4Listeners get status 0 and the path. The
     * TF card needs the camera online; the span must overlap a recording.
     */
    private ITask download(boolean fromCloud, String startTime, String endTime, String dir, IDownloadProgressCallback callback) {
        ZJCloud.Task task = new ZJCloud.Task();
        synchronized (cloud) {
            int error = check(false, !fromCloud);
            long start = ZJCloud.parse(ZJCloud.TIME, startTime);
            long end = ZJCloud.parse(ZJCloud.TIME, endTime);
            Camera camera = cloud.camera(deviceId);
            if (error == 0 && (start < 0 || end <= start)) {
                error = ErrorEnum.ERR_PARAM.intValue();
            } else if (error == 0 && !fromCloud && !camera.cam.isHasTFCard()) {
                error = ErrorEnum.NO_TF_CARD.intValue();
            } else if (error == 0 && cloud.spans(camera, fromCloud, start, end).isEmpty()) {
                error = ErrorEnum.NO_RECORD.intValue();
            }
            if (error != 0) {
                error(task, callback::onError, error);
                return task;
            }
            int frames = (int) Math.max(1, Math.min(10, (end - start) / 10_000));
            File file = new File(dir, deviceId + "_" + ZJCloud.format("yyyyMMddHHmmss", start) + ".mp4");
            List<byte[]> clip = new ArrayList<>();
            for (int i = 0; i < frames; i++) {
                clip.add(cloud.frame(camera, start + (end - start) * i / frames));
            }
            cloud.otherCache += clip.get(0).length;
            writeFrame(task, file, clip, 0, callback);
        }
        return task;
    }

    /** Writes one frame every 200 ms, as the camera sends them. */
    private void writeFrame(ZJCloud.Task task, File file, List<byte[]> clip, int index, IDownloadProgressCallback callback) {
        cloud.postDelayed(() -> {
            if (task.cancelled) {
                file.delete();
                return;
            }
            try (OutputStream out = new FileOutputStream(file, index > 0)) {
                out.write(clip.get(index));
            } catch (IOException e) {
                callback.onError(ErrorEnum.ERR_FILE.intValue());
                return;
            }
            callback.onDownloadProgress(index + 1, clip.size());
            if (index + 1 < clip.size()) {
                writeFrame(task, file, clip, index + 1, callback);
            } else if (!task.cancelled) {
                cloud.notifyRecord(ErrorEnum.SUCCESS.intValue(), file.getAbsolutePath());
            }
        }, 200);
    }
}
