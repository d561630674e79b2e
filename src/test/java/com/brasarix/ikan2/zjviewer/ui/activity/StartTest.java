/*
 * Covers the app's start path under Robolectric, with the cloud reseeded before every test. It
 * checks the splash consent popup and routing from splash to login or home by the stored consent
 * flag and session. It also covers the login form, home tab switching with double back to leave, a
 * forced logout and alarm notifications. Stored state is read back through SpUtils, and started
 * screens are read from Robolectric shadows rather than run. Screens.settle sits between each
 * action and its checks so delayed and asynchronous work can complete first.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brasarix.ikan2.R;
import com.brasarix.ikan2.Screens;
import com.brasarix.ikan2.manager.SpUtils;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.bean.config.EventBean;
import com.evlevio.smarthome.viewer.cloud.ZJCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start of the app: privacy consent, routing by login state, log in, home tabs, re-login, alarm push. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Seeded account, logged in with password 123456 throughout these tests.
     */
    private static final String DEMO = "demo@example.com";

    private Application app;

    @Before
    public void setUp() {
        // reseed gives each test the same cloud data whatever the previous test changed.
        app = RuntimeEnvironment.getApplication();
        Screens.reseed();
    }

    /**
     * Asserts that the launcher activity is the splash, then waits 2000 so its delayed step has
     * run. That step is either the consent popup or the start of the next screen.
     */
    private Activity launchSplash() throws Exception {
        Activity splash = Screens.launchLauncherActivity(app);
        assertTrue(splash instanceof SplashActivity);
        Screens.settle(2000);
        return splash;
    }

    @Test
    public void firstLaunchAsksConsentAndYesOpensLogin() throws Exception {
        Activity splash = launchSplash();
        // The consent popup is a separate window above the splash, so it is found with topWindow
        // rather than through the activity's views.
        View popup = Screens.topWindow(splash);
        assertTrue(Screens.visibleTexts(popup).contains("同意"));
        popup.findViewById(R.id.btn_yes).performClick();
        Screens.settle(100);
        // Agreeing stores the hasShowedPolicy flag, the same flag the routing test sets by hand to
        // skip the popup.
        assertTrue(SpUtils.decodeBoolean("hasShowedPolicy"));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void declineClosesWithoutStoringConsent() throws Exception {
        Activity splash = launchSplash();
        Screens.topWindow(splash).findViewById(R.id.tv_no).performClick();
        Screens.settle(100);
        assertTrue(splash.isFinishing());
        // Declining leaves the flag unset and starts no screen, so a later launch asks again.
        assertTrue(!SpUtils.decodeBoolean("hasShowedPolicy"));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void laterLaunchRoutesByLoginState() throws Exception {
        // With the flag set there is no popup. Without a session the splash opens login, and after
        // logIn it opens home.
        SpUtils.encode("hasShowedPolicy", true);
        Activity splash = launchSplash();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        Screens.logIn(DEMO, "123456");
        splash = launchSplash();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginRefusesWrongPasswordThenSavesAccountAndOpensHome() throws Exception {
        // Name and password arrive as extras, so the form is filled without typing. The wrong
        // password "bad" must fail.
        Intent intent = new Intent(app, LoginActivity.class).putExtra("name", DEMO).putExtra("password", "bad");
        Activity login = Screens.launch(intent);
        View commit = login.findViewById(R.id.btn_login_commit);
        commit.performClick();
        Screens.settle(100);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录失败"));
        // A failed login must not open any screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        commit.performClick();
        Screens.settle(100);
        // A successful login persists both the name and the password through SpUtils.
        assertEquals(DEMO, SpUtils.decodeString("name"));
        assertEquals("123456", SpUtils.decodeString("password"));
        assertTrue(login.isFinishing());
        assertTrue(Screens.followStarted(login) instanceof HomeActivity);
    }

    @Test
    public void emptyFieldKeepsLoginDisabled() throws Exception {
        Activity login = Screens.launch(new Intent(app, LoginActivity.class).putExtra("name", DEMO).putExtra("password", ""));
        // With an empty password extra, the commit button starts disabled.
        assertTrue(!login.findViewById(R.id.btn_login_commit).isEnabled());
    }

    @Test
    public void homeTabsSwitchAndBackTwiceLeaves() throws Exception {
        Screens.logIn(DEMO, "123456");
        Activity home = Screens.launch(new Intent(app, HomeActivity.class));
        Screens.settle(100);
        ViewPager pager = home.findViewById(R.id.vp_home_pager);
        RecyclerView nav = home.findViewById(R.id.rv_home_navigation);
        // Three tabs: clicking navigation child 2 and then child 1 moves the pager to the same
        // index each time.
        assertEquals(3, nav.getAdapter().getItemCount());
        nav.getChildAt(2).performClick();
        Screens.settle(100);
        assertEquals(2, pager.getCurrentItem());
        nav.getChildAt(1).performClick();
        Screens.settle(100);
        assertEquals(1, pager.getCurrentItem());

        // The first back press does not finish home; a second one does, after the wait.
        home.onBackPressed();
        assertTrue(!home.isFinishing());
        home.onBackPressed();
        Screens.settle(1000);
        assertTrue(home.isFinishing());
    }

    @Test
    public void tokenLossForcesReLogin() {
        // The stored name is what the re-login screen should receive as its name extra.
        SpUtils.encode("name", DEMO);
        Screens.logIn(DEMO, "123456");
        // kickOut drops the session from the cloud side. The app then toasts, logs out and opens
        // login with the stored name.
        ZJCloud.get().kickOut();
        Screens.settle(100);
        assertEquals("该账号已在其他地方登录", ShadowToast.getTextOfLatestToast());
        assertTrue(!ZJViewerSdk.getInstance().getUserInstance().isLogin());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(DEMO, next.getStringExtra("name"));
    }

    @Test
    public void newAlarmRaisesNotificationOpeningTheDetail() {
        Screens.logIn(DEMO, "123456");
        // Two alarms from different cameras. Notification id 1 then holds the later one: its
        // title, and GATE's device id in the opening intent.
        ZJCloud.get().raiseAlarmEvent("ZJ1001A7C3E9");
        Screens.settle(100);
        ZJCloud.get().raiseAlarmEvent("ZJ1002B5D8F2");
        Screens.settle(100);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(manager).getNotification(1);
        assertNotNull(n);
        assertEquals("大门", shadowOf(n).getContentTitle().toString());
        // The content intent opens MsgDetailActivity carrying the EventBean under "MsgBean".
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MsgDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("ZJ1002B5D8F2", ((EventBean) open.getSerializableExtra("MsgBean")).getDeviceId());
    }
}
