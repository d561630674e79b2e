/*
 * Serializable holder for one alarm event setting, with every value, even the loop count, kept as
 * a String.
 */
package com.brasarix.ikan2.zjviewer.bean;

import java.io.Serializable;

public class AlarmPolicyEventParam implements Serializable {

    public String AlarmType;
    public String LoopCnt;
    public String CtrlType;
    public String SoundType;
    public String SoundName;

}
