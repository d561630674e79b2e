/*
 * Shows cloud plans as cards and keeps one card marked as selected. selectPosition holds the
 * marked row. A click stores the new position and redraws every row, and convert then paints the
 * yellow border on the match and the white border on all others.
 */
package com.brasarix.ikan2.zjviewer.ui.adapter;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.zjviewer.bean.cloud.CommodityItem;
import com.brasarix.ikan2.zjviewer.bean.cloud.Tag;

public class CloudGoodsAdapter extends BaseQuickAdapter<CommodityItem, BaseViewHolder> {

    /**
     * Starts at 0, so the first plan shows as selected before any click. The field is public, so
     * outside code can also change it, but it must then refresh the list itself.
     */
    public int selectPosition = 0;

    public CloudGoodsAdapter() {
        super(R.layout.cloud_item);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, CommodityItem item) {
        Tag tag = item.getTag();
        // The bound row's layout position is compared with the stored one. For example, after a
        // click on row 2, only the holder at layout position 2 gets the yellow border.
        if(selectPosition == holder.getLayoutPosition()){
            holder.setBackgroundResource(R.id.cl_border,R.drawable.yello_shape_radiu);
        }else{
            holder.setBackgroundResource(R.id.cl_border,R.drawable.white_shape_radiu);
        }
        holder.setText(R.id.good_name, item.getName());
        // The month count gets a fixed suffix; a number of 3 shows as "3个月".
        holder.setText(R.id.goods_num, item.getNumber() + "个月");
        holder.setText(R.id.current_symbol,item.getCurrency_symbol());
        holder.setText(R.id.goods_price, item.getPrice());
        holder.setText(R.id.type3, tag.getType3());
        TextView tvType2 = holder.getView(R.id.type2);
        // The flag is OR-ed into the existing paint flags, so type2 is struck through while other
        // text flags are kept.
        tvType2.setPaintFlags(tvType2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.setText(R.id.type2, tag.getType2());
        // An empty or null type1 hides its view. The text is still set afterwards, so a hidden
        // view simply holds an empty string.
        if(TextUtils.isEmpty(tag.getType1())){
            holder.setVisible(R.id.type1,false);
        }
        holder.setText(R.id.type1, tag.getType1());
    }

    @Override
    protected void setOnItemClick(@NonNull View itemView, int position) {
        // The base click handling runs first. Then every row is rebound, because both the old and
        // the new selected card must change their border.
        super.setOnItemClick(itemView, position);
        selectPosition = position;
        notifyDataSetChanged();
    }
}
