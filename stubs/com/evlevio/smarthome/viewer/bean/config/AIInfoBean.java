/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: data bean. */
package com.evlevio.smarthome.viewer.bean.config;

/** AI abilities of a camera. */
public class AIInfoBean {
    private final boolean supportAIFace;

    public AIInfoBean(boolean supportAIFace) {
        this.supportAIFace = supportAIFace;
    }

    public boolean isSupportAIFace() {
        return supportAIFace;
    }
}
