/* Stand-in for the camera vendor's SDK group instance, answered from the stand-in cloud (ZJCloud). */
package com.evlevio.smarthome.viewer.cloud;

import com.evlevio.smarthome.viewer.api.IZJViewerGroup;
import com.evlevio.smarthome.viewer.bean.config.GroupBean;
import com.evlevio.smarthome.viewer.bean.config.GroupDeviceBean;
import com.evlevio.smarthome.viewer.bean.config.GroupUserBean;
import com.evlevio.smarthome.viewer.callback.IResultCallback;
import com.evlevio.smarthome.viewer.constant.ErrorEnum;

/** One group: binding and unbinding cameras, inviting users, leaving. */
public class GroupHandle implements IZJViewerGroup {
    private final ZJCloud cloud;
    private final String groupId;

    public GroupHandle(ZJCloud cloud, String groupId) {
        this.cloud = cloud;
        this.groupId = groupId;
    }

    /** 0 when the group exists and (with owner) the user owns it, else the error code. */
    private int check(boolean owner) {
        int error = cloud.loginError();
        if (error != 0) {
            return error;
        }
        GroupBean group = cloud.group(groupId);
        if (group == null) {
            return ErrorEnum.GROUP_NOT_EXIST.intValue();
        }
        if (owner && !group.getOwnerId().equals(cloud.me())) {
            return ErrorEnum.NO_PERMISSION.intValue();
        }
        return 0;
    }

    private boolean failed(int error, IResultCallback callback) {
        if (error != 0) {
            cloud.post(() -> callback.onError(error));
        }
        return error != 0;
    }

    @Override
    public void addDevice(String deviceId, IResultCallback callback) {
        synchronized (cloud) {
            int error = check(true);
            Camera camera = cloud.camera(deviceId);
            if (error == 0 && camera == null) {
                error = ErrorEnum.DEVICE_NOT_EXIST.intValue();
            } else if (error == 0 && cloud.groupOf(deviceId) != null) {
                error = ErrorEnum.DEVICE_IS_IN_GROUP.intValue();
            }
            if (failed(error, callback)) {
                return;
            }
            cloud.group(groupId).getDeviceList().add(new GroupDeviceBean(deviceId, ZJCloud.format(ZJCloud.TIME, System.currentTimeMillis())));
            cloud.post(callback::onSuccess);
            cloud.notifyStatus(groupId, camera);
            cloud.notifyGroups();
        }
    }

    @Override
    public void removeDevice(String deviceId, IResultCallback callback) {
        synchronized (cloud) {
            int error = check(true);
            if (error == 0 && !cloud.group(groupId).getDeviceList().removeIf(device -> device.getDeviceId().equals(deviceId))) {
                error = ErrorEnum.DEVICE_NOT_EXIST.intValue();
            }
            if (failed(error, callback)) {
                return;
            }
            cloud.post(callback::onSuccess);
            cloud.notifyStatus("", cloud.camera(deviceId));
            cloud.notifyGroups();
        }
    }

    @Override
    public void userExitGroup(IResultCallback callback) {
        synchronized (cloud) {
            int error = check(false);
            String me = cloud.me();
            if (error == 0 && !cloud.group(groupId).getUserList().removeIf(user -> user.getUserId().equals(me))) {
                error = ErrorEnum.NO_PERMISSION.intValue();
            }
            if (failed(error, callback)) {
                return;
            }
            cloud.post(callback::onSuccess);
            for (GroupDeviceBean device : cloud.group(groupId).getDeviceList()) {
                Camera camera = cloud.camera(device.getDeviceId());
                if (camera != null) {
                    cloud.notifyStatus("", camera);
                }
            }
            cloud.notifyGroups();
        }
    }

    @Override
    public void inviteUserByUserId(String userId, String role, IResultCallback callback) {
        synchronized (cloud) {
            int error = check(true);
            GroupBean group = cloud.group(groupId);
            if (error == 0 && cloud.account(userId) == null) {
                error = ErrorEnum.ACCOUNT_NOT_EXIST.intValue();
            } else if (error == 0 && (group.getOwnerId().equals(userId)
                    || group.getUserList().stream().anyMatch(user -> user.getUserId().equals(userId)))) {
                error = ErrorEnum.USER_IS_IN_GROUP.intValue();
            }
            if (failed(error, callback)) {
                return;
            }
            group.getUserList().add(new GroupUserBean(userId, role));
            cloud.post(callback::onSuccess);
            cloud.notifyGroups();
        }
    }
}
