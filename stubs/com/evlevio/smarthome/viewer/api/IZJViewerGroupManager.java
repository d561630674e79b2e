/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: public API. */
package com.evlevio.smarthome.viewer.api;

import com.evlevio.smarthome.viewer.bean.config.GroupBean;
import com.evlevio.smarthome.viewer.callback.ICreateGroupCallback;

import java.util.List;

/** The groups of the logged-in account. */
public interface IZJViewerGroupManager {
    /** Groups the user owns or was invited to (copies); empty when logged out. */
    List<GroupBean> getGroupList();

    /** Creates an empty group owned by the user; groupIcon may be null. */
    void createGroup(String groupName, String groupIcon, ICreateGroupCallback callback);
}
