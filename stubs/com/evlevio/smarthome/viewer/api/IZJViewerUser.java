/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: public API. */
package com.evlevio.smarthome.viewer.api;

import com.evlevio.smarthome.viewer.bean.config.UserBean;
import com.evlevio.smarthome.viewer.bean.config.UserVCardBean;
import com.evlevio.smarthome.viewer.callback.ICacheSizeCallback;
import com.evlevio.smarthome.viewer.callback.IDeviceShareQRCallback;
import com.evlevio.smarthome.viewer.callback.IGetDidByLicenseCallback;
import com.evlevio.smarthome.viewer.callback.IGetUserIdCallback;
import com.evlevio.smarthome.viewer.callback.IResultCallback;

/** The account: login, its data, sharing and the SDK's local cache. */
public interface IZJViewerUser {
    /** Logs in with e-mail and password; errors ACCOUNT_NOT_EXIST, PASSWORD_ERROR. */
    void login(String email, String password, IResultCallback callback);

    boolean isLogin();

    void logout();

    /** "" when logged out. */
    String getUserId();

    /** The session token (UTOKEN), "" when logged out. */
    String getUserToken();

    void deleteAccount(IResultCallback callback);

    /** null when logged out. */
    UserBean getOwnerAccountInfo();

    /** null when logged out. */
    UserVCardBean getOwnerVCardInfo();

    void setOwnerVCardInfo(UserVCardBean vCard);

    /** The card of another account, null when unknown. */
    UserVCardBean getShareUserVCardInfo(String userId);

    void getDeviceIdByLicense(String license, IGetDidByLicenseCallback callback);

    void getUserIdByEmail(String email, IGetUserIdCallback callback);

    /** A QR text (with "flag=20") that lets another account join the group. */
    void createDeviceShareQR(String groupId, String groupToken, IDeviceShareQRCallback callback);

    /** Joins the group of a share QR text; QRCODE_INVALID when it is unknown or expired. */
    void shareDeviceByQR(String qrContent, IResultCallback callback);

    void getLocalCacheSize(ICacheSizeCallback callback);

    /** type 0 clears everything, 3 the cached pictures. */
    void cleanLocalCache(int type, IResultCallback callback);
}
