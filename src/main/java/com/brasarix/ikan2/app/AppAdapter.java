package com.brasarix.ikan2.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items; each row is an inner {@link ViewHolder} inflated
 * from a layout that binds its item in {@link ViewHolder#onBindView(int)}. A tap on a row goes to
 * the {@link OnItemClickListener}.
 */
public abstract class AppAdapter<T> extends RecyclerView.Adapter<AppAdapter<?>.ViewHolder> {

    /** Told the position of a tapped row. */
    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, View itemView, int position);
    }

    private final Context mContext;
    private final List<T> mData = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private OnItemClickListener mItemClickListener;

    public AppAdapter(@NonNull Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /** Replaces the items (null: none). */
    public void setData(List<T> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull AppAdapter<?>.ViewHolder holder, int position) {
        holder.onBindView(position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        mRecyclerView = null;
    }

    /** A row inflated from a layout into the adapter's RecyclerView. */
    public abstract class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(@LayoutRes int id) {
            super(LayoutInflater.from(mContext).inflate(id, mRecyclerView, false));
            itemView.setOnClickListener(view -> {
                int position = getBindingAdapterPosition();
                if (mItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mItemClickListener.onItemClick(mRecyclerView, view, position);
                }
            });
        }

        public abstract void onBindView(int position);

        public <V extends View> V findViewById(@IdRes int id) {
            return itemView.findViewById(id);
        }
    }
}
