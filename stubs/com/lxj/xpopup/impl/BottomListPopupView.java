/* Stand-in for the XPopup library (com.lxj.xpopup), which no registry serves: the bottom list popup. */
package com.lxj.xpopup.impl;

import android.content.Context;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

/**
 * A list across the bottom of the screen; picking an item reports it and closes the popup.
 */
public class BottomListPopupView extends BottomPopupView {

    public BottomListPopupView(Context context, String title, String[] items, OnSelectListener listener) {
        super(context);
        ListPopupContent.fill(this, title, items, listener);
    }
}
