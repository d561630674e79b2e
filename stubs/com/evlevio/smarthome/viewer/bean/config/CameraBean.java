/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: data bean. */
package com.evlevio.smarthome.viewer.bean.config;

import com.evlevio.smarthome.viewer.constant.IRModeEnum;
import com.evlevio.smarthome.viewer.constant.VoicePlayAbilityEnum;

import java.util.List;

/** Camera part of a device: switches, picture settings, TF card and lenses. */
public class CameraBean {
    private boolean cameraOpenFlag;
    private boolean micOpenFlag;
    private boolean hasTFCard;
    private boolean supportTFCard;
    private boolean supportMicrophone;
    private int curInversionType;
    private IRModeEnum curIRWorkMode;
    private List<LensBean> lensList;
    private int streamCount;
    private int audioDecAbility;
    private int humanRegionAbility;
    private int curLensId;
    private List<StreamBean> streamerList;
    private boolean support3DPosition;
    private VoicePlayAbilityEnum voicePlayAbility;

    public boolean isCameraOpenFlag() {
        return cameraOpenFlag;
    }

    public void setCameraOpenFlag(boolean cameraOpenFlag) {
        this.cameraOpenFlag = cameraOpenFlag;
    }

    public boolean isMicOpenFlag() {
        return micOpenFlag;
    }

    public void setMicOpenFlag(boolean micOpenFlag) {
        this.micOpenFlag = micOpenFlag;
    }

    public boolean isHasTFCard() {
        return hasTFCard;
    }

    public void setHasTFCard(boolean hasTFCard) {
        this.hasTFCard = hasTFCard;
    }

    public boolean isSupportTFCard() {
        return supportTFCard;
    }

    public boolean isSupportMicrophone() {
        return supportMicrophone;
    }

    /** 1 = upright (InversionTypeEnum.VERTICAL_UP), 2 = upside down. */
    public int getCurInversionType() {
        return curInversionType;
    }

    public void setCurInversionType(int curInversionType) {
        this.curInversionType = curInversionType;
    }

    public IRModeEnum getCurIRWorkMode() {
        return curIRWorkMode;
    }

    public void setCurIRWorkMode(IRModeEnum curIRWorkMode) {
        this.curIRWorkMode = curIRWorkMode;
    }

    public List<LensBean> getLensList() {
        return lensList;
    }

    public int getStreamCount() {
        return streamCount;
    }

    public VoicePlayAbilityEnum getVoicePlayAbility() {
        return voicePlayAbility;
    }

    public int getAudioDecAbility() {
        return audioDecAbility;
    }

    /** 1 when the camera detects people in its picture. */
    public int getHumanRegionAbility() {
        return humanRegionAbility;
    }

    public int getCurLensId() {
        return curLensId;
    }

    public void setCurLensId(int curLensId) {
        this.curLensId = curLensId;
    }

    /** The streams the camera sends: index 0 main, 1 sub. */
    public List<StreamBean> getStreamerList() {
        return streamerList;
    }

    public boolean support3DPosition() {
        return support3DPosition;
    }
}
