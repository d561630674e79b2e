/*
 * Checks the me tab, which sits at home navigation position 2, and the screens it leads to. These
 * are the rows that start other activities, the cache size text as it is cleared, nickname editing
 * through personal data, account deletion and logout. Each test logs in through MeFlow, keeps the
 * home activity and the tab fragment in fields, and reads started screens from the shadow's queue
 * of intents. Personal data is built from its captured intent with an ActivityController, so a
 * test can pause and resume it and hand a result back to home.
 */
package com.brasarix.ikan2.zjviewer.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brasarix.ikan2.R;
import com.brasarix.ikan2.Screens;
import com.brasarix.ikan2.zjviewer.ui.activity.AboutActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.AlbumActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.CloudActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.LoginActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.LookHelpActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.OrderActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.PersonalDataActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.PersonalNicknameActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.PrivacyPolicyActivity;
import com.brasarix.ikan2.zjviewer.ui.activity.UserAgreementActivity;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.cloud.ZJCloud;
import com.evlevio.smarthome.viewer.constant.ErrorEnum;
import com.hjq.widget.layout.SettingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J1-J11: the me tab, its rows, the cache, personal data, nickname, account deletion and logout. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    /**
     * Set by openMeTab, which every test calls before touching these fields.
     */
    private Activity home;
    private MyFragment me;

    @Before
    public void seed() throws Exception {
        Screens.reseed();
    }

    private void openMeTab() throws Exception {
        home = MeFlow.homeFromStart();
        me = MeFlow.tab(home, 2, MyFragment.class);
    }

    private String cacheText() {
        // The clear-cache row shows the total cache size as its right-hand text, in forms such as
        // 5.00 MB, 1.50 KB or 0 B.
        return me.getView().<SettingBar>findViewById(R.id.sb_setting_clear).getRightText().toString();
    }

    /** Clicks a row of the me tab and returns the name of the screen it started. */
    private String open(int row) {
        me.getView().findViewById(row).performClick();
        Screens.settle(100);
        // getNextStartedActivity takes the intent off the queue, so each call sees only the
        // activity its own row started. A null result means the row started nothing.
        Intent next = shadowOf(home).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Opens personal data from the tab, keeping its controller to pause and resume it. */
    private ActivityController<PersonalDataActivity> openPersonalData() {
        me.getView().findViewById(R.id.iv_setting).performClick();
        // The shadow only records the start, so the activity is built and set up from that same
        // intent to get a live instance.
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(PersonalDataActivity.class, intent).setup();
    }

    @Test
    public void meTabShowsNameAndCacheAndEveryRowOpensItsScreen() throws Exception {
        openMeTab();
        assertEquals("演示用户", me.getView().<TextView>findViewById(R.id.tv_name).getText().toString());
        // The seeded cache: 3 MiB of pictures and 2 MiB of other data.
        assertEquals("5.00 MB", cacheText());
        assertEquals(AlbumActivity.class.getName(), open(R.id.sb_xc));
        assertEquals(OrderActivity.class.getName(), open(R.id.sb_dd));
        assertEquals(CloudActivity.class.getName(), open(R.id.sb_ycc));
        assertEquals(LookHelpActivity.class.getName(), open(R.id.sb_setting_help));
        assertEquals(AboutActivity.class.getName(), open(R.id.sb_setting_about));

        // About is started directly and followed so that its version texts, for the app and for
        // the SDK, can be read.
        AboutActivity.start(home);
        List<String> about = Screens.visibleTexts(Screens.followStarted(home).getWindow().getDecorView());
        assertTrue(about.toString(), about.contains("版本 1.0") && about.contains("SDK 版本 1.0.0"));
    }

    @Test
    public void clearCacheEmptiesPartThenAllAndTheSizeFollows() throws Exception {
        // 1048576 picture bytes plus 1536 other bytes make 1050112 bytes, which reads as 1.00 MB.
        ZJCloud.get().pictureCache = 1024 * 1024;
        ZJCloud.get().otherCache = 1536;
        openMeTab();
        assertEquals("1.00 MB", cacheText());
        me.getView().findViewById(R.id.sb_setting_clear).performClick();
        Screens.settle(100);
        // Partial clearing empties the picture cache only. The 1536 other bytes remain and show as
        // 1.50 KB.
        MeFlow.clickText(Screens.topWindow(home), "清除部分缓存");
        assertEquals("1.50 KB", cacheText());
        me.getView().findViewById(R.id.sb_setting_clear).performClick();
        Screens.settle(100);
        // Clearing everything leaves zero bytes, shown as 0 B with no decimals, and raises a
        // success toast.
        MeFlow.clickText(Screens.topWindow(home), "清除全部缓存");
        assertEquals("0 B", cacheText());
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renamedNicknameReadsBackOnPersonalDataAndTheTab() throws Exception {
        openMeTab();
        ActivityController<PersonalDataActivity> data = openPersonalData();
        List<String> texts = Screens.visibleTexts(data.get().getWindow().getDecorView());
        // Personal data shows both the seeded nickname and the login account.
        assertTrue(texts.toString(), texts.contains("演示用户") && texts.contains("demo@example.com"));

        data.get().findViewById(R.id.sb_person_data_nickname).performClick();
        Activity nickname = Screens.followStarted(data.get());
        assertTrue(nickname instanceof PersonalNicknameActivity);
        assertEquals("演示用户", nickname.<EditText>findViewById(R.id.et_nickname).getText().toString());
        // Leading and trailing spaces are entered on purpose, because the stored nickname is
        // expected to be the trimmed 小明.
        nickname.<EditText>findViewById(R.id.et_nickname).setText("  小明 ");
        nickname.findViewById(R.id.btn_save).performClick();
        // Saving closes the nickname screen at once and writes the name to the SDK's owner card.
        assertTrue(nickname.isFinishing());
        assertEquals("小明", ZJViewerSdk.getInstance().getUserInstance().getOwnerVCardInfo().getNickName());

        // Pausing and resuming lets personal data reread the nickname, as it would on returning
        // from the nickname screen.
        data.pause().resume();
        assertTrue(Screens.visibleTexts(data.get().getWindow().getDecorView()).contains("小明"));
        data.get().finish();
        // Home is handed a canceled result for the personal data intent. The tab is still expected
        // to show the new nickname, so its update does not depend on RESULT_OK.
        shadowOf(home).receiveResult(data.getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals("小明", me.getView().<TextView>findViewById(R.id.tv_name).getText().toString());
    }

    @Test
    public void personalDataOpensPrivacyPolicyAndAgreement() throws Exception {
        openMeTab();
        PersonalDataActivity data = openPersonalData().get();
        data.findViewById(R.id.sb_setting_policy).performClick();
        // The policy row and the agreement row each start their own document screen.
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(data).getNextStartedActivity().getComponent().getClassName());
        data.findViewById(R.id.sb_setting_agreement).performClick();
        assertEquals(UserAgreementActivity.class.getName(), shadowOf(data).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletedAccountCanNoLongerLogIn() throws Exception {
        openMeTab();
        PersonalDataActivity data = openPersonalData().get();
        data.findViewById(R.id.tv_delete_account).performClick();
        Screens.settle(100);
        // The confirm dialog sits in its own window above personal data, and confirming the
        // deletion leads to the login screen.
        MeFlow.clickText(Screens.topWindow(data), "确定");
        Activity login = Screens.followStarted(data);
        assertTrue(login instanceof LoginActivity);
        // The login name field is empty after deletion, whereas after logout it keeps the name.
        assertEquals("", login.<EditText>findViewById(R.id.et_login_name).getText().toString());

        login.<EditText>findViewById(R.id.et_login_name).setText("demo@example.com");
        login.<EditText>findViewById(R.id.et_login_password).setText("123456");
        login.findViewById(R.id.btn_login_commit).performClick();
        Screens.settle(100);
        // The same credentials that logged in at the start now fail with the ACCOUNT_NOT_EXIST
        // code.
        assertEquals("登录失败，错误码=" + ErrorEnum.ACCOUNT_NOT_EXIST.intValue(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutReturnsToLoginWithTheSavedName() throws Exception {
        openMeTab();
        me.getView().findViewById(R.id.sb_logout).performClick();
        Screens.settle(100);
        MeFlow.clickText(Screens.topWindow(home), "确定");
        // Confirming logout ends the SDK session and finishes home before login is followed.
        assertFalse(ZJViewerSdk.getInstance().getUserInstance().isLogin());
        assertTrue(home.isFinishing());
        Activity login = Screens.followStarted(home);
        assertTrue(login instanceof LoginActivity);
        // The name used to log in is filled in on the login screen after logout.
        assertEquals("demo@example.com", login.<EditText>findViewById(R.id.et_login_name).getText().toString());
    }
}
