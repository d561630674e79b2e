/*
 * Lets the user edit two daily recording periods for one device and saves them through the viewer
 * SDK. refreshView loads the device's time policies and keeps only the two timed-record ids. It
 * fills the shared fields openFlag1/2, startTime1/2 and endTime1/2, which the switches, the picker
 * results and the save path all use. Times are seconds after midnight. Saving runs in a fixed
 * order: the right-bar click first turns full-time recording off through setRecordType, then
 * setTimePolicy1 writes period one, and only its success starts setTimePolicy2, sets the result
 * and closes the screen.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evlevio.smarthome.viewer.api.ZJLog;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.api.policy.ITimeRecordPolicy;
import com.evlevio.smarthome.viewer.bean.config.InnerIoTBean;
import com.evlevio.smarthome.viewer.bean.config.TimePolicyBean;
import com.evlevio.smarthome.viewer.callback.IResultCallback;
import com.evlevio.smarthome.viewer.constant.AIIoTTypeEnum;
import com.evlevio.smarthome.viewer.constant.DefaultPolicyIDEnum;
import com.hjq.toast.ToastUtils;
import com.hjq.widget.layout.SettingBar;
import com.hjq.widget.view.SwitchButton;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.zjviewer.bean.RecordProp;
import com.brasarix.ikan2.zjviewer.utils.JsonSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class TimeRecordSettingActivity extends AppActivity implements SwitchButton.OnCheckedChangeListener {
    private static final String TAG = "TimeRecordSettingActivity";
    private SwitchButton sBtnOpenTime1;
    private SwitchButton sBtnOpenTime2;
    private SettingBar sbTime1;
    private SettingBar sbTime2;

    /**
     * Read from the launching intent in initData. Every SDK call here uses it, so initData must
     * run before any save.
     */
    private String deviceId;
    /**
     * Period state shared by all methods here. refreshView sets it from the policies,
     * onCheckedChanged sets the flags, onActivityResult sets the times, and setTimePolicy1/2 copy
     * it back into the beans.
     */
    private boolean openFlag1;
    private int startTime1;
    private int endTime1;
    private boolean openFlag2;
    private int startTime2;
    private int endTime2;

    /**
     * Beans for the two policy ids. Each stays null until it is found in the device list or
     * created through the policy factory, and it is reused on later saves.
     */
    private TimePolicyBean timePolicyBean1;
    private TimePolicyBean timePolicyBean2;
    /**
     * Filtered policy list from the last refresh. setTimePolicy1 builds one only when this is
     * still null.
     */
    private List<TimePolicyBean> timePolicyList;

    /**
     * Passes the device id and request code as extras and starts this screen for a result. After a
     * save the caller gets result code 200 with an openFlag extra.
     */
    public static void start(Activity activity, String deviceId, int requestCode) {
        Intent intent = new Intent(activity, TimeRecordSettingActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("requestCode",requestCode);
        if (!(activity instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_time_record;
    }

    @Override
    protected void initView() {
        sbTime1 = findViewById(R.id.sb_time1);
        sbTime2 = findViewById(R.id.sb_time2);
        sBtnOpenTime1 = findViewById(R.id.sb_time_flag1);
        sBtnOpenTime2 = findViewById(R.id.sb_time_flag2);
        sBtnOpenTime1.setOnCheckedChangeListener(this);
        sBtnOpenTime2.setOnCheckedChangeListener(this);
        setOnClickListener(sbTime1, sbTime2);
    }

    @Override
    protected void initData() {
        deviceId = getIntent().getStringExtra("deviceId");
        refreshView();
    }

    private void refreshView(){
        // getTimePolicyInfo may return null. Both null and an empty list after filtering lead to
        // the default branch below.
        timePolicyList = ZJViewerSdk.getInstance().newPolicyInstance(deviceId).getTimePolicyInfo();
        // Keeps only the two timed-record policies. Any other policy id for the device is dropped
        // from this list. A null list is left for the check below.
        if (timePolicyList != null) timePolicyList.removeIf(timePolicyBean -> !((timePolicyBean.getPolicyId() == DefaultPolicyIDEnum.TIME_RECORD_1.intValue())
                || (timePolicyBean.getPolicyId() == DefaultPolicyIDEnum.TIME_RECORD_2.intValue())));
        // With no stored timed policy, period one defaults to on for the whole day, 0 to
        // 24*60*60-1 = 86399 seconds, which parseTime shows as 00:00-23:59. Period two stays off.
        // The bean is created only once, so a later refresh reuses it.
        if (timePolicyList == null || timePolicyList.size() == 0){
            if (timePolicyBean1 == null) {
                ITimeRecordPolicy policy1 = new ITimeRecordPolicy.Builder().policyId(DefaultPolicyIDEnum.TIME_RECORD_1.intValue());
                timePolicyBean1 = ZJViewerSdk.getInstance().getPolicyFactoryInstance().createTimeRecordPolicy(deviceId, policy1).getTimePolicyBean();

            }
            timePolicyBean1.setOpenFlag(true);
            timePolicyBean1.setStartTime(0);
            timePolicyBean1.setEndTime(24*60*60-1);
            openFlag2 = false;
        } else {
            // Picks each bean by policy id. If the list holds only one of the two ids, the other
            // bean keeps its earlier value, which is null on first load.
            for (TimePolicyBean timePolicyBean : timePolicyList) {
                if (timePolicyBean.getPolicyId() == DefaultPolicyIDEnum.TIME_RECORD_1.intValue()) {
                    timePolicyBean1 = timePolicyBean;
                } else if (timePolicyBean.getPolicyId() == DefaultPolicyIDEnum.TIME_RECORD_2.intValue()) {
                    timePolicyBean2 = timePolicyBean;
                }
            }
        }
        // For a bean that is still null the fields keep their defaults, false and 0, so a missing
        // period shows as off with 00:00-00:00.
        if (timePolicyBean1 != null) {
            openFlag1 = timePolicyBean1.isOpenFlag();
            startTime1 = timePolicyBean1.getStartTime();
            endTime1 = timePolicyBean1.getEndTime();
        }
        if (timePolicyBean2 != null) {
            openFlag2 = timePolicyBean2.isOpenFlag();
            startTime2 = timePolicyBean2.getStartTime();
            endTime2 = timePolicyBean2.getEndTime();
        }
        // Full-time recording shows as the first period covering the whole day
        if(!openFlag1 && !openFlag2){
            // RecordFull must be the string "1". Any other value, or a missing map or entry,
            // leaves both periods off.
            InnerIoTBean recordBean = ZJViewerSdk.getInstance().newIoTInstance(deviceId).getInnerIoTInfo().getInnerIotBean(AIIoTTypeEnum.RECORD);
            if (recordBean != null) {
                Map<String, String> map = recordBean.getPropMap();
                if (map != null && "1".equals(map.get("RecordFull")) ){
                    openFlag1 = true;
                    startTime1 = 0;
                    endTime1 = 24*60*60-1;
                }
            }
        }

        // Each time bar is shown only while its period is on. Both bars still get their text, so
        // turning a switch on later shows the loaded range.
        sBtnOpenTime1.setChecked(openFlag1);
        sBtnOpenTime2.setChecked(openFlag2);
        sbTime1.setVisibility(openFlag1 ? View.VISIBLE : View.GONE);
        sbTime2.setVisibility(openFlag2 ? View.VISIBLE : View.GONE);
        parseTime(startTime1, endTime1, sbTime1);
        parseTime(startTime2, endTime2, sbTime2);
    }

    /**
     * Formats two second counts as HH:mm-HH:mm and drops the seconds. Example: start 30600 gives
     * hour 8 and minute 30600/60 - 480 = 30; end 86399 gives 23:59; the bar reads 08:30-23:59.
     */
    private void parseTime(int startTime, int endTime, SettingBar sbTime) {
        int startHour = startTime / 3600;
        int startMin = (startTime / 60) - (startHour * 60);

        int endHour = endTime / 3600;
        int endMin = (endTime / 60) - (endHour * 60);
        String startText = String.format("%02d", startHour) + ":" + String.format("%02d", startMin);
        String endText = String.format("%02d", endHour) + ":" + String.format("%02d", endMin);
        sbTime.setRightText(startText + "-" + endText);
    }

    /**
     * Makes sure full-time recording is off before the timed policies are saved. It finds the
     * RECORD entry in the cached IoT list and parses its prop JSON. If RecordFull is already
     * false, it reports success at once without contacting the device.
     */
    private void setRecordType(IResultCallback resultCallback){
        List<InnerIoTBean> iotList = ZJViewerSdk.getInstance().newIoTInstance(deviceId).getInnerIoTInfo().getIoTList();
        InnerIoTBean recordBean = null;
        RecordProp recordProp = null;
        if(iotList != null && iotList.size() > 0){
            for (InnerIoTBean bean : iotList) {
                if(bean.getIoTType() == AIIoTTypeEnum.RECORD){
                    recordBean = bean;
                    recordProp = JsonSerializer.deSerialize(bean.getProp(), RecordProp.class);
                    break;
                }
            }
        }
        if (recordProp != null && !recordProp.getRecordFull()) {
            resultCallback.onSuccess();
            return;
        }

        // Without a RECORD entry a default prop is built with full-time off, stream 0 and loop on.
        // The device open flag passed below then defaults to true.
        if(recordProp == null){
            ZJLog.e(TAG,"cant find Record IoT");
            recordProp = new RecordProp();
            recordProp.setRecordFull(false);
            recordProp.setStreamID(0);
            recordProp.setRecordLoop(true);
        }else {
            recordProp.setRecordFull(false);
        }
        // Serialized before the call so that the same JSON is written into the cache on success.
        String propJson = JsonSerializer.serialize(recordProp);
        ZJViewerSdk.getInstance().newDeviceInstance(deviceId).setLocalRecordProp(
                recordBean == null ? true : recordBean.getOpenFlag(),
                recordProp.getRecordLoop(), recordProp.getRecordFull(), recordProp.getStreamID(), new IResultCallback() {
            @Override
            public void onSuccess() {
                // The cached RECORD entry gets the new prop JSON only after the device accepts it,
                // so a later read sees full-time off. Without an IoT list there is none to update.
                for (InnerIoTBean ioTBean : iotList == null ? new ArrayList<InnerIoTBean>() : iotList) {
                    if (ioTBean.getIoTType() == AIIoTTypeEnum.RECORD) {
                        ioTBean.setProp(propJson);
                        break;
                    }
                }
                resultCallback.onSuccess();
            }

            @Override
            public void onError(int errorCode) {
                resultCallback.onError(errorCode);
            }
        });
    }

    /**
     * Writes period one's switch state and times into its bean, creating the bean if refresh never
     * did, and sends it. On error the screen stays open and period two is not sent.
     */
    private void setTimePolicy1(){
        if (timePolicyBean1 == null) {
            ITimeRecordPolicy policy1 = new ITimeRecordPolicy.Builder().policyId(DefaultPolicyIDEnum.TIME_RECORD_1.intValue());
            timePolicyBean1 = ZJViewerSdk.getInstance().getPolicyFactoryInstance().createTimeRecordPolicy(deviceId, policy1).getTimePolicyBean();

        }
        timePolicyBean1.setOpenFlag(openFlag1);
        timePolicyBean1.setStartTime(startTime1);
        timePolicyBean1.setEndTime(endTime1);
        ZJViewerSdk.getInstance().newPolicyInstance(deviceId).setTimerPolicy(timePolicyBean1, new IResultCallback() {
            @Override
            public void onSuccess() {
                // setTimePolicy2 only starts its own request. This callback then finishes the
                // screen without waiting for it, so period two reports failure only through its
                // own toast.
                setTimePolicy2();
                // A list is built only when refresh found none. setTimePolicy2 has already created
                // bean two by this point, so both entries are set.
                if (timePolicyList == null) {
                    timePolicyList = new ArrayList<>();
                    timePolicyList.add(timePolicyBean1);
                    timePolicyList.add(timePolicyBean2);
                }
                Intent intent = new Intent();
                // Tells the caller whether at least one period is on.
                intent.putExtra("openFlag", openFlag1 || openFlag2);
                setResult(200, intent);
                ToastUtils.show("设置成功");
                finish();
            }

            @Override
            public void onError(int errorCode) {
                ToastUtils.show("设置失败" + errorCode);
                Timber.tag(TAG).e("onError:%s", errorCode);
            }
        });
    }

    /**
     * Same steps as setTimePolicy1 for period two. Success is only logged.
     */
    private void setTimePolicy2(){
        if (timePolicyBean2 == null) {
            ITimeRecordPolicy policy2 = new ITimeRecordPolicy.Builder().policyId(DefaultPolicyIDEnum.TIME_RECORD_2.intValue());
            timePolicyBean2 = ZJViewerSdk.getInstance().getPolicyFactoryInstance().createTimeRecordPolicy(deviceId, policy2).getTimePolicyBean();
        }
        timePolicyBean2.setOpenFlag(openFlag2);
        timePolicyBean2.setStartTime(startTime2);
        timePolicyBean2.setEndTime(endTime2);
        ZJViewerSdk.getInstance().newPolicyInstance(deviceId).setTimerPolicy(timePolicyBean2, new IResultCallback() {
            @Override
            public void onSuccess() {
                Timber.tag(TAG).e("setTimePolicy2 onSuccess");
            }

            @Override
            public void onError(int errorCode) {
                ToastUtils.show("录像时段二设置失败" + errorCode);
            }
        });
    }

    /**
     * Save button. setRecordType must succeed first; if it fails the error is only logged and no
     * policy is written.
     */
    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        setRecordType(new IResultCallback() {
            @Override
            public void onSuccess() {
                setTimePolicy1();
                Timber.tag(TAG).e("onSuccess");
            }

            @Override
            public void onError(int errorCode) {
                Timber.tag(TAG).e("onError:%s", errorCode);
            }
        });
    }

    /**
     * Switch changes only update the local flag and the bar's visibility. Nothing is sent until
     * save.
     */
    @Override
    public void onCheckedChanged(SwitchButton button, boolean checked) {
        if (button == sBtnOpenTime1) {
            if (checked) {
                sbTime1.setVisibility(View.VISIBLE);
            } else {
                sbTime1.setVisibility(View.GONE);
            }
            openFlag1 = checked;
        } else if (button == sBtnOpenTime2) {
            if (checked) {
                sbTime2.setVisibility(View.VISIBLE);
            } else {
                sbTime2.setVisibility(View.GONE);
            }
            openFlag2 = checked;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == sbTime1) {
            TimeSelectActivity.start(this,startTime1,endTime1,1);
        }
        if (view == sbTime2) {
            TimeSelectActivity.start(this,startTime2,endTime2,2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.tag(TAG).e("requestCode:%s, resultCode:%s, data:%s", requestCode,resultCode, data);
        if (requestCode == 1 && data != null) {
            startTime1 = data.getIntExtra("startTime", 0);
            endTime1 = data.getIntExtra("endTime", 0);
            parseTime(startTime1, endTime1, sbTime1);
        } else if (requestCode == 2 && data != null) {
            startTime2 = data.getIntExtra("startTime", 0);
            endTime2 = data.getIntExtra("endTime", 0);
            parseTime(startTime2, endTime2, sbTime2);
        }
    }
}
