/* Stand-in for the camera vendor's web server (websvr/svr hosts: cloud-storage store, orders, device transfer), which cannot be had: a small HTTP server on this machine answering from the stand-in cloud (ZJCloud). */
package com.evlevio.smarthome.viewer.cloud;

import com.evlevio.smarthome.viewer.bean.config.GroupBean;
import com.evlevio.smarthome.viewer.bean.config.GroupDeviceBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

/**
 * The vendor's web server, played on 127.0.0.1 with the JDK's HTTP server. It answers the paths
 * the app calls with OkHttp, in the JSON shapes the app parses: the plans
 * ({@code store/cloudgoods}, from the data file's {@code plans}), a camera's name and cloud-service
 * end ({@code carewebin/getdeviceinfo}, from its paid orders), orders ({@code order/suborder},
 * {@code order/paidorder}, {@code order/orderlist}), the device transfer link
 * ({@code temp/group}), its acceptance (the link itself, {@code temp/transfer?key=...}) and the
 * cloud-storage pages ({@code careProcloud/}, careProcloud.html beside this file). An
 * order is created unpaid; nothing here pays it. Runs and tests start it with a port of their
 * choice (0 = any free one) and point the app's setting at {@link #url()}.
 */
public final class WebServer {
    /** How long a transfer link stays valid. */
    private static final long TRANSFER_VALID_MS = 10 * 60 * 1000L;
    private static final String OK = "1000";
    private final HttpServer server;
    private final Map<String, Transfer> transfers = new HashMap<>();
    private final Random random = new Random();

    /** A transfer link handed out by temp/group: the camera, its group and owner then. */
    private static class Transfer {
        String did;
        String gid;
        String owner;
        long expire;
    }

    private WebServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 at this port (0: any free port). */
    public static WebServer start(int port) throws IOException {
        WebServer web = new WebServer(port);
        web.server.start();
        return web;
    }

    /** "http://127.0.0.1:port", the address to give the app's setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/careProcloud")) {
            page(exchange);
            return;
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        JsonObject body;
        try {
            JsonElement element = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
            body = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            body = new JsonObject();
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        JsonObject reply;
        ZJCloud cloud = ZJCloud.get();
        synchronized (cloud) {
            switch (path) {
                case "/store/cloudgoods":
                    reply = cloudGoods(cloud, query.get("did"), query.get("uid"));
                    break;
                case "/carewebin/getdeviceinfo":
                    reply = deviceInfo(cloud, body);
                    break;
                case "/order/suborder":
                    reply = subOrder(cloud, body);
                    break;
                case "/order/paidorder":
                    reply = paidOrder(cloud, str(body, "orderno"));
                    break;
                case "/order/orderlist":
                    reply = orderList(cloud, query.get("uid"));
                    break;
                case "/temp/group":
                    reply = transferLink(cloud, body, "http://" + (host != null ? host : url().substring(7)));
                    break;
                case "/temp/transfer":
                    reply = transfer(cloud, query.get("key"), str(body, "gid"), str(body, "utoken"));
                    break;
                default:
                    reply = null;
            }
        }
        byte[] out = (reply == null ? "{\"code\":\"404\",\"desc\":\"not found\"}" : reply.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The cloud-storage pages (one page; the part after '#' picks the view in the browser). */
    private static void page(HttpExchange exchange) throws IOException {
        byte[] out;
        try (InputStream in = WebServer.class.getResourceAsStream("careProcloud.html")) {
            out = in.readAllBytes();
        }
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static String str(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static JsonObject result(String code, String desc) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("desc", desc);
        return reply;
    }

    /** The group that holds the camera, when this user owns it or was invited to it; else null. */
    private static GroupBean groupSeenBy(ZJCloud cloud, String did, String uid) {
        GroupBean group = did == null ? null : cloud.groupOf(did);
        if (group == null || uid == null) {
            return null;
        }
        boolean member = group.getOwnerId().equals(uid)
                || group.getUserList().stream().anyMatch(user -> user.getUserId().equals(uid));
        return member ? group : null;
    }

    /** The plans, each with how often this camera and this user bought it (paid orders). */
    private static JsonObject cloudGoods(ZJCloud cloud, String did, String uid) {
        if (cloud.camera(String.valueOf(did)) == null || cloud.plans == null) {
            return result("1121", "设备不存在");
        }
        JsonObject data = cloud.plans.deepCopy();
        for (JsonObject item : items(data)) {
            String poid = str(item, "poid");
            item.addProperty("deviceBuyCount", cloud.orders.stream().filter(o -> o.paid && poid.equals(o.poid) && o.did.equals(did)).count());
            item.addProperty("userBuyCount", cloud.orders.stream().filter(o -> o.paid && poid.equals(o.poid) && o.uid.equals(uid)).count());
        }
        JsonObject reply = result(OK, "success");
        reply.add("data", data);
        return reply;
    }

    /** Every plan of the catalogue: each classify's commodityItem3, 7 and 30 lists. */
    private static List<JsonObject> items(JsonObject plans) {
        List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonElement classify : plans.getAsJsonArray("classify")) {
            for (String key : new String[]{"commodityItem3", "commodityItem7", "commodityItem30"}) {
                JsonArray array = classify.getAsJsonObject().getAsJsonArray(key);
                if (array != null) {
                    array.forEach(item -> list.add(item.getAsJsonObject()));
                }
            }
        }
        return list;
    }

