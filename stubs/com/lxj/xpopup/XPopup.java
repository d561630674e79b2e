/* Stand-in for the XPopup library (com.lxj.xpopup), which no registry serves: the popup builder. */
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.BottomListPopupView;
import com.lxj.xpopup.impl.CenterListPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

/**
 * Entry point of the popups.
 */
public class XPopup {

    private XPopup() {
    }

    /**
     * Sets how a popup closes, then builds it; the caller shows it.
     */
    public static class Builder {

        private final Context context;
        private boolean dismissOnBackPressed = true;
        private boolean dismissOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder dismissOnBackPressed(boolean dismiss) {
            this.dismissOnBackPressed = dismiss;
            return this;
        }

        public Builder dismissOnTouchOutside(boolean dismiss) {
            this.dismissOnTouchOutside = dismiss;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            return apply(popupView);
        }

        public LoadingPopupView asLoading(CharSequence title) {
            return apply(new LoadingPopupView(context).setTitle(title));
        }

        public CenterListPopupView asCenterList(CharSequence title, String[] data, OnSelectListener selectListener) {
            return apply(new CenterListPopupView(context, title == null ? null : title.toString(), data, selectListener));
        }

        public BottomListPopupView asBottomList(CharSequence title, String[] data, OnSelectListener selectListener) {
            return apply(new BottomListPopupView(context, title == null ? null : title.toString(), data, selectListener));
        }

        /**
         * Only the two dismiss flags are copied onto the popup. The library's builder carries many
         * more popup settings, such as shadow and position, which this stub does not offer.
         */
        private <T extends BasePopupView> T apply(T popupView) {
            popupView.dismissOnBackPressed = dismissOnBackPressed;
            popupView.dismissOnTouchOutside = dismissOnTouchOutside;
            return popupView;
        }
    }
}
