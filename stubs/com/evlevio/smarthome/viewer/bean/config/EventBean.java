/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: data bean. */
package com.evlevio.smarthome.viewer.bean.config;

import java.io.Serializable;

/** One alarm event of a camera; times are "yyyy-MM-dd HH:mm:ss" local time. */
public class EventBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String deviceId;
    private String createTime;
    private String endTime;
    private String picFileID;

    public EventBean(String deviceId, String createTime, String endTime, String picFileID) {
        this.deviceId = deviceId;
        this.createTime = createTime;
        this.endTime = endTime;
        this.picFileID = picFileID;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getEndTime() {
        return endTime;
    }

    /** Id of the event's picture in the cloud. */
    public String getPicFileID() {
        return picFileID;
    }

    @Override
    public String toString() {
        return "EventBean{deviceId=" + deviceId + ", createTime=" + createTime + ", endTime=" + endTime + ", picFileID=" + picFileID + "}";
    }
}