    private static JsonObject plan(ZJCloud cloud, String poid) {
        if (cloud.plans != null && poid != null) {
            for (JsonObject item : items(cloud.plans)) {
                if (poid.equals(str(item, "poid"))) {
                    return item;
                }
            }
        }
        return null;
    }

    /** The camera's name and, while its cloud service runs, the service's end ("Overtime"). */
    private static JsonObject deviceInfo(ZJCloud cloud, JsonObject request) {
        JsonObject in = request.getAsJsonObject("BODY");
        String did = str(in, "DID");
        Camera camera = did == null ? null : cloud.camera(did);
        boolean seen = camera != null && groupSeenBy(cloud, did, str(in, "UID")) != null;
        JsonObject body = new JsonObject();
        body.addProperty("DeviceName", seen ? camera.info.getDeviceName() : "");
        JsonArray info = new JsonArray();
        long end = seen ? serviceEnd(cloud, did) : -1;
        if (end > System.currentTimeMillis()) {
            JsonObject service = new JsonObject();
            service.addProperty("Overtime", ZJCloud.format(ZJCloud.TIME, end));
            info.add(service);
        }
        body.add("Info", info);
        JsonObject reply = new JsonObject();
        reply.addProperty("SEQID", str(request, "SEQID"));
        reply.addProperty("CODE", seen ? OK : "1121");
        reply.add("BODY", body);
        return reply;
    }

