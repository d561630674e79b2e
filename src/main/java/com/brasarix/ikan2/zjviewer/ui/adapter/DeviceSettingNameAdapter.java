/*
 * Lists names and marks the one at currentPosition as selected through the text view's selected
 * state.
 */
package com.brasarix.ikan2.zjviewer.ui.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.brasarix.ikan2.R;
import com.ruffian.library.widget.RTextView;

public class DeviceSettingNameAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * -1 matches no index, so no name is selected until setCurrentPosition is called.
     */
    private int currentPosition = -1;

    public DeviceSettingNameAdapter() {
        super(R.layout.device_setting_name_item);
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, String name) {
        RTextView tvName = holder.getView(R.id.tv_name);
        tvName.setText(name);
        // The row's index is looked up from the name in the adapter data, not taken from the
        // holder. The selected state is set on every bind, so recycled rows never keep an old
        // highlight.
        tvName.setSelected(getItemPosition(name) == currentPosition);
    }
}
