/*
 * Drives the camera sharing and handover screens end to end under Robolectric, against the seeded
 * cloud that WebServerHost reloads before each test, with DEMO logged in. Each test opens a screen
 * with a Device built by WebServerHost.device, clicks through it and checks toasts and lists. It
 * then switches accounts with login and checks whether device() now finds the camera for the other
 * user. QR codes are read back from the rendered ImageView by scan, so the decoded text is what
 * the app actually drew. A new web server is started in setUp and stopped in tearDown after every
 * test.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import static com.brasarix.ikan2.zjviewer.ui.activity.WebServerHost.DEMO;
import static com.brasarix.ikan2.zjviewer.ui.activity.WebServerHost.GATE;
import static com.brasarix.ikan2.zjviewer.ui.activity.WebServerHost.LILY;
import static com.brasarix.ikan2.zjviewer.ui.activity.WebServerHost.LIVING_ROOM;
import static com.brasarix.ikan2.zjviewer.ui.activity.WebServerHost.device;
import static com.brasarix.ikan2.zjviewer.ui.activity.WebServerHost.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarix.ikan2.R;
import com.brasarix.ikan2.Screens;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.callback.IResultCallback;
import com.evlevio.smarthome.viewer.cloud.WebServer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Sharing a camera by account and by QR code, and handing it to another account (E1-E5, D20, C6). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTransferTest {
    /**
     * Created fresh for each test; its url() is what the transfer link must start with.
     */
    private WebServer web;

    @Before
    public void setUp() throws Exception {
        // start reseeds the cloud and points the app's web-server address at this instance, so the
        // log-in that follows runs against fresh data.
        web = WebServerHost.start();
        login(DEMO);
    }

    @After
    public void tearDown() {
        web.stop();
    }

    /**
     * Builds an explicit Intent for the screen with one Serializable extra and launches it through
     * Screens. Callers pass either a Device under "device" or a link under "url", the key each
     * screen reads.
     */
    private static Activity open(Class<? extends Activity> screen, String extra, java.io.Serializable value) throws Exception {
        return Screens.launch(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(extra, value));
    }

    /** The text of the QR code an ImageView shows. */
    private static String scan(ImageView view) throws Exception {
        // The cast only holds once the view shows a BitmapDrawable. A placeholder of another
        // drawable type throws ClassCastException, which the await loop in the transfer test
        // catches and retries.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // getPixels fills one ARGB int per pixel, row by row with stride width, which is the
        // layout RGBLuminanceSource takes. A 300 by 300 code gives 90000 ints.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // HybridBinarizer turns luminance into black and white before QRCodeReader decodes it.
        // When no code is found, decode throws a checked exception instead of returning null.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
    }

    @Test
    public void shareByAccountRefusesUnknownAndOwnAccountsAndReachesTheOther() throws Exception {
        // Before any invitation, the share screen shows its no-invitation hint.
        Activity share = open(ShareDeviceActivity.class, "device", device(LIVING_ROOM));
        assertEquals(View.VISIBLE, share.findViewById(R.id.tv_no_invitation).getVisibility());
        share.findViewById(R.id.sb_share_to_family).performClick();
        Activity mode = Screens.followStarted(share);
        mode.findViewById(R.id.tv_share_by_account).performClick();
        Activity byAccount = Screens.followStarted(mode);
        EditText account = byAccount.findViewById(R.id.et_account);

        // Three accounts are tried in order. An unknown one fails the user-id lookup with the SDK
        // error code in the toast, the own account is refused, and only LILY succeeds and finishes
        // the screen.
        account.setText("nobody@example.com");
        byAccount.findViewById(R.id.btn_confirm).performClick();
        // settle gives the asynchronous SDK callback time to post its toast before the assertion
        // reads it.
        Screens.settle(100);
        assertEquals("获取userId失败，errorCode=-4", ShadowToast.getTextOfLatestToast());
        account.setText(DEMO);
        byAccount.findViewById(R.id.btn_confirm).performClick();
        Screens.settle(100);
        assertEquals("不能分享设备给自己", ShadowToast.getTextOfLatestToast());
        account.setText(LILY);
        byAccount.findViewById(R.id.btn_confirm).performClick();
        Screens.settle(100);
        assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
        assertTrue(byAccount.isFinishing());
        // A fresh share screen is opened to load the invitee list, and the wait of 1000 lets that
        // load return. One row with LILY's name and no hint means the invite was stored.
        share = open(ShareDeviceActivity.class, "device", device(LIVING_ROOM));
        Screens.settle(1000);
        assertEquals(View.GONE, share.findViewById(R.id.tv_no_invitation).getVisibility());
        RecyclerView users = share.findViewById(R.id.recyclerView);
        assertEquals(1, users.getChildCount());
        assertEquals("Lily", ((TextView) users.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        // Logging in as LILY checks that the share reached the other account's device list, not
        // only the owner's screen.
        login(LILY);
        assertNotNull(device(LIVING_ROOM));
    }

    @Test
    public void shareQrCodeIsAcceptedByAnotherAccountsScan() throws Exception {
        Activity mode = open(ShareModeActivity.class, "device", device(LIVING_ROOM));
        mode.findViewById(R.id.tv_share_by_qrcode).performClick();
        Activity byQr = Screens.followStarted(mode);
        Screens.settle(100);
        String text = scan(byQr.findViewById(R.id.iv_qrcode));
        // The message argument prints the decoded text when the flag check fails.
        assertTrue(text, text.contains("flag=20"));

        login(LILY);
        // Before the scan LILY does not see LIVING_ROOM, so the later assertNotNull shows that the
        // scan added it.
        assertNull(device(LIVING_ROOM));
        // What the add-device scan does with a "flag=20" text (MainFragment.shareDeviceByQR).
        ZJViewerSdk.getInstance().getUserInstance().shareDeviceByQR(text, new IResultCallback() {
            @Override
            public void onError(int errorCode) {
                // Any error code fails the test from inside the callback.
                throw new AssertionError(errorCode);
            }

            @Override
            public void onSuccess() {
            }
        });
        Screens.settle(100);
        assertNotNull(device(LIVING_ROOM));
    }

    @Test
    public void transferLinkHandsTheCameraToAnotherAccountOnce() throws Exception {
        Activity transfer = open(TransferDeviceActivity.class, "device", device(GATE));
        ImageView qr = transfer.findViewById(R.id.iv_change_qr_code);
        // Glide shows its placeholder first, then the QR bitmap.
        Screens.await(() -> {
            try {
                return scan(qr) != null;
            } catch (Exception e) {
                return false;
            }
        });
        String text = scan(qr);
        // The link must start at this test's server, and its flag marks it as a transfer.
        assertTrue(text, text.startsWith(web.url()) && text.endsWith("&flag=30"));
        // What the add-device scan does with a "flag=30" text (MainFragment.handleResult).
        String url = text.split("&")[0];

        // The owner opening its own link is refused with code 2203.
        Activity own = open(DeviceTransActivity.class, "url", url);
        assertEquals("转移失败，请重试2203", DeviceTransActivityTest.told(own));

        login(LILY);
        // Another account accepts the link, and the camera's owner id becomes that user. Opening
        // the same link a second time is refused with 2202, so a link works once.
        Activity accept = open(DeviceTransActivity.class, "url", url);
        assertEquals("转移成功1000", DeviceTransActivityTest.told(accept));
        assertEquals(ZJViewerSdk.getInstance().getUserInstance().getUserId(), device(GATE).getOwnerId());
        Activity again = open(DeviceTransActivity.class, "url", url);
        assertEquals("二维码失效，请重试2202", DeviceTransActivityTest.told(again));

        // Back as DEMO, the handed-over GATE is gone while LIVING_ROOM is still there.
        login(DEMO);
        assertNull(device(GATE));
        assertNotNull(device(LIVING_ROOM));
    }
}
