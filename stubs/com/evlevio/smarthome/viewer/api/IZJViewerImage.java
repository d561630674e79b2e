/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: public API. */
package com.evlevio.smarthome.viewer.api;

import com.evlevio.smarthome.viewer.callback.ILiveImageCallback;
import com.evlevio.smarthome.viewer.constant.PictureTypeEnum;

/** Pictures of one camera. */
public interface IZJViewerImage {
    /** A JPEG snapshot of the live picture. */
    void getLiveStreamImage(PictureTypeEnum type, ILiveImageCallback callback);
}
