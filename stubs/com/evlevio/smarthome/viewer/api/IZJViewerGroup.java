/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: public API. */
package com.evlevio.smarthome.viewer.api;

import com.evlevio.smarthome.viewer.callback.IResultCallback;

/** One group: its cameras and users. */
public interface IZJViewerGroup {
    /** Binds the camera to the group; DEVICE_IS_IN_GROUP when it is in a group already. */
    void addDevice(String deviceId, IResultCallback callback);

    /** Unbinds the camera (owner only). */
    void removeDevice(String deviceId, IResultCallback callback);

    /** The user leaves a group shared with them. */
    void userExitGroup(IResultCallback callback);

    void inviteUserByUserId(String userId, String role, IResultCallback callback);
}
