/* Stand-in for the camera SDK's FunctionFailureEnum (vendor SDK, not served). */
package com.evlevio.smarthome.viewer.constant;

/** Why a gesture was refused. */
public enum FunctionFailureEnum {
    IN_CRUISE,
    THREE_D_NOT_SUPPORTED_ZOOM
}
