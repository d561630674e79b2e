package com.brasarix.ikan2.zjviewer.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarix.ikan2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's bottom bar: one cell per menu item (icon over text), laid out side by side.
 * A tap asks the listener; the tapped cell becomes the selected one only when the listener
 * accepts (or there is none).
 */
public final class NavigationAdapter extends RecyclerView.Adapter<NavigationAdapter.ViewHolder> {

    private static final int UNSELECTED_TEXT_COLOR = 0xFF666666;

    private final Context mContext;
    private final List<MenuItem> mItems = new ArrayList<>();
    private int mSelectedPosition = 0;
    private OnNavigationListener mListener;

    public NavigationAdapter(Context context) {
        mContext = context;
    }

    public void addItem(MenuItem item) {
        mItems.add(item);
        notifyItemInserted(mItems.size() - 1);
    }

    public void setOnNavigationListener(OnNavigationListener listener) {
        mListener = listener;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.home_navigation_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MenuItem item = mItems.get(position);
        boolean selected = position == mSelectedPosition;
        holder.mIconView.setImageDrawable(item.getDrawable());
        holder.mTitleView.setText(item.getText());
        holder.mTitleView.setTextColor(selected
                ? ContextCompat.getColor(mContext, R.color.common_accent_color) : UNSELECTED_TEXT_COLOR);
        // The icons are selectors: the selected state picks their highlighted form.
        holder.itemView.setSelected(selected);
    }

    /** A bar without its own layout manager lays the items out in one row. */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, Math.max(1, mItems.size())));
        }
    }

    private void onItemClick(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (mListener == null || mListener.onNavigationItemSelected(position)) {
            setSelectedPosition(position);
        }
    }

    final class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView mIconView;
        private final TextView mTitleView;

        ViewHolder(View itemView) {
            super(itemView);
            mIconView = itemView.findViewById(R.id.iv_home_navigation_icon);
            mTitleView = itemView.findViewById(R.id.tv_home_navigation_title);
            itemView.setOnClickListener(v -> onItemClick(getBindingAdapterPosition()));
        }
    }

    /**
     * One entry of the bar.
     */
    public static class MenuItem {

        private final String mText;
        private final Drawable mDrawable;

        public MenuItem(String text, Drawable drawable) {
            mText = text;
            mDrawable = drawable;
        }

        public String getText() {
            return mText;
        }

        public Drawable getDrawable() {
            return mDrawable;
        }
    }

    /**
     * Asked when a cell is tapped; returning true makes it the selected one.
     */
    public interface OnNavigationListener {

        boolean onNavigationItemSelected(int position);
    }
}
