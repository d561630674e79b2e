/* Stand-in for the TitleBar library (com.hjq.bar), which no registry serves: the click listener of TitleBar. */
package com.hjq.bar;

import android.view.View;

/**
 * Receives clicks on the three parts of a {@link TitleBar}.
 */
public interface OnTitleBarListener {

    void onLeftClick(View view);

    void onTitleClick(View view);

    void onRightClick(View view);
}
