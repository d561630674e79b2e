/*
 * Picker screen for one recording period. It receives a start and end time in seconds after
 * midnight, lets the user change each one through a time dialog, and returns both. The caller's
 * flag serves as both request code and result code, so the caller can tell which period the result
 * belongs to. Values change only in the dialog listeners, and the right-bar click sends them back
 * and finishes.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.hjq.base.BaseDialog;
import com.hjq.widget.layout.SettingBar;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.ui.dialog.TimeDialog;

import timber.log.Timber;

public class TimeSelectActivity extends AppActivity{

    private static final String TAG = "TimeSelectActivity";
    private SettingBar sbStartTime;
    private SettingBar sbEndTime;

    /**
     * Seconds after midnight. A dialog pick stores whole minutes, so the seconds part becomes
     * zero.
     */
    private int startTime;
    private int endTime;
    private int flag;

    /**
     * Starts this screen for a result, with flag as the request code.
     */
    public static void start(Activity activity, int startTime, int endTime, int flag) {
        Intent intent = new Intent(activity, TimeSelectActivity.class);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("flag", flag);
        if (!(activity instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent,flag);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_time_select;
    }

    @Override
    protected void initView() {
        sbStartTime = findViewById(R.id.sb_start_time);
        sbEndTime = findViewById(R.id.sb_end_time);
        setOnClickListener(sbEndTime, sbStartTime);
    }

    @Override
    protected void initData() {
        // Missing extras default to 0, shown as 00:00.
        startTime = getIntent().getIntExtra("startTime", 0);
        endTime = getIntent().getIntExtra("endTime", 0);
        flag = getIntent().getIntExtra("flag", 0);
        Timber.tag(TAG).e("startTime:%s, endTime:%s", startTime, endTime);
        parseTime(startTime, endTime, sbStartTime, sbEndTime);
    }

    /**
     * Same conversion as the settings screen, but each time goes on its own bar. Example: 45000
     * gives hour 12 and minute 750 - 720 = 30, shown as 12:30.
     */
    private void parseTime(int startTime, int endTime, SettingBar sbStartTime, SettingBar sbEndTime) {
        int startHour = startTime / 3600;
        int startMin = (startTime / 60) - (startHour * 60);
        int endHour = endTime / 3600;
        int endMin = (endTime / 60) - (endHour * 60);
        String startText = String.format("%02d", startHour) + ":" + String.format("%02d", startMin);
        String endText = String.format("%02d", endHour) + ":" + String.format("%02d", endMin);
        sbStartTime.setRightText(startText);
        sbEndTime.setRightText(endText);
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        Intent intent = new Intent();
        intent.putExtra("startTime",startTime);
        intent.putExtra("endTime",endTime);
        // flag becomes the result code, matching the request code from start. Both times are
        // returned as picked.
        setResult(flag,intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == sbStartTime) {
            // The dialog ignores seconds. On confirm the bar text and startTime update together;
            // for example, 7:05 stores 7*3600 + 5*60 = 25500. Cancel leaves both unchanged.
            new TimeDialog.Builder(this)
                    .setTitle(getString(R.string.time_title))
                    .setConfirm(getString(R.string.common_confirm))
                    .setCancel(getString(R.string.common_cancel))
                    .setIgnoreSecond()
                    .setListener(new TimeDialog.OnListener(){
                        @Override
                        public void onSelected(BaseDialog dialog, int hour, int minute, int second) {
                            String startTime = String.format("%02d", hour) + ":" + String.format("%02d", minute);
                            Timber.tag(TAG).e("start:%s", startTime);
                            sbStartTime.setRightText(startTime);
                            TimeSelectActivity.this.startTime = hour*3600 + minute*60;
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {

                        }
                    })
                    .show();
        } else if (view == sbEndTime) {
            // Same dialog for the end time. It updates only endTime and its bar.
            new TimeDialog.Builder(this)
                    .setTitle(getString(R.string.time_title))
                    .setConfirm(getString(R.string.common_confirm))
                    .setCancel(getString(R.string.common_cancel))
                    .setIgnoreSecond()
                    .setListener(new TimeDialog.OnListener() {
                        @Override
                        public void onSelected(BaseDialog dialog, int hour, int minute, int second) {
                            String endTime = String.format("%02d", hour) + ":" + String.format("%02d", minute);
                            Timber.tag(TAG).e("end:%s", endTime);
                            sbEndTime.setRightText(endTime);
                            TimeSelectActivity.this.endTime = hour*3600 + minute*60;
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {

                        }
                    })
                    .show();

        }
    }

}
