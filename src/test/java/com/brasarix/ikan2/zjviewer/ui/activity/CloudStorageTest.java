/*
 * Exercises cloud storage against a local WebServer and the ZJCloud data it serves: the service
 * screen's expiry and period, buying through the goods and pay screens, the pay result and the
 * orders list, the web pages' console bridge, and the codes of a WeChat pay result. Each test
 * starts the server through WebServerHost and logs in the demo user; tearDown stops the server.
 * service, pay and follow move from screen to screen and wait with await for answers from
 * background threads. Purchases are read back from ZJCloud's orders list by the size taken before
 * them. Only the test given PayingAlipay as a shadow gets a paid order.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import static com.brasarix.ikan2.Screens.await;
import static com.brasarix.ikan2.zjviewer.ui.activity.WebServerHost.DEMO;
import static com.brasarix.ikan2.zjviewer.ui.activity.WebServerHost.GATE;
import static com.brasarix.ikan2.zjviewer.ui.activity.WebServerHost.LIVING_ROOM;
import static com.brasarix.ikan2.zjviewer.ui.activity.WebServerHost.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.Screens;
import com.brasarix.ikan2.manager.ThreadPoolManager;
import com.brasarix.ikan2.wxapi.WXPayEntryActivity;
import com.brasarix.ikan2.zjviewer.utils.DateUtil;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.cloud.Order;
import com.evlevio.smarthome.viewer.cloud.WebServer;
import com.evlevio.smarthome.viewer.cloud.ZJCloud;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Cloud storage: plans and expiry, purchase, pay result, orders, the web pages' purchase (H1-H9). */
@RunWith(RobolectricTestRunner.class)
public class CloudStorageTest {
    /**
     * Started before the login in setUp, so the login and every later request go to this test's
     * server.
     */
    private WebServer web;
    /**
     * Read once when the test instance is built; tests index into it from the size taken before a
     * purchase.
     */
    private final List<Order> orders = ZJCloud.get().orders;

    @Before
    public void setUp() throws Exception {
        web = WebServerHost.start();
        login(DEMO);
    }

    @After
    public void tearDown() {
        web.stop();
    }

