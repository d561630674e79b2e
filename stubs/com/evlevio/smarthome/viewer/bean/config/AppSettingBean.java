/* Stand-in for the camera SDK's AppSettingBean (vendor SDK, not served): the settings a camera
 * hands to the viewing app (here: how captures are resampled). */
package com.evlevio.smarthome.viewer.bean.config;

/** Capture resampling asked for by the camera: flag 1 rescales to width x height. */
public class AppSettingBean {
    private int jpgReSampleFlag;
    private int resampleWidth;
    private int resampleHeight;

    public int getJpgReSampleFlag() {
        return jpgReSampleFlag;
    }

    public int getResamplewidth() {
        return resampleWidth;
    }

    public int getResampleHeight() {
        return resampleHeight;
    }
}