    /** The end of the camera's cloud service: its paid orders in turn, each adding its months. */
    static long serviceEnd(ZJCloud cloud, String did) {
        long end = -1;
        List<Order> paid = cloud.orders.stream().filter(o -> o.paid && did.equals(o.did))
                .sorted(Comparator.comparingLong(o -> ZJCloud.parse(ZJCloud.TIME, o.createtime)))
                .collect(Collectors.toList());
        for (Order order : paid) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Math.max(end, ZJCloud.parse(ZJCloud.TIME, order.createtime)));
            calendar.add(Calendar.MONTH, order.number);
            end = calendar.getTimeInMillis();
        }
        return end;
    }

    /** Creates an unpaid order for a plan and hands back what the chosen pay platform needs. */
    private JsonObject subOrder(ZJCloud cloud, JsonObject request) {
        JsonObject item = plan(cloud, str(request, "poid"));
        String uid = str(request, "uid");
        String platform = String.valueOf(str(request, "platform"));
        if (item == null) {
            return result("4001", "商品不存在");
        }
        if (uid == null || cloud.account(uid) == null) {
            return result("4001", "用户不存在");
        }
        if (!platform.equals("alipay") && !platform.equals("weixin")) {
            return result("4001", "不支持的支付方式");
        }
        long now = System.currentTimeMillis();
        Order order = new Order();
        order.orderno = ZJCloud.format("yyyyMMddHHmmss", now) + String.format(Locale.US, "%06d", random.nextInt(1_000_000));
        order.uid = uid;
        order.did = String.valueOf(str(request, "did"));
        order.poid = str(item, "poid");
        order.name = str(item, "name");
        order.platform = platform;
        order.ofmoney = String.valueOf(Math.round(Double.parseDouble(str(item, "price")) * 100));
        order.currency_symbol = str(item, "currency_symbol");
        order.number = item.get("number").getAsInt();
        order.createtime = ZJCloud.format(ZJCloud.TIME, now);
        cloud.orders.add(order);
        JsonObject data = new JsonObject();
        data.addProperty("orderno", order.orderno);
        data.addProperty("ofmoney", order.ofmoney);
        if (platform.equals("alipay")) {
            data.addProperty("packageValue", "out_trade_no=" + order.orderno + "&total_amount=" + str(item, "price")
                    + "&subject=" + order.name + "&timestamp=" + order.createtime);
        } else {
            String appid = String.valueOf(str(request, "app_id"));
            String partnerid = String.valueOf(str(request, "company_id"));
            String prepayid = "wx" + order.orderno;
            String noncestr = ZJCloud.newId(16);
            String timestamp = String.valueOf(now / 1000);
            data.addProperty("appid", appid);
            data.addProperty("partnerid", partnerid);
            data.addProperty("prepayid", prepayid);
            data.addProperty("noncestr", noncestr);
            data.addProperty("timestamp", timestamp);
            data.addProperty("packageValue", "Sign=WXPay");
            data.addProperty("sign", md5("appid=" + appid + "&noncestr=" + noncestr + "&package=Sign=WXPay&partnerid=" + partnerid
                    + "&prepayid=" + prepayid + "&timestamp=" + timestamp));
        }
        JsonObject reply = result(OK, "success");
        reply.add("data", data);
        return reply;
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the pay platform has reported the order paid: 1000 when so. */
    private static JsonObject paidOrder(ZJCloud cloud, String orderno) {
        Order order = cloud.order(orderno);
        if (order == null) {
            return result("4001", "订单不存在");
        }
        return order.paid ? result(OK, "success") : result("4003", "订单未支付");
    }

    /** The user's orders, newest first. */
    private static JsonObject orderList(ZJCloud cloud, String uid) {
        if (uid == null || cloud.account(uid) == null) {
            return result("4001", "用户不存在");
        }
        JsonArray data = new JsonArray();
        cloud.orders.stream().filter(o -> o.uid.equals(uid))
                .sorted(Comparator.comparing((Order o) -> o.createtime).reversed())
                .forEach(o -> {
                    JsonObject row = ZJCloud.GSON.toJsonTree(o).getAsJsonObject();
                    row.remove("day");
                    data.add(row);
                });
        JsonObject reply = result(OK, "success");
        reply.add("data", data);
        return reply;
    }

    /** The owner (by session token) asks for a link that hands the camera in this group to whoever opens it. */
    private JsonObject transferLink(ZJCloud cloud, JsonObject request, String base) {
        Account owner = byToken(cloud, str(request, "uToken"));
        String did = str(request, "did");
        GroupBean group = did == null ? null : cloud.groupOf(did);
        if (owner == null) {
            return result("4002", "用户未登录");
        }
        if (group == null || !group.getGroupId().equals(str(request, "gid")) || !group.getOwnerId().equals(owner.userId)) {
            return result("1121", "设备不存在");
        }
        Transfer transfer = new Transfer();
        transfer.did = did;
        transfer.gid = group.getGroupId();
        transfer.owner = owner.userId;
        transfer.expire = System.currentTimeMillis() + TRANSFER_VALID_MS;
        String key = ZJCloud.newId(24);
        transfers.put(key, transfer);
        JsonObject link = new JsonObject();
        link.addProperty("https", base + "/temp/transfer?key=" + key);
        JsonArray data = new JsonArray();
        data.add(link);
        JsonObject reply = result(OK, "success");
        reply.add("data", data);
        return reply;
    }

    /** Another account (by session token) takes the camera of a transfer link into its group. */
    private JsonObject transfer(ZJCloud cloud, String key, String gid, String token) {
        Transfer transfer = key == null ? null : transfers.get(key);
        if (transfer == null || transfer.expire < System.currentTimeMillis()) {
            return result("2202", "二维码失效");
        }
        Account receiver = byToken(cloud, token);
        GroupBean target = gid == null ? null : cloud.group(gid);
        if (receiver == null || target == null || !target.getOwnerId().equals(receiver.userId)
                || receiver.userId.equals(transfer.owner)) {
            return result("2203", "转移失败");
        }
        GroupBean from = cloud.groupOf(transfer.did);
        Camera camera = cloud.camera(transfer.did);
        if (camera == null || from == null || !from.getGroupId().equals(transfer.gid) || !from.getOwnerId().equals(transfer.owner)) {
            return result("1121", "设备不存在");
        }
        transfers.remove(key);
        from.getDeviceList().removeIf(device -> device.getDeviceId().equals(transfer.did));
        target.getDeviceList().add(new GroupDeviceBean(transfer.did, ZJCloud.format(ZJCloud.TIME, System.currentTimeMillis())));
        cloud.notifyStatus(target.getGroupId(), camera);
        cloud.notifyGroups();
        return result(OK, "转移成功");
    }

    private static Account byToken(ZJCloud cloud, String token) {
        for (Account account : cloud.accounts) {
            if (token != null && token.equals(account.token)) {
                return account;
            }
        }
        return null;
    }
}
