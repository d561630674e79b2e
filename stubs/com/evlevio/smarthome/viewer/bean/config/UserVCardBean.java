/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: data bean. */
package com.evlevio.smarthome.viewer.bean.config;

/** The public card of an account: nickname and e-mail. */
public class UserVCardBean {
    private String nickName;
    private String email;

    public UserVCardBean() {
    }

    public UserVCardBean(String nickName, String email) {
        this.nickName = nickName;
        this.email = email;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getEmail() {
        return email;
    }
}
