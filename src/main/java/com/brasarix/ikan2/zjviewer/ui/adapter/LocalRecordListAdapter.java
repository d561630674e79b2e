/*
 * Lists saved video recordings. Each row shows the name, size, duration in seconds and a
 * thumbnail, and offers share, delete and playback. getLocalVideoDuration reads the duration from
 * the file's metadata each time a row is bound.
 */
package com.brasarix.ikan2.zjviewer.ui.adapter;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.base.BaseDialog;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.ui.dialog.MessageDialog;
import com.brasarix.ikan2.zjviewer.bean.LocalRecordBean;
import com.brasarix.ikan2.zjviewer.ui.activity.PlayVideoActivity;
import com.brasarix.ikan2.zjviewer.utils.ShareUtils;

import java.io.File;

public class LocalRecordListAdapter extends BaseQuickAdapter<LocalRecordBean, BaseViewHolder> {

    public LocalRecordListAdapter() {
        super(R.layout.local_record_list_item);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, LocalRecordBean bean) {
        holder.setText(R.id.tv_title, bean.fileName);
        // The description joins size and duration, for example "2MB / 12秒". A file whose duration
        // cannot be read shows 0.
        holder.setText(R.id.tv_desc, bean.size + " / " + getLocalVideoDuration(bean.path) + "秒");
        ImageView ivImage = holder.getView(R.id.iv_image);
        // Glide is given a file URI and renders a frame of the local video as the thumbnail.
        Glide.with(getContext()).load(Uri.fromFile(new File(bean.path))).into(ivImage);
        holder.getView(R.id.iv_share).setOnClickListener(view -> {
            ShareUtils.shareVideo(getContext(), bean.path);
        });
        // Deletion waits for confirmation. On confirm the file is deleted from storage and the
        // bean is removed from the list; cancel does nothing.
        holder.getView(R.id.iv_delete).setOnClickListener(view -> {
            new MessageDialog.Builder(getContext()).setTitle("提示")
                    .setMessage("确定删除该视频文件？")
                    // 确定按钮文本
                    .setConfirm(StringUtils.getString(R.string.common_confirm))
                    .setCancel(StringUtils.getString(R.string.common_cancel))
                    .setListener(new MessageDialog.OnListener() {

                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            FileUtils.delete(bean.path);
                            remove(bean);
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {

                        }
                    }).show();
        });
        ivImage.setOnClickListener(v -> {
            // A tap on the thumbnail hands the path to the playback screen.
            PlayVideoActivity.start(getContext(), bean.path);
        });
    }

    /**
     * Returns the duration in whole seconds and never throws. A path that cannot be opened, or
     * missing or non-numeric metadata, is caught and yields 0.
     */
    public static int getLocalVideoDuration(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            // The metadata gives milliseconds as a string, and integer division cuts off the
            // fraction, so 12,999 ms becomes 12.
            return Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            // The retriever is released in finally, on success and on failure alike. Its own
            // release error is only logged, so it cannot replace the value already returned.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
