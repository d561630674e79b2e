/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: public API. */
package com.evlevio.smarthome.viewer.api.policy;

import com.evlevio.smarthome.viewer.bean.config.TimePolicyBean;

/** A timed-recording policy. */
public interface ITimeRecordPolicy {
    int getPolicyId();

    /** The policy as a bean: open all day, every day, unless changed. */
    TimePolicyBean getTimePolicyBean();

    /** Collects the parameters of a new timed-recording policy. */
    class Builder implements ITimeRecordPolicy {
        private int policyId;

        public Builder policyId(int policyId) {
            this.policyId = policyId;
            return this;
        }

        @Override
        public int getPolicyId() {
            return policyId;
        }

        @Override
        public TimePolicyBean getTimePolicyBean() {
            TimePolicyBean bean = new TimePolicyBean(policyId);
            bean.setOpenFlag(true);
            bean.setStartTime(0);
            bean.setEndTime(24 * 3600 - 1);
            bean.setWeekFlag(127);
            return bean;
        }
    }
}
