/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: data bean. */
package com.evlevio.smarthome.viewer.bean.config;

import java.util.ArrayList;
import java.util.List;

/** A group of cameras owned by one account and shared with its other users. */
public class GroupBean {
    private String groupId;
    private String groupToken;
    private String ownerId;
    private String groupName;
    private List<GroupDeviceBean> deviceList = new ArrayList<>();
    private List<GroupUserBean> userList = new ArrayList<>();

    public GroupBean(String groupId, String groupToken, String ownerId, String groupName) {
        this.groupId = groupId;
        this.groupToken = groupToken;
        this.ownerId = ownerId;
        this.groupName = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupToken() {
        return groupToken;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public List<GroupDeviceBean> getDeviceList() {
        return deviceList;
    }

    public List<GroupUserBean> getUserList() {
        return userList;
    }
}
