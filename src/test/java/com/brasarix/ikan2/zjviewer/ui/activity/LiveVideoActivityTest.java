/*
 * Opens the live video screen for the living room camera after reseeding and logging in, then runs
 * the clock 400 ms so frames arrive. Helpers read the bitmap shown in the render view, click a
 * button after 1.1 s of clock, and list files saved under JvtData. The tests cover the stream size
 * and a changing picture, capture, recording with local playback, held talk samples reaching the
 * camera, a held pan, flip, and an offline camera. tearDown ends the screen's lifecycle and
 * removes the microphone source.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.brasarix.ikan2.R;
import com.brasarix.ikan2.Screens;
import com.brasarix.ikan2.zjviewer.bean.Device;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.business.impl.NativeInternal;
import com.evlevio.smarthome.viewer.cloud.ZJCloud;
import com.evlevio.smarthome.viewer.constant.VideoEncTypeEnum;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;

/** F1-F9 through LiveVideoActivity, LiveVideo, ZJMediaRenderView and MediaRenderViewImpl. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveVideoActivityTest {
    private static final String LIVING_ROOM = "ZJ1001A7C3E9";

    private ActivityController<LiveVideoActivity> controller;
    private LiveVideoActivity activity;

    @Before
    public void setUp() {
        Screens.reseed();
        Screens.logIn("demo@example.com", "123456");
        // Only the id and name are set; the screen takes this device from the intent extra.
        Device device = new Device();
        device.setDeviceId(LIVING_ROOM);
        device.setDeviceName("客厅");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveVideoActivity.class)
                .putExtra("device", device);
        controller = Robolectric.buildActivity(LiveVideoActivity.class, intent).setup();
        activity = controller.get();
        // 400 ms of clock lets the first frames reach the view before any test reads them.
        Screens.runFor(400);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // Removes the microphone source that the talk test sets, so later tests start without it.
        ShadowAudioRecord.clearSource();
    }

    private Bitmap shownFrame() {
        // fl_video holds the render view, and the render view's first child is the ImageView that
        // shows the current frame.
        ViewGroup renderView = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.fl_video)).getChildAt(0);
        ImageView imageView = (ImageView) renderView.getChildAt(0);
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }

    private void click(int id) {
        // Under Robolectric this sleep moves the clock forward, so two clicks in a row, as in the
        // record test, come at least 1.1 s apart.
        SystemClock.sleep(1100);
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File[] files(String dir) {
        File[] files = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "JvtData/" + dir).listFiles();
        // listFiles gives null for a missing folder; returning an empty array lets the tests
        // assert a count of files instead.
        return files == null ? new File[0] : files;
    }

    @Test
    public void liveStreamShowsTheCamerasFrames() {
        Bitmap first = shownFrame();
        // A two-stream camera plays the sub stream (index 1), 320x180.
        assertEquals(320, first.getWidth());
        assertEquals(180, first.getHeight());
        Screens.runFor(1200);
        assertTrue("the picture changes with time", !first.sameAs(shownFrame()));
    }

    @Test
    public void captureWritesTheShownPicture() throws IOException {
        click(R.id.btn_capture);
        File[] images = files("images");
        // Exactly one JPEG is saved, and it decodes at the 320 width of the sub stream on screen.
        assertEquals(1, images.length);
        byte[] jpeg = Files.readAllBytes(images[0].toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertNotNull(saved);
        assertEquals(320, saved.getWidth());
    }

    @Test
    public void recordWritesFramesThatPlayBack() {
        // The same button starts recording, then stops it after 500 ms of frames.
        click(R.id.btn_record);
        Screens.runFor(500);
        click(R.id.btn_record);
        File[] videos = files("videos");
        assertEquals(1, videos.length);
        // The recording reads back as JPEG-encoded and opens as a local stream with a positive
        // handle.
        assertEquals(VideoEncTypeEnum.JPEG, ZJViewerSdk.getInstance().getStreamInstance().getLocalFileParam(videos[0].getPath()).getEncType());
        assertTrue(ZJViewerSdk.getInstance().getStreamInstance().openLocalFileStream(videos[0].getPath()) > 0);
    }

    @Test
    public void holdingTalkSendsTheMicrophoneToTheCamera() {
        // The microphone hears a ramp: sample k is k.
        int[] next = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Writes each sample as two bytes, low byte first, while at least two bytes
                // remain. With size 4, samples 0 and 1 fill bytes 0, 0, 1, 0.
                for (int i = offset; i + 1 < offset + size; i += 2, next[0]++) {
                    data[i] = (byte) next[0];
                    data[i + 1] = (byte) (next[0] >> 8);
                }
                // Always reports the full size as read, even when an odd last byte was left
                // unwritten.
                return size;
            }
        });
        View talk = activity.findViewById(R.id.btn_talk);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Screens.runFor(900);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Screens.runFor(200);
        List<Short> heard = ZJCloud.get().camera(LIVING_ROOM).heard;
        int count = heard.size();
        // At least 320 samples must arrive during the 900 ms hold, and sample k must equal k, so
        // none may be lost, repeated or reordered. Comparing as short keeps the check right past
        // 32767, where the ramp wraps.
        assertTrue("samples " + count, count >= 320);
        for (int k = 0; k < count; k++) {
            assertEquals((short) k, (short) heard.get(k));
        }
        Screens.runFor(300);
        assertEquals("released, the talk stops", count, heard.size());
    }

    @Test
    public void holdingPtzTurnsTheCamera() {
        View left = activity.findViewById(R.id.btn_left);
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Idling after the press runs its handler before the clock moves 200 ms.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.runFor(200);
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Pan is read right after release; it must be negative, and it must not change in the next
        // 200 ms.
        int pan = NativeInternal.getInstance().getPtzPosition(LIVING_ROOM)[0];
        assertTrue("pan " + pan, pan < 0);
        Screens.runFor(200);
        assertEquals("stopped", pan, NativeInternal.getInstance().getPtzPosition(LIVING_ROOM)[0]);
    }

    @Test
    public void flipTurnsThePictureOver() {
        int before = activity.curInversionType;
        click(R.id.btn_flip);
        // Flip maps type t to 3 - t, so 0 becomes 3 and 1 becomes 2, and the camera's reported
        // inversion type must match the screen's.
        assertEquals(3 - before, activity.curInversionType);
        assertEquals(activity.curInversionType, ZJViewerSdk.getInstance().newDeviceInstance(LIVING_ROOM).getCamInfo().getCurInversionType());
    }

    @Test
    public void offlineCameraOpensNoStream() {
        // Calls the SDK directly with no screen: opening a live stream for this camera returns -1.
        assertEquals(-1, ZJViewerSdk.getInstance().getStreamInstance().openLiveStreamEx("ZJ1002B5D8F2", 1, 0, 0));
    }
}
