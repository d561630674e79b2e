/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: public API. */
package com.evlevio.smarthome.viewer.api;

import com.evlevio.smarthome.viewer.bean.config.InnerIoTBean;
import com.evlevio.smarthome.viewer.bean.config.InnerIoTInfoBean;
import com.evlevio.smarthome.viewer.callback.IResultCallback;
import com.evlevio.smarthome.viewer.constant.AIIoTTypeEnum;

import java.util.List;

/** The IoT functions of one camera: built-in ones and sensors on its hub. */
public interface IZJViewerIoT {
    /** A copy of the built-in functions. */
    InnerIoTInfoBean getInnerIoTInfo();

    /** A copy of the sensors attached to the camera's hub. */
    List<InnerIoTBean> getIoTHubInfo();

    /** Sets the given properties (JSON object) of a built-in function, keeping the others. */
    void setInIoTProp(AIIoTTypeEnum ioTType, long ioTId, String propJson, IResultCallback callback);
}
