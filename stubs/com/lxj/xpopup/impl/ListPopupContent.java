/* Stand-in for the XPopup library (com.lxj.xpopup), which no registry serves: the content of its list popups. */
package com.lxj.xpopup.impl;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

/**
 * Fills a popup with an optional title and one row per item; a tap on a row reports its index and
 * text, then dismisses the popup.
 */
final class ListPopupContent {

    private ListPopupContent() {
    }

    static void fill(BasePopupView popup, String title, String[] items, OnSelectListener listener) {
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, popup.getResources().getDisplayMetrics());
        LinearLayout content = new LinearLayout(popup.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        if (!TextUtils.isEmpty(title)) {
            TextView tvTitle = new TextView(popup.getContext());
            tvTitle.setText(title);
            tvTitle.setTextColor(Color.BLACK);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setPadding(pad, pad, pad, pad);
            content.addView(tvTitle);
        }
        LinearLayout rows = new LinearLayout(popup.getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < items.length; i++) {
            final int position = i;
            TextView row = new TextView(popup.getContext());
            row.setText(items[i]);
            row.setTextColor(Color.DKGRAY);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.setGravity(Gravity.CENTER);
            row.setPadding(pad, pad, pad, pad);
            row.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onSelect(position, items[position]);
                }
                popup.dismiss();
            });
            rows.addView(row);
        }
        ScrollView scroll = new ScrollView(popup.getContext());
        scroll.addView(rows);
        content.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                0, 1));
        popup.addView(content);
    }
}
