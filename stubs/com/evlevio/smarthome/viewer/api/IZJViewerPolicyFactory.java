/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: public API. */
package com.evlevio.smarthome.viewer.api;

import com.evlevio.smarthome.viewer.api.policy.ITimeRecordPolicy;

/** Makes new policies for a camera. */
public interface IZJViewerPolicyFactory {
    /** A timed-recording policy with the id the builder names, open all day every day (not stored until setTimerPolicy). */
    ITimeRecordPolicy createTimeRecordPolicy(String deviceId, ITimeRecordPolicy policy);
}
