/* Stand-in for the camera vendor's cloud (behind com.evlevio.smarthome.viewer), which cannot be had: an account. */
package com.evlevio.smarthome.viewer.cloud;

/** An account of the stand-in cloud, as read from the data file. */
public class Account {
    public String userId;
    public String email;
    public String password;
    public String nickName;
    /** The valid session token (UTOKEN); null when no session is open. */
    public transient String token;
}
