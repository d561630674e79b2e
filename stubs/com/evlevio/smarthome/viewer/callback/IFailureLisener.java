/* Stand-in for the camera SDK's IFailureLisener (vendor SDK, not served; the SDK's spelling). */
package com.evlevio.smarthome.viewer.callback;

import com.evlevio.smarthome.viewer.constant.FunctionFailureEnum;

/** Told when a gesture cannot be done, e.g. while the camera cruises. */
public interface IFailureLisener {
    void failureAlert(FunctionFailureEnum failure);
}
