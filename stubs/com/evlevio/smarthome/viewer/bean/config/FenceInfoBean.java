/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: data bean. */
package com.evlevio.smarthome.viewer.bean.config;

import java.util.List;

/** One fence region: its id and its corner points. */
public class FenceInfoBean {
    private int regionId;
    private List<FencePointBean> pointList;

    public FenceInfoBean(int regionId, List<FencePointBean> pointList) {
        this.regionId = regionId;
        this.pointList = pointList;
    }

    public int getRegionId() {
        return regionId;
    }

    public List<FencePointBean> getPointList() {
        return pointList;
    }
}
