/* Stand-in for the camera SDK's NetWorkTypeEnum (vendor SDK, not served): named only as the
 * parameter type of PresetManager.setConnectMode, which nothing implements or calls. */
package com.evlevio.smarthome.viewer.constant;

/** How the app reaches a camera. */
public enum NetWorkTypeEnum {
}
