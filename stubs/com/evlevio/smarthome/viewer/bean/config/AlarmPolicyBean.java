/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: data bean. */
package com.evlevio.smarthome.viewer.bean.config;

import java.util.List;

/** An alarm policy (100 = guard); prop is JSON {Fence, Face, Motion, Human}. */
public class AlarmPolicyBean {
    private int policyId;
    private boolean openFlag;
    private String prop;
    private List<PolicyEventBean> policyEventList;

    public int getPolicyId() {
        return policyId;
    }

    public boolean isOpenFlag() {
        return openFlag;
    }

    public void setOpenFlag(boolean openFlag) {
        this.openFlag = openFlag;
    }

    public String getProp() {
        return prop;
    }

    public void setProp(String prop) {
        this.prop = prop;
    }

    public List<PolicyEventBean> getPolicyEventList() {
        return policyEventList;
    }
}
