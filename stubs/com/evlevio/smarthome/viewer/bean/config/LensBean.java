/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: data bean. */
package com.evlevio.smarthome.viewer.bean.config;

/** One lens of a camera; lensType is a CamLensTypeEnum number. */
public class LensBean {
    private int lensId;
    private int lensType;

    public int getLensType() {
        return lensType;
    }
}
