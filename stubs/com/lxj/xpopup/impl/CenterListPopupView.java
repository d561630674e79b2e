/* Stand-in for the XPopup library (com.lxj.xpopup), which no registry serves: the centred list popup. */
package com.lxj.xpopup.impl;

import android.content.Context;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

/**
 * A titled list in the middle of the screen; picking an item reports it and closes the popup.
 */
public class CenterListPopupView extends CenterPopupView {

    public CenterListPopupView(Context context, String title, String[] items, OnSelectListener listener) {
        super(context);
        ListPopupContent.fill(this, title, items, listener);
    }
}
