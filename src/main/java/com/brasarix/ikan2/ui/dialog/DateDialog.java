package com.brasarix.ikan2.ui.dialog;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.hjq.base.BaseDialog;

import java.util.Calendar;

/**
 * Picks a date (year, month 1-12, day within that month), starting at today.
 */
public final class DateDialog {

    private DateDialog() {}

    /** Told the picked date (month 1-12), or that the dialog was cancelled. */
    public interface OnListener {
        void onSelected(BaseDialog dialog, int year, int month, int day);

        default void onCancel(BaseDialog dialog) {
        }
    }

    public static final class Builder extends CommonDialog.Builder<Builder> {

        private final NumberPicker mYearView;
        private final NumberPicker mMonthView;
        private final NumberPicker mDayView;
        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            Calendar today = Calendar.getInstance();
            LinearLayout row = new LinearLayout(context);
            mYearView = TimeDialog.Builder.newPicker(context, row, 2099, today.get(Calendar.YEAR));
            mYearView.setMinValue(1970);
            mMonthView = TimeDialog.Builder.newPicker(context, row, 12, today.get(Calendar.MONTH) + 1);
            mMonthView.setMinValue(1);
            mDayView = TimeDialog.Builder.newPicker(context, row, 31, today.get(Calendar.DAY_OF_MONTH));
            mDayView.setMinValue(1);
            NumberPicker.OnValueChangeListener limitDays = (picker, oldValue, newValue) -> updateDayRange();
            mYearView.setOnValueChangedListener(limitDays);
            mMonthView.setOnValueChangedListener(limitDays);
            updateDayRange();
            addBody(row);
        }

        /** Keeps the day within the length of the chosen month. */
        private void updateDayRange() {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(mYearView.getValue(), mMonthView.getValue() - 1, 1);
            mDayView.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        void onConfirm() {
            if (mListener != null) {
                mListener.onSelected(getDialog(), mYearView.getValue(), mMonthView.getValue(), mDayView.getValue());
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
