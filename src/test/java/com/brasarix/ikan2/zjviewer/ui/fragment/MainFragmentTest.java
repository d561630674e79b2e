/*
 * Exercises the home screen's device tab: camera cards, share visibility, card buttons, camera
 * groups stored in AppDatabase, and adding or joining cameras from scanned texts or the LAN
 * search. The home helper logs in, launches HomeActivity, waits past the tab's first delayed load
 * and then until the list has items. Other helpers find MainFragment among the activity's
 * fragments and read its views. Scanned texts are fed back as activity results to the intent the
 * title bar started, the path the add-device screen returns through. Database calls go through
 * off, which runs them on a worker thread and blocks until they finish.
 */
package com.brasarix.ikan2.zjviewer.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarix.ikan2.R;
import com.brasarix.ikan2.Screens;
import com.brasarix.ikan2.app.AppDatabase;
import com.brasarix.ikan2.zjviewer.bean.DeviceGroupBean;
import com.brasarix.ikan2.zjviewer.ui.adapter.MainGroupAdapter;
import com.brasarix.ikan2.zjviewer.ui.activity.AddDeviceModeActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.AreaNetworkAddDeviceActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.CustomCaptureActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.DeviceSettingActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.DeviceSettingNameActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.DeviceTransActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.HomeActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.LiveVideoActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.LookHelpActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.PlaybackActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.SelectDeviceActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.SetGroupNameActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.ShareDeviceActivity;
import com.evlevio.smarthome.viewer.bean.config.GroupBean;
import com.evlevio.smarthome.viewer.bean.config.GroupDeviceBean;
import com.evlevio.smarthome.viewer.cloud.ZJCloud;
import com.evlevio.smarthome.viewer.constant.ErrorEnum;
import com.king.zxing.CameraScan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/** B1-B6 and C1-C5 from the home screen's device tab, against the seeded stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
    /**
     * The seeded DEMO user's id, used as the account key of stored groups.
     */
    private static final String DEMO_ID = "1600010200000001";

    /**
     * Set before each test; used to build intents, grant permissions and open the database.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test starts from the same seeded cloud, so card order and names are fixed.
        Screens.reseed();
    }

    /**
     * Submits the query to a new single-thread executor and blocks on get. A failure in the query
     * surfaces as an ExecutionException from get.
     */
    private static <T> T off(Callable<T> query) throws Exception {
        return Executors.newSingleThreadExecutor().submit(query).get();
    }

    /** The home screen with its device tab loaded (first load after 4 s). */
    private HomeActivity home(String email, String password) throws Exception {
        Screens.logIn(email, password);
        HomeActivity home = (HomeActivity) Screens.launch(new Intent(app, HomeActivity.class));
        // 4100 covers the 4 s first load; await then covers any remaining delay until the adapter
        // has items.
        Screens.settle(4100);
        RecyclerView list = view(home, R.id.recyclerView);
        // Checks the adapter, not laid-out children, so it passes as soon as data arrives even
        // before layout.
        Screens.await(() -> list.getAdapter().getItemCount() > 0);
        return home;
    }

    /**
     * Throws instead of returning null, so a home without the device tab fails with a clear
     * message.
     */
    private static MainFragment fragment(FragmentActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainFragment) {
                return (MainFragment) fragment;
            }
        }
        throw new AssertionError("no MainFragment");
    }

    private static <V extends View> V view(FragmentActivity home, int id) {
        // Looks the id up in the MainFragment's own view tree only.
        return fragment(home).getView().findViewById(id);
    }

    /** What the refresh layout calls when the list is pulled down. */
    private static void pullToRefresh(HomeActivity home) {
        ((com.scwang.smart.refresh.layout.SmartRefreshLayout) view(home, R.id.refreshLayout)).autoRefresh();
        // 1500 lets the refresh and the reload it triggers finish before the caller reads cards.
        Screens.settle(1500);
    }

    /** Texts of the device cards: name, and "在线" when the card shows the camera online. */
    private static List<String> cards(HomeActivity home) {
        RecyclerView list = view(home, R.id.recyclerView);
        List<String> out = new ArrayList<>();
        // Only laid-out children are read, so cards outside the visible area are not listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            String name = ((TextView) card.findViewById(R.id.tv_device_name)).getText().toString();
            // A camera shown online gives its name plus the online suffix. An offline one gives
            // the bare name, so the lists below compare both at once.
            out.add(card.findViewById(R.id.tv_online).getVisibility() == View.VISIBLE ? name + " 在线" : name);
        }
        return out;
    }

    private static void clickText(View root, String text) {
        // Only touchable views are searched, and the first TextView whose text equals the given
        // text is clicked. contentEquals compares against any CharSequence, such as a Spanned.
        for (View v : root.getTouchables()) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                v.performClick();
                Screens.settle(100);
                return;
            }
        }
        // Failing here names the text, so a missing menu item is easy to spot.
        throw new AssertionError("nothing to click named " + text);
    }

    private static String started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Null when nothing was started. Each call consumes one started intent, so consecutive
        // calls see consecutive starts.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The add-device screen, opened from the home title bar as the user does. */
    private static Intent openAddDevice(HomeActivity home) {
        com.hjq.bar.TitleBar bar = view(home, R.id.title_bar);
        // The title bar's right view must open AddDeviceModeActivity. The intent is returned so
        // that a result can be delivered against it.
        bar.getRightView().performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AddDeviceModeActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Hands a scanned text back to home as the add-device screen returns it. */
    private static void scan(HomeActivity home, String text) {
        // receiveResult answers the intent just started, which is why openAddDevice runs first on
        // each scan.
        shadowOf(home).receiveResult(openAddDevice(home), Activity.RESULT_OK, new Intent().putExtra("text", text));
        Screens.settle(100);
    }

    @Test
    public void listShowsTheAccountsCamerasAndPullToRefreshReloads() throws Exception {
        HomeActivity home = home("demo@example.com", "123456");
        // Cards come in seeded order. GATE starts offline, and its card shows the offline overlay.
        assertEquals(List.of("客厅 在线", "大门", "卧室 在线"), cards(home));
        RecyclerView list = view(home, R.id.recyclerView);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.ll_offline).getVisibility());
        RecyclerView nav = home.findViewById(R.id.rv_home_navigation);
        // Visiting tabs 1 and 2 and returning to 0 must leave the list unchanged.
        for (int tab : new int[]{1, 2, 0}) {
            nav.getChildAt(tab).performClick();
            Screens.settle(100);
        }
        assertEquals(List.of("客厅 在线", "大门", "卧室 在线"), cards(home));

        // GATE goes online only on the cloud; the card changes only after a pull to refresh
        // reloads the list.
        ZJCloud.get().setDeviceOnline("ZJ1002B5D8F2", true);
        pullToRefresh(home);
        Screens.await(() -> cards(home).contains("大门 在线"));
    }

    @Test
    public void shareIsOfferedOnlyForOwnCameras() throws Exception {
        HomeActivity home = home("lily@example.com", "654321");
        RecyclerView list = view(home, R.id.recyclerView);
        // LILY's first card is a camera shared to her with no share button, and the second is one
        // she owns.
        assertEquals(List.of("卧室 在线", "店铺 在线"), cards(home));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.fl_share).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.fl_share).getVisibility());
    }

    @Test
    public void cardButtonsOpenWhatTheyName() throws Exception {
        // Permissions are granted first, so each click below starts its screen directly.
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        HomeActivity home = home("demo@example.com", "123456");
        View card = ((RecyclerView) view(home, R.id.recyclerView)).getChildAt(0);
        // The two arrays pair by index. The message button leaves HomeActivity as the started
        // screen.
        int[] buttons = {R.id.iv_play, R.id.btn_look_help, R.id.tv_look_back, R.id.tv_msg, R.id.tv_share, R.id.tv_more};
        Class<?>[] screens = {LiveVideoActivity.class, LookHelpActivity.class, PlaybackActivity.class,
                HomeActivity.class, ShareDeviceActivity.class, DeviceSettingActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            card.findViewById(buttons[i]).performClick();
            Screens.settle(100);
            // started consumes each intent, so every check sees only the screen its own click
            // opened.
            assertEquals(screens[i].getName(), started(home));
        }
    }

    @Test
    public void groupIsCreatedFromPickedCameras() throws Exception {
        HomeActivity home = home("demo@example.com", "123456");
        Activity mode = Screens.launch(openAddDevice(home));
        mode.findViewById(R.id.sb_add_group).performClick();
        Activity select = Screens.followStarted(mode);
        assertTrue(select instanceof SelectDeviceActivity);
        Screens.settle(100);
        RecyclerView rows = select.findViewById(R.id.recyclerView);
        // Picks the first and third rows, so the next button shows a count of 2.
        rows.getChildAt(0).performClick();
        rows.getChildAt(2).performClick();
        Screens.settle(100);
        com.hjq.bar.TitleBar bar = select.findViewById(R.id.title_bar);
        assertEquals("下一步(2)", bar.getRightView().getText().toString());
        bar.getRightView().performClick();
        Activity name = Screens.followStarted(select);
        assertTrue(name instanceof SetGroupNameActivity);
        ((EditText) name.findViewById(R.id.et_group_name)).setText("客厅 卧室!");
        // The group-name field keeps only the letters of the typed text, dropping the space and
        // the punctuation.
        assertEquals("客厅卧室", ((EditText) name.findViewById(R.id.et_group_name)).getText().toString());
        name.findViewById(R.id.btn_save).performClick();
        HomeActivity next = (HomeActivity) Screens.followStarted(name);
        // Saving is asynchronous, so the database is polled until the group row exists.
        Screens.await(() -> {
            try {
                return !off(() -> AppDatabase.getInstance(app).deviceGroupDao().selectAll(DEMO_ID)).isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        DeviceGroupBean saved = off(() -> AppDatabase.getInstance(app).deviceGroupDao().selectAll(DEMO_ID)).get(0);
        // The picked cameras fill the first two slots in pick order: LIVING_ROOM's id and then the
        // third seeded camera.
        assertEquals("ZJ1001A7C3E9", saved.deviceId1);
        assertEquals("ZJ1003C9E4A6", saved.deviceId2);
        // Waits out the new home screen's first load before its group list is checked.
        Screens.settle(4100);
        RecyclerView groups = view(next, R.id.recyclerView2);
        Screens.await(() -> groups.getChildCount() == 1);
        assertEquals("客厅卧室", ((TextView) groups.getChildAt(0).findViewById(R.id.tv_group_name)).getText().toString());

        // The row is bound again, to a one-camera group, before its snapshots arrive: the slot
        // left without a camera gets no late picture.
        DeviceGroupBean one = new DeviceGroupBean();
        // Only the first slot is set, so the row's second slot has no camera.
        one.deviceId1 = saved.deviceId1;
        MainGroupAdapter adapter = (MainGroupAdapter) groups.getAdapter();
        // Binding the two-camera group and then the one-camera group to the same row starts
        // snapshot loads for both. After runFor, the empty slot's drawable must still be the same
        // object.
        adapter.setList(List.of(saved));
        layoutNow(groups);
        adapter.setList(List.of(one));
        layoutNow(groups);
        ImageView emptySlot = groups.getChildAt(0).findViewById(R.id.img_2);
        Object shown = emptySlot.getDrawable();
        Screens.runFor(1000);
        assertSame(shown, emptySlot.getDrawable());
    }

    /**
     * Measures and lays out at the current size so rows rebind at once, without waiting for a
     * frame.
     */
    private static void layoutNow(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    @Test
    public void groupOfThisUserIsRenamedAndDeletedFromItsMenu() throws Exception {
        DeviceGroupBean mine = new DeviceGroupBean();
        // One stored group for DEMO and one for another account id; only DEMO's is listed.
        mine.account = DEMO_ID;
        mine.groupName = "门口";
        mine.deviceId1 = "ZJ1001A7C3E9";
        DeviceGroupBean other = new DeviceGroupBean();
        other.account = "1600010200000002";
        other.groupName = "别人的";
        // Inserted before home is opened, so the first load reads both rows.
        off(() -> {
            AppDatabase.getInstance(app).deviceGroupDao().addDevice(mine, other);
            return null;
        });
        HomeActivity home = home("demo@example.com", "123456");
        RecyclerView groups = view(home, R.id.recyclerView2);
        Screens.await(() -> groups.getChildCount() == 1);
        assertEquals("门口", ((TextView) groups.getChildAt(0).findViewById(R.id.tv_group_name)).getText().toString());
        // One camera in the group: its snapshot fills the first slot, the others stay empty.
        ImageView first = groups.getChildAt(0).findViewById(R.id.img_1);
        // Waits for the snapshot to reach the first slot; the second slot stays without a
        // drawable.
        Screens.await(() -> first.getDrawable() != null);
        assertNull(((ImageView) groups.getChildAt(0).findViewById(R.id.img_2)).getDrawable());

        groups.getChildAt(0).findViewById(R.id.im_group_more).performClick();
        Screens.settle(100);
        // The group menu opens as a popup window, so its items are clicked by text in the top
        // window.
        clickText(Screens.topWindow(home), "重命名");
        Activity rename = Screens.followStarted(home);
        // The rename screen opens prefilled with the current name.
        assertEquals("门口", ((EditText) rename.findViewById(R.id.et_group_name)).getText().toString());
        ((EditText) rename.findViewById(R.id.et_group_name)).setText("大门口");
        rename.findViewById(R.id.btn_save).performClick();
        // Polls the database until the stored name has changed.
        Screens.await(() -> {
            try {
                return "大门口".equals(off(() -> AppDatabase.getInstance(app).deviceGroupDao().selectAll(DEMO_ID)).get(0).groupName);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        groups.getChildAt(0).findViewById(R.id.im_group_more).performClick();
        Screens.settle(100);
        clickText(Screens.topWindow(home), "删除");
        clickText(Screens.topWindow(home), "确定");
        // Deleting empties the adapter at once; the database row is removed asynchronously and
        // polled for.
        assertEquals(0, groups.getAdapter().getItemCount());
        Screens.await(() -> {
            try {
                return off(() -> AppDatabase.getInstance(app).deviceGroupDao().selectAll(DEMO_ID)).isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void cameraIsAddedByTheAddCodeOfItsQr() throws Exception {
        // The camera permission lets the capture screen build its preview view.
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        HomeActivity home = home("demo@example.com", "123456");
        Intent modeIntent = openAddDevice(home);
        Activity mode = Screens.launch(modeIntent);
        mode.findViewById(R.id.sb_qrcode).performClick();
        Screens.settle(100);
        Intent captureIntent = shadowOf(mode).getNextStartedActivity();
        Activity capture = Screens.launch(captureIntent);
        assertTrue(capture instanceof CustomCaptureActivity);
        assertNotNull(capture.findViewById(R.id.previewView));
        // The scanner hands its result back as zxing-lite does.
        shadowOf(mode).receiveResult(captureIntent, Activity.RESULT_OK,
                new Intent().putExtra(CameraScan.SCAN_RESULT, "https://qr.example/add?v=1&s=LK2F6G8H1E"));
        // The mode screen finishes on the scan result. Its result code and data are then handed to
        // home the way the system would.
        assertTrue(mode.isFinishing());
        shadowOf(home).receiveResult(modeIntent, shadowOf(mode).getResultCode(), shadowOf(mode).getResultIntent());
        Screens.settle(100);

        // An unused add code opens the naming screen. After saving, a pull to refresh shows the
        // camera online under its new name.
        Activity naming = Screens.followStarted(home);
        assertTrue(naming instanceof DeviceSettingNameActivity);
        ((EditText) naming.findViewById(R.id.et_device_name)).setText("车库");
        naming.findViewById(R.id.btn_save).performClick();
        Screens.settle(100);
        assertTrue(naming.isFinishing());
        pullToRefresh(home);
        Screens.await(() -> cards(home).contains("车库 在线"));

        // The same code again reports that the camera is already on the account. A code bound
        // elsewhere names the other account, and an unknown code starts nothing.
        scan(home, "https://qr.example/add?v=1&s=LK2F6G8H1E");
        assertEquals("设备已在账号下", ShadowToast.getTextOfLatestToast());
        scan(home, "https://qr.example/add?v=1&s=LK5H1J7K3D");
        assertEquals("设备已被lily@example.com绑定", ShadowToast.getTextOfLatestToast());
        scan(home, "https://qr.example/add?v=1&s=NOSUCHCODE");
        assertEquals(null, started(home));
    }

    @Test
    public void scanTextsAreToldApartShareAndTransfer() throws Exception {
        HomeActivity home = home("demo@example.com", "123456");
        // The third seeded group. Its id and token build a share text whose expire value is a time
        // in milliseconds.
        GroupBean shop = ZJCloud.get().groups.get(2);
        String share = "zjviewer://share?gid=" + shop.getGroupId() + "&gtoken=" + shop.getGroupToken() + "&expire=";
        // An expiry one second in the past is rejected; one a minute ahead joins, and the group's
        // camera appears.
        scan(home, share + (System.currentTimeMillis() - 1000) + "&flag=20");
        assertEquals("二维码已失效", ShadowToast.getTextOfLatestToast());
        scan(home, share + (System.currentTimeMillis() + 60_000) + "&flag=20");
        assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
        Screens.await(() -> cards(home).contains("店铺 在线"));

        // A flag=30 text opens DeviceTransActivity with the url cut before the first ampersand.
        scan(home, "http://127.0.0.1:1/trans?t=1&flag=30");
        Intent trans = shadowOf(home).getNextStartedActivity();
        assertEquals(DeviceTransActivity.class.getName(), trans.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/trans?t=1", trans.getStringExtra("url"));

        // Any other text is only toasted back.
        scan(home, "hello");
        assertEquals("扫码结果：hello", ShadowToast.getTextOfLatestToast());

        // A share accepted after the device tab is gone is told, and reloads nothing.
        shop.getUserList().clear();
        // Clearing the group's user list lets the same share be accepted again. The fragment is
        // removed before the join completes, and the success toast still appears.
        shadowOf(home).receiveResult(openAddDevice(home), Activity.RESULT_OK,
                new Intent().putExtra("text", share + (System.currentTimeMillis() + 60_000) + "&flag=20"));
        home.getSupportFragmentManager().beginTransaction().remove(fragment(home)).commitNow();
        Screens.settle(100);
        assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraFoundOnTheLanIsAdded() throws Exception {
        HomeActivity home = home("demo@example.com", "123456");
        Activity mode = Screens.launch(openAddDevice(home));
        mode.findViewById(R.id.sb_line).performClick();
        Activity lan = Screens.followStarted(mode);
        assertTrue(lan instanceof AreaNetworkAddDeviceActivity);
        // 3100 lets the LAN search finish; it finds exactly one camera.
        Screens.settle(3100);
        RecyclerView rows = lan.findViewById(R.id.recyclerView);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(Screens.visibleTexts(rows).contains("ZJ3001E8A2C4"));
        // Taken by another account meanwhile: the SDK's refusal is shown and nothing opens.
        GroupDeviceBean taken = new GroupDeviceBean("ZJ3001E8A2C4", "2024-01-01 00:00:00");
        // The camera is placed in another group, so adding it fails with DEVICE_IS_IN_GROUP and
        // starts nothing. Once it is removed, the next click adds it.
        ZJCloud.get().groups.get(2).getDeviceList().add(taken);
        rows.getChildAt(0).performClick();
        Screens.settle(100);
        assertEquals("添加失败-" + ErrorEnum.DEVICE_IS_IN_GROUP.intValue(), ShadowToast.getTextOfLatestToast());
        assertEquals(null, started(lan));
        ZJCloud.get().groups.get(2).getDeviceList().remove(taken);
        rows.getChildAt(0).performClick();
        Screens.settle(100);
        Activity naming = Screens.followStarted(lan);
        assertTrue(naming instanceof DeviceSettingNameActivity);
        // After the add, the group holding the new camera is owned by DEMO.
        assertEquals(DEMO_ID, ZJCloud.get().groups.stream()
                .filter(g -> g.getDeviceList().stream().anyMatch(d -> d.getDeviceId().equals("ZJ3001E8A2C4")))
                .findFirst().get().getOwnerId());
    }
}
