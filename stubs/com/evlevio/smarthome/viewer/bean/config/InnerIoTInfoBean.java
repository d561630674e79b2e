/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: data bean. */
package com.evlevio.smarthome.viewer.bean.config;

import com.evlevio.smarthome.viewer.constant.AIIoTTypeEnum;

import java.util.List;

/** The inner IoT functions of a camera. */
public class InnerIoTInfoBean {
    private final List<InnerIoTBean> ioTList;

    public InnerIoTInfoBean(List<InnerIoTBean> ioTList) {
        this.ioTList = ioTList;
    }

    public List<InnerIoTBean> getIoTList() {
        return ioTList;
    }

    /** The first function of this type, or null. */
    public InnerIoTBean getInnerIotBean(AIIoTTypeEnum type) {
        for (InnerIoTBean bean : ioTList) {
            if (bean.getIoTType() == type) {
                return bean;
            }
        }
        return null;
    }
}
