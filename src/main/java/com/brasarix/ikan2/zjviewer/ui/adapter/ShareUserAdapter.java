package com.brasarix.ikan2.zjviewer.ui.adapter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.brasarix.ikan2.R;
import com.evlevio.smarthome.viewer.bean.config.GroupUserBean;

/**
 * The users a device is shared with: each row shows the user's nickname, or the account when the
 * user has none.
 */
public class ShareUserAdapter extends BaseQuickAdapter<GroupUserBean, BaseViewHolder> {

    public ShareUserAdapter() {
        super(R.layout.share_user_item);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, GroupUserBean user) {
        holder.setText(R.id.tv_name, TextUtils.isEmpty(user.getNickName()) ? user.getUserAccount() : user.getNickName());
    }
}
