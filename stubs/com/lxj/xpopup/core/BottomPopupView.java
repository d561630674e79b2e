/* Stand-in for the XPopup library (com.lxj.xpopup), which no registry serves: a popup at the bottom of the screen. */
package com.lxj.xpopup.core;

import android.content.Context;

/**
 * A popup shown across the bottom of the screen.
 */
public class BottomPopupView extends BasePopupView {

    public BottomPopupView(Context context) {
        super(context);
    }

    @Override
    boolean isBottom() {
        return true;
    }
}
