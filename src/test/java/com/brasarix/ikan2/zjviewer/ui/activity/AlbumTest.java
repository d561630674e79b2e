/*
 * Drives the album screens end to end: a capture taken on the live screen and found again from
 * Home, a recording played beside a text file named like a video, and deletion of a file written
 * straight into the album folder. localFile writes a small JPEG under JvtData/<folder> in the
 * app's external files dir. openFromAlbum opens AlbumActivity, clicks one of its rows and builds
 * the list screen that row started. openLive reseeds the cloud, logs in and builds the live screen
 * for the living-room camera. PlaybackTest's helpers read texts, take the shown picture and click
 * by text.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarix.ikan2.R;
import com.brasarix.ikan2.Screens;
import com.brasarix.ikan2.ui.activity.ImagePreviewActivity;
import com.brasarix.ikan2.zjviewer.bean.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * The album (G7, G11, G12) from the Me tab: a live capture is listed and previews; a local
 * recording is deleted after confirmation.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest {
    /**
     * Robolectric makes a fresh Application for each test, so its external files dir starts empty;
     * the tests plant files there and check for them there.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Writes JPEG bytes whatever name the caller gives, so a name ending in .mp4 still holds an
     * image.
     */
    private File localFile(String folder, String name) throws Exception {
        File dir = new File(app.getExternalFilesDir(null), "JvtData/" + folder);
        // The folder does not exist in fresh app storage; mkdirs also returns harmlessly when it
        // already does.
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private Activity openFromAlbum(int row) throws Exception {
        Activity album = Screens.launch(new Intent(app, AlbumActivity.class));
        // The click runs the row's listener at once, but Robolectric only records the started
        // intent; followStarted builds that screen.
        album.findViewById(row).performClick();
        Activity list = Screens.followStarted(album);
        // Lets the list's loading posts run before the caller reads its rows.
        Screens.settle(100);
        return list;
    }

    /** The live screen of the living-room camera, logged in as the demo account. */
    private ActivityController<LiveVideoActivity> openLive() {
        // Reseeding comes first so the SDK is bound to this test's Application before the login
        // goes through it.
        Screens.reseed();
        Screens.logIn("demo@example.com", "123456");
        Device device = new Device();
        // The device carries only its id and name; the live screen gets it through the "device"
        // extra.
        device.setDeviceId(PlaybackTest.LIVING_ROOM);
        device.setDeviceName("客厅");
        return Robolectric.buildActivity(LiveVideoActivity.class,
                new Intent(app, LiveVideoActivity.class).putExtra("device", device)).setup();
    }

    @Test
    public void liveCaptureIsFoundFromMeAndPreviewed() throws Exception {
        ActivityController<LiveVideoActivity> live = openLive();
        // Gives background threads about 1.2 s of real time and the main looper 1.2 s of clock
        // time before the capture.
        for (int i = 0; i < 12; i++) {
            Thread.sleep(100);
            Screens.settle(100);
        }
        live.get().findViewById(R.id.btn_capture).performClick();
        Screens.settle(100);
        // Ends the live screen's lifecycle before Home is opened.
        live.pause().stop().destroy();

        Activity home = Screens.launch(new Intent(app, HomeActivity.class));
        Screens.settle(100);
        ((RecyclerView) home.findViewById(R.id.rv_home_navigation)).getChildAt(2).performClick();
        Screens.settle(100);
        home.findViewById(R.id.sb_xc).performClick();
        Activity album = Screens.followStarted(home);
        assertTrue(album instanceof AlbumActivity);
        album.findViewById(R.id.sb_local_capture).performClick();
        Activity list = Screens.followStarted(album);
        Screens.settle(100);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Exactly one row: app storage is fresh, so only the capture just taken is listed.
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.iv_image).performClick();
        Activity preview = Screens.followStarted(list);
        assertTrue(preview instanceof ImagePreviewActivity);
        assertFalse(PlaybackTest.texts(PlaybackTest.decor(preview), "图片预览").isEmpty());
        ImageView image = findImage(PlaybackTest.decor(preview));
        // The picture loads off the main thread; await allows 200 rounds of 25 ms sleep plus 50 ms
        // of looper time before it fails.
        Screens.await(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
    }

    /**
     * Depth-first search that returns the first ImageView in tree order, shown or not, or null.
     */
    private static ImageView findImage(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = findImage(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void localRecordingPlaysItsPicturesAndTextIsRefused() throws Exception {
        ActivityController<LiveVideoActivity> live = openLive();
        // Robolectric's SystemClock.sleep moves the emulated clock instead of waiting, so start
        // and stop are more than a second apart on that clock.
        Screens.runFor(400);
        SystemClock.sleep(1100);
        live.get().findViewById(R.id.btn_record).performClick();
        Screens.runFor(1000);
        SystemClock.sleep(1100);
        live.get().findViewById(R.id.btn_record).performClick();
        Screens.settle(100);
        live.pause().stop().destroy();
        // Taken while the recording is still the only file in the folder, before note.mp4 is
        // added.
        File recording = new File(app.getExternalFilesDir(null), "JvtData/videos").listFiles()[0];
        // Text bytes under a video name, for the playback refusal checked at the end.
        Files.write(new File(recording.getParentFile(), "note.mp4").toPath(), "hello".getBytes());

        Activity list = openFromAlbum(R.id.sb_local_record);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Row 1 is the recording and row 0 the text file; the test relies on the list showing them
        // in that order.
        rows.getChildAt(1).findViewById(R.id.iv_image).performClick();
        PlayVideoActivity player = (PlayVideoActivity) Screens.followStarted(list);
        Bitmap first = PlaybackTest.shownPicture(player.videoPlayer);
        assertTrue(PlaybackTest.isPictureOf(recording, player.videoPlayer));
        Screens.settle(300);
        // A different picture after 300 ms of looper time shows that playback moves on past the
        // first frame.
        assertFalse("the next pictures follow", first.sameAs(PlaybackTest.shownPicture(player.videoPlayer)));
        assertTrue(PlaybackTest.isPictureOf(recording, player.videoPlayer));

        // The text file's row must start a screen that shows the failure text rather than playing.
        rows.getChildAt(0).findViewById(R.id.iv_image).performClick();
        Activity refused = Screens.followStarted(list);
        assertFalse(PlaybackTest.texts(PlaybackTest.decor(refused), "播放失败").isEmpty());
    }

    @Test
    public void localRecordingIsDeletedAfterConfirm() throws Exception {
        // JPEG content under a video name; the delete only needs the file to exist and be listed.
        File video = localFile("videos", "1714550400000.mp4");
        Activity list = openFromAlbum(R.id.sb_local_record);
        assertTrue(list instanceof LocalRecordListActivity);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The delete icon opens a confirmation window above the list, so the confirm button is
        // searched for in the topmost window.
        rows.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        Screens.settle(100);
        PlaybackTest.click(Screens.topWindow(list), "确定");
        // Leaves time for the delete and the list refresh to finish.
        Screens.settle(1000);
        assertFalse(video.exists());
        // After the delete, no text in the list carries the file's name.
        assertTrue(PlaybackTest.texts(PlaybackTest.decor(list), "1714550400000").isEmpty());
    }
}
