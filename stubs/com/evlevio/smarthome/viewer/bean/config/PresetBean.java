/* Stand-in for the camera SDK's PresetBean (vendor SDK, not served): a PTZ preset point, named
 * only as a type by PresetManager. */
package com.evlevio.smarthome.viewer.bean.config;

/** One saved PTZ preset point of a camera. */
public class PresetBean {
}
