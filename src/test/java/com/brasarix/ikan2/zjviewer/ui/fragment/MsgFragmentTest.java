/*
 * Drives the messages tab, which sits at home navigation position 1, from a fresh login. It checks
 * the alarm event list against the seeded counts for each day and camera, then the detail screen
 * of one event. Each test reaches the tab through MeFlow and counts rows from the list adapter's
 * data. Days and cameras are picked by clicking their visible text, and the camera picker is
 * searched through Screens.topWindow because it opens above the activity. The asserted counts
 * depend on the data that Screens.reseed lays down before each test.
 */
package com.brasarix.ikan2.zjviewer.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarix.ikan2.R;
import com.brasarix.ikan2.Screens;
import com.brasarix.ikan2.zjviewer.ui.activity.MsgDetailActivity;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.bean.config.EventBean;
import com.evlevio.smarthome.viewer.constant.ErrorEnum;
import com.evlevio.smarthome.viewer.cloud.ZJCloud;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** I1/I2: the alarm messages of a day and camera, and one message's detail with its picture. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MsgFragmentTest {

    /**
     * Runs before every test, so each one counts events against the same seeded data.
     */
    @Before
    public void seed() {
        Screens.reseed();
    }

    /** Waits for Glide's worker threads and the main looper until the view's drawable changes. */
    private static void awaitImage(ImageView view, Drawable before) throws InterruptedException {
        // Stops as soon as the drawable is a different object, or after 100 rounds of a 20 ms
        // sleep and a settle. It does not fail on running out of rounds, so a picture that never
        // arrives is reported by the caller's assertNotSame.
        for (int i = 0; i < 100 && view.getDrawable() == before; i++) {
            Thread.sleep(20);
            Screens.settle(10);
        }
    }

    private static int rows(MsgFragment fragment) {
        // Counts the adapter's backing data list rather than the laid out children, so rows that
        // are off screen still count.
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
        // The adapter counts its empty view as one item when it holds no events.
        return ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    @Test
    public void messagesTabListsTodaysEventsAndOpensOne() throws Exception {
        Activity home = MeFlow.homeFromStart();
        MsgFragment fragment = MeFlow.tab(home, 1, MsgFragment.class);
        // Today: four events of 客厅, two of 卧室; 大门 has none, 店铺 is another account's.
        assertEquals(6, rows(fragment));
        List<String> texts = Screens.visibleTexts(fragment.getView());
        assertTrue(texts.toString(), texts.contains("客厅"));

        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
        // Child 0 is the first laid out row. The shadow records the started detail screen instead
        // of showing it, so the intent is read back and checked for its target class and the
        // EventBean it carries.
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MsgDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getSerializableExtra("MsgBean") instanceof EventBean);
    }

    @Test
    public void eventsFollowTheDayAndCameraPickedAndRefreshDoesNotRepeatThem() throws Exception {
        Activity home = MeFlow.homeFromStart();
        MsgFragment fragment = MeFlow.tab(home, 1, MsgFragment.class);
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, -1);
        // When yesterday falls in the previous month, the calendar is first flipped back with the
        // ‹ button so that day's number is on screen. For example, a run on 1 March 2024 picks 29
        // February.
        if (day.get(java.util.Calendar.MONTH) != java.util.Calendar.getInstance().get(java.util.Calendar.MONTH)) {
            MeFlow.clickText(fragment.getView(), "‹");
        }
        // The search is limited to the calendar view so the day number cannot match some other
        // text on the tab.
        MeFlow.clickText(fragment.getView().findViewById(R.id.calendar_view), String.valueOf(day.get(java.util.Calendar.DAY_OF_MONTH)));
        // Yesterday: two events of 客厅, one of 大门.
        assertEquals(3, rows(fragment));

        fragment.getView().findViewById(R.id.device_list_btn).performClick();
        Screens.settle(100);
        // Picking 大门 narrows yesterday's three events to its single one.
        MeFlow.clickText(Screens.topWindow(home), "大门");
        assertEquals(1, rows(fragment));

        // A pull-to-refresh reloads the same day and camera. Still having one row afterwards shows
        // that the reload replaced the list rather than appending to it.
        fragment.getView().<SmartRefreshLayout>findViewById(R.id.refreshLayout).autoRefresh();
        Screens.settle(1500);
        assertEquals(1, rows(fragment));
    }

    @Test
    public void aFailedQueryShowsItsErrorCode() throws Exception {
        Activity home = MeFlow.homeFromStart();
        MsgFragment fragment = MeFlow.tab(home, 1, MsgFragment.class);
        fragment.getView().findViewById(R.id.device_list_btn).performClick();
        Screens.settle(100);
        MeFlow.clickText(Screens.topWindow(home), "客厅");
        // The session ends under the tab, so the picked camera's events can no longer be read.
        ZJViewerSdk.getInstance().getUserInstance().logout();
        // The refresh issues the query after logout, and the toast carries the SDK's NOT_LOGIN
        // code as a number.
        fragment.getView().<SmartRefreshLayout>findViewById(R.id.refreshLayout).autoRefresh();
        Screens.settle(1500);
        assertEquals("错误码=" + ErrorEnum.NOT_LOGIN.intValue(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailShowsTheEventsCameraTimeAndPicture() throws Exception {
        Activity home = MeFlow.homeFromStart();
        EventBean event = new EventBean("ZJ1001A7C3E9", "2024-05-01 09:31:40", "2024-05-01 09:32:00", "pic-ZJ1001A7C3E9-1");
        // Read before the detail opens, so the later comparison shows that loading this event's
        // picture grew the SDK's picture cache count.
        long cacheBefore = ZJCloud.get().pictureCache;
        MsgDetailActivity.start(home, event);
        Activity detail = Screens.followStarted(home);
        ImageView image = detail.findViewById(R.id.iv_image);
        // Kept by identity, because awaitImage and assertNotSame compare against this object and
        // not its pixels.
        Drawable placeholder = image.getDrawable();
        awaitImage(image, placeholder);
        List<String> texts = Screens.visibleTexts(detail.getWindow().getDecorView());
        // The event's camera id is expected to show as the name 客厅, and the start time is shown
        // exactly as given.
        assertTrue(texts.toString(), texts.contains("客厅") && texts.contains("2024-05-01 09:31:40"));
        assertNotSame(placeholder, image.getDrawable());
        assertTrue("the picture counts into the SDK's cache", ZJCloud.get().pictureCache > cacheBefore);
    }
}
