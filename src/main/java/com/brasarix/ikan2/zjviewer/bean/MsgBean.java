/*
 * Serializable message entry: device id and name, creation time, image time and image name, all
 * Strings.
 */
package com.brasarix.ikan2.zjviewer.bean;

import java.io.Serializable;

public class MsgBean implements Serializable {
    public String deviceId;
    public String deviceName;
    public String createTime;
    public String imageTime;
    public String imageName;
}
