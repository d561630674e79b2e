/* Stand-in for the camera vendor's SDK user and group-manager instances, answered from the stand-in cloud (ZJCloud). */
package com.evlevio.smarthome.viewer.cloud;

import android.net.Uri;

import com.evlevio.smarthome.viewer.api.IZJViewerGroupManager;
import com.evlevio.smarthome.viewer.api.IZJViewerUser;
import com.evlevio.smarthome.viewer.bean.config.GroupBean;
import com.evlevio.smarthome.viewer.bean.config.GroupDeviceBean;
import com.evlevio.smarthome.viewer.bean.config.GroupUserBean;
import com.evlevio.smarthome.viewer.bean.config.UserBean;
import com.evlevio.smarthome.viewer.bean.config.UserVCardBean;
import com.evlevio.smarthome.viewer.callback.ICacheSizeCallback;
import com.evlevio.smarthome.viewer.callback.ICreateGroupCallback;
import com.evlevio.smarthome.viewer.callback.IDeviceShareQRCallback;
import com.evlevio.smarthome.viewer.callback.IGetDidByLicenseCallback;
import com.evlevio.smarthome.viewer.callback.IGetUserIdCallback;
import com.evlevio.smarthome.viewer.callback.IResultCallback;
import com.evlevio.smarthome.viewer.constant.DeviceStatusEnum;
import com.evlevio.smarthome.viewer.constant.ErrorEnum;
import com.evlevio.smarthome.viewer.constant.UserCfgItemEnum;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The logged-in account and its groups, answered from the cloud's state. */
public class UserHandle implements IZJViewerUser, IZJViewerGroupManager {
    /** How long a share QR code stays valid. */
    private static final long SHARE_QR_VALID_MS = 10 * 60 * 1000L;
    private final ZJCloud cloud;

    public UserHandle(ZJCloud cloud) {
        this.cloud = cloud;
    }

    private void fail(IResultCallback callback, int error) {
        cloud.post(() -> callback.onError(error));
    }

    @Override
    public void login(String email, String password, IResultCallback callback) {
        synchronized (cloud) {
            Account account = cloud.accountByEmail(email);
            if (account == null) {
                fail(callback, ErrorEnum.ACCOUNT_NOT_EXIST.intValue());
                return;
            }
            if (!account.password.equals(password)) {
                fail(callback, ErrorEnum.PASSWORD_ERROR.intValue());
                return;
            }
            account.token = ZJCloud.newId(32);
            cloud.session = account;
            cloud.sessionToken = account.token;
            cloud.post(callback::onSuccess);
            cloud.notifyLogin();
        }
    }

    @Override
    public boolean isLogin() {
        synchronized (cloud) {
            return cloud.session != null;
        }
    }

    @Override
    public void logout() {
        synchronized (cloud) {
            if (cloud.session != null && cloud.sessionToken.equals(cloud.session.token)) {
                cloud.session.token = null;
            }
            cloud.session = null;
            cloud.sessionToken = null;
        }
    }

    @Override
    public String getUserId() {
        synchronized (cloud) {
            return cloud.me();
        }
    }

    @Override
    public String getUserToken() {
        synchronized (cloud) {
            return cloud.session == null ? "" : cloud.sessionToken;
        }
    }

    /** Removes the account: its groups (their cameras become unbound), its memberships, its session. */
    @Override
    public void deleteAccount(IResultCallback callback) {
        synchronized (cloud) {
            int error = cloud.loginError();
            if (error != 0) {
                fail(callback, error);
                return;
            }
            String me = cloud.me();
            for (Iterator<GroupBean> it = cloud.groups.iterator(); it.hasNext(); ) {
                GroupBean group = it.next();
                if (group.getOwnerId().equals(me)) {
                    for (GroupDeviceBean device : group.getDeviceList()) {
                        Camera camera = cloud.camera(device.getDeviceId());
                        if (camera != null) {
                            cloud.notifyStatus("", camera);
                        }
                    }
                    it.remove();
                } else {
                    group.getUserList().removeIf(user -> user.getUserId().equals(me));
                }
            }
            cloud.accounts.remove(cloud.session);
            cloud.session = null;
            cloud.sessionToken = null;
            cloud.post(callback::onSuccess);
        }
    }

