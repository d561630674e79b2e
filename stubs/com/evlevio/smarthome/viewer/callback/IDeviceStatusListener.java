/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: callback interface. */
package com.evlevio.smarthome.viewer.callback;

import com.evlevio.smarthome.viewer.constant.DeviceStatusEnum;

/** Callback: a camera's status changed; an empty group id means it left the user's groups. Delivered on the main thread. */
public interface IDeviceStatusListener {
    void onDeviceStatusChange(String groupId, String deviceId, DeviceStatusEnum deviceStatus);
}
