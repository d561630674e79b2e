/* Stand-in for the camera SDK's DeviceAbilityTools (vendor SDK, not served; a Kotlin object,
 * hence INSTANCE): questions about what a camera is doing. */
package com.evlevio.smarthome.viewer.tools;

import android.content.Context;

/** Answers whether a camera is busy with a cruise (an automatic PTZ patrol). */
public final class DeviceAbilityTools {
    public static final DeviceAbilityTools INSTANCE = new DeviceAbilityTools();

    private DeviceAbilityTools() {
    }

    /** The stand-in cameras turn only on PTZ commands; none of them patrols on its own. */
    public boolean isCruise(Context context, String deviceId) {
        return false;
    }
}
