/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: data bean. */
package com.evlevio.smarthome.viewer.bean.config;

import java.util.ArrayList;
import java.util.List;

/** The alarm fence regions of a camera. The SDK keeps this object current as regions change. */
public class FenceBean {
    private List<FenceInfoBean> fenceList = new ArrayList<>();

    public List<FenceInfoBean> getFenceList() {
        return fenceList;
    }

    public void setFenceList(List<FenceInfoBean> fenceList) {
        this.fenceList = fenceList;
    }
}
