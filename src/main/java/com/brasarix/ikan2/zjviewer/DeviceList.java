/*
 * Builds the app's device list from the viewer SDK's groups and answers per-device questions:
 * whether a device is usable, how to fetch a live snapshot, and whether its first lens is a
 * fisheye. getDeviceState combines the per-device status map and the last server status held by
 * the SDKhelper singleton. delayImage uses that state to fetch a live image at once, after five
 * seconds, or not at all. captureVideoImage chains isFishCamera and cropFishBitmap so fisheye
 * captures lose their empty side bands.
 */
package com.brasarix.ikan2.zjviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import com.evlevio.smarthome.viewer.api.ZJLog;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.api.ui.ZJMediaRenderView;
import com.evlevio.smarthome.viewer.bean.config.CameraBean;
import com.evlevio.smarthome.viewer.bean.config.DeviceBean;
import com.evlevio.smarthome.viewer.bean.config.GroupBean;
import com.evlevio.smarthome.viewer.bean.config.GroupDeviceBean;
import com.evlevio.smarthome.viewer.bean.config.LensBean;
import com.evlevio.smarthome.viewer.callback.ILiveImageCallback;
import com.evlevio.smarthome.viewer.constant.CamLensTypeEnum;
import com.evlevio.smarthome.viewer.constant.DeviceStatusEnum;
import com.evlevio.smarthome.viewer.constant.PictureTypeEnum;
import com.evlevio.smarthome.viewer.constant.ServerStatusEnum;
import com.brasarix.ikan2.zjviewer.bean.Device;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DeviceList {

    /**
     * 获取设备列表
     *
     * @return
     */
    public List<Device> getDeviceList() {
        // Walks every group and every member device, building one Device per non-empty device id;
        // with no groups the result is an empty list, never null.
        List<Device> deviceList = new ArrayList<>();
        List<GroupBean> deviceGroupList = ZJViewerSdk.getInstance().getGroupManagerInstance().getGroupList();
        Timber.tag("getDeviceGroup11").d("deviceGroupList = %s", deviceGroupList.size());
        if (deviceGroupList.size() > 0) {
            int nGroup = deviceGroupList.size();
            for (int i = 0; i < nGroup; i++) {
                GroupBean deviceGroup = deviceGroupList.get(i);
                // The group's owner id is copied into each of its devices and also decides the
                // owner flag below.
                String ownerId = deviceGroup.getOwnerId();
                List<GroupDeviceBean> groupDeviceList = deviceGroup.getDeviceList();
                Timber.tag("getDeviceGroup12").d("groupDeviceList = %s", groupDeviceList.size());
                if (groupDeviceList.size() > 0) {
                    int nDevice = groupDeviceList.size();
                    for (int j = 0; j < nDevice; j++) {
                        GroupDeviceBean grpMemDevice = groupDeviceList.get(j);
                        String deviceId = grpMemDevice.getDeviceId();
                        Timber.tag("getDeviceGroup13").d("grpMemDevice = %s", grpMemDevice);
                        // Members with a null or empty id are skipped, so they never reach the SDK
                        // lookups.
                        if (!TextUtils.isEmpty(deviceId)) {
                            ZJLog.i("getDeviceList", "deviceId: " + deviceId);
                            Device device = new Device();
                            device.setCacheDevState(grpMemDevice.getCacheDevState());
                            device.setLastOfflineTime(grpMemDevice.getLastOfflineTime());
                            device.setDeviceId(deviceId);
                            device.setGroupId(deviceGroup.getGroupId());
                            device.setGroupToken(deviceGroup.getGroupToken());
                            device.setJoinTime(grpMemDevice.getJoinTime());
                            device.setOwnerId(ownerId);
                            // Name and type come from the SDK's per-device info rather than from
                            // the group entry, and each of the two setters asks newDeviceInstance
                            // separately.
                            device.setDeviceName(ZJViewerSdk.getInstance().newDeviceInstance(deviceId).getDeviceInfo().getDeviceName());
                            device.setDeviceType(ZJViewerSdk.getInstance().newDeviceInstance(deviceId).getDeviceInfo().getDeviceType());
                            //管理员
                            if (ZJViewerSdk.getInstance().getUserInstance().getUserId().equals(ownerId)) {
                                device.setOwner(true);
                            } else {
                                device.setOwner(false);
                            }

                            // List.contains compares with Device.equals, so a device listed in two
                            // groups is kept once only if equals treats the two copies as equal;
                            // in that case the first group's copy is the one kept.
                            if (!deviceList.contains(device)) {
                                deviceList.add(device);
                            }
                        }
                    }
                }
            }
            Timber.tag("getDeviceGroup12").d("======================================deviceList =%s", deviceList.size());
        }
        return deviceList;
    }

    /**
     * 设备信息
     */
    public void deviceInfo(String deviceId) {
        DeviceBean deviceBean = ZJViewerSdk.getInstance().newDeviceInstance(deviceId).getDeviceInfo();
        deviceBean.getDeviceType();
        deviceBean.isPowerSupply();
        deviceBean.isSupportLogCollect();
        deviceBean.isHasBattery();
        deviceBean.getDeviceName();
        deviceBean.getPowerLevel();
        deviceBean.getSimCard();
        deviceBean.isSupport4G();
    }

    /**
     * 摄像头基本信息
     *
     * @param deviceId
     */
    public void cameraInfo(String deviceId) {
        CameraBean cameraBean = ZJViewerSdk.getInstance().newDeviceInstance(deviceId).getCamInfo();
        cameraBean.getCurIRWorkMode();
        cameraBean.isCameraOpenFlag();
        cameraBean.isHasTFCard();
        cameraBean.isSupportTFCard();
        cameraBean.isSupportMicrophone();
    }

    /**
     * 间隔一段时间获取图片
     */
    public void delayImage(Context context, String deviceId) {
        // Offline devices get no image request at all.
        if (getDeviceState(context, deviceId) == DeviceStatusEnum.OFFLINE.intValue()) {//离线不处理
            return;
        }

        // A usable device is captured at once; any other non-offline state gets one retry after
        // 5000 ms, posted through a Handler bound to the calling thread's Looper, so this must be
        // called on a thread that has one.
        if (getDeviceState(context, deviceId) == DeviceStatusEnum.CANUSE.intValue()) {
            getLiveStreamImage(deviceId);
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    //延迟一段时间后获取截图
                    getLiveStreamImage(deviceId);
                }
            }, 5000);
        }
    }

    /**
     * 获取设备状态
     *
     * @param context
     * @param deviceId
     * @return
     */
    public int getDeviceState(Context context, String deviceId) {
        // Starts as OFFLINE, which is what an empty id returns. A device missing from the map is
        // OFFLINE. CANUSE is returned even while the server is down. Any other state becomes
        // OFFLINE if the last server status is known and not SUCCESS. When no server status has
        // arrived yet (null), the device's own state is returned as is.
        Integer state = DeviceStatusEnum.OFFLINE.intValue();
        if (!TextUtils.isEmpty(deviceId)) {
            // The map is filled only by SDKhelper.onDeviceStatusChange, so a device reads as
            // OFFLINE until its first status callback.
            DeviceStatusEnum deviceStatus = SDKhelper.getInstance(context).devicesStatus.get(deviceId);
            if (deviceStatus == null) {
                return DeviceStatusEnum.OFFLINE.intValue();
            }
            state = deviceStatus.intValue();
            if (state == DeviceStatusEnum.CANUSE.intValue()) {
                return DeviceStatusEnum.CANUSE.intValue();
            }
            ServerStatusEnum serverStatus = SDKhelper.getInstance(context).serverStatus;
            if (serverStatus != null && serverStatus != ServerStatusEnum.SUCCESS) {
                return DeviceStatusEnum.OFFLINE.intValue();
            }
        }
        return state;
    }

    /**
     * 获取直播流截图
     */
    public void getLiveStreamImage(String deviceId) {
        // The snapshot request is asynchronous: onSuccess receives the encoded image bytes and
        // decodes them with default options.
        ZJViewerSdk.getInstance().newImageInstance(deviceId).getLiveStreamImage(PictureTypeEnum.NORMAL, new ILiveImageCallback() {
            @Override
            public void onSuccess(byte[] bytes) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            }

            @Override
            public void onError(int code) {

            }
        });
    }

    /**
     * 视频截图
     *
     * @param videoView
     * @return the capture, cropped for a fisheye camera; null when there is none
     */
    public Bitmap captureVideoImage(ZJMediaRenderView videoView, String deviceId) {
        // A null capture is returned as null before any lens lookup is made.
        Bitmap bitmap = videoView.captureVideoImage();
        if (bitmap == null) {
            return null;
        }
        //去掉多余边框
        if (isFishCamera(deviceId)) {
            // Only fisheye devices are cropped; every other capture is returned at its rendered
            // size.
            bitmap = cropFishBitmap(bitmap);
        }
        return bitmap;
    }

    /**
     * 鱼眼镜头截图时，去掉四周没有画面的部分
     *
     * @param bitmap 传入鱼眼摄像头的图片Bitmap
     */
    public static Bitmap cropFishBitmap(Bitmap bitmap) {
        try {
            int width = bitmap.getWidth();
            // Integer percentages: for a 1000-pixel-wide image, left is 150 and cw is 700, keeping
            // columns 150 to 849 at full height and dropping 150 pixels on each side.
            int left = width * 15 / 100;                //留出15%宽度内

            int cw = width * 7 / 10; //裁剪宽度
            // If createBitmap throws, for instance for a 1-pixel-wide image where cw works out to
            // 0, the catch below returns the original bitmap instead.
            Bitmap bitmapCroped = Bitmap.createBitmap(bitmap, left, 0, cw, bitmap.getHeight());
            return bitmapCroped;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return bitmap;
    }

    /**
     * 这里默认只取摄像头列表中的第一个镜头判断
     * LENS_360、LENS_720、NO_CROP360这三个是鱼眼
     *
     * @param deviceId 设备Id
     * @return true鱼眼镜头，false非鱼眼镜头
     */
    public boolean isFishCamera(String deviceId) {
        // Only the first lens decides; a null or empty lens list leaves NORMAL, so the answer is
        // false.
        List<LensBean> lensList = ZJViewerSdk.getInstance().newDeviceInstance(deviceId).getCamInfo().getLensList();
        CamLensTypeEnum lensType = CamLensTypeEnum.NORMAL;
        if (lensList != null && lensList.size() > 0) {
            lensType = CamLensTypeEnum.valueOfInt(lensList.get(0).getLensType());
        }
        return lensType == CamLensTypeEnum.LENS_360 || lensType == CamLensTypeEnum.LENS_720 || lensType == CamLensTypeEnum.NO_CROP360;
    }

}
