/*
 * Groups four alarm detection settings: fence, face, motion and human. Each is a nested
 * serializable class of public fields. Statuses, intervals and sensitivities are all Strings, so
 * readers must parse any number themselves.
 */
package com.brasarix.ikan2.zjviewer.bean;

import java.io.Serializable;
import java.util.List;

public class AlarmPolicyProp implements Serializable {

    public FenceDTO Fence;
    public FaceDTO Face;
    public MotionDTO Motion;
    public HumanDTO Human;

    public static class FenceDTO implements Serializable {
        public String OnlyFlag;
        public String Status;
        /**
         * The element type is a wildcard, so readers must cast each entry.
         */
        public List<?> FenceID;
    }

    public static class FaceDTO implements Serializable {
        public String Status;
        public String DiscernFlag;
        public String Trace;
        public String Interval;
        public String Sensitive;
    }

    public static class MotionDTO implements Serializable {
        public String Status;
        public String Interval;
        public String Trace;
        public String Sensitive;
    }

    public static class HumanDTO implements Serializable {
        public String Status;
        public String Interval;
        public String Sensitive;
    }
}
