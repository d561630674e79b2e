/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: utility. */
package com.evlevio.smarthome.viewer.util;

import java.util.Locale;

/** Small helpers of the SDK. */
public final class ZJUtil {
    private ZJUtil() {
    }

    /** The vendor cloud's language number for the current locale: 1 Chinese, 2 English. */
    public static int getCurLanguage() {
        return Locale.getDefault().getLanguage().equals("zh") ? 1 : 2;
    }
}
