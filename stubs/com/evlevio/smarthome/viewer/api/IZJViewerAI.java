/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: public API. */
package com.evlevio.smarthome.viewer.api;

import com.evlevio.smarthome.viewer.bean.config.AIInfoBean;

/** AI abilities of one camera. */
public interface IZJViewerAI {
    AIInfoBean getAIInfo();
}
