package com.brasarix.ikan2.zjviewer.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.brasarix.ikan2.R;
import com.brasarix.ikan2.Screens;
import com.brasarix.ikan2.zjviewer.ui.activity.MsgDetailActivity;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.bean.config.EventBean;
import com.evlevio.smarthome.viewer.cloud.ZJCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** I1/I2: the alarm messages of a day and camera, and one message's detail with its picture. */
@RunWith(RobolectricTestRunner.class)
public class MsgFragmentTest {

    @Before
    public void seed() {
        ZJCloud.load(ZJCloud.class.getResourceAsStream("/com/evlevio/smarthome/viewer/cloud/cloud-seed.json"));
    }

    /** Logs the seeded owner in through the SDK, as the login screen does. */
    private static void login() {
        ZJViewerSdk.getInstance().getUserInstance().login("demo@example.com", "123456", new com.evlevio.smarthome.viewer.callback.IResultCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code) {
                throw new AssertionError("login " + code);
            }
        });
        Screens.settle(10);
    }

    /** Waits for Glide's worker threads and the main looper until the view's drawable changes. */
    private static void awaitImage(ImageView view, Drawable before) throws InterruptedException {
        for (int i = 0; i < 100 && view.getDrawable() == before; i++) {
            Thread.sleep(20);
            Screens.settle(10);
        }
    }

    @Test
    public void detailShowsTheEventsCameraTimeAndPicture() throws Exception {
        login();
        EventBean event = new EventBean("ZJ1001A7C3E9", "2024-05-01 09:31:40", "2024-05-01 09:32:00", "pic-ZJ1001A7C3E9-1");
        long cacheBefore = ZJCloud.get().pictureCache;
        MsgDetailActivity.start(RuntimeEnvironment.getApplication(), event);
        Activity detail = Screens.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ImageView image = detail.findViewById(R.id.iv_image);
        Drawable placeholder = image.getDrawable();
        awaitImage(image, placeholder);
        List<String> texts = Screens.visibleTexts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("客厅"));
        assertTrue(texts.toString(), texts.contains("2024-05-01 09:31:40"));
        assertNotSame(placeholder, image.getDrawable());
        assertTrue("the picture counts into the SDK's cache", ZJCloud.get().pictureCache > cacheBefore);
    }
}
