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
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarix.ikan2.R;
import com.brasarix.ikan2.Screens;
import com.brasarix.ikan2.ui.activity.ImagePreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The album (G7, G11, G12): its rows open the local capture and recording lists, a capture
 * previews, a recording is deleted after confirmation.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private File localFile(String folder, String name) throws Exception {
        File dir = new File(app.getExternalFilesDir(null), "JvtData/" + folder);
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
        album.findViewById(row).performClick();
        Activity list = Screens.followStarted(album);
        Screens.settle(100);
        return list;
    }

    @Test
    public void capturedPictureIsListedAndPreviewed() throws Exception {
        localFile("images", "2024-05-01 10:00:00.jpg");
        Activity list = openFromAlbum(R.id.sb_local_capture);
        assertTrue(list instanceof LocalCaptureListActivity);
        assertFalse(PlaybackTest.texts(PlaybackTest.decor(list), "2024-05-01 10:00:00").isEmpty());
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        rows.getChildAt(0).findViewById(R.id.iv_image).performClick();
        Activity preview = Screens.followStarted(list);
        assertTrue(preview instanceof ImagePreviewActivity);
        Screens.settle(500);
        assertFalse(PlaybackTest.texts(PlaybackTest.decor(preview), "图片预览").isEmpty());
    }

    @Test
    public void localRecordingIsDeletedAfterConfirm() throws Exception {
        File video = localFile("videos", "1714550400000.mp4");
        Activity list = openFromAlbum(R.id.sb_local_record);
        assertTrue(list instanceof LocalRecordListActivity);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        rows.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        Screens.settle(100);
        PlaybackTest.click(Screens.topWindow(list), "确定");
        Screens.settle(1000);
        assertFalse(video.exists());
        assertTrue(PlaybackTest.texts(PlaybackTest.decor(list), "1714550400000").isEmpty());
    }
}
