/*
 * Tests the playback screens against the SDK's cloud data, after each setUp reseeds and logs in.
 * Package-level static helpers launch the playback screen, locate download folders, walk a view
 * tree for shown TextViews by text prefix, click by text, and compare the player's picture with
 * the JPEG frames inside a clip file. One test runs the whole path from the launcher through login
 * and home to an SD download played from the album. The others open playback or the download
 * screens directly and check cloud downloads, a failed event list, a camera without a card, timed
 * recording, list order, and delete and share.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarix.ikan2.R;
import com.brasarix.ikan2.Screens;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.bean.config.TimePolicyBean;
import com.evlevio.smarthome.viewer.cloud.ZJCloud;
import com.evlevio.smarthome.viewer.constant.DeviceCfgItemEnum;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Playback (G1-G6, G8-G10): the day's recordings on the SD and cloud timelines, their downloads
 * into the folders the lists read, and the downloaded clips played, deleted and shared.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackTest {
    /**
     * This constant and the helpers below are package-level static members, so other tests in this
     * package can reuse them.
     */
    static final String LIVING_ROOM = "ZJ1001A7C3E9";
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The SDK and SDKhelper are process-wide; the listeners of earlier tests' screens go too.
        Screens.reseed();
        Screens.logIn("demo@example.com", "123456");
    }

    static File folder(Context app, String kind) {
        // kind is sd or cloud; getExternalFilesDir creates the folder when it is missing, which is
        // why the tests can call listFiles on it without a null check.
        return app.getExternalFilesDir("/Care/Care/app_cache/download/" + kind + "/temp");
    }

    static Activity playback(String deviceId) throws Exception {
        // Opens the screen with the device id and an empty playTime, then lets 200 ms pass so the
        // timeline fills.
        Activity activity = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), PlaybackActivity.class)
                .putExtra("deviceId", deviceId).putExtra("playTime", ""));
        Screens.settle(200);
        return activity;
    }

    /** The shown TextViews under root whose text starts with prefix, in tree order. */
    static List<TextView> texts(View root, String prefix) {
        List<TextView> out = new ArrayList<>();
        // A view counts only if isShown, which needs it and every ancestor to be visible and
        // attached; the prefix "" matches every shown TextView.
        if (root.isShown() && root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix)) {
            out.add((TextView) root);
        }
        // Each parent is added before its children, and children are walked in index order, which
        // gives tree order.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i), prefix));
            }
        }
        return out;
    }

    /** Clicks the first shown TextView with this text, or else the first starting with it. */
    static void click(View root, String prefix) {
        List<TextView> found = texts(root, prefix);
        // An exact match beats the prefix matches, so "下载" clicks that button even when texts such
        // as "下载事件(4)" or "下载此刻" come first.
        for (TextView tv : found) {
            if (tv.getText().toString().equals(prefix)) {
                found = List.of(tv);
                break;
            }
        }
        // When nothing matches, the failure message lists every visible text under root.
        assertFalse("no view " + prefix + " in " + Screens.visibleTexts(root), found.isEmpty());
        found.get(0).performClick();
        // 100 ms lets the work the click started run before the caller looks.
        Screens.settle(100);
    }

    static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The picture the clip player shows now. */
    static Bitmap shownPicture(StandardGSYVideoPlayer player) {
        // The player's first child is the ImageView that shows the current picture.
        return ((BitmapDrawable) ((ImageView) player.getChildAt(0)).getDrawable()).getBitmap();
    }

    /** Whether the player shows one of the JPEG pictures (FFD8FF ...) in the clip file. */
    static boolean isPictureOf(File clip, StandardGSYVideoPlayer player) throws Exception {
        byte[] data = Files.readAllBytes(clip.toPath());
        // Tries a decode at each FF D8 FF start marker; a start that does not decode gives null
        // and is skipped, and the scan stops at the first picture whose pixels equal the shown
        // one.
        for (int i = 0; i + 2 < data.length; i++) {
            if ((data[i] & 0xff) == 0xFF && (data[i + 1] & 0xff) == 0xD8 && (data[i + 2] & 0xff) == 0xFF) {
                Bitmap picture = BitmapFactory.decodeByteArray(data, i, data.length - i);
                if (picture != null && picture.sameAs(shownPicture(player))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void fromStartSdRecordingIsListedDownloadedAndPlayedFromTheAlbum() throws Exception {
        // Logging out first makes the launcher path go through the login screen.
        ZJViewerSdk.getInstance().getUserInstance().logout();
        Activity splash = Screens.launchLauncherActivity(app);
        Screens.settle(1000);
        // btn_yes sits in the window on top of the splash and must be pressed before login opens.
        Screens.topWindow(splash).findViewById(R.id.btn_yes).performClick();
        Activity login = Screens.followStarted(splash);
        ((TextView) login.findViewById(R.id.et_login_name)).setText("demo@example.com");
        ((TextView) login.findViewById(R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.btn_login_commit).performClick();
        Screens.settle(1000);
        Activity home = Screens.followStarted(login);
        Screens.settle(4000); // the device list loads 4 s after the home screen opens, on a worker thread
        Screens.await(() -> !texts(decor(home), "客厅").isEmpty());
        // Climbs up from the camera's name label until an ancestor contains the look-back button,
        // which is that camera's card.
        ViewGroup card = (ViewGroup) texts(decor(home), "客厅").get(0).getParent();
        while (card.findViewById(R.id.tv_look_back) == null) {
            card = (ViewGroup) card.getParent();
        }
        card.findViewById(R.id.tv_look_back).performClick();
        Activity playback = Screens.followStarted(home);
        Screens.settle(200);
        // Today's SD recording runs from midnight; tapping it plays the camera's picture.
        click(decor(playback), "00:00:00 - ");
        Screens.settle(300);
        assertFalse(texts(decor(playback), "播放中 ").isEmpty());

        click(decor(playback), "下载");
        Screens.settle(300);
        // While downloading, the top window shows the 1/1 progress text.
        assertTrue(Screens.visibleTexts(Screens.topWindow(playback)).toString().contains("正在下载1/1："));
        // 3000 ms lets the single download finish, after which the screen starts the
        // downloaded-video screen.
        Screens.settle(3000);
        Activity result = Screens.followStarted(playback);
        assertTrue(result instanceof DLoadVideoActivity);
        File[] files = folder(app, "sd").listFiles();
        assertEquals(1, files.length);
        // The saved file's name begins with the camera id and an underscore.
        assertTrue(files[0].getName().startsWith(LIVING_ROOM + "_"));
        assertTrue("the clip's own picture", isPictureOf(files[0], ((DLoadVideoActivity) result).videoPlayer));

        // The look button opens the album, its SD video entry opens the downloaded list, and the
        // row named after the file without .mp4 is clicked before its image opens the player.
        result.findViewById(R.id.btn_look).performClick();
        Activity album = Screens.followStarted(result);
        album.findViewById(R.id.sb_sd_video).performClick();
        Activity list = Screens.followStarted(album);
        Screens.settle(100);
        assertEquals("已下载摄像机视频", texts(decor(list), "已下载").get(0).getText().toString());
        click(decor(list), files[0].getName().replace(".mp4", ""));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        rows.getChildAt(0).findViewById(R.id.iv_image).performClick();
        Activity player = Screens.followStarted(list);
        assertTrue(player instanceof PlayVideoActivity);
        assertFalse(texts(decor(player), "播放中").isEmpty());
    }

    @Test
    public void cloudEventDownloadsLandInTheCloudFolder() throws Exception {
        Activity playback = playback(LIVING_ROOM);
        playback.findViewById(R.id.tv_cloud).performClick();
        Screens.settle(200);
        // The cloud tab offers four events; after 5000 ms all four sit in the cloud folder and
        // none in the SD folder.
        click(decor(playback), "下载事件(4)");
        Screens.settle(5000);
        assertTrue(Screens.followStarted(playback) instanceof DLoadVideoActivity);
        assertEquals(4, folder(app, "cloud").listFiles().length);
        assertEquals(0, folder(app, "sd").listFiles().length);
        // No second round of downloads follows the last file.
        Screens.settle(5000);
        // followStarted gives null here because no further screen was started.
        assertEquals(null, Screens.followStarted(playback));
    }

    @Test
    public void aFailedEventListLeavesTheNextDownloadWorking() throws Exception {
        Activity playback = playback(LIVING_ROOM);
        // The event list request is made while the camera is offline; once it is back, a download
        // from the SD timeline must still reach the download screen.
        ZJCloud.get().camera(LIVING_ROOM).online = false;
        click(decor(playback), "下载事件(");
        Screens.settle(500);
        ZJCloud.get().camera(LIVING_ROOM).online = true;
        click(decor(playback), "00:00:00 - ");
        click(decor(playback), "下载此刻");
        Screens.settle(3000);
        assertTrue(Screens.followStarted(playback) instanceof DLoadVideoActivity);
    }

    @Test
    public void cameraWithoutCardOffersCloudStorage() throws Exception {
        // This camera has no card: the SD tab reports no card, and the cloud tab reports no cloud
        // recordings that day and offers a purchase that opens the cloud service screen.
        Activity playback = playback("ZJ1002B5D8F2");
        assertFalse(texts(decor(playback), "未检测到SD卡").isEmpty());
        playback.findViewById(R.id.tv_cloud).performClick();
        Screens.settle(200);
        assertFalse(texts(decor(playback), "当天没有云录像").isEmpty());
        click(decor(playback), "购买云存储");
        Intent next = shadowOf(playback).getNextStartedActivity();
        assertEquals(CloudServiceActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void timedRecordingPolicyRecordsOnTheCard() throws Exception {
        // This camera has no recordings yesterday; its timed policy now records every day from 01:00.
        ZJCloud.get().changeDevice("ZJ1003C9E4A6", DeviceCfgItemEnum.TIME_POLICY, camera -> {
            for (TimePolicyBean policy : camera.timePolicies) {
                // 127 sets all seven week bits, so every day, and 3600 seconds after midnight is
                // 01:00, where the expected 01:00:00 - 18:00:00 entry begins.
                policy.setWeekFlag(127);
                policy.setStartTime(3600);
            }
        });
        Activity playback = playback("ZJ1003C9E4A6");
        // The previous day shows exactly one recording, which starts at the policy's start time.
        click(decor(playback), "前一天");
        assertEquals(1, texts(decor(playback), "01:00:00 - 18:00:00").size());
        // After the format, going back a day and forward again reloads the timeline, which then
        // shows the no-recordings text.
        ZJViewerSdk.getInstance().newDeviceInstance("ZJ1003C9E4A6").formatTFCard(null);
        Screens.settle(100);
        click(decor(playback), "前一天");
        click(decor(playback), "后一天");
        assertFalse(texts(decor(playback), "当天没有录像").isEmpty());
    }

    @Test
    public void downloadedListsStripExtensionsNewestFirst() throws Exception {
        File cloud = folder(app, "cloud");
        // Three empty files: two have timestamps in their names and one has no extension.
        for (String name : new String[]{"cam_20240101080000.mp4", "cam_20240102080000.mp4", "clip"}) {
            new FileOutputStream(new File(cloud, name)).close();
        }
        Activity list = Screens.launch(new Intent(app, CloudRecordListActivity.class));
        Screens.settle(100);
        List<String> titles = new ArrayList<>();
        // The prefix "" collects every shown TextView, and only those with the title id are kept.
        for (TextView tv : texts(decor(list), "")) {
            if (tv.getId() == R.id.tv_title) {
                titles.add(tv.getText().toString());
            }
        }
        // Name order and creation order, taken in reverse, both give this list: clip, then the
        // 0102 file, then the 0101 file, each shown without .mp4.
        assertEquals(List.of("clip", "cam_20240102080000", "cam_20240101080000"), titles);
    }

    @Test
    public void downloadedClipIsDeletedAfterConfirmOrShared() throws Exception {
        File clip = new File(folder(app, "sd"), "clip.mp4");
        new FileOutputStream(clip).close();
        // An empty file is enough here, because share and delete act on the path in the filePath
        // extra.
        Intent intent = new Intent(app, DLoadVideoActivity.class).putExtra("filePath", clip.getPath());
        Activity shown = Screens.launch(intent);
        shown.findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(shown).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());

        // A second screen for the same file: btn_cancel asks for confirmation, the file survives
        // until it is confirmed, and then the file is gone and the screen finishes.
        Activity screen = Screens.launch(intent);
        screen.findViewById(R.id.btn_cancel).performClick();
        Screens.settle(100);
        assertTrue(clip.exists());
        click(Screens.topWindow(screen), "确定");
        assertFalse(clip.exists());
        assertTrue(screen.isFinishing());
    }
}
