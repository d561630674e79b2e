/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: data bean. */
package com.evlevio.smarthome.viewer.bean.config;

/** A user invited into a group, with the role given at the invitation and the user's account and nickname. */
public class GroupUserBean {
    private String userId;
    private String role;
    private String userAccount;
    private String nickName;

    public GroupUserBean(String userId, String role) {
        this.userId = userId;
        this.role = role;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public String getNickName() {
        return nickName;
    }

    /** Set by the cloud from the user's account when it hands the group out. */
    public void setAccount(String userAccount, String nickName) {
        this.userAccount = userAccount;
        this.nickName = nickName;
    }
}
