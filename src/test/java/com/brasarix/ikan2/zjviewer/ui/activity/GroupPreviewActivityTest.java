/*
 * Drives the group preview screen from the home screen. setUp saves a two-camera group to the app
 * database on a worker thread, logs in, opens home, waits for the group row and taps it, then
 * builds the preview from the intent that home started. Helpers reach into the tile containers for
 * the render view and its bitmap, click a control and drain the main looper, and read the light
 * policy back through the SDK. The tests cover frames and stream sizes, how selecting a tile
 * steers pan, talk and settings, the light toggle, an empty tile, and capture.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarix.ikan2.R;
import com.brasarix.ikan2.Screens;
import com.brasarix.ikan2.app.AppDatabase;
import com.brasarix.ikan2.zjviewer.bean.Device;
import com.brasarix.ikan2.zjviewer.bean.DeviceGroupBean;
import com.brasarix.ikan2.zjviewer.ui.fragment.MainFragment;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.bean.config.TimePolicyBean;
import com.evlevio.smarthome.viewer.business.impl.NativeInternal;
import com.evlevio.smarthome.viewer.business.impl.NativeMedia;
import com.evlevio.smarthome.viewer.cloud.ZJCloud;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** F10 from the app's home: a saved group opens its group preview of up to four cameras. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupPreviewActivityTest {
    /**
     * These camera ids fill the group's first and second slots, and the tests look up each
     * camera's state in ZJCloud by them.
     */
    private static final String LIVING_ROOM = "ZJ1001A7C3E9";
    private static final String BEDROOM = "ZJ1003C9E4A6";

    private Application app;
    private ActivityController<GroupPreviewActivity> controller;
    private GroupPreviewActivity preview;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Screens.reseed();
        DeviceGroupBean group = new DeviceGroupBean();
        group.account = "1600010200000001";
        group.groupName = "家里";
        group.deviceId1 = LIVING_ROOM;
        group.deviceId2 = BEDROOM;
        // The insert runs on another thread and get() blocks until it is done, so the row exists
        // before home loads its groups.
        Executors.newSingleThreadExecutor().submit(() -> AppDatabase.getInstance(app).deviceGroupDao().addDevice(group)).get();
        Screens.logIn("demo@example.com", "123456");
        Activity home = Screens.launch(new Intent(app, HomeActivity.class));
        // 4100 ms covers the device list load that starts 4 s after home opens.
        Screens.settle(4100);
        RecyclerView groups = mainFragment(home).getView().findViewById(R.id.recyclerView2);
        // Polls up to 100 times at 50 ms each, 5 s of clock, for the group row; if the row never
        // appears, getChildAt(0) is null and the click below fails.
        for (int i = 0; i < 100 && groups.getChildCount() == 0; i++) {
            Screens.runFor(50);
        }
        groups.getChildAt(0).performClick();
        Screens.settle(100);
        // Builds the preview itself from the started intent rather than following it, so the test
        // keeps a controller that it can tear down.
        controller = Robolectric.buildActivity(GroupPreviewActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        preview = controller.get();
        // 600 ms lets both tiles receive frames before any test looks at them.
        Screens.runFor(600);
    }

    @After
    public void tearDown() {
        // Runs the remaining lifecycle in order so that the screen's work ends before the next
        // test reseeds.
        controller.pause().stop().destroy();
    }

    /**
     * The group list lives in MainFragment's view, so the fragment is found among the home
     * screen's fragments.
     */
    private static MainFragment mainFragment(Activity home) {
        for (Fragment f : ((HomeActivity) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) {
                return (MainFragment) f;
            }
        }
        throw new AssertionError("no MainFragment");
    }

    /** The camera view that LiveVideo put into this tile. */
    private View renderView(int tile) {
        return ((ViewGroup) preview.findViewById(tile)).getChildAt(0);
    }

    private Bitmap shownFrame(int tile) {
        // The render view's first child is the ImageView that holds the current frame; a tile
        // without a camera has no render view, so this fails on a null child.
        ImageView image = (ImageView) ((ViewGroup) renderView(tile)).getChildAt(0);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private void click(int id) {
        preview.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String shownName() {
        return ((TextView) preview.findViewById(R.id.tv_device_name)).getText().toString();
    }

    /**
     * Returns the open flag of policy 20, the one the light button flips in the tests below; a
     * camera without that policy fails the test.
     */
    private boolean lightOn(String deviceId) {
        for (TimePolicyBean bean : ZJViewerSdk.getInstance().newPolicyInstance(deviceId).getTimePolicyInfo()) {
            if (bean.getPolicyId() == 20) {
                return bean.isOpenFlag();
            }
        }
        throw new AssertionError("no light policy");
    }

    @Test
    public void savedGroupOpensWithFramesOfItsCameras() {
        assertEquals("家里", preview.getTitleBar().getTitle().toString());
        assertEquals("客厅", shownName());
        Bitmap living = shownFrame(R.id.img_1);
        Bitmap bedroom = shownFrame(R.id.img_2);
        // Widths of 640 and 320 show which stream each tile plays: the larger one goes only to the
        // selected first tile.
        assertEquals("the selected tile plays the main stream", 640, living.getWidth());
        assertEquals(320, bedroom.getWidth());
        // Slot three has no camera, so its container holds no children at all.
        assertEquals("empty slots stay empty", 0, ((ViewGroup) preview.findViewById(R.id.img_3)).getChildCount());
        Screens.runFor(1200);
        // sameAs compares pixels, so the check needs a different picture, not just a new bitmap
        // object.
        assertTrue("the picture changes with time", !living.sameAs(shownFrame(R.id.img_1)));
    }

    @Test
    public void tileTapSelectsTheTappedCamera() throws Exception {
        // The click goes to the camera view inside the tile, and that view is what selects the
        // tile.
        renderView(R.id.img_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("卧室", shownName());
        // The selection border is an extra child: the old tile drops to one child and the new one
        // has two.
        assertEquals("border moved", 1, ((ViewGroup) preview.findViewById(R.id.img_1)).getChildCount());
        assertEquals(2, ((ViewGroup) preview.findViewById(R.id.img_2)).getChildCount());

        click(R.id.iv_move_left);
        Screens.runFor(200);
        // Pan is the first element of the PTZ position; the left arrow moves it below zero only
        // for the selected bedroom camera.
        assertTrue("the tapped camera turns", NativeInternal.getInstance().getPtzPosition(BEDROOM)[0] < 0);
        assertEquals(0, NativeInternal.getInstance().getPtzPosition(LIVING_ROOM)[0]);

        click(R.id.iv_talk);
        View talk = preview.findViewById(R.id.fl_talk);
        assertEquals(View.VISIBLE, talk.getVisibility());
        // Raw touch events are used because talk runs while the button is held; 700 ms gives the
        // microphone time to send samples.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Screens.runFor(700);
        assertEquals("the tapped camera hears the talk", List.of(BEDROOM), NativeMedia.getInstance().getTalkingDevices());
        assertTrue("its samples reach it", !ZJCloud.get().camera(BEDROOM).heard.isEmpty());
        assertTrue(ZJCloud.get().camera(LIVING_ROOM).heard.isEmpty());
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Screens.runFor(200);
        assertEquals(List.of(), NativeMedia.getInstance().getTalkingDevices());

        // The title bar's right view opens settings for the selected camera, which the device
        // extra on the started intent confirms.
        preview.getTitleBar().getRightView().performClick();
        Screens.settle(100);
        Activity settings = Screens.followStarted(preview);
        assertTrue(settings instanceof DeviceSettingActivity);
        assertEquals(BEDROOM, ((Device) settings.getIntent().getSerializableExtra("device")).getDeviceId());
    }

    @Test
    public void lightToggleReadsBack() {
        // Policy 20 starts open for both cameras; each click flips only the selected camera's flag
        // and the next read sees it.
        assertTrue(lightOn(LIVING_ROOM));
        click(R.id.iv_light);
        assertTrue(!lightOn(LIVING_ROOM));
        click(R.id.iv_light);
        assertTrue(lightOn(LIVING_ROOM));
        assertTrue("the other camera is untouched", lightOn(BEDROOM));

        // A camera without a light schedule is not sent the one of the camera picked before.
        ZJCloud.get().camera(BEDROOM).timePolicies.removeIf(p -> p.getPolicyId() == 20);
        // The bedroom camera is selected only after its policy 20 is removed, so the toggle has
        // nothing of its own to change.
        renderView(R.id.img_2).performClick();
        click(R.id.iv_light);
        assertEquals("设置失败", ShadowToast.getTextOfLatestToast());
        // After the failure toast, no policy 20 may have been written to the bedroom camera.
        assertTrue(ZJCloud.get().camera(BEDROOM).timePolicies.stream().noneMatch(p -> p.getPolicyId() == 20));
    }

    @Test
    public void anEmptyTileHasNoCameraForLightArrowsOrTalk() {
        // Tapping the empty third tile selects no camera and shows the no-device view.
        click(R.id.img_3);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.ll_no_device).getVisibility());
        click(R.id.iv_light);
        click(R.id.iv_move_left);
        // Only the latest toast is read; the light click runs first, so this checks the left
        // arrow's toast.
        assertEquals("请选择设备", ShadowToast.getTextOfLatestToast());
        click(R.id.iv_talk);
        View talk = preview.findViewById(R.id.fl_talk);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // A full press and release on the talk area starts talk with no camera, so the list stays
        // empty.
        assertEquals(List.of(), NativeMedia.getInstance().getTalkingDevices());
    }

    @Test
    public void captureWritesAFileAndLookOpensTheCaptureList() throws Exception {
        click(R.id.iv_capture);
        // The capture lands in JvtData/images under the app's external files folder, with exactly
        // one file there after one capture.
        File[] images = new File(app.getExternalFilesDir(null), "JvtData/images").listFiles();
        assertNotNull(images);
        assertEquals(1, images.length);
        byte[] jpeg = Files.readAllBytes(images[0].toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // A width of 640 shows that the capture came from the selected tile's larger stream, not
        // the 320-wide one.
        assertEquals("the selected camera's picture", 640, saved.getWidth());
        View hint = preview.findViewById(R.id.ll_hint);
        assertEquals(View.VISIBLE, hint.getVisibility());

        click(R.id.tv_hint_look);
        assertTrue(Screens.followStarted(preview) instanceof LocalCaptureListActivity);
        // 5100 ms lets the hint's 5 s timer run out.
        Screens.settle(5100);
        assertEquals("the hint hides after 5 s", View.GONE, hint.getVisibility());
    }
}
