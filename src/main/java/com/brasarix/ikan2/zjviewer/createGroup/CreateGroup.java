/*
 * Finds or makes a device group through the SDK's group manager, scanning its current group list
 * in order. createGroup reuses the first group whose device list is non-null and empty and
 * otherwise asks the SDK to create one. getGroupID applies a stricter test, needing no devices, no
 * users and ownership by the signed-in user, and returns "" when nothing matches.
 */
package com.brasarix.ikan2.zjviewer.createGroup;

import android.text.TextUtils;

import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.bean.config.GroupBean;
import com.evlevio.smarthome.viewer.bean.config.GroupDeviceBean;
import com.evlevio.smarthome.viewer.bean.config.GroupUserBean;
import com.evlevio.smarthome.viewer.callback.ICreateGroupCallback;

import java.util.Iterator;
import java.util.List;

public class CreateGroup {
    public void createGroup(ICreateGroupCallback callback) {
        String groupId = "";
        String groupToken = "";
        Iterator<GroupBean> iterator = ZJViewerSdk.getInstance().getGroupManagerInstance().getGroupList().iterator();
        while (iterator.hasNext()) {
            GroupBean group = iterator.next();
            // Reuse an existing group that has no devices yet
            if (group.getDeviceList() != null && group.getDeviceList().size() == 0) {
                groupId = group.getGroupId();
                groupToken = group.getGroupToken();
                break;
            }
        }
        // An empty id means no group matched, so creation is handed to the SDK, which reports
        // through the same callback.
        if (TextUtils.isEmpty(groupId)) {
            ZJViewerSdk.getInstance().getGroupManagerInstance().createGroup("", null, callback);
        } else {
            // The reuse path answers synchronously, before createGroup returns.
            callback.onSuccess(groupId, groupToken);
        }
    }

    public String getGroupID() {
        String groupId = "";
        Iterator<GroupBean> iterator = ZJViewerSdk.getInstance().getGroupManagerInstance().getGroupList().iterator();
        while (iterator.hasNext()) {
            GroupBean group = iterator.next();
            List<GroupDeviceBean> deviceList = group.getDeviceList();
            List<GroupUserBean> userList = group.getUserList();
            // Here a null device or user list counts as empty, whereas createGroup skips a group
            // whose device list is null.
            if ((deviceList == null || deviceList.size() == 0) && ((userList == null || userList.size() == 0) && group.getOwnerId().equals(ZJViewerSdk.getInstance().getUserInstance().getUserId()))) {
                return group.getGroupId();
            }
        }
        return groupId;
    }
}
