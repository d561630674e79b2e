/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: public API. */
package com.evlevio.smarthome.viewer.api;

import com.evlevio.smarthome.viewer.bean.config.AlarmPolicyBean;
import com.evlevio.smarthome.viewer.bean.config.FenceBean;
import com.evlevio.smarthome.viewer.bean.config.FenceInfoBean;
import com.evlevio.smarthome.viewer.bean.config.FencePointBean;
import com.evlevio.smarthome.viewer.bean.config.TimePolicyBean;
import com.evlevio.smarthome.viewer.callback.IModifyfenceResult;
import com.evlevio.smarthome.viewer.callback.IResultCallback;
import com.evlevio.smarthome.viewer.constant.FenceDetectAbilityEnum;

import java.util.List;

/** The time and alarm policies and the alarm fences of one camera. */
public interface IZJViewerPolicy {
    /** A fresh copy of the camera's time policies. */
    List<TimePolicyBean> getTimePolicyInfo();

    /** A fresh copy of the camera's alarm policies. */
    List<AlarmPolicyBean> getAlarmPolicyInfo();

    /** Stores the policy under its id (replacing one with the same id). */
    void setTimerPolicy(TimePolicyBean policy, IResultCallback callback);

    void setAlarmPolicy(AlarmPolicyBean policy, IResultCallback callback);

    /** The camera's fences; the object follows later changes. */
    FenceBean getFenceInfo(String deviceId);

    void addFenceCoordinate(String deviceId, List<FencePointBean> points, FenceDetectAbilityEnum ability, IModifyfenceResult callback);

    void changeFenceCoordinate(String deviceId, int regionId, FenceDetectAbilityEnum ability, List<FencePointBean> points, IResultCallback callback);

    void delFenceCoordinate(String deviceId, List<FenceInfoBean> fences, IResultCallback callback);
}
