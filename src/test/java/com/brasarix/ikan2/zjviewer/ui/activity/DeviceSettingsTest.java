/*
 * Drives the camera settings screens under Robolectric by launching the settings overview for a
 * seeded camera, clicking into its sub-screens and saving through the title bar. Each change is
 * then checked on a freshly launched screen or directly on the camera record that ZJCloud returns.
 * The helpers open and back share the field lastStarted, so back must follow the open of the same
 * child before any other open. The Room helpers run DAO calls on a worker thread and block until
 * they return.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarix.ikan2.R;
import com.brasarix.ikan2.Screens;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.app.AppDatabase;
import com.brasarix.ikan2.manager.SpUtils;
import com.brasarix.ikan2.dao.DeviceGroupDao;
import com.brasarix.ikan2.zjviewer.DeviceList;
import com.brasarix.ikan2.zjviewer.bean.DeviceGroupBean;
import com.brasarix.ikan2.zjviewer.bean.Device;
import com.brasarix.ikan2.zjviewer.widget.GestureView;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.bean.config.FencePointBean;
import com.evlevio.smarthome.viewer.bean.config.TimePolicyBean;
import com.evlevio.smarthome.viewer.cloud.Camera;
import com.evlevio.smarthome.viewer.cloud.ZJCloud;
import com.evlevio.smarthome.viewer.constant.IRModeEnum;
import com.hjq.toast.ToastUtils;
import com.hjq.widget.layout.SettingBar;
import com.hjq.widget.view.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

/**
 * The settings screens of a camera (jobs D1–D19), opened from the settings overview and driven as a
 * user would against the SDK stand-in: each change is read back when its screen is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
    /**
     * The main camera of the seeded account; most tests change it and read it back.
     */
    static final String CAM = "ZJ1001A7C3E9";
    /**
     * A camera whose setting calls fail with error code -8 and that reports no memory card, as the
     * offline test asserts.
     */
    static final String OFFLINE_CAM = "ZJ1002B5D8F2";
    /**
     * Listed under the second account as a shared camera, and also placed with CAM in the local
     * group of the delete test.
     */
    static final String SHARED_CAM = "ZJ1003C9E4A6";

    /**
     * The intent that open last started; back uses it as the key for receiveResult, so a nested
     * open overwrites it.
     */
    private Intent lastStarted;

    /**
     * Each test starts from the reseeded cameras and the first account, so changes made by one
     * test are not seen by the next.
     */
    @Before
    public void setUp() {
        // A fresh cloud, and the app's SDK listener registered again as at the app's start.
        Screens.reseed();
        Screens.logIn("demo@example.com", "123456");
    }

    /**
     * Builds a new DeviceList on every call, so the scan sees the current listing, for example
     * after a delete or leave.
     */
    static Device device(String deviceId) {
        for (Device device : new DeviceList().getDeviceList()) {
            if (device.getDeviceId().equals(deviceId)) {
                return device;
            }
        }
        // A missing id fails the test at once instead of launching the overview with no device.
        throw new AssertionError("not listed: " + deviceId);
    }

    /** The settings overview of a listed camera, as its card's "more" opens it. */
    Activity settings(String deviceId) throws Exception {
        // The overview receives the whole Device as the "device" extra, the same way the card's
        // more button passes it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceSettingActivity.class);
        intent.putExtra("device", device(deviceId));
        return Screens.launch(intent);
    }

    /** Clicks a view of {@code from} and opens the screen it starts. */
    Activity open(Activity from, int id) throws Exception {
        // The click only queues the start; settle gives it time before the shadow is asked for the
        // started intent.
        from.findViewById(id).performClick();
        Screens.settle(50);
        lastStarted = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", lastStarted);
        return Screens.launch(lastStarted);
    }

    /** Hands the finished screen's result back to the screen that started it. */
    void back(Activity parent, Activity child) {
        // The child must already be finishing, so a save that was refused fails here instead of
        // passing an empty result back.
        assertTrue(child.isFinishing());
        // Hands over the child's result code and data exactly as the shadow recorded them, so the
        // parent's onActivityResult sees what the child set.
        shadowOf(parent).receiveResult(lastStarted, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Screens.settle(50);
    }

    /**
     * The title bar's right view is the save action on these screens; settle lets the save
     * callback run before any assertion.
     */
    static void save(Activity activity) {
        ((AppActivity) activity).getTitleBar().getRightView().performClick();
        Screens.settle(50);
    }

    /** Clicks the shown text (in a dialog, popup or the screen) that reads exactly {@code text}. */
    static void clickText(Activity activity, String text) {
        // Looks in the topmost window first, so a dialog or popup wins over matching text on the
        // screen behind it.
        View view = Screens.find(Screens.topWindow(activity), text);
        if (view == null) {
            view = Screens.find(activity.getWindow().getDecorView(), text);
        }
        assertNotNull("no view shows " + text, view);
        // A list row's text is clicked through the row that holds it.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        Screens.settle(50);
    }

    /**
     * String.valueOf turns a null right text into "null" instead of throwing, so a missing value
     * fails the comparison and does not crash.
     */
    static String right(Activity activity, int id) {
        return String.valueOf(((SettingBar) activity.findViewById(id)).getRightText());
    }

    static boolean checked(Activity activity, int id) {
        return ((SwitchButton) activity.findViewById(id)).isChecked();
    }

    /**
     * Reads the cloud's own record for the camera, so assertions see what was saved rather than
     * what a screen shows.
     */
    static Camera camera(String deviceId) {
        return ZJCloud.get().camera(deviceId);
    }

    @Test
    public void theDeviceCardOpensTheSettingsAfterTheAppStarts() throws Exception {
        // Marks the policy dialog as already shown so the splash goes on to the home screen
        // without waiting for consent.
        SpUtils.encode("hasShowedPolicy", true);
        Activity splash = Screens.launchLauncherActivity(RuntimeEnvironment.getApplication());
        Screens.settle(2000);
        Activity home = Screens.followStarted(splash);
        // The home list loads 4 s after start, off the main thread.
        Screens.settle(4000);
        // Polls up to 100 times with 20 ms sleeps, about 2 s, because the list arrives from a
        // background thread.
        View row = null;
        for (int i = 0; i < 100 && row == null; i++) {
            Thread.sleep(20);
            Screens.settle(50);
            row = Screens.find(home.getWindow().getDecorView(), "客厅");
        }
        assertNotNull(row);
        // The text's parent chain is walked up to the direct child of the RecyclerView, which is
        // the card row holding tv_more.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.tv_more).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // The start may be recorded on the application rather than on the home activity, so both
        // shadows are checked.
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        Activity settings = Screens.launch(next);
        assertTrue(settings instanceof DeviceSettingActivity);
        assertTrue(Screens.visibleTexts(settings.getWindow().getDecorView()).contains("设备ID：" + CAM));
    }

    @Test
    public void renameShowsTheNewNameOnTheOverview() throws Exception {
        // The overview first shows the seeded name, id and firmware, so the later rename check
        // starts from a known state.
        Activity settings = settings(CAM);
        List<String> texts = Screens.visibleTexts(settings.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("客厅") && texts.contains("设备ID：" + CAM) && texts.contains("固件版本：V5.2.1"));
        Activity rename = open(settings, R.id.iv_modify);
        // Picks a preset name from the rename screen's choices instead of typing one.
        clickText(rename, "卧室");
        rename.findViewById(R.id.btn_save).performClick();
        Screens.settle(50);
        assertTrue(rename.isFinishing());
        // A second overview is launched for the same id, so the name comes from the cloud and not
        // from the first screen's view.
        assertEquals("卧室", ((TextView) settings(CAM).findViewById(R.id.tv_device_name)).getText().toString());
    }

    @Test
    public void deleteUnbindsTheCameraAndDropsItsLocalGroups() throws Exception {
        DeviceGroupDao dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).deviceGroupDao();
        DeviceGroupBean group = new DeviceGroupBean();
        // The group holds CAM together with SHARED_CAM; the final count of zero shows that the
        // whole group goes, not only the CAM slot.
        group.account = "me";
        group.groupName = "一楼";
        group.deviceId1 = SHARED_CAM;
        group.deviceId2 = CAM;
        inBackground(() -> dao.addDevice(group));
        Activity settings = settings(CAM);
        settings.findViewById(R.id.tv_delete_device).performClick();
        Screens.settle(50);
        // The delete button opens a confirm dialog; only the confirm click performs the unbind.
        clickText(settings, settings.getString(R.string.common_confirm));
        assertTrue(settings.isFinishing());
        for (Device device : new DeviceList().getDeviceList()) {
            assertFalse(CAM.equals(device.getDeviceId()));
        }
        List<DeviceGroupBean> left = null;
        // Polls up to 50 times at 20 ms, about 1 s, since the groups are removed asynchronously
        // after the screen finishes.
        for (int i = 0; i < 50 && (left == null || !left.isEmpty()); i++) {
            Thread.sleep(20);
            left = inBackground(() -> dao.selectAll("me"));
        }
        assertEquals(0, left.size());
    }

    /** Room refuses queries on the main thread. */
    static <T> T inBackground(java.util.concurrent.Callable<T> work) throws Exception {
        // A new single-thread executor for each call; get blocks the test thread until the work
        // ends and rethrows its failure wrapped in an ExecutionException.
        java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();
        try {
            return executor.submit(work).get();
        } finally {
            // Shutting down in finally releases the worker thread even when the work throws.
            executor.shutdown();
        }
    }

    static void inBackground(Runnable work) throws Exception {
        // Adapts a Runnable to the Callable version by returning null, so void DAO calls reuse the
        // same thread handling.
        inBackground(() -> {
            work.run();
            return null;
        });
    }

    @Test
    public void aSharedCameraOffersLeavingInsteadOfDeleting() throws Exception {
        // Switching to the second account makes SHARED_CAM a camera shared with that user rather
        // than one they own.
        Screens.logIn("lily@example.com", "654321");
        Activity settings = settings(SHARED_CAM);
        // For a shared camera the delete action is hidden and the leave action takes its place.
        assertEquals(View.GONE, settings.findViewById(R.id.tv_delete_device).getVisibility());
        settings.findViewById(R.id.tv_exit_group).performClick();
        Screens.settle(50);
        clickText(settings, settings.getString(R.string.common_confirm));
        assertTrue(settings.isFinishing());
        for (Device device : new DeviceList().getDeviceList()) {
            assertFalse(SHARED_CAM.equals(device.getDeviceId()));
        }
    }

    @Test
    public void cameraAndMicrophoneSwitchesStayAsSet() throws Exception {
        Activity function = open(settings(CAM), R.id.sb_function_setting);
        // The switches are clicked without save, and the reopened screen still shows them off, so
        // each toggle is applied at once.
        function.findViewById(R.id.sb_device_switch).performClick();
        function.findViewById(R.id.sb_voice_switch).performClick();
        Screens.settle(50);
        Activity again = open(settings(CAM), R.id.sb_function_setting);
        assertFalse(checked(again, R.id.sb_device_switch));
        assertFalse(checked(again, R.id.sb_voice_switch));
    }

    @Test
    public void lampTimerIsSavedFromThePickedSchedule() throws Exception {
        Activity function = open(settings(CAM), R.id.sb_function_setting);
        Activity schedule = open(function, R.id.sb_light_timer);
        // The week row opens a multi-select dialog of days.
        schedule.findViewById(R.id.sb_week_flag).performClick();
        Screens.settle(50);
        // A leading check mark marks a selected day; clicking the four weekdays clears them,
        // leaving Friday to Sunday, which the read-back shows with the full-day period.
        clickText(schedule, "✓ 周一");
        clickText(schedule, "✓ 周二");
        clickText(schedule, "✓ 周三");
        clickText(schedule, "✓ 周四");
        clickText(schedule, schedule.getString(R.string.common_confirm));
        save(schedule);
        // The schedule screen's result must reach the function screen before that screen saves, or
        // the new days would not be sent.
        back(function, schedule);
        save(function);
        Activity again = open(settings(CAM), R.id.sb_function_setting);
        assertEquals("00:00-23:59\n周五,周六,周日,", right(again, R.id.sb_light_timer));
    }

    @Test
    public void withoutALampScheduleTheTimerRowIsRefused() throws Exception {
        // Removes the time policy with id 20, the lamp schedule, so the lamp timer has nothing to
        // edit.
        camera(CAM).timePolicies.removeIf(p -> p.getPolicyId() == 20);
        Activity function = open(settings(CAM), R.id.sb_function_setting);
        function.findViewById(R.id.sb_light_switch).performClick();
        function.findViewById(R.id.sb_light_timer).performClick();
        // With no lamp policy the row shows a failure toast and starts no screen, checked by the
        // null next activity.
        assertEquals("设置失败", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(function).getNextStartedActivity());
    }

    @Test
    public void flipAndNightVisionReadBackOnTheFunctionScreen() throws Exception {
        Activity function = open(settings(CAM), R.id.sb_function_setting);
        Activity frame = open(function, R.id.sb_device_frame);
        // Choosing the down-facing frame option shows as the upside-down label once the result
        // comes back.
        frame.findViewById(R.id.ll_down).performClick();
        save(frame);
        back(function, frame);
        assertEquals("摄像机倒着放", right(function, R.id.sb_device_frame));
        Activity light = open(function, R.id.sb_light_source);
        clickText(light, "红外模式");
        save(light);
        back(function, light);
        assertEquals("红外模式", right(function, R.id.sb_light_source));
        // The camera's current IR mode confirms the night-vision choice reached the device and not
        // only the row text.
        assertEquals(IRModeEnum.IR, camera(CAM).cam.getCurIRWorkMode());
    }

    @Test
    public void alarmSwitchesAndSensitivityAreSaved() throws Exception {
        Activity alarm = open(settings(CAM), R.id.sb_alarm_setting);
        // Only motion detection is turned off; the humanoid switch is later asserted still on, so
        // one toggle does not clear the other.
        alarm.findViewById(R.id.sb_motion_switch).performClick();
        Activity sensitivity = open(alarm, R.id.sb_sensitivity);
        clickText(sensitivity, "高");
        save(sensitivity);
        back(alarm, sensitivity);
        save(alarm);
        Activity again = open(settings(CAM), R.id.sb_alarm_setting);
        assertFalse(checked(again, R.id.sb_motion_switch));
        assertTrue(checked(again, R.id.sb_humanoid_switch));
        assertEquals("高", right(again, R.id.sb_sensitivity));
        // The level shown as "高" is stored in the first alarm policy's JSON prop as Sensitive
        // "99".
        assertTrue(camera(CAM).alarmPolicies.get(0).getProp().contains("\"Sensitive\":\"99\""));
    }

    @Test
    public void alarmScheduleKeepsTheDaysThatWereSet() throws Exception {
        // Week flag 0b0000010 sets only bit 1, the one day the schedule screen shows pre-selected.
        camera(CAM).alarmPolicies.get(0).getPolicyEventList().get(0).setWeekFlag(0b0000010);
        Activity alarm = open(settings(CAM), R.id.sb_alarm_setting);
        Activity schedule = open(alarm, R.id.sb_time_duration);
        schedule.findViewById(R.id.sb_week_flag).performClick();
        Screens.settle(50);
        // Only Tuesday comes pre-selected; adding Sunday gives Tuesday and Sunday.
        clickText(schedule, "    周日");
        clickText(schedule, schedule.getString(R.string.common_confirm));
        save(schedule);
        back(alarm, schedule);
        save(alarm);
        Activity again = open(settings(CAM), R.id.sb_alarm_setting);
        assertEquals("00:00-23:59\n周二,周日,", right(again, R.id.sb_time_duration));
    }

    @Test
    public void aDrawnRegionReplacesTheStoredOne() throws Exception {
        Activity alarm = open(settings(CAM), R.id.sb_alarm_setting);
        Activity region = open(alarm, R.id.sb_alarm_region);
        Screens.settle(50);
        // The GestureView is the frame layout's second child, drawn over the picture; it starts
        // with the four stored corners.
        GestureView gesture = (GestureView) ((ViewGroup) region.findViewById(R.id.frameLayout)).getChildAt(1);
        assertEquals(4, gesture.getPointList().size());
        // The delete button clears the drawn corners, so the three taps below form a new region.
        region.findViewById(R.id.iv_delete).performClick();
        int w = gesture.getWidth();
        int h = gesture.getHeight();
        // Points are stored as fractions of the view size, so w/2 at the top edge saves x 0.5 and
        // the bottom corner (w, h) saves y 1.0.
        tap(gesture, w / 2f, 0);
        tap(gesture, w, h);
        tap(gesture, 0, h);
        save(region);
        back(alarm, region);
        assertEquals("自定义区域", right(alarm, R.id.sb_alarm_region));
        List<FencePointBean> points = camera(CAM).fence.getFenceList().get(0).getPointList();
        assertEquals(3, points.size());
        assertEquals(0.5, points.get(0).getPointX(), 0.01);
        assertEquals(1.0, points.get(1).getPointY(), 0.01);
    }

    /**
     * A down and an up at the same spot 10 ms apart with no move in between, which the gesture
     * view takes as adding one corner.
     */
    static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void timedRecordingSecondPeriodIsSaved() throws Exception {
        Activity settings = settings(CAM);
        Activity record = open(settings, R.id.sb_time_record);
        // Turning on period two next to the already enabled period one; the overview row shows "开"
        // once any period is on.
        record.findViewById(R.id.sb_time_flag2).performClick();
        save(record);
        back(settings, record);
        assertEquals("开", right(settings, R.id.sb_time_record));
        Activity again = open(settings(CAM), R.id.sb_time_record);
        assertTrue(checked(again, R.id.sb_time_flag1));
        assertTrue(checked(again, R.id.sb_time_flag2));
        assertEquals("08:00-18:00", right(again, R.id.sb_time1));
        // The lamp policy (id 20) is still the camera's.
        assertTrue(ZJViewerSdk.getInstance().newPolicyInstance(CAM).getTimePolicyInfo().stream().anyMatch(p -> p.getPolicyId() == 20));
    }

    @Test
    public void aSecondPeriodTheCameraRefusesIsTold() throws Exception {
        Activity record = open(settings(CAM), R.id.sb_time_record);
        // Period two is switched on first so that its time row opens the picker.
        record.findViewById(R.id.sb_time_flag2).performClick();
        record.findViewById(R.id.sb_time2).performClick();
        // The picker hands back a night period, 20:00 to 08:00, which the camera does not take.
        shadowOf(record).receiveResult(shadowOf(record).getNextStartedActivity(), 2,
                new Intent().putExtra("startTime", 20 * 3600).putExtra("endTime", 8 * 3600));
        // Request code 2 answers the period-two picker, with times in seconds of the day: 72000
        // for 20:00 and 28800 for 08:00, so the start lies after the end and the camera refuses
        // it.
        save(record);
        // The toast names period two and appends the camera's error code -1.
        assertEquals("录像时段二设置失败-1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sdCardShowsFreeSpaceFormatsAndKeepsTheDefinition() throws Exception {
        Activity sd = open(settings(CAM), R.id.sd_sd_card);
        // Free space is shown as a percentage of the card; formatting later brings it to 100%.
        assertEquals("剩余：40%", ((TextView) sd.findViewById(R.id.tv_sd_size)).getText().toString());
        assertEquals("超清", right(sd, R.id.sb_sd_definition));
        sd.findViewById(R.id.sb_sd_definition).performClick();
        Screens.settle(50);
        // The definition picked in the dialog must survive the format, as the reopened screen
        // shows.
        clickText(sd, "高清");
        sd.findViewById(R.id.btn_format_sd).performClick();
        Screens.settle(50);
        clickText(sd, sd.getString(R.string.common_confirm));
        // Confirming the format closes the SD screen.
        assertTrue(sd.isFinishing());
        Activity again = open(settings(CAM), R.id.sd_sd_card);
        assertEquals("剩余：100%", ((TextView) again.findViewById(R.id.tv_sd_size)).getText().toString());
        assertEquals("高清", right(again, R.id.sb_sd_definition));
    }

    @Test
    public void cloudRowOpensTheCloudServiceOfThisCamera() throws Exception {
        Activity settings = settings(CAM);
        settings.findViewById(R.id.sb_cloud_setting).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // The cloud row starts the cloud service screen directly, with the camera id among its
        // extras.
        assertEquals(CloudServiceActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(String.valueOf(intent.getExtras()).contains(CAM));
    }

    @Test
    public void deviceLogsArriveAsAZipAndRebootTakesTheCameraOffline() throws Exception {
        Activity other = open(settings(CAM), R.id.sb_device_other);
        other.findViewById(R.id.sb_send_logcat).performClick();
        Screens.settle(50);
        // Logs land under the app's external files dir in a folder named after the camera id; both
        // the tar.gz and the zip must be non-empty.
        File dir = other.getExternalFilesDir("/Care/log/deviceLog/" + CAM);
        assertTrue(new File(dir, "log.tar.gz").length() > 0);
        assertTrue(new File(dir, "log.zip").length() > 0);
        other.findViewById(R.id.tv_reboot_device).performClick();
        Screens.settle(50);
        clickText(other, other.getString(R.string.common_confirm));
        // Confirming reboot leaves the camera record marked offline.
        assertFalse(camera(CAM).online);
    }

    @Test
    public void timeZoneAndManualTimeAreReadBack() throws Exception {
        Activity other = open(settings(CAM), R.id.sb_device_other);
        Activity time = open(other, R.id.sb_set_time);
        assertEquals("Asia/Shanghai", right(time, R.id.sb_device_time_zone));
        time.findViewById(R.id.sb_device_time_zone).performClick();
        Screens.settle(50);
        clickText(time, "Asia/Tokyo");
        save(time);
        Activity again = open(other, R.id.sb_set_time);
        assertEquals("Asia/Tokyo", right(again, R.id.sb_device_time_zone));
        LocalDateTime shown = LocalDateTime.parse(right(again, R.id.sb_device_date) + "T" + right(again, R.id.sb_device_time));
        // The shown date and time must be within 60 s of the current time in Tokyo, so the clock
        // follows the newly saved zone.
        assertTrue(Math.abs(Duration.between(LocalDateTime.now(ZoneId.of("Asia/Tokyo")), shown).getSeconds()) < 60);
        // Turning this switch off allows a set time; the date and time rows are then written
        // directly instead of through the pickers.
        again.findViewById(R.id.sb_time_switch).performClick();
        ((SettingBar) again.findViewById(R.id.sb_device_date)).setRightText("2024-01-05");
        ((SettingBar) again.findViewById(R.id.sb_device_time)).setRightText("12:03:00");
        save(again);
        // The zone is saved as an offset in seconds: 9 * 3600 = 32400 for Tokyo, which is UTC+9.
        assertEquals(9 * 3600, camera(CAM).zoneOffset);
        Activity third = open(other, R.id.sb_set_time);
        assertFalse(checked(third, R.id.sb_time_switch));
        assertEquals("2024-01-05", right(third, R.id.sb_device_date));
        // Compared by prefix because the read-back time carries seconds.
        assertTrue(right(third, R.id.sb_device_time).startsWith("12:03"));
        // Read back with its seconds, the time saves again as it is.
        save(third);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkInformationComesFromTheCamera() throws Exception {
        Activity other = open(settings(CAM), R.id.sb_device_other);
        Activity net = open(other, R.id.sb_set_internet);
        Screens.settle(50);
        assertEquals("192.168.1.23", right(net, R.id.sb_device_ip_address));
        assertEquals("A4:7B:2C:10:01:A7", right(net, R.id.sb_device_mac_address));
        assertEquals("已连接", right(net, R.id.sb_device_conn_state));
    }
    // ---- the rules and refusals the jobs rest on ----

    @Test
    public void anOfflineCameraRefusesChangesAndACardlessOneHasNoSdScreen() throws Exception {
        // The offline camera refuses the switch change, and the failure toast carries error code
        // -8.
        Activity function = open(settings(OFFLINE_CAM), R.id.sb_function_setting);
        function.findViewById(R.id.sb_device_switch).performClick();
        Screens.settle(50);
        assertEquals("设置失败，错误码=-8", ShadowToast.getTextOfLatestToast());
        // A new function screen still shows the switch on, so a refused toggle is not kept.
        assertTrue(checked(open(settings(OFFLINE_CAM), R.id.sb_function_setting), R.id.sb_device_switch));
        Activity sd = open(settings(OFFLINE_CAM), R.id.sd_sd_card);
        assertEquals("没有发现内存卡", ShadowToast.getTextOfLatestToast());
        // With no card the SD screen shows a toast and finishes instead of staying open empty.
        assertTrue(sd.isFinishing());
    }

    @Test
    public void aRegionNeedsThreeCornersAndNoCrossingEdges() throws Exception {
        Activity alarm = open(settings(CAM), R.id.sb_alarm_setting);
        Activity region = open(alarm, R.id.sb_alarm_region);
        Screens.settle(50);
        GestureView gesture = (GestureView) ((ViewGroup) region.findViewById(R.id.frameLayout)).getChildAt(1);
        int w = gesture.getWidth();
        int h = gesture.getHeight();
        region.findViewById(R.id.iv_delete).performClick();
        // Two corners are too few, so save shows the invalid-region toast and keeps the screen
        // open.
        tap(gesture, 0, 0);
        tap(gesture, w, h);
        save(region);
        assertEquals("所选区域无效，请重新选择", ShadowToast.getTextOfLatestToast());
        // A bow tie: its second and fourth edges cross.
        tap(gesture, w, 0);
        tap(gesture, 0, h);
        save(region);
        // The crossing region is refused too: the screen stays open and the stored second corner
        // keeps its x of 0.6.
        assertFalse(region.isFinishing());
        assertEquals(0.6, camera(CAM).fence.getFenceList().get(0).getPointList().get(1).getPointX(), 1e-6);
        // Nothing drawn over a stored region deletes it: the whole picture is watched again.
        region.findViewById(R.id.iv_delete).performClick();
        save(region);
        back(alarm, region);
        assertEquals("全部区域", right(alarm, R.id.sb_alarm_region));
        // Saving with no corners empties the camera's fence list, and the row then shows "全部区域".
        assertTrue(camera(CAM).fence.getFenceList().isEmpty());
    }

    @Test
    public void fullTimeRecordingShowsAsAllDayAndIsTurnedOffForTimedPeriods() throws Exception {
        Camera camera = camera(CAM);
        // Period one is closed and the record settings at innerIoT index 1 ask for full-time
        // recording.
        camera.timePolicies.stream().filter(p -> p.getPolicyId() == 1).forEach(p -> p.setOpenFlag(false));
        camera.innerIoT.get(1).setProp("{\"RecordLoop\":true,\"RecordFull\":true,\"StreamID\":\"1\"}");
        Activity settings = settings(CAM);
        // Full-time recording alone shows as "关" on the overview, since the row reflects the timed
        // periods.
        assertEquals("关", right(settings, R.id.sb_time_record));
        Activity record = open(settings, R.id.sb_time_record);
        assertTrue(checked(record, R.id.sb_time_flag1));
        // The record screen shows full-time recording as period one on and covering the whole day.
        assertEquals("00:00-23:59", right(record, R.id.sb_time1));
        save(record);
        back(settings, record);
        assertEquals("开", right(settings, R.id.sb_time_record));
        // Saving from this screen turns full-time recording off and moves it into period one.
        assertTrue(camera.innerIoT.get(1).getProp().contains("\"RecordFull\":false"));
        TimePolicyBean period1 = camera.timePolicies.stream().filter(p -> p.getPolicyId() == 1).findFirst().get();
        assertTrue(period1.isOpenFlag());
        // 86399 is 24 * 3600 - 1, the last second of the day, which matches the 23:59 end shown.
        assertEquals(86399, period1.getEndTime());
    }
}
