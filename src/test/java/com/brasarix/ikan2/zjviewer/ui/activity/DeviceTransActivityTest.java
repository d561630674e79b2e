/*
 * Tests the device transfer screen against a local HTTP server that each setUp starts after
 * reseeding and logging in. A system property points the app at that server, and its one handler
 * records every request body before it answers with the current reply string. Each transfer call
 * builds the screen with a link to the server and returns what told reads once the waiting text is
 * gone. The latch lets a test hold the server's answer back and check the screen while the request
 * is still pending.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.brasarix.ikan2.R;
import com.brasarix.ikan2.Screens;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.cloud.ZJCloud;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** C6: the transfer screen posts the new group and the user token, and tells the server's answer. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTransActivityTest {
    private HttpServer server;
    /**
     * Request bodies in arrival order; the handler appends each body before it answers, so a held
     * request is already listed.
     */
    private final List<String> bodies = new ArrayList<>();
    /**
     * The JSON the handler sends next; it is set before a screen is built because the handler
     * reads it only when a request arrives.
     */
    private String reply;
    /** Holds the server's answers back until the test has looked at the screen. */
    private CountDownLatch answer = new CountDownLatch(0);
    /**
     * Counts answers actually sent, so a test can prove that none went out while the latch was
     * closed; with the default count of zero, await returns at once and answers are not delayed.
     */
    private final AtomicInteger answered = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        Screens.reseed();
        Screens.logIn("demo@example.com", "123456");
        // The screen's pulsing view loops forever: frames wait for the clock instead of advancing it.
        ShadowChoreographer.setPaused(true);
        // Port 0 lets the system pick a free port, which the tests read back through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            try {
                // Waits at most five seconds and ignores whether the latch opened, so a latch that
                // never counts down only delays the answer.
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            answered.incrementAndGet();
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            // The status is always 200 with the exact body length; the code inside the JSON
            // decides what the screen tells.
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // The app reads its web server address from this property, and the test links use the same
        // port.
        System.setProperty("ikan2.websvr", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        // Stops with no grace period so that each test gets a fresh server and port.
        server.stop(0);
    }

    private String transfer(String answer) throws Exception {
        return transfer(answer, "127.0.0.1");
    }

    private String transfer(String answer, String host) throws Exception {
        reply = answer;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceTransActivity.class)
                .putExtra("url", "http://" + host + ":" + server.getAddress().getPort() + "/trans");
        DeviceTransActivity activity = Robolectric.buildActivity(DeviceTransActivity.class, intent).setup().get();
        return told(activity);
    }

    /** The screen's result, once it no longer shows the waiting text. */
    static String told(Activity activity) throws InterruptedException {
        TextView result = activity.findViewById(R.id.tv_result);
        // Polls until the label differs from the waiting text, so any final text, whether success,
        // failure or invalid code, ends the wait.
        Screens.await(() -> !result.getText().toString().equals("正在转移设备，请稍候…"));
        return result.getText().toString();
    }

    @Test
    public void answerCodesAreToldInWords() throws Exception {
        // The message comes from the code, with the code appended; desc values such as "expired"
        // or "x" never appear in it.
        assertEquals("二维码失效，请重试2202", transfer("{\"code\":\"2202\",\"desc\":\"expired\"}"));
        assertEquals("设备不存在1121", transfer("{\"code\":\"1121\",\"desc\":\"x\"}"));
        assertEquals("转移失败，请重试4002", transfer("{\"code\":\"4002\",\"desc\":\"x\"}"));
        assertEquals("转移成功1000", transfer("{\"code\":\"1000\",\"desc\":\"转移成功\"}"));
        // bodies.get(0) is the first request, from the 2202 case; it must carry the logged-in
        // user's token and a gid that names one of the cloud's groups.
        JSONObject sent = new JSONObject(bodies.get(0));
        assertEquals(ZJViewerSdk.getInstance().getUserInstance().getUserToken(), sent.getString("utoken"));
        String gid = sent.getString("gid");
        assertTrue(ZJCloud.get().groups.stream().anyMatch(g -> g.getGroupId().equals(gid)));

        // A link to another host than the web server's gets no token.
        bodies.clear();
        // The same port reached under the name localhost gives the invalid-code text, and the
        // empty bodies list shows that no request was sent.
        assertEquals("二维码无效", transfer("{\"code\":\"1000\",\"desc\":\"转移成功\"}", "localhost"));
        assertEquals(List.of(), bodies);
    }

    @Test
    public void serverAnswersAreAwaitedOffTheUiThread() throws Exception {
        // A closed latch makes the handler hold its answer until countDown runs below.
        answer = new CountDownLatch(1);
        reply = "{\"code\":\"1000\",\"desc\":\"转移成功\"}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceTransActivity.class)
                .putExtra("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/trans");
        Activity transfer = Robolectric.buildActivity(DeviceTransActivity.class, intent).setup().get();
        // The transfer code screen opens too while its link is still on the way.
        Intent code = new Intent(RuntimeEnvironment.getApplication(), TransferDeviceActivity.class)
                .putExtra("device", WebServerHost.device("ZJ1002B5D8F2"));
        // If the transfer screen waited for its answer on the main thread, this second setup could
        // not finish while the latch is closed.
        Robolectric.buildActivity(TransferDeviceActivity.class, code).setup();
        Screens.settle(100);
        assertEquals("both screens are up before any answer", 0, answered.get());
        // Releases the held answer, after which told sees the success text.
        answer.countDown();
        assertEquals("转移成功1000", told(transfer));
    }
}