    @Override
    public UserBean getOwnerAccountInfo() {
        synchronized (cloud) {
            return cloud.session == null ? null : new UserBean(cloud.session.userId, cloud.session.email);
        }
    }

    @Override
    public UserVCardBean getOwnerVCardInfo() {
        synchronized (cloud) {
            return cloud.session == null ? null : new UserVCardBean(cloud.session.nickName, cloud.session.email);
        }
    }

    @Override
    public void setOwnerVCardInfo(UserVCardBean vCard) {
        synchronized (cloud) {
            if (cloud.loginError() == 0 && vCard != null) {
                cloud.session.nickName = vCard.getNickName();
                cloud.notifyOwner(UserCfgItemEnum.VCARD);
            }
        }
    }

    @Override
    public UserVCardBean getShareUserVCardInfo(String userId) {
        synchronized (cloud) {
            Account account = cloud.account(userId);
            return account == null ? null : new UserVCardBean(account.nickName, account.email);
        }
    }

    /** Unknown licence: DEVICE_NOT_EXIST; bound to this user: isBinding; to another: isBindOtherOwner(e-mail). */
    @Override
    public void getDeviceIdByLicense(String license, IGetDidByLicenseCallback callback) {
        synchronized (cloud) {
            int error = cloud.loginError();
            Camera found = null;
            for (Camera camera : cloud.cameras) {
                if (license != null && camera.license.equals(license.trim())) {
                    found = camera;
                }
            }
            if (error == 0 && found == null) {
                error = ErrorEnum.DEVICE_NOT_EXIST.intValue();
            }
            if (error != 0) {
                int code = error;
                cloud.post(() -> callback.onError(code));
                return;
            }
            String deviceId = found.id();
            GroupBean group = cloud.groupOf(deviceId);
            if (group == null) {
                cloud.post(() -> callback.onSuccess(deviceId));
            } else if (group.getOwnerId().equals(cloud.me())) {
                cloud.post(callback::isBinding);
            } else {
                Account owner = cloud.account(group.getOwnerId());
                String name = owner == null ? group.getOwnerId() : owner.email;
                cloud.post(() -> callback.isBindOtherOwner(name));
            }
        }
    }

    @Override
    public void getUserIdByEmail(String email, IGetUserIdCallback callback) {
        synchronized (cloud) {
            int error = cloud.loginError();
            Account account = cloud.accountByEmail(email);
            if (error == 0 && account == null) {
                error = ErrorEnum.ACCOUNT_NOT_EXIST.intValue();
            }
            if (error != 0) {
                int code = error;
                cloud.post(() -> callback.onError(code));
                return;
            }
            cloud.post(() -> callback.onSuccess(account.userId));
        }
    }

    /** zjviewer://share?gid=…&gtoken=…&expire=…&flag=20, valid for ten minutes. */
    @Override
    public void createDeviceShareQR(String groupId, String groupToken, IDeviceShareQRCallback callback) {
        synchronized (cloud) {
            int error = cloud.loginError();
            GroupBean group = cloud.group(groupId);
            if (error == 0 && group == null) {
                error = ErrorEnum.GROUP_NOT_EXIST.intValue();
            } else if (error == 0 && !group.getOwnerId().equals(cloud.me())) {
                error = ErrorEnum.NO_PERMISSION.intValue();
            } else if (error == 0 && !group.getGroupToken().equals(groupToken)) {
                error = ErrorEnum.ERR_PARAM.intValue();
            }
            if (error != 0) {
                int code = error;
                cloud.post(() -> callback.onError(code));
                return;
            }
            String qr = "zjviewer://share?gid=" + groupId + "&gtoken=" + groupToken
                    + "&expire=" + (System.currentTimeMillis() + SHARE_QR_VALID_MS) + "&flag=20";
            cloud.post(() -> callback.onSuccess(qr));
        }
    }

