/*
 * Lists sensitivity options as plain strings and shows a check mark only next to the one equal to
 * currentText, which is set from outside.
 */
package com.brasarix.ikan2.zjviewer.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.brasarix.ikan2.R;

public class DeviceSensitivitySettingAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Stays null until setCurrentText is called, and while it is null no row shows the mark.
     */
    private String currentText;

    public DeviceSensitivitySettingAdapter() {
        super(R.layout.device_sensitivity_setting_item);
    }

    /**
     * Stores the value and rebinds all rows, because the mark may have to move from one row to
     * another.
     */
    public void setCurrentText(String currentText) {
        this.currentText = currentText;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, String text) {
        holder.setText(R.id.tv_text, text);
        ImageView ivSelected = holder.getView(R.id.iv_selected);
        // Rows are matched by string equality, not by position. INVISIBLE keeps the mark's space,
        // so the text of unmarked rows stays in line with the marked one.
        if (text.equals(currentText)) {
            ivSelected.setVisibility(View.VISIBLE);
        } else {
            ivSelected.setVisibility(View.INVISIBLE);
        }
    }
}
