/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: data bean. */
package com.evlevio.smarthome.viewer.bean.prop;

/** Properties of the MOTION inner IoT; Human is present when the camera detects people. */
public class MotionProp {
    private String Status;
    private String Sensitive;
    private HumanProp Human;

    public HumanProp getHuman() {
        return Human;
    }

    /** Human detection settings. */
    public static class HumanProp {
        private String Status;
    }
}
