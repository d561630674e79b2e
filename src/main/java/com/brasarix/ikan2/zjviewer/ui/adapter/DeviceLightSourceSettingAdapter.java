/*
 * Lists light source modes, each with a description and a check box that mirrors the bean's
 * isChecked flag.
 */
package com.brasarix.ikan2.zjviewer.ui.adapter;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.zjviewer.bean.DeviceLightSourceSettingBean;

public class DeviceLightSourceSettingAdapter extends BaseQuickAdapter<DeviceLightSourceSettingBean, BaseViewHolder> {

    public DeviceLightSourceSettingAdapter() {
        super(R.layout.device_light_source_setting_item);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, DeviceLightSourceSettingBean bean) {
        // Binding only copies mode, desc and isChecked into the views. A tap on the check box is
        // not written back to the bean here, so the next bind resets the box from isChecked.
        holder.setText(R.id.tv_mode, bean.mode);
        holder.setText(R.id.tv_desc, bean.desc);
        ((AppCompatCheckBox) holder.getView(R.id.cb_select)).setChecked(bean.isChecked);
    }
}
