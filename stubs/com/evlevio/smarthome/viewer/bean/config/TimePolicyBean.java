/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: data bean. */
package com.evlevio.smarthome.viewer.bean.config;

/**
 * A timed policy of a camera (20 = lamp, DefaultPolicyIDEnum = timed recording). Times are seconds
 * of the day; weekFlag bit 0 is Monday, 127 every day.
 */
public class TimePolicyBean {
    private int policyId;
    private boolean openFlag;
    private int startTime;
    private int endTime;
    private int weekFlag;

    public TimePolicyBean(int policyId) {
        this.policyId = policyId;
    }

    public int getPolicyId() {
        return policyId;
    }

    public boolean isOpenFlag() {
        return openFlag;
    }

    public void setOpenFlag(boolean openFlag) {
        this.openFlag = openFlag;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getWeekFlag() {
        return weekFlag;
    }

    public void setWeekFlag(int weekFlag) {
        this.weekFlag = weekFlag;
    }

    @Override
    public String toString() {
        return "TimePolicyBean{policyId=" + policyId + ", openFlag=" + openFlag + ", startTime=" + startTime
                + ", endTime=" + endTime + ", weekFlag=" + weekFlag + "}";
    }
}
