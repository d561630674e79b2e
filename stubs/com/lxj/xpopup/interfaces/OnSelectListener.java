/* Stand-in for the XPopup library (com.lxj.xpopup), which no registry serves: the list-pick callback. */
package com.lxj.xpopup.interfaces;

/**
 * Told which item of a list popup the user picked.
 */
public interface OnSelectListener {

    void onSelect(int position, String text);
}
