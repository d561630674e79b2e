/* Stand-in for CalendarView (com.haibin.calendarview), which no registry serves: a month grid that picks a day.
 * Reads no attributes; builds its views in code. */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows one month (header with previous / next month, week-day row, day grid). Today is selected at
 * first; tapping a day selects it and tells the listener.
 */
public class CalendarView extends LinearLayout {

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private final Calendar today;
    private Calendar selected;
    private int shownYear;
    private int shownMonth;
    private OnCalendarSelectListener listener;
    private final TextView tvHeader;
    private final LinearLayout grid;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        java.util.Calendar now = java.util.Calendar.getInstance();
        today = new Calendar(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH));
        selected = today;
        shownYear = today.getYear();
        shownMonth = today.getMonth();

        LinearLayout header = new LinearLayout(context);
        header.addView(cell("‹", Color.DKGRAY), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tvHeader = cell("", Color.BLACK);
        header.addView(tvHeader, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
        header.addView(cell("›", Color.DKGRAY), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.getChildAt(0).setOnClickListener(v -> moveMonth(-1));
        header.getChildAt(2).setOnClickListener(v -> moveMonth(1));
        addView(header);

        LinearLayout week = new LinearLayout(context);
        for (String w : WEEK) {
            week.addView(cell(w, Color.GRAY), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(week);

        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid);
        showMonth();
    }

    public Calendar getSelectedCalendar() {
        return selected;
    }

    /** The current month (1-12) of today. */
    public int getCurMonth() {
        return today.getMonth();
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.listener = listener;
    }

    private void moveMonth(int delta) {
        int index = shownYear * 12 + shownMonth - 1 + delta;
        shownYear = index / 12;
        shownMonth = index % 12 + 1;
        showMonth();
    }

    private void select(Calendar day) {
        selected = day;
        showMonth();
        if (listener != null) {
            listener.onCalendarSelect(day, true);
        }
    }

    /** Rebuilds the header and the day grid of the shown month, marking today and the selection. */
    private void showMonth() {
        tvHeader.setText(shownYear + "年" + shownMonth + "月");
        grid.removeAllViews();
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(shownYear, shownMonth - 1, 1);
        int offset = c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        int days = c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        LinearLayout row = null;
        for (int i = 0; i < offset + days; i++) {
            if (i % 7 == 0) {
                row = new LinearLayout(getContext());
                grid.addView(row);
            }
            TextView tv;
            if (i < offset) {
                tv = cell("", Color.BLACK);
            } else {
                Calendar day = new Calendar(shownYear, shownMonth, i - offset + 1);
                tv = cell(String.valueOf(day.getDay()), day.equals(today) ? Color.rgb(0x1E, 0x88, 0xE5) : Color.BLACK);
                if (day.equals(selected)) {
                    tv.setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
                    tv.setTextColor(Color.WHITE);
                }
                tv.setOnClickListener(v -> select(day));
            }
            row.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        for (int i = (offset + days) % 7; i != 0 && i < 7; i++) {
            row.addView(cell("", Color.BLACK), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private TextView cell(String text, int color) {
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, pad, 0, pad);
        return tv;
    }

    /**
     * Told when a day is picked; a day outside the allowed range goes to onCalendarOutOfRange.
     */
    public interface OnCalendarSelectListener {

        /**
         * This stub has no allowed range and never calls onCalendarOutOfRange, while the library
         * calls it when a tapped day lies outside the range set on the view.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }
}
