/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: callback interface. */
package com.evlevio.smarthome.viewer.callback;

import com.evlevio.smarthome.viewer.constant.UserCfgItemEnum;

/** Callback: another user's data changed. Delivered on the main thread. */
public interface IUserCfgUpdateListener {
    void onUserCfgUpdate(String userId, UserCfgItemEnum userCfgItem);
}
