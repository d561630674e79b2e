/*
 * Builds a time picker on the shared base builder. Three number pickers in one row hold hour,
 * minute and second, and they start at the phone's current time. Their values are read only when
 * confirm hands them to the listener; cancel is forwarded as is.
 */
package com.brasarix.ikan2.ui.dialog;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.hjq.base.BaseDialog;

import java.util.Calendar;

/**
 * Picks a time of day (hour, minute and, unless ignored, second), starting at the current time.
 */
public final class TimeDialog {

    private TimeDialog() {}

    /** Told the picked time, or that the dialog was cancelled. */
    public interface OnListener {
        void onSelected(BaseDialog dialog, int hour, int minute, int second);

        default void onCancel(BaseDialog dialog) {
        }
    }

    public static final class Builder extends CommonDialog.Builder<Builder> {

        private final NumberPicker mHourView;
        private final NumberPicker mMinuteView;
        private final NumberPicker mSecondView;
        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            Calendar now = Calendar.getInstance();
            LinearLayout row = new LinearLayout(context);
            // Added left to right in this order: hour 0..23, then minute and second 0..59.
            mHourView = newPicker(context, row, 23, now.get(Calendar.HOUR_OF_DAY));
            mMinuteView = newPicker(context, row, 59, now.get(Calendar.MINUTE));
            mSecondView = newPicker(context, row, 59, now.get(Calendar.SECOND));
            addBody(row);
        }

        /** A two-digit picker of 0..max added to {@code row}. */
        static NumberPicker newPicker(Context context, LinearLayout row, int max, int value) {
            NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(0);
            picker.setMaxValue(max);
            // Zero-pads the shown label to two digits, so 7 shows as "07"; getValue still returns
            // 7.
            picker.setFormatter(i -> String.format("%02d", i));
            picker.setValue(value);
            row.addView(picker);
            return picker;
        }

        /** Hides the seconds; the listener then gets 0 seconds. */
        public Builder setIgnoreSecond() {
            mSecondView.setVisibility(NumberPicker.GONE);
            // Zeroed so that onConfirm, which reads the hidden picker like the others, reports 0
            // seconds.
            mSecondView.setValue(0);
            return this;
        }

        public Builder setTime(int hour, int minute, int second) {
            mHourView.setValue(hour);
            mMinuteView.setValue(minute);
            // Writes the seconds picker even while it is hidden, so after setIgnoreSecond a
            // nonzero second given here is what the listener receives.
            mSecondView.setValue(second);
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        void onConfirm() {
            if (mListener != null) {
                // Reads the pickers at the moment of confirm, so any scrolling after setTime wins
                // over the values it set.
                mListener.onSelected(getDialog(), mHourView.getValue(), mMinuteView.getValue(), mSecondView.getValue());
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
