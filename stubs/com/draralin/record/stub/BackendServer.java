/*
 * Stand-in for the app's backend server (the endpoints under constant.UrlCenter): a small HTTP
 * server on loopback that takes the app's form POSTs, keeps users, bound devices, transfers,
 * messages, feedback, price configs, orders and bills in memory and answers in the backend's
 * {resultCode, resultMessage, data} envelope, dates as epoch milliseconds.
 * A user starts with no recording time: only a purchase on record adds time, and only the tests
 * record one (PaymentSide.recordPurchase in src/test/java, the payment side confirming a payment).
 * timeLongSub and timeLongBuy are the seconds used of sumTimeLongSub and sumTimeLongBuy;
 * enableTimeLong is the time left.
 */
package com.draralin.record.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class BackendServer {

    /** The property UrlCenter reads its base address from. */
    public static final String URL_PROPERTY = "record.server.url";

    private static BackendServer running;

    private final HttpServer server;
    private final Gson gson = new Gson();
    final AtomicLong ids = new AtomicLong(1000);

    final Map<Long, Map<String, Object>> users = new LinkedHashMap<>();
    final Map<String, Long> deviceOwners = new HashMap<>();
    final List<Map<String, Object>> transfers = new ArrayList<>();
    final List<Map<String, Object>> messages = new ArrayList<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    final List<Map<String, Object>> priceConfigs = new ArrayList<>();
    final List<Map<String, Object>> orders = new ArrayList<>();
    final List<Map<String, Object>> bills = new ArrayList<>();
    final List<Map<String, String>> requests = new ArrayList<>();

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        addPrice(2, "com.draralin.time.10h", "10 hours", 10 * 3600, "9.99");
        addPrice(2, "com.draralin.time.50h", "50 hours", 50 * 3600, "39.99");
        addPrice(3, "com.draralin.sub.month", "Monthly", 22 * 3600, "6.99");
        addPrice(3, "com.draralin.sub.year", "Yearly", 22 * 3600, "59.99");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Starts one stand-in for this class loader (on the port of record.server.url when set, else
     * on a free one) and points record.server.url at it. Call before UrlCenter is first used.
     */
    public static synchronized BackendServer ensureStarted() throws IOException {
        if (running == null) {
            String url = System.getProperty(URL_PROPERTY);
            int port = 0;
            if (url != null) {
                try {
                    BackendServer s = new BackendServer(java.net.URI.create(url).getPort());
                    s.start();
                    running = s;
                    return s;
                } catch (IOException inUse) {
                    port = 0;
                }
            }
            running = new BackendServer(port);
            running.start();
            System.setProperty(URL_PROPERTY, running.url());
        }
        return running;
    }

    /** Runs the stand-in alone: java com.draralin.record.stub.BackendServer [port] */
    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8188);
        s.start();
        System.out.println("backend stand-in on " + s.url());
    }

    // ---- accounts (the Flutter login's side) ----

    /** Makes an account, as the login page's sign-up does; it has no recording time. */
    public synchronized long addUser(String username) {
        long id = ids.incrementAndGet();
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("userId", id);
        u.put("username", username);
        u.put("nickname", username);
        u.put("avatar", "static/images/user_header_1.png");
        u.put("register_time", System.currentTimeMillis());
        u.put("bindMacs", new ArrayList<String>());
        for (String k : new String[]{"enableTimeLong", "timeLongSub", "sumTimeLongSub", "timeLongBuy",
                "sumTimeLongBuy", "timeLongZhEn", "timeLongOther", "subYear", "subMonth", "storageSpaceUsedSize"}) {
            u.put(k, 0L);
        }
        users.put(id, u);
        return id;
    }

    public synchronized Map<String, Object> user(long userId) {
        return users.get(userId);
    }

    /** The form params of each request to an endpoint ("recharge/alipay" ...), oldest first. */
    public synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> r : requests) if (path.equals(r.get("path"))) list.add(r);
        return list;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Map<String, Object> reply;
        try {
            Map<String, String> p = form(ex);
            reply = answer(ex.getRequestURI().getPath().substring("/api/".length()), p);
        } catch (RuntimeException e) {
            reply = envelope(0, "bad request: " + e.getMessage(), null);
        }
        if (reply == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(buf);
        }
        String text = buf.toString(StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            text = text.isEmpty() ? query : text + "&" + query;
        }
        Map<String, String> p = new HashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            p.put(k, v);
        }
        return p;
    }

    private static Map<String, Object> envelope(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("resultCode", code);
        m.put("resultMessage", message);
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> ok(Object data) {
        return envelope(1, "success", data);
    }

    synchronized Map<String, Object> answer(String path, Map<String, String> p) {
        long now = System.currentTimeMillis();
        Map<String, String> request = new LinkedHashMap<>(p);
        request.put("path", path);
        requests.add(request);
        switch (path) {
            case "user/info": {
                Map<String, Object> u = users.get(userId(p));
                return u == null ? envelope(0, "no such user", null) : ok(u);
            }
            case "user/update": {
                Map<String, Object> u = users.get(userId(p));
                if (u == null) return envelope(0, "no such user", null);
                if (p.get("headerIcon") != null && !p.get("headerIcon").isEmpty()) u.put("avatar", p.get("headerIcon"));
                if (p.get("nickName") != null && !p.get("nickName").isEmpty()) u.put("nickname", p.get("nickName"));
                if (p.containsKey("mark")) u.put("mark", p.get("mark"));
                return ok(u);
            }
            case "device/checkMac": {
                long userId = userId(p);
                Map<String, Object> u = users.get(userId);
                String mac = p.get("macAddr");
                if (u == null || mac == null || mac.isEmpty()) return envelope(0, "no such user or device", null);
                Long owner = deviceOwners.get(mac);
                if (owner != null && owner != userId) return envelope(0, "This device is bound to another account", null);
                deviceOwners.put(mac, userId);
                @SuppressWarnings("unchecked") List<String> macs = (List<String>) u.get("bindMacs");
                if (!macs.contains(mac)) macs.add(mac);
                Map<String, Object> device = new LinkedHashMap<>();
                device.put("imei", mac);
                device.put("appType", p.get("appType"));
                device.put("createTime", now);
                return ok(device);
            }
            case "device/unbindMac": {
                long userId = userId(p);
                Map<String, Object> u = users.get(userId);
                String mac = p.get("macAddr");
                if (u == null || !Long.valueOf(userId).equals(deviceOwners.get(mac))) return envelope(0, "Device not bound", null);
                deviceOwners.remove(mac);
                ((List<?>) u.get("bindMacs")).remove(mac);
                return ok("unbound");
            }
            case "transfer/save": {
                long userId = userId(p);
                Map<String, Object> u = users.get(userId);
                if (u == null) return envelope(0, "no such user", null);
                String clientId = p.get("clientId");
                Map<String, Object> t = transfer(userId, clientId);
                String type = p.get("type");
                if ("1".equals(type)) {
                    if (((Number) u.get("enableTimeLong")).longValue() <= 0) return envelope(0, "No recording time left", null);
                    if (t == null) {
                        t = newTransfer(userId, clientId, now);
                        t.put("isZhEn", "true".equals(p.get("isZhEn")));
                    }
                    return ok("started");
                }
                if (t == null || ((Number) t.get("status")).intValue() != 1) return envelope(0, "no transfer running", null);
                t.put("lastTime", now);
                if ("3".equals(type)) {
                    long seconds = (now - Long.parseLong((String) t.get("beginTime"))) / 1000;
                    finish(u, t, seconds, now);
                }
                return ok("saved");
            }
            case "transfer/fileSave": {
                long userId = userId(p);
                Map<String, Object> u = users.get(userId);
                if (u == null) return envelope(0, "no such user", null);
                if (((Number) u.get("enableTimeLong")).longValue() <= 0) return envelope(0, "No recording time left", null);
                Map<String, Object> t = newTransfer(userId, p.get("clientId"), now);
                t.put("language", p.get("language"));
                finish(u, t, Long.parseLong(p.getOrDefault("duration", "0").trim()), now);
                return ok("saved");
            }
            case "transfer/query": {
                long userId = userId(p);
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> t : transfers) if (t.get("userId").equals(userId)) list.add(t);
                return ok(list);
            }
            case "message/save": {
                long userId = userId(p);
                if (!users.containsKey(userId)) return envelope(0, "no such user", null);
                Map<String, Object> m = new LinkedHashMap<>(p);
                m.put("id", ids.incrementAndGet());
                m.put("userId", userId);
                m.put("segments", gson.fromJson(p.getOrDefault("segments", "[]"), List.class));
                m.put("createTime", now);
                messages.add(m);
                return ok(m);
            }
            case "feedback/save": {
                long userId = userId(p);
                if (!users.containsKey(userId)) return envelope(0, "no such user", null);
                String content = p.get("content");
                if (content == null || content.trim().isEmpty()) return envelope(0, "Empty feedback", null);
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("userId", userId);
                f.put("feedType", p.get("feedType"));
                f.put("content", content);
                f.put("createTime", now);
                feedback.add(f);
                return ok("Thank you for your feedback");
            }
            case "recharge/config": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> c : priceConfigs) {
                    if (matches(c, "appType", p) && matches(c, "systemModel", p)
                            && matches(c, "customerType", p) && matches(c, "languageType", p)) {
                        list.add(c);
                    }
                }
                return ok(list);
            }
            case "recharge/history": {
                long userId = userId(p);
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> b : bills) if (b.get("userId").equals(userId)) list.add(b);
                return ok(list);
            }
            case "recharge/checkSub": {
                Map<String, Object> u = users.get(userId(p));
                if (u == null) return envelope(0, "no such user", null);
                Object exp = u.get("subExpireTime");
                return exp != null && ((Number) exp).longValue() > now
                        ? ok("subscribed") : envelope(0, "not subscribed", null);
            }
            case "recharge/google": {
                long userId = userId(p);
                Map<String, Object> u = users.get(userId);
                if (u == null) return envelope(0, "no such user", null);
                for (Map<String, Object> b : bills) {
                    if (b.get("userId").equals(userId) && b.get("productId").equals(p.get("productId"))) return ok(u);
                }
                return envelope(0, "No purchase on record", null);
            }
            case "recharge/alipay":
            case "recharge/weixin": {
                long userId = userId(p);
                Map<String, Object> price = priceByProduct(p.get("productId"));
                // the developer pay screen orders a test amount ("0.01") instead of a product: no time comes with it
                if (price == null && p.get("productId") != null && p.get("productId").matches("\\d+(\\.\\d+)?")) {
                    price = Map.of("title", "Test payment", "price", p.get("productId"));
                }
                if (!users.containsKey(userId) || price == null) return envelope(0, "no such user or product", null);
                String orderId = UUID.randomUUID().toString().replace("-", "");
                Map<String, Object> order = new LinkedHashMap<>();
                order.put("orderId", orderId);
                order.put("userId", userId);
                order.put("productId", p.get("productId"));
                order.put("channel", path.substring("recharge/".length()));
                order.put("paid", false);
                order.put("createTime", now);
                orders.add(order);
                if (path.endsWith("alipay")) {
                    // Unlike the signed order string that Alipay's app payment expects, this one
                    // holds only the order number, subject and amount, with no app id or
                    // signature.
                    return ok("out_trade_no=" + orderId + "&subject=" + price.get("title") + "&total_amount=" + price.get("price"));
                }
                Map<String, Object> dto = new LinkedHashMap<>();
                dto.put("appid", "standin");
                dto.put("mch_id", "standin");
                dto.put("prepay_id", orderId);
                dto.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
                dto.put("timeStamp", "" + now / 1000);
                // Unlike a WeChat Pay sign, which is made over the pay parameters with the
                // merchant's key, this one is the hex of a Java hashCode of the order id and time,
                // and appid and mch_id are fixed words.
                dto.put("sign", Integer.toHexString((orderId + now).hashCode()));
                return ok(dto);
            }
            default:
                return null;
        }
    }

    private static long userId(Map<String, String> p) {
        String id = p.get("userId");
        return id == null || id.trim().isEmpty() ? -1 : Long.parseLong(id.trim());
    }

    private static boolean matches(Map<String, Object> c, String key, Map<String, String> p) {
        return p.get(key) == null || String.valueOf(c.get(key)).equals(p.get(key));
    }

    static void add(Map<String, Object> u, String key, long v) {
        u.put(key, ((Number) u.get(key)).longValue() + v);
    }

    private Map<String, Object> transfer(long userId, String clientId) {
        for (Map<String, Object> t : transfers) {
            if (t.get("userId").equals(userId) && t.get("clientId").equals(clientId)) return t;
        }
        return null;
    }

    private Map<String, Object> newTransfer(long userId, String clientId, long now) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("id", ids.incrementAndGet());
        t.put("userId", userId);
        t.put("clientId", clientId);
        t.put("name", clientId);
        t.put("beginTime", "" + now);
        t.put("status", 1);
        transfers.add(t);
        return t;
    }

    /** Ends a transfer (status 2, done) and counts its seconds as used, the subscription's first. */
    private static void finish(Map<String, Object> u, Map<String, Object> t, long seconds, long now) {
        t.put("endTime", "" + now);
        t.put("duration", seconds);
        t.put("status", 2);
        long fromSub = Math.min(seconds, ((Number) u.get("sumTimeLongSub")).longValue() - ((Number) u.get("timeLongSub")).longValue());
        long fromBuy = Math.min(seconds - fromSub, ((Number) u.get("sumTimeLongBuy")).longValue() - ((Number) u.get("timeLongBuy")).longValue());
        add(u, "timeLongSub", fromSub);
        add(u, "timeLongBuy", fromBuy);
        add(u, "enableTimeLong", -(fromSub + fromBuy));
        if (Boolean.TRUE.equals(t.get("isZhEn"))) add(u, "timeLongZhEn", seconds);
    }

    private void addPrice(int languageType, String productId, String title, int seconds, String price) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", ids.incrementAndGet());
        c.put("productId", productId);
        c.put("title", title);
        c.put("timeLong", seconds);
        c.put("oldPrice", price);
        c.put("price", price);
        c.put("showPrice", "$" + price);
        c.put("languageType", languageType);
        c.put("appType", 15);
        c.put("customerType", 1);
        c.put("systemModel", "android");
        priceConfigs.add(c);
    }

    Map<String, Object> priceByProduct(String productId) {
        for (Map<String, Object> c : priceConfigs) if (c.get("productId").equals(productId)) return c;
        return null;
    }
}
