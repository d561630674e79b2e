/*
 * Lets the user pick an alarm's start time, end time and weekdays, then hands them back to the
 * calling activity. start packs the values into intent extras, and initData reads them and renders
 * them in the three setting bars. Clicking a bar opens a time dialog or a multi-select dialog,
 * which updates the matching field and its text. onRightClick returns the current fields as the
 * result. Times travel as seconds since midnight and days as a seven-bit mask with Monday in bit
 * 0, and the helper methods convert these to and from the displayed text and the dialog's indices.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.hjq.base.BaseDialog;
import com.hjq.widget.layout.SettingBar;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.ui.dialog.SelectDialog;
import com.brasarix.ikan2.ui.dialog.TimeDialog;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import timber.log.Timber;

/**
 * Description:设置报警时间
 */
public class AlarmTimeSelectActivity extends AppActivity {

    private static final String TAG = AlarmTimeSelectActivity.class.getSimpleName();
    private SettingBar sbStartTime;
    private SettingBar sbEndTime;
    private SettingBar sbWeekFlag;
    /**
     * Seconds since midnight, e.g. 08:30 is 30600; parseTime renders it and the time dialog writes
     * it back in the same form.
     */
    private int startTime;
    private int endTime;
    /**
     * Day bitmask with bit 0 for Monday up to bit 6 for Sunday, so 127 means every day.
     */
    private int weekFlag;
    /**
     * Request code given to start; onRightClick sends it back as the result code so the caller can
     * tell which request this answers.
     */
    private int flag;

    /**
     * Stores the values under the keys initData reads. flag doubles as the request code, so the
     * answer arrives in the caller's onActivityResult.
     */
    public static void start(Activity activity, int startTime, int endTime, int selectFlag, int flag) {
        Intent intent = new Intent(activity, AlarmTimeSelectActivity.class);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("weekFlag", selectFlag);
        intent.putExtra("flag", flag);
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivityForResult(intent, flag);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alarm_time_select;
    }

    @Override
    protected void initView() {
        sbStartTime = findViewById(R.id.sb_start_time);
        sbEndTime = findViewById(R.id.sb_end_time);
        sbWeekFlag = findViewById(R.id.sb_week_flag);

        setOnClickListener(sbEndTime, sbStartTime, sbWeekFlag);
    }

    @Override
    protected void initData() {
        // A missing extra defaults to 0, which shows as 00:00 for a time and as an empty text for
        // the days.
        startTime = getIntent().getIntExtra("startTime", 0);
        endTime = getIntent().getIntExtra("endTime", 0);
        weekFlag = getIntent().getIntExtra("weekFlag", 0);
        flag = getIntent().getIntExtra("flag", 0);
        parseTime(startTime, endTime, sbStartTime, sbEndTime);
        sbWeekFlag.setRightText(getSelectedDays(weekFlag));
    }

