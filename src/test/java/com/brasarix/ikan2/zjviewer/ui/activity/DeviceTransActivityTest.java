package com.brasarix.ikan2.zjviewer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** C6: the transfer screen posts the new group and the user token, and tells the server's answer. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTransActivityTest {
    private HttpServer server;
    private final List<String> bodies = new ArrayList<>();
    private String reply;

    @Before
    public void setUp() throws Exception {
        Screens.reseed();
        Screens.logIn("demo@example.com", "123456");
        // The screen's pulsing view loops forever: frames wait for the clock instead of advancing it.
        ShadowChoreographer.setPaused(true);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/trans", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String transfer(String answer) {
        reply = answer;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceTransActivity.class)
                .putExtra("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/trans");
        DeviceTransActivity activity = Robolectric.buildActivity(DeviceTransActivity.class, intent).setup().get();
        Screens.settle(100);
        return ((TextView) activity.findViewById(R.id.tv_result)).getText().toString();
    }

    @Test
    public void answerCodesAreToldInWords() throws Exception {
        assertEquals("二维码失效，请重试2202", transfer("{\"code\":\"2202\",\"desc\":\"expired\"}"));
        assertEquals("设备不存在1121", transfer("{\"code\":\"1121\",\"desc\":\"x\"}"));
        assertEquals("转移失败，请重试4002", transfer("{\"code\":\"4002\",\"desc\":\"x\"}"));
        assertEquals("转移成功1000", transfer("{\"code\":\"1000\",\"desc\":\"转移成功\"}"));
        JSONObject sent = new JSONObject(bodies.get(0));
        assertEquals(ZJViewerSdk.getInstance().getUserInstance().getUserToken(), sent.getString("utoken"));
        String gid = sent.getString("gid");
        assertTrue(ZJCloud.get().groups.stream().anyMatch(g -> g.getGroupId().equals(gid)));
    }
}
