/* Stand-in for the vendor's cameras (behind com.evlevio.smarthome.viewer), which cannot be had: one camera's state. */
package com.evlevio.smarthome.viewer.cloud;

import com.evlevio.smarthome.viewer.bean.config.AlarmPolicyBean;
import com.evlevio.smarthome.viewer.bean.config.AppSettingBean;
import com.evlevio.smarthome.viewer.bean.config.CameraBean;
import com.evlevio.smarthome.viewer.bean.config.DeviceBean;
import com.evlevio.smarthome.viewer.bean.config.FenceBean;
import com.evlevio.smarthome.viewer.bean.config.InnerIoTBean;
import com.evlevio.smarthome.viewer.bean.config.NetworkBean;
import com.evlevio.smarthome.viewer.bean.config.TimePolicyBean;
import com.evlevio.smarthome.viewer.constant.OSTypeEnum;
import com.evlevio.smarthome.viewer.constant.PTZCtrlTypeEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A camera as the stand-in cloud knows it: information, settings, policies, TF card, clock,
 * network, alarm events and recordings. The owner is the owner of the group that holds it.
 */
public class Camera {
    public DeviceBean info;
    public CameraBean cam;
    /** The add code printed on the camera (QR "...&s=license"). */
    public String license;
    public boolean online;
    public String lastOfflineTime;
    /** Answers a LAN search from this phone. */
    public boolean lan;
    public OSTypeEnum osType;
    public NetworkBean network;
    /** TF card size and free space in MB. */
    public int tfTotal;
    public int tfFree;
    public String zoneName;
    /** Seconds east of UTC. */
    public int zoneOffset;
    public boolean autoTime;
    /** Manually set clock minus the real time, in ms. */
    public long clockSkew;
    public boolean supportAIFace;
    public List<TimePolicyBean> timePolicies = new ArrayList<>();
    public List<AlarmPolicyBean> alarmPolicies = new ArrayList<>();
    public FenceBean fence = new FenceBean();
    public List<InnerIoTBean> innerIoT = new ArrayList<>();
    public List<InnerIoTBean> hubIoT = new ArrayList<>();
    public List<Timed> events = new ArrayList<>();
    public List<Timed> sdRecords = new ArrayList<>();
    public List<Timed> cloudRecords = new ArrayList<>();
    /** When the TF card was last formatted (ms); timed recordings start after it. */
    public transient long sdFormattedAt;
    /** Events raised since the list was last read. */
    public transient int unread;
    public transient PTZCtrlTypeEnum ptzMoving;
    /** The talk audio the camera has received (16-bit samples, in the order they came), kept to be read back. */
    public final transient List<Short> heard = Collections.synchronizedList(new ArrayList<>());
    /** What the camera asks of the viewing app (capture resampling). */
    public AppSettingBean appSetting = new AppSettingBean();

    public String id() {
        return info.getDeviceId();
    }

    /**
     * A span of time: an alarm event (with its picture id) or a recording. The data file gives a
     * day relative to today (0 today, -1 yesterday) and "HH:mm:ss" times; today's start times
     * are scaled into the part of the day already gone (lengths kept, cut at now), so they lie in
     * the past.
     */
    public static class Timed {
        public int day;
        public String start;
        public String end;
        public String pic;
        public transient long startMs;
        public transient long endMs;

        public Timed() {
        }

        public Timed(long startMs, long endMs, String pic) {
            this.startMs = startMs;
            this.endMs = endMs;
            this.pic = pic;
        }
    }
}
