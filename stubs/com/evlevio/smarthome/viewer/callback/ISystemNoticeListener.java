/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: callback interface. */
package com.evlevio.smarthome.viewer.callback;

import com.evlevio.smarthome.viewer.bean.config.SystemNoticeBean;

/** Callback: a notice from the vendor cloud. Delivered on the main thread. */
public interface ISystemNoticeListener {
    void onSystemNotice(SystemNoticeBean systemNoticeBean);
}
