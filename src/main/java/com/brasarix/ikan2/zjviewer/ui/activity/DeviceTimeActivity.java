/*
 * Shows and edits the clock settings of one camera device through the ZJViewer SDK. initData reads
 * the device id from the launching intent and calls getTime, whose callback fills the date, time
 * and zone rows and sets the auto-time switch, and the switch decides which rows are visible. Row
 * clicks open pickers that only change the row text. The right title-bar click sends either the
 * chosen zone or the chosen date and time with the stored offset, then reads the time again. The
 * last SDK task is kept in iTask so onDestroy can cancel it.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.evlevio.smarthome.viewer.api.ITask;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.callback.IGetTimeZoneCallback;
import com.evlevio.smarthome.viewer.callback.IResultCallback;
import com.hjq.base.BaseDialog;
import com.hjq.toast.ToastUtils;
import com.hjq.widget.layout.SettingBar;
import com.hjq.widget.view.SwitchButton;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.ui.dialog.DateDialog;
import com.brasarix.ikan2.ui.dialog.TimeDialog;
import com.brasarix.ikan2.zjviewer.bean.Device;
import com.brasarix.ikan2.zjviewer.utils.DateUtil;
import com.lxj.xpopup.XPopup;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

import timber.log.Timber;

public class DeviceTimeActivity extends AppActivity {


    /**
     * 设备id
     */
    private String  deviceId;
    private static final String TAG = "DeviceTimeActivity";
    /**
     * Passes the whole Device as an extra, which initData reads back with getSerializableExtra; a
     * context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start one.
     */
    public static void start(Context context, Device device) {
        Intent intent = new Intent(context, DeviceTimeActivity.class);
        intent.putExtra("device", device);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private SettingBar sbDate;
    private SettingBar sbTime;
    private SettingBar sbZone;
    private SwitchButton sbSwitch;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_time;
    }

    @Override
    protected void initView() {
        sbDate = findViewById(R.id.sb_device_date);
        sbTime = findViewById(R.id.sb_device_time);
        sbZone = findViewById(R.id.sb_device_time_zone);
        sbSwitch = findViewById(R.id.sb_time_switch);
        // The switch gets its own listener because it toggles rows instead of opening a picker;
        // toggling it only changes visibility, and nothing reaches the device until the right
        // click.
        setOnClickListener(sbDate,sbTime,sbZone);
        sbSwitch.setOnCheckedChangeListener((button,checked)->{
            isAutoSetTime(checked);
        });

    }


    /**
     * In auto mode only the zone is sent, with its offset for the current instant turned from
     * milliseconds into seconds; a zone eight hours ahead of UTC gives 28800000 / 1000 = 28800. In
     * manual mode the two row texts are joined as "yyyy-MM-dd HH:mm:ss" and sent with the offset
     * last read from the device, plus that offset divided by 3600 with integer division, so 28800
     * gives 8.
     */
    @Override
    public void onRightClick(View view) {
        super.onRightClick(view);
        //设置
        if(sbSwitch.isChecked()){
            iTask=ZJViewerSdk.getInstance().newDeviceInstance(deviceId).setZoneAndTime(sbZone.getRightText().toString(),
                    TimeZone.getTimeZone(sbZone.getRightText().toString()).getOffset(System.currentTimeMillis()) / 1000,
                    new IResultCallback() {
                        // Reading back after a successful save makes the rows and currentOffset
                        // show the device's own values rather than the edited text.
                        @Override
                        public void onSuccess() {
                            ToastUtils.show("保存成功");
                            //重新获取一遍设备时间
                            getTime();
                        }

                        @Override
                        public void onError(int errorCode) {
                            ToastUtils.show("保存失败"+errorCode);
                        }
                    });
        }else {
            // This branch runs only when the switch is off, so the first argument is always false
            // here.
            iTask=ZJViewerSdk.getInstance().newDeviceInstance(deviceId).setZoneAndTime(
                    sbSwitch.isChecked(),
                    (sbDate.getRightText().toString()+" "+sbTime.getRightText().toString()),
                    currentOffset,
                    currentOffset / 3600,
                    new IResultCallback() {
                        @Override
                        public void onSuccess() {
                            ToastUtils.show("保存成功");
                            //重新获取一遍设备时间
                            getTime();
                        }

                        @Override
                        public void onError(int errorCode) {
                            ToastUtils.show("保存失败"+errorCode);
                        }
                    });
        }

    }

    /**
     * Expects the Device extra that start puts under "device"; deviceId must be set before getTime
     * because every SDK call builds its device instance from it.
     */
    @Override
    protected void initData() {
        //要操作的设备
        deviceId=((Device) getIntent().getSerializableExtra("device")).getDeviceId();
        getTime();
    }

    /**
     * Holds only the most recently started request; each get or save replaces it, so onDestroy can
     * cancel just that one.
     */
    private ITask iTask;
    /**
     * Set only from the device's answer in getTime and reused unchanged by a manual save, so
     * picking a zone never alters it.
     */
    private int currentOffset; // 设备时区偏移
    private void getTime(){
        iTask=ZJViewerSdk.getInstance().newDeviceInstance(deviceId).getZoneAndTime(new IGetTimeZoneCallback() {
            @Override
            public void onSuccess(boolean autoTime, String time, int timeZone, String zoneName, String zoneId) {
                //是否自动设置时间
                sbSwitch.setChecked(autoTime);
                // Visibility is applied here as well, so the rows match the device's mode after
                // every read.
                isAutoSetTime(autoTime);
                currentOffset=timeZone;
                // java.time exists only from API 26, so on older systems the date and time rows
                // keep their previous text; a time string that does not match the pattern makes
                // parse throw inside this callback.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                    LocalDateTime dateTime=LocalDateTime.parse(time, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                    // LocalDate.toString gives yyyy-MM-dd, the same form the manual save joins
                    // with the time.
                    sbDate.setRightText(dateTime.toLocalDate().toString());
                    // The explicit pattern keeps ":00" seconds, which LocalTime.toString would
                    // drop when seconds are zero.
                    sbTime.setRightText(dateTime.toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm:ss")));
                }
                //时区
                sbZone.setRightText(zoneName);
            }

            @Override
            public void onError(int errorCode) {
                // Failures are only logged, and the rows keep whatever they showed before.
                Timber.tag(TAG).e("onError%s",errorCode);
            }
        });
    }
    /**
     * Manual mode shows the date and time rows and hides the zone row; auto mode does the reverse,
     * matching what onRightClick sends in each mode.
     */
    private void  isAutoSetTime(boolean isAutoTime){
        if(!isAutoTime){//手动设置
            sbDate.setVisibility(View.VISIBLE);
            sbTime.setVisibility(View.VISIBLE);
            sbZone.setVisibility(View.GONE);
        }else {//自动设置
            sbZone.setVisibility(View.VISIBLE);
            sbDate.setVisibility(View.GONE);
            sbTime.setVisibility(View.GONE);
        }
    }
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if(view==sbDate){
            //日期选择对话框
            new DateDialog.Builder(this)
            .setTitle(getString(R.string.date_title))
            // 确定按钮文本
            .setConfirm(getString(R.string.common_confirm))
            .setCancel(getString(R.string.common_cancel))
            .setListener(new DateDialog.OnListener() {
                @Override
                public void onSelected(BaseDialog dialog, int year, int month, int day) {
                    // Zero-pads month and day, so month 3 and day 5 become "03" and "05", giving
                    // the date part of the manual save string.
                    sbDate.setRightText(String.format("%d-%02d-%02d", year, month, day));
                }

                @Override
                public void onCancel(BaseDialog dialog) {

                }
            })
            .show();
        } else if(view==sbTime){
            new TimeDialog.Builder(this)
            .setTitle(getString(R.string.time_title))
            // 确定按钮文本
            .setConfirm(getString(R.string.common_confirm))
            .setCancel(getString(R.string.common_cancel))
            .setListener(new TimeDialog.OnListener() {
                @Override
                public void onSelected(BaseDialog dialog, int hour, int minute, int second) {
                    // Gives HH:mm:ss, so 9, 5 and 0 become "09:05:00", the time part the manual
                    // save expects.
                    sbTime.setRightText(String.format("%02d:%02d:%02d", hour, minute, second));
                }

                @Override
                public void onCancel(BaseDialog dialog) {

                }
            })
            .show();

        } else if(view==sbZone){
            // The picked id text is shown as it is and later resolved by TimeZone.getTimeZone on
            // save; an id that class does not know resolves to GMT with offset 0.
            String[] zoneList= DateUtil.fecthAllTimeZoneIds();
            new XPopup.Builder(getContext()).asCenterList("请选择时区",zoneList,(position,text)->{
                Timber.tag(TAG).e("zone position:%s,,text,%s",position,text);
                sbZone.setRightText(text);
            }).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the last started request when the screen goes away.
        super.onDestroy();
        if(iTask!=null) {
            iTask.cancelRequest();
        }
    }
}