    /** Joins the group named by a share QR text; unknown, altered or expired codes give QRCODE_INVALID. */
    @Override
    public void shareDeviceByQR(String qrContent, IResultCallback callback) {
        synchronized (cloud) {
            int error = cloud.loginError();
            if (error != 0) {
                fail(callback, error);
                return;
            }
            Uri uri = Uri.parse(qrContent);
            String groupId = uri.isHierarchical() ? uri.getQueryParameter("gid") : null;
            GroupBean group = groupId == null ? null : cloud.group(groupId);
            long expire;
            try {
                expire = Long.parseLong(String.valueOf(uri.getQueryParameter("expire")));
            } catch (NumberFormatException e) {
                expire = 0;
            }
            if (group == null || !group.getGroupToken().equals(uri.getQueryParameter("gtoken"))
                    || expire < System.currentTimeMillis()) {
                fail(callback, ErrorEnum.QRCODE_INVALID.intValue());
                return;
            }
            if (cloud.visible(group)) {
                fail(callback, ErrorEnum.USER_IS_IN_GROUP.intValue());
                return;
            }
            group.getUserList().add(new GroupUserBean(cloud.me(), "3"));
            cloud.post(callback::onSuccess);
            for (GroupDeviceBean device : group.getDeviceList()) {
                Camera camera = cloud.camera(device.getDeviceId());
                if (camera != null) {
                    cloud.notifyStatus(group.getGroupId(), camera);
                }
            }
            cloud.notifyGroups();
        }
    }

    @Override
    public void getLocalCacheSize(ICacheSizeCallback callback) {
        synchronized (cloud) {
            int size = (int) Math.min(Integer.MAX_VALUE, cloud.pictureCache + cloud.otherCache);
            cloud.post(() -> callback.onGetDiskCacheSize(size));
        }
    }

    @Override
    public void cleanLocalCache(int type, IResultCallback callback) {
        synchronized (cloud) {
            if (type == 0) {
                cloud.pictureCache = 0;
                cloud.otherCache = 0;
            } else if (type == 3) {
                cloud.pictureCache = 0;
            } else {
                fail(callback, ErrorEnum.ERR_PARAM.intValue());
                return;
            }
            cloud.post(callback::onSuccess);
        }
    }

    /** Copies of the groups the user owns or was invited to, with each camera's current state and each member's account and nickname. */
    @Override
    public List<GroupBean> getGroupList() {
        synchronized (cloud) {
            List<GroupBean> list = new ArrayList<>();
            if (cloud.loginError() != 0) {
                return list;
            }
            for (GroupBean group : cloud.groups) {
                if (cloud.visible(group)) {
                    GroupBean copy = ZJCloud.copy(group, GroupBean.class);
                    for (GroupDeviceBean device : copy.getDeviceList()) {
                        Camera camera = cloud.camera(device.getDeviceId());
                        device.setCacheDevState((camera != null && camera.online ? DeviceStatusEnum.ONLINE : DeviceStatusEnum.OFFLINE).intValue());
                        device.setLastOfflineTime(camera == null ? "" : camera.lastOfflineTime);
                    }
                    for (GroupUserBean user : copy.getUserList()) {
                        Account account = cloud.account(user.getUserId());
                        if (account != null) {
                            user.setAccount(account.email, account.nickName);
                        }
                    }
                    list.add(copy);
                }
            }
            return list;
        }
    }

    @Override
    public void createGroup(String groupName, String groupIcon, ICreateGroupCallback callback) {
        synchronized (cloud) {
            int error = cloud.loginError();
            if (error != 0) {
                cloud.post(() -> callback.onError(error));
                return;
            }
            GroupBean group = new GroupBean(ZJCloud.newId(16), ZJCloud.newId(32), cloud.me(), groupName);
            cloud.groups.add(group);
            cloud.post(() -> callback.onSuccess(group.getGroupId(), group.getGroupToken()));
            cloud.notifyGroups();
        }
    }
}
