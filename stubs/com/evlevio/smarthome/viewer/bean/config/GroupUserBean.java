/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: data bean. */
package com.evlevio.smarthome.viewer.bean.config;

/** A user invited into a group, with the role given at the invitation. */
public class GroupUserBean {
    private String userId;
    private String role;

    public GroupUserBean(String userId, String role) {
        this.userId = userId;
        this.role = role;
    }

    public String getUserId() {
        return userId;
    }
}