    /** Alipay that pays: only this test class can make a payment succeed. */
    @Implements(PayTask.class)
    public static class PayingAlipay {
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showLoading) {
            // The order number is the text between the leading "out_trade_no=" and the first '&';
            // "out_trade_no=N1&x=y" gives "N1". It relies on the order info starting with that
            // key.
            String orderNo = orderInfo.substring("out_trade_no=".length(), orderInfo.indexOf('&'));
            // The order is marked paid while holding the cloud object's lock, the same lock other
            // users of that object take.
            synchronized (ZJCloud.get()) {
                ZJCloud.get().order(orderNo).paid = true;
            }
            Map<String, String> result = new HashMap<>();
            // The status this shadow reports; with it the test below expects the success text and
            // a paid order.
            result.put("resultStatus", "9000");
            return result;
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** "yyyy-MM-dd" of today moved by days and months. */
    private static String day(int days, int months) {
        // Days are added before months, which changes the result near month ends.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        calendar.add(Calendar.MONTH, months);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    /** "yyyy-MM-dd" of a service period that runs on from the day given, as the app computes it. */
    private static String monthsAfter(String day, int months) {
        // Goes through the app's own DateUtil, so expected strings follow its month arithmetic.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(
                DateUtil.calculateByMonth(DateUtil.strToDate(day), months));
    }

    private static Activity service(String deviceId) throws Exception {
        // Waits until the confirm button is visible and the device info is filled, both set from
        // background answers, then settles for any posts still queued.
        Activity service = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), CloudServiceActivity.class)
                .putExtra("deviceId", deviceId));
        await(() -> service.findViewById(R.id.btn_confirm).getVisibility() == View.VISIBLE
                && text(service, R.id.tv_device_info).length() > 0);
        Screens.settle(200);
        return service;
    }

    /** Confirms on the pay screen and follows to the result screen once the pay step answered. */
    private static Activity pay(Activity pay) throws Exception {
        pay.findViewById(R.id.btn_confirm).performClick();
        // The pay step answers from a background thread, so the test waits until a next screen has
        // been recorded.
        await(() -> shadowOf(pay).peekNextStartedActivity() != null);
        return follow(pay);
    }

    /** Follows the screen that an activity started, which stays in the activity's task. */
    private static Activity follow(Activity from) throws Exception {
        // The started screen must not ask for a new task; this throws if nothing was started.
        assertEquals(0, shadowOf(from).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        return Screens.followStarted(from);
    }

    @Test
    public void purchaseCreatesAnUnpaidOrderThatTheOrdersScreenLists() throws Exception {
        // One request at a time, in the order sent: the plans answer before the device info.
        ExecutorService pool = ReflectionHelpers.getField(ThreadPoolManager.getInstance(), "mExecutor");
        // Swaps ThreadPoolManager's executor for one thread so that requests run in the order they
        // are sent. The finally block puts the pool back and shuts the temporary executor down
        // even if service() fails.
        ExecutorService inOrder = Executors.newSingleThreadExecutor();
        ReflectionHelpers.setField(ThreadPoolManager.getInstance(), "mExecutor", inOrder);
        Activity service;
        try {
            service = service(LIVING_ROOM);
        } finally {
            ReflectionHelpers.setField(ThreadPoolManager.getInstance(), "mExecutor", pool);
            inOrder.shutdown();
        }
        // The expected current end is today moved back ten days and forward one month; the period
        // runs one month on from it by DateUtil.
        String end = day(-10, 1);
        String period = "服务时间：" + end + " - " + monthsAfter(end, 1);
        assertEquals("客厅", text(service, R.id.tv_device_name));
        assertEquals("服务到期时间：" + end, text(service, R.id.tv_device_info));
        assertEquals(View.VISIBLE, service.findViewById(R.id.tv_success).getVisibility());
        // The selected plan's period continues from the current end.
        assertEquals(period, text(service, R.id.tv_service_time));
        RecyclerView plans = service.findViewById(R.id.recyclerView);
        // Choosing the first plan shows its price 9.9 and leaves the period unchanged.
        plans.getChildAt(0).performClick();
        assertEquals("￥", text(service, R.id.current_symbol));
        assertEquals("9.9", text(service, R.id.price));
        assertEquals(period, text(service, R.id.tv_service_time));

        service.findViewById(R.id.btn_more).performClick();
        Activity goods = follow(service);
        Screens.settle(100);
        // A plan picked in one list is not carried over: the replaced list starts with its first plan.
        RecyclerView goodsList = goods.findViewById(R.id.recyclerView);
        // Scrolling gives position 1 a view holder; the long settle lets the list lay it out
        // before the click.
        goodsList.scrollToPosition(1);
        Screens.settle(1000);
        goodsList.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Together with the 30-day button, these choices lead to the order poid and the price
        // checked below.
        goods.findViewById(R.id.btn_event).performClick();
        goods.findViewById(R.id.btn_30_day).performClick();
        Screens.settle(100);
        goods.findViewById(R.id.btn_confirm).performClick();
        Activity pay = follow(goods);
        assertEquals("￥29.9", text(pay, R.id.current_symbol));
        // The new order will sit at this index.
        int before = orders.size();
        Activity result = pay(pay);

        Order order = orders.get(before);
        assertEquals("EV30-1", order.poid);
        assertEquals(ZJViewerSdk.getInstance().getUserInstance().getUserId(), order.uid);
        assertEquals(LIVING_ROOM, order.did);
        // No Alipay shadow here, so the order stays unpaid and the result shows the failure text;
        // the price now has two decimals, 29.90, where the pay screen showed 29.9.
        assertFalse(order.paid);
        assertEquals("支付失败", text(result, R.id.tv_pay_result));
        assertEquals(order.orderno, text(result, R.id.tv_order_no));
        assertEquals("￥29.90", text(result, R.id.tv_price));

        result.findViewById(R.id.btn_confirm).performClick();
        Activity list = Screens.followStarted(result);
        // Waits for both rows; subList(2, 5) skips the first two texts and reads the first row's
        // name, status and number, and the list must also hold a paid order.
        await(() -> ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildCount() == 2);
        List<String> texts = Screens.visibleTexts(list.getWindow().getDecorView());
        assertEquals(List.of(order.name, "未支付", order.orderno), texts.subList(2, 5));
        assertTrue(texts.contains("已支付"));
    }

    @Test
    @Config(shadows = PayingAlipay.class, instrumentedPackages = "com.alipay.sdk")
    public void paidPaymentShowsPaidTellsThePageAndStartsTheService() throws Exception {
        Activity service = service(GATE);
        // GATE has no service yet, so the success line is hidden and the period runs one month
        // from today.
        assertEquals("未开通云存储服务", text(service, R.id.tv_device_info));
        assertEquals(View.GONE, service.findViewById(R.id.tv_success).getVisibility());
        assertEquals("服务时间：" + day(0, 0) + " - " + day(0, 1), text(service, R.id.tv_service_time));

        service.findViewById(R.id.btn_confirm).performClick();
        // With PayingAlipay in place, the pay step marks the order paid before the result screen
        // opens.
        Activity result = pay(Screens.followStarted(service));
        assertEquals("支付成功", text(result, R.id.tv_pay_result));
        assertEquals("￥9.90", text(result, R.id.tv_price));
        assertTrue(orders.get(orders.size() - 1).paid);
        assertEquals(GATE, orders.get(orders.size() - 1).did);

        // The web page's purchase: once paid, the page hears success for the request it logged.
        Activity page = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("device", WebServerHost.device(GATE)));
        WebView webView = page.findViewById(R.id.webview2);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // The bridge URL carries the request id 42 and the JSON that follows carries the request;
        // the page is answered by loading a javascript: URL naming that id.
        chrome.onConsoleMessage(new ConsoleMessage("jsbridge://buyCloudServiceByMoney/42", "", 1, ConsoleMessage.MessageLevel.LOG));
        chrome.onConsoleMessage(new ConsoleMessage("{\"poid\":\"EV7-12\",\"ios_key\":\"\",\"google_key\":\"\",\"price\":9900,"
                + "\"currency_symbol\":\"￥\",\"platform\":\"alipay\",\"show_url\":\"\",\"did\":\"" + GATE + "\"}", "", 1,
                ConsoleMessage.MessageLevel.LOG));
        // The answer comes after background work, so the test waits for the first javascript:
        // load.
        await(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:"));
        assertEquals("javascript:huiyun.success('42', {})", shadowOf(webView).getLastLoadedUrl());
        // The screen's month, then the page's twelve, both on the camera's service.
        assertEquals("服务到期时间：" + monthsAfter(day(0, 1), 12), text(service(GATE), R.id.tv_device_info));
    }

    @Test
    public void webPagesLoadFromTheSettingAndTheirPurchaseReachesOrderAndPay() throws Exception {
        String uid = ZJViewerSdk.getInstance().getUserInstance().getUserId();
        Activity portal = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), CloudActivity.class));
        // The portal URL is built from the server address setting, the language and the user id.
        assertEquals(web.url() + "/careProcloud/#/index?language=1&uid=" + uid + "&proType=11",
                shadowOf((WebView) portal.findViewById(R.id.webview2)).getLastLoadedUrl());
        // Only checks that this screen launches.
        Screens.launch(new Intent(RuntimeEnvironment.getApplication(), CloudPackageActivity.class));

        Activity page = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("device", WebServerHost.device(LIVING_ROOM)));
        WebView webView = page.findViewById(R.id.webview2);
        // Only the prefix is compared, because the URL ends with the device version.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(web.url() + "/careProcloud/#/cloudService?language=1&uid="
                + uid + "&appver=1.0.0&did=" + LIVING_ROOM + "&devver="));
        // Robolectric's WebView runs no page: its console messages are handed in as the page logs them.
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        int before = orders.size();
        String request = "{\"poid\":\"AD3-1\",\"ios_key\":\"\",\"google_key\":\"\",\"price\":990,\"currency_symbol\":\"￥\","
                + "\"platform\":\"%s\",\"show_url\":\"\",\"did\":\"" + LIVING_ROOM + "\"}";
        chrome.onConsoleMessage(new ConsoleMessage("jsbridge://buyCloudServiceByMoney/17", "", 1, ConsoleMessage.MessageLevel.LOG));
        // A message with only a poid: the two-order count below shows that it creates no order.
        chrome.onConsoleMessage(new ConsoleMessage("{\"poid\":\"AD3-1\"}", "", 1, ConsoleMessage.MessageLevel.LOG));
        chrome.onConsoleMessage(new ConsoleMessage(String.format(request, "alipay"), "", 1, ConsoleMessage.MessageLevel.LOG));
        // Without a shadow, Alipay gives no payment, so the order is made but left unpaid and a
        // toast says so.
        await(() -> "未能连接支付宝，订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        chrome.onConsoleMessage(new ConsoleMessage(String.format(request, "weixin"), "", 1, ConsoleMessage.MessageLevel.LOG));
        // WeChat is not installed in Robolectric, so the app shows a toast asking to install it;
        // this order is still made.
        await(() -> "请先安装微信！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 2, orders.size());
        assertEquals(List.of("alipay", "weixin"), List.of(orders.get(before).platform, orders.get(before + 1).platform));
        assertEquals(LIVING_ROOM, orders.get(before).did);
        // No server to answer: the order fails with a toast, the app stays.
        System.setProperty("ikan2.websvr", "http://127.0.0.1:1");
        chrome.onConsoleMessage(new ConsoleMessage(String.format(request, "alipay"), "", 1, ConsoleMessage.MessageLevel.LOG));
        await(() -> "下单失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void weChatPayResultCodesAreToldAndTheScreenCloses() {
        // Map.of gives no iteration order; each round builds its own entry screen, so the order
        // does not matter.
        Map<Integer, String> codes = Map.of(0, "支付成功", -1, "支付错误", -2, "用户取消了订单");
        for (Map.Entry<Integer, String> code : codes.entrySet()) {
            WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
            PayResp resp = new PayResp();
            resp.errCode = code.getKey();
            // Each result code must show its toast and finish the entry screen.
            entry.onResp(resp);
            assertEquals(code.getValue(), ShadowToast.getTextOfLatestToast());
            assertTrue(entry.isFinishing());
        }
    }
}
