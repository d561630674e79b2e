/*
 * Plain holder for alarm options: String statuses and sensitivity, plus int start and end times,
 * an open flag and a week flag.
 */
package com.brasarix.ikan2.zjviewer.bean;

public class AlarmSettingBean {
    public String motionStatus;
    public String humanStatus;
    public String faceStatus;
    public String sensitive;

    public String buzzerStatus;

    public int startTime;
    public int endTime;
    public boolean openFlag;
    public int weekFlag;
}
