/*
 * Builds a pick list on the shared base builder. setList appends one tappable row per string. Taps
 * go through toggle, which edits the sorted set of chosen positions within the mMaxSelect limit,
 * and updateView redraws a row from that set. On confirm the chosen positions and their strings go
 * to the listener as a map; cancel is forwarded as is.
 */
package com.brasarix.ikan2.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.hjq.base.BaseDialog;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

/**
 * A list to pick up to {@code maxSelect} items from (one: a single choice that moves with the
 * tap); confirm hands the chosen positions and items to the listener.
 */
public final class SelectDialog {

    private SelectDialog() {}

    /** Told the chosen items, keyed by position, or that the dialog was cancelled. */
    public interface OnListener<T> {
        void onSelected(BaseDialog dialog, HashMap<Integer, T> data);

        default void onCancel(BaseDialog dialog) {
        }
    }

    public static final class Builder extends CommonDialog.Builder<Builder> {

        private final List<String> mItems = new ArrayList<>();
        private final List<TextView> mItemViews = new ArrayList<>();
        /**
         * Sorted with no duplicates, so confirm walks positions in ascending order and pollFirst
         * yields the lowest one.
         */
        private final TreeSet<Integer> mSelected = new TreeSet<>();
        private int mMaxSelect = Integer.MAX_VALUE;
        private OnListener<String> mListener;

        public Builder(Context context) {
            super(context);
        }

        public Builder setList(String... items) {
            for (String item : items) {
                // Read before the add, so a second setList call keeps counting after the first:
                // items a and b, then c, give c position 2. The click lambda captures this index.
                int position = mItems.size();
                mItems.add(item);
                TextView view = new TextView(getContext());
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                view.setGravity(Gravity.CENTER_VERTICAL);
                view.setPadding(dp(24), 0, dp(24), 0);
                view.setMinWidth(dp(280));
                view.setMinHeight(dp(44));
                view.setOnClickListener(v -> toggle(position));
                mItemViews.add(view);
                addBody(view);
                // Draws the new row unchecked, with the blank prefix used for rows that are not
                // chosen.
                updateView(position);
            }
            return this;
        }

        public Builder setMaxSelect(int count) {
            mMaxSelect = count;
            return this;
        }

        /** Pre-selects these positions (those outside the list are ignored). */
        public Builder setSelect(int... positions) {
            for (int position : positions) {
                // Checked only against the items added so far, so setList must come first; other
                // positions are dropped without notice.
                if (position >= 0 && position < mItems.size()) {
                    mSelected.add(position);
                    updateView(position);
                }
            }
            return this;
        }

        public Builder setListener(OnListener<String> listener) {
            mListener = listener;
            return this;
        }

        private void toggle(int position) {
            // A tap on a chosen row always unchecks it, whatever the limit.
            if (mSelected.remove(position)) {
                updateView(position);
                return;
            }
            // With a limit of one the choice moves: with {2} chosen, a tap on 4 gives {4} and row
            // 2 is redrawn. Otherwise a full set rejects the tap with a toast naming the limit:
            // with {0,3} and a limit of 2, a tap on 5 changes nothing.
            if (mMaxSelect == 1 && !mSelected.isEmpty()) {
                int previous = mSelected.pollFirst();
                updateView(previous);
            } else if (mSelected.size() >= mMaxSelect) {
                ToastUtils.show("最多只能选择" + mMaxSelect + "项");
                return;
            }
            mSelected.add(position);
            updateView(position);
        }

        private void updateView(int position) {
            boolean selected = mSelected.contains(position);
            TextView view = mItemViews.get(position);
            view.setSelected(selected);
            view.setTextColor(selected ? Color.rgb(0x1E, 0x88, 0xE5) : Color.BLACK);
            view.setText((selected ? "✓ " : "    ") + mItems.get(position));
        }

        @Override
        void onConfirm() {
            HashMap<Integer, String> data = new HashMap<>();
            for (int position : mSelected) {
                data.put(position, mItems.get(position));
            }
            if (mListener != null) {
                mListener.onSelected(getDialog(), data);
            }
        }

        @Override
        void onCancel() {
            if (mListener != null) {
                mListener.onCancel(getDialog());
            }
        }
    }
}
