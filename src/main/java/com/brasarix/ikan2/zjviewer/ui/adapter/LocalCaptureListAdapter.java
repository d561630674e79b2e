/*
 * Lists saved screenshots. Each row shows the file name, size and a Glide thumbnail, and offers
 * share, delete and full-screen preview. Every action works on the bean's path captured in that
 * bind.
 */
package com.brasarix.ikan2.zjviewer.ui.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.base.BaseDialog;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.ui.activity.ImagePreviewActivity;
import com.brasarix.ikan2.ui.dialog.MessageDialog;
import com.brasarix.ikan2.zjviewer.bean.LocalCaptureBean;
import com.brasarix.ikan2.zjviewer.utils.ShareUtils;

import java.io.File;

public class LocalCaptureListAdapter extends BaseQuickAdapter<LocalCaptureBean, BaseViewHolder> {

    public LocalCaptureListAdapter() {
        super(R.layout.local_capture_list_item);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, LocalCaptureBean bean) {
        holder.setText(R.id.tv_title, bean.fileName);
        holder.setText(R.id.tv_desc, bean.size);
        ImageView ivImage = holder.getView(R.id.iv_image);
        // Glide decodes the picture straight from the path, so the thumbnail is the stored file
        // itself.
        Glide.with(getContext()).load(new File(bean.path)).into(ivImage);
        // Click listeners are set again on every bind, so a recycled row always acts on the bean
        // it currently shows.
        holder.getView(R.id.iv_share).setOnClickListener(view -> {
            ShareUtils.shareImage(getContext(), bean.path, bean.fileName);
        });
        // Nothing is deleted until the user confirms in the dialog. Cancel closes it and leaves
        // both the file and the list unchanged.
        holder.getView(R.id.iv_delete).setOnClickListener(view -> {
            new MessageDialog.Builder(getContext()).setTitle("提示")
                    .setMessage("确定删除该截图文件？")
                    // 确定按钮文本
                    .setConfirm(StringUtils.getString(R.string.common_confirm))
                    .setCancel(StringUtils.getString(R.string.common_cancel))
                    .setListener(new MessageDialog.OnListener() {

                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            // The file is deleted from storage first, and then the bean is removed
                            // from the adapter's data, which takes the row off the screen.
                            FileUtils.delete(bean.path);
                            remove(bean);
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {

                        }
                    }).show();


        });
        // A tap on the thumbnail opens the image preview screen with the file path.
        ivImage.setOnClickListener(v -> {
            ImagePreviewActivity.start(getContext(), bean.path);
        });
    }
}
