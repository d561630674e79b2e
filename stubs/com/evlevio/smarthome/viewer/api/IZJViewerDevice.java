/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: public API. */
package com.evlevio.smarthome.viewer.api;

import com.evlevio.smarthome.viewer.bean.config.AppSettingBean;
import com.evlevio.smarthome.viewer.bean.config.CameraBean;
import com.evlevio.smarthome.viewer.bean.config.DeviceBean;
import com.evlevio.smarthome.viewer.callback.ICurNetWorkCallback;
import com.evlevio.smarthome.viewer.callback.IGetTFCardInfoCallback;
import com.evlevio.smarthome.viewer.callback.IGetTimeZoneCallback;
import com.evlevio.smarthome.viewer.callback.IResultCallback;
import com.evlevio.smarthome.viewer.constant.IRModeEnum;
import com.evlevio.smarthome.viewer.constant.InversionTypeEnum;
import com.evlevio.smarthome.viewer.constant.PTZCtrlTypeEnum;

/** One camera: its information and the settings the user changes on it. */
public interface IZJViewerDevice {
    /** Cached information; an unknown camera gives a bean with only its id. */
    DeviceBean getDeviceInfo();

    CameraBean getCamInfo();

    void setDeviceName(String name, IResultCallback callback);

    void setCameraOpenFlag(boolean open, IResultCallback callback);

    void setMicOpenFlag(boolean open, IResultCallback callback);

    void setCamInversionType(InversionTypeEnum inversionType, IResultCallback callback);

    void setCamIRMode(IRModeEnum irMode, IResultCallback callback);

    /** Starts turning the camera (angle in degrees, speed 1..100); the callback may be null. */
    void startCtrlPtz(PTZCtrlTypeEnum direction, int angle, int speed, IResultCallback callback);

    void stopCtrlPtz(IResultCallback callback);

    ITask getCurNetworkInfo(ICurNetWorkCallback callback);

    ITask getZoneAndTime(IGetTimeZoneCallback callback);

    /** Automatic time in the given zone, zoneOffset in seconds east of UTC. */
    ITask setZoneAndTime(String zoneName, int zoneOffset, IResultCallback callback);

    /** Sets the clock to dateTime ("yyyy-MM-dd HH:mm:ss") in the zone zoneOffset seconds (timeZone hours) east of UTC. */
    ITask setZoneAndTime(boolean autoTime, String dateTime, int zoneOffset, int timeZone, IResultCallback callback);

    /** Writes the camera's logs to dir/log.tar.gz. */
    ITask collectLogFile(String dir, IResultCallback callback);

    void rebootDevice(IResultCallback callback);

    void getTFCardInfo(IGetTFCardInfoCallback callback);

    ITask formatTFCard(IResultCallback callback);

    void setLocalRecordProp(boolean openFlag, boolean recordLoop, boolean recordFull, int streamId, IResultCallback callback);

    /** Turns the camera to the tapped point, given in percent of the picture (50, 50 = centre). */
    void startPeer3DPosition(int xPercent, int yPercent, IResultCallback callback);

    /** Starts (1) or stops (0) the lens's optical zoom; direction 1 zooms in, 2 out. */
    void setLenFocalLenth(String deviceId, int lensId, int startStop, int direction, double focalLength, IResultCallback callback);

    void switchCamLens(int lensId, IResultCallback callback);

    /** The settings the camera asks of the viewing app (capture resampling). */
    AppSettingBean getPeerAppSetting();
}
