/* Stand-in for the camera SDK's StreamBean (vendor SDK, not served): one entry of a camera's
 * stream list. */
package com.evlevio.smarthome.viewer.bean.config;

/** One stream (main or sub) that a camera offers. */
public class StreamBean {
    private VideoParamBean videoParam;

    public VideoParamBean getVideoParam() {
        return videoParam;
    }
}
