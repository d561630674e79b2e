/*
 * Serializable group record holding an int id, an account, a name and four fixed device id slots,
 * deviceId1 to deviceId4.
 */
package com.brasarix.ikan2.zjviewer.bean;

import java.io.Serializable;

public class DeviceGroupBean implements Serializable {

    public int groupId;
    public String account;
    public String groupName;
    public String deviceId1;
    public String deviceId2;
    public String deviceId3;
    public String deviceId4;

    @Override
    public String toString() {
        // Prints all seven fields; a slot left unset shows as the text null.
        return "DeviceGroupBean{" +
                "groupId=" + groupId +
                ", account='" + account + '\'' +
                ", groupName='" + groupName + '\'' +
                ", deviceId1='" + deviceId1 + '\'' +
                ", deviceId2='" + deviceId2 + '\'' +
                ", deviceId3='" + deviceId3 + '\'' +
                ", deviceId4='" + deviceId4 + '\'' +
                '}';
    }
}
