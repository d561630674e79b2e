/* Stand-in for the XPopup library (com.lxj.xpopup), which no registry serves: a popup centred on the screen. */
package com.lxj.xpopup.core;

import android.content.Context;

/**
 * A popup shown in the middle of the screen.
 */
public class CenterPopupView extends BasePopupView {

    public CenterPopupView(Context context) {
        super(context);
    }
}