    @Override
    public void onRightClick(View view) {
        super.onRightClick(view);
        Intent intent = new Intent();
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("weekFlag", weekFlag);
        // Returns whatever the fields hold now, so a cancelled or unopened dialog leaves the
        // incoming value unchanged.
        setResult(flag, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == sbStartTime) {
            new TimeDialog.Builder(this)
                    .setTitle(getString(R.string.time_title))
                    .setConfirm(getString(R.string.common_confirm))
                    .setCancel(getString(R.string.common_cancel))
                    .setIgnoreSecond()
                    .setListener(new TimeDialog.OnListener() {
                        @Override
                        public void onSelected(BaseDialog dialog, int hour, int minute, int second) {
                            String selectTime = String.format("%02d:%02d", hour, minute);
                            Timber.tag(TAG).e("start:%s", selectTime);
                            sbStartTime.setRightText(selectTime);
                            // Stored in the seconds-since-midnight form that parseTime decodes;
                            // 7:05 gives 7*3600 + 5*60 = 25500. The seconds argument is ignored
                            // because the dialog hides it.
                            startTime = hour * 3600 + minute * 60;
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {

                        }
                    })
                    .show();
        } else if (view == sbEndTime) {
            new TimeDialog.Builder(this)
                    .setTitle(getString(R.string.time_title))
                    .setConfirm(getString(R.string.common_confirm))
                    .setCancel(getString(R.string.common_cancel))
                    .setIgnoreSecond()
                    .setListener(new TimeDialog.OnListener() {
                        @Override
                        public void onSelected(BaseDialog dialog, int hour, int minute, int second) {
                            String selectTime = String.format("%02d:%02d", hour, minute);
                            Timber.tag(TAG).e("end:%s", selectTime);
                            sbEndTime.setRightText(selectTime);
                            // Same encoding as the start time, so 23:59 gives 86340.
                            endTime = hour * 3600 + minute * 60;
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {

                        }
                    })
                    .show();
        } else if (view == sbWeekFlag) {
            new SelectDialog.Builder(this)
                    .setTitle("请选择日期")
                    .setList("周一", "周二", "周三", "周四", "周五", "周六", "周日")
                    .setMaxSelect(7)
                    .setSelect(getIndexByFlag(weekFlag))
                    .setListener(new SelectDialog.OnListener<String>() {

                        @Override
                        public void onSelected(BaseDialog dialog, HashMap<Integer, String> data) {
                            // The map's keys are the ticked list indices, which rebuild the
                            // bitmask; its values are the labels shown next.
                            weekFlag = getFlagByIndex(data.keySet());
                            setRightText(data.values());
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {
                        }
                    })
                    .show();
        }

    }

    /**
     * Splits seconds into hours and leftover minutes. 30600 gives 30600/3600 = 8 hours and
     * 30600/60 - 480 = 30 minutes, shown as 08:30, and leftover seconds are dropped.
     */
    private void parseTime(int startTime, int endTime, SettingBar sbStart, SettingBar sbEnd) {
        int startHours = startTime / 3600;                   // 计算整数小时数
        int startMins = (startTime / 60 - (startHours * 60));
        int endHours = endTime / 3600;
        int endMins = (endTime / 60 - (endHours * 60));
        String beginTime = String.format("%02d:%02d", startHours, startMins);
        String finishTime = String.format("%02d:%02d", endHours, endMins);
        sbStart.setRightText(beginTime);
        sbEnd.setRightText(finishTime);
    }

    private String getSelectedDays(int flag) {
        // all seven day bits set
        if (flag == 127) {
            return "每天";
        }
        String[] weekDays = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
        StringBuilder sb = new StringBuilder();
        // Walks bits 0 to 6 and appends each set day's label with a comma. Flag 5 (bits 0 and 2)
        // gives the Monday and Wednesday labels with a trailing comma, and 0 gives an empty
        // string.
        for (int i = 0; i < 7; i++) {
            if ((flag & (1 << i)) != 0) {
                sb.append(weekDays[i]).append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Joins the labels in the collection's iteration order, each followed by a comma, in the same
     * format getSelectedDays produces.
     */
    private void setRightText(Collection<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            sb.append(s).append(",");
        }
        sbWeekFlag.setRightText(sb.toString());
    }

    private int[] getIndexByFlag(int flag) {
        // One slot per set day, holding that day's index (Monday is 0).
        int[] indexArr = new int[Integer.bitCount(flag & 0b1111111)];
        String[] weekDays = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
        // n is the next free slot in indexArr; flag 21 (binary 10101) yields [0, 2, 4].
        for (int i = 0, n = 0; i < 7; i++) {
            if ((flag & (1 << i)) != 0) {
                indexArr[n++] = i;
            }
        }
        return indexArr;
    }

    /**
     * Reverses getIndexByFlag: each index i adds 2^i, and a Set holds no duplicates, so the sum
     * equals setting bit i. For example {0, 6} gives 1 + 64 = 65. An empty selection returns -1.
     */
    private int getFlagByIndex(Set<Integer> set) {
        if (set.isEmpty()) {
            return -1;
        }
        int flag = 0;
        for (int i : set) {
            flag += (int) Math.pow(2, i);
        }
        return flag;
    }
}
