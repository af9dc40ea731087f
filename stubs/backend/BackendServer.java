// Stand-in for the app's own HTTP backend (not available): a small JDK HttpServer on this machine that
// answers the JSON POSTs to the common.Constants API URLs (base + "api/<name>") from the data files in
// its data dir (stubs/backend/data/*.json). Those files are the initial state; changes stay in memory.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class BackendServer {
    // TIME is also TimeUtils.DEFAULT_DATE_NODOT_FORMAT, the pattern the app parses server times with; TIME_NODOT only makes ids
    private static final String TIME = "yyyy-MM-dd HH:mm:ss", TIME_NODOT = "yyyyMMddHHmmss";
    private final File mDataDir;
    private final Map<String, JsonElement> mData = new HashMap<>();
    private final Map<String, Integer> mAdEvents = new HashMap<>();
    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer mServer;
    private ExecutorService mExecutor;
    private String mBase; // "http://host:port/" of the request being answered
    private int mSerial;

    public BackendServer(File dataDir) {
        mDataDir = dataDir;
    }

    public int start(int port) throws IOException {
        File[] files = mDataDir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) throw new FileNotFoundException(mDataDir.getPath());
        mData.clear();
        for (File f : files) {
            mData.put(f.getName().replace(".json", ""),
                    JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
        }
        long now = System.currentTimeMillis();
        for (JsonElement e : list("records", "records")) setTimes(e.getAsJsonObject(), now);
        for (JsonElement e : list("charges", "orders")) setTimes(e.getAsJsonObject(), now);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mExecutor = Executors.newCachedThreadPool();
        mServer.setExecutor(mExecutor);
        mServer.start();
        return mServer.getAddress().getPort();
    }

    public void stop() {
        if (mServer != null) mServer.stop(0);
        if (mExecutor != null) mExecutor.shutdownNow();
        mServer = null;
    }

    /** The data of one file as it stands now, with what the app reported, or "adEvents" (read by the tests). */
    public synchronized JsonElement data(String file) {
        return file.equals("adEvents") ? mGson.toJsonTree(mAdEvents) : mData.get(file);
    }

    public static void main(String[] args) throws IOException {
        int port = new BackendServer(new File("stubs/backend/data")).start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("BackendServer on http://localhost:" + port + "/");
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        byte[] out;
        String type = "application/json;charset=UTF-8";
        try {
            if (path.matches("/img/[\\w.-]+\\.png")) {
                out = placeholderPng(path);
                type = "image/png";
            } else if (path.startsWith("/api/")) {
                String body = new String(readAll(ex), StandardCharsets.UTF_8);
                JsonObject res;
                synchronized (this) {
                    mBase = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
                    res = answerApi(path.substring(5), body, ex);
                }
                if (res == null) status = 404;
                out = mGson.toJson(res != null ? res : answer("404", "接口不存在", new JsonObject())).getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                out = mGson.toJson(answer("404", "not found", new JsonObject())).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            out = mGson.toJson(answer("500", "服务器错误: " + e, new JsonObject())).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    /** A solid-colour picture standing in for the image files the data names (img/<name>.png). */
    private static byte[] placeholderPng(String path) throws IOException {
        BufferedImage img = new BufferedImage(160, 80, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
        for (int y = 0; y < 80; y++) for (int x = 0; x < 160; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bo);
        return bo.toByteArray();
    }

    private JsonObject answerApi(String name, String body, HttpExchange ex) throws Exception {
        if (name.equals("adEvent")) { // GET of the event URLs handed out with the ads
            Map<String, String> p = new HashMap<>();
            String query = ex.getRequestURI().getRawQuery();
            for (String kv : query == null ? new String[0] : query.split("&")) {
                String[] a = kv.split("=", 2);
                p.put(URLDecoder.decode(a[0], "UTF-8"), a.length > 1 ? URLDecoder.decode(a[1], "UTF-8") : "");
            }
            mAdEvents.merge(p.get("adId") + "/" + p.get("event"), 1, Integer::sum);
            return ok(o("adId", p.get("adId"), "event", p.get("event"), "count", mAdEvents.get(p.get("adId") + "/" + p.get("event"))));
        }
        JsonObject q;
        try {
            q = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return answer("MB400", "请求格式错误", new JsonObject());
        }
        if (!s(q, "sign").equals(sign(q))) return answer("MB400", "签名错误", new JsonObject());
        String token = ex.getRequestHeaders().getFirst("SESSIONNO");
        if (token == null || token.isEmpty()) token = s(q, "token");
        JsonObject user = find(list("users", "users"), "token", token);
        switch (name) {
            case "queryParkingList": return parkingList(q);
            case "parkSearchKeyvalue": return parkSearch(q);
            case "queryAppConfig": return appConfig(q);
            case "queryAdControl": return ok(obj("ads").get("adSwitch"));
            case "queryBannerData": return q.has("type") ? mallBanners(q) : adServer();
            case "queryNewBannerData": return newAds(q);
            case "queryMainNewsList": return news(q);
            case "queryVersionInfo": return version(q);
            case "queryBannedInfo": return banned(q, ex.getRequestHeaders().getFirst("primaryMechineCode"));
            case "shareinfoQuery": return shareInfo(q);
            case "queryMallClassification": return ok(o("classifyList", obj("mall").get("categories")));
            case "queryMallChannel": return mallChannels(q);
            case "queryMerchatsList": return merchants(q);
        }
        JsonObject denied = loginError(user);
        switch (name) {
            case "queryMyPageUserInfo": return denied != null ? denied : userInfo(user);
            case "queryParkingRecodeList": return denied != null ? denied : records(q, user);
            case "queryLockCar": return denied != null ? denied : lockCar(q, user);
            case "queryParkingVoucher": return denied != null ? denied : voucher(q, user);
            case "queryScanCharge": return denied != null ? denied : scanCharge(q, user);
            case "queryChargeStatus": return denied != null ? denied : chargeStatus(q, user);
            case "queryMallCartNum": return denied != null ? denied : cartNum(user);
            case "queryMessageNotread": return denied != null ? denied : unread(user);
            case "queryMyPageServiceReply": return denied != null ? denied : serviceReply(user);
            case "queryNoFeelPayMerchant": return denied != null ? denied : noFeelPay(q, user);
            case "userOpenapp": return denied != null ? denied : report(user, "openCount", o("lastOpenTime", fmt(System.currentTimeMillis(), TIME)));
            case "saveUserSomeInfo": return denied != null ? denied : report(user, "saveCount",
                    o("deviceModel", s(q, "deviceModel"), "deviceNo", s(q, "deviceNo"), "loginIP", s(q, "loginIP")));
        }
        return null;
    }

    private static JsonObject loginError(JsonObject user) {
        if (user == null) return answer("MB100008", "登录已失效，请重新登录", new JsonObject());
        if ("FROZEN".equals(s(user, "status"))) return answer("MB403", "账号已冻结，请联系客服人员反馈情况", new JsonObject());
        return null;
    }

    // ---- signature (rule shared with SignMapUtils): keys but "sign" sorted, key=value&..., MD5 upper hex ----

    static String sign(JsonObject q) throws Exception {
        TreeMap<String, JsonElement> sorted = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : q.entrySet()) if (!e.getKey().equals("sign")) sorted.put(e.getKey(), e.getValue());
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, JsonElement> e : sorted.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(valueText(e.getValue()));
        }
        return md5(sb.toString());
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02X", b));
        return hex.toString();
    }

    /** String.valueOf(value) as org.json on Android gives it: plain text of strings and numbers, compact JSON otherwise. */
    private static String valueText(JsonElement e) {
        if (e.isJsonNull()) return "null";
        if (e.isJsonPrimitive()) return e.getAsString();
        StringBuilder sb = new StringBuilder();
        writeJson(e, sb);
        return sb.toString();
    }

    private static void writeJson(JsonElement e, StringBuilder sb) {
        if (e.isJsonObject()) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                if (!first) sb.append(',');
                first = false;
                quote(m.getKey(), sb);
                sb.append(':');
                writeJson(m.getValue(), sb);
            }
            sb.append('}');
        } else if (e.isJsonArray()) {
            sb.append('[');
            for (int i = 0; i < e.getAsJsonArray().size(); i++) {
                if (i > 0) sb.append(',');
                writeJson(e.getAsJsonArray().get(i), sb);
            }
            sb.append(']');
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            quote(e.getAsString(), sb);
        } else {
            sb.append(e.isJsonNull() ? "null" : e.getAsString());
        }
    }

    private static void quote(String s, StringBuilder sb) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': case '\\': case '/': sb.append('\\').append(c); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\f': sb.append("\\f"); break;
                default: sb.append(c <= 0x1f ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        sb.append('"');
    }

    // ---- parks ----

    private JsonObject parkingList(JsonObject q) {
        double[] at = lngLat(s(q, "gps"));
        if (at == null) return answer("MB401", "定位参数错误", new JsonObject());
        double range = num(s(q, "range"), 5000);
        boolean month = q.has("ifSuportMonth");
        String type = s(q, month ? "type" : "parkType");
        List<Object[]> hits = new ArrayList<>();
        for (JsonElement e : list("parks", "parks")) {
            JsonObject p = e.getAsJsonObject();
            double[] pos = lngLat(s(p, "gps"));
            double d = distance(at, pos);
            if (d > range || !type.isEmpty() && num(type, 0) != num(s(p, "parkType"), -1)) continue;
            if (month && "1".equals(s(q, "ifSuportMonth")) && !"1".equals(s(p, "ifMonth"))) continue;
            hits.add(new Object[]{d, p, pos});
        }
        hits.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
        JsonArray out = new JsonArray();
        for (Object[] h : hits) {
            JsonObject p = (JsonObject) h[1];
            double[] pos = (double[]) h[2];
            if (month) {
                out.add(o("parkelecid", s(p, "parkNo"), "carrieroperator", s(p, "carrieroperator"), "name", s(p, "parkName"),
                        "adr", s(p, "address"), "gps", s(p, "gps"), "ifsupportmonth", s(p, "ifMonth"), "range", Math.round((Double) h[0]) + ""));
            } else {
                JsonObject r = p.deepCopy();
                r.addProperty("range", Math.round((Double) h[0]) + "");
                r.addProperty("parkLongtitude", pos[0]);
                r.addProperty("parkLatitude", pos[1]);
                r.addProperty("isRecommend", s(p, "ifRecommend"));
                r.addProperty("ifelec", s(p, "ifFav"));
                out.add(r);
            }
        }
        return ok(o(month ? "parklist" : "queryParkListBeanList", out, "total", out.size()));
    }

    private JsonObject parkSearch(JsonObject q) {
        String key = s(q, "parkName").trim();
        JsonArray out = new JsonArray();
        for (JsonElement e : key.isEmpty() ? new JsonArray() : list("parks", "parks")) {
            JsonObject p = e.getAsJsonObject();
            if (!s(p, "parkName").contains(key) && !s(p, "address").contains(key)) continue;
            double[] pos = lngLat(s(p, "gps"));
            out.add(o("parkNo", s(p, "parkNo"), "parkName", s(p, "parkName"), "parkAddr", s(p, "address"),
                    "longitude", pos[0], "latitude", pos[1], "parkType", s(p, "parkType")));
        }
        return ok(out);
    }

    private JsonObject merchants(JsonObject q) {
        double[] at = {num(s(q, "lon"), 0), num(s(q, "lat"), 0)};
        double range = num(s(obj("config"), "nearbyParkingRange"), 5000);
        List<Object[]> hits = new ArrayList<>();
        for (JsonElement e : list("merchants", "shops")) {
            JsonObject m = e.getAsJsonObject();
            double d = distance(at, new double[]{num(s(m, "longitude"), 0), num(s(m, "latitude"), 0)});
            if (d <= range) hits.add(new Object[]{d, m});
        }
        hits.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
        JsonArray out = new JsonArray();
        for (Object[] h : hits) {
            JsonObject m = ((JsonObject) h[1]).deepCopy();
            m.addProperty("range", Math.round((Double) h[0]) + "");
            out.add(m);
        }
        return ok(o("shopList", out));
    }

    private static double[] lngLat(String gps) {
        String[] a = gps.split(",");
        if (a.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(a[0].trim()), Double.parseDouble(a[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in metres between two {lng, lat} points. */
    private static double distance(double[] a, double[] b) {
        double la1 = Math.toRadians(a[1]), la2 = Math.toRadians(b[1]);
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2)
                + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(Math.toRadians(b[0] - a[0]) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    // ---- user, parking records, payment, charging ----

    private JsonObject userInfo(JsonObject u) {
        return ok(o("userId", s(u, "userId"), "userName", s(u, "userName"), "mobile", s(u, "mobile"), "portrait", abs(s(u, "portrait")),
                "cerVerify", s(u, "cerVerify"), "balance", s(u, "balance"), "couponCount", s(u, "couponCount"), "accumPoints", s(u, "accumPoints")));
    }

    private JsonObject records(JsonObject q, JsonObject u) {
        String status = s(q, "orderStatus");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : list("records", "records")) {
            JsonObject r = e.getAsJsonObject();
            if (s(r, "userId").equals(s(u, "userId")) && (status.isEmpty() || ("," + status + ",").contains("," + s(r, "orderStatus") + ","))) mine.add(r);
        }
        mine.sort((a, b) -> Long.compare(b.get("startMs").getAsLong(), a.get("startMs").getAsLong()));
        int page = (int) Math.max(1, num(s(q, "currentPage"), 1)), size = (int) Math.max(1, num(s(q, "pageSize"), 10));
        long now = System.currentTimeMillis();
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) out.add(recordOut(mine.get(i), now));
        return ok(o("parkingRecordBeanList", out, "total", mine.size(), "currentPage", page, "pageSize", size));
    }

    private JsonObject recordOut(JsonObject r, long now) {
        JsonObject park = find(list("parks", "parks"), "parkNo", s(r, "parkNo"));
        long start = r.get("startMs").getAsLong(), end = r.has("endMs") ? r.get("endMs").getAsLong() : now;
        JsonObject out = o("recordId", s(r, "recordId"), "orderId", s(r, "recordId"), "carNo", s(r, "carNo"), "parkNo", s(r, "parkNo"),
                "parkName", s(park, "parkName"), "recordType", s(r, "recordType"), "orderStatus", s(r, "orderStatus"),
                "startTime", fmt(start, TIME), "systemTime", fmt(now, TIME), "orderAmount", fee(park, (end - start) / 60000) + "",
                "iflockcar", s(r, "iflockcar"));
        if (r.has("endMs")) out.addProperty("endTime", fmt(end, TIME));
        return out;
    }

    /** Fee in fen: free within freeTime minutes, else firstRoundFee for the first hour and hourFee per further hour begun. */
    private static long fee(JsonObject park, long minutes) {
        if (park == null || minutes <= num(s(park, "freeTime"), 0)) return 0;
        return (long) (num(s(park, "firstRoundFee"), 0) + Math.max(0, (minutes + 59) / 60 - 1) * num(s(park, "hourFee"), 0));
    }

    private JsonObject userRecord(JsonObject q, JsonObject u) {
        JsonObject r = find(list("records", "records"), "recordId", s(q, "orderId"));
        return r != null && s(r, "userId").equals(s(u, "userId")) ? r : null;
    }

    private JsonObject lockCar(JsonObject q, JsonObject u) {
        JsonObject r = userRecord(q, u);
        if (r == null || !"1".equals(s(r, "orderStatus"))) return answer("MB404", "未找到在场订单", new JsonObject());
        if (!"1".equals(s(r, "iflockcar")) && !"2".equals(s(r, "iflockcar"))) return answer("MB405", "该车场不支持锁车", new JsonObject());
        String want = s(q, "lockCarStatus");
        if (!want.equals("1") && !want.equals("0")) return answer("MB401", "锁车状态错误", new JsonObject());
        r.addProperty("iflockcar", want.equals("1") ? "2" : "1");
        return ok(o("orderId", s(r, "recordId"), "iflockcar", s(r, "iflockcar")));
    }

    private JsonObject voucher(JsonObject q, JsonObject u) {
        JsonObject r = userRecord(q, u);
        if (r == null || !"1".equals(s(r, "orderStatus")) && !"3".equals(s(r, "orderStatus"))) return answer("MB404", "未找到待支付订单", new JsonObject());
        long now = System.currentTimeMillis();
        String amt = s(recordOut(r, now), "orderAmount");
        String ssn = "PS" + fmt(now, TIME_NODOT) + String.format("%04d", ++mSerial);
        JsonObject v = o("parkpayssn", ssn, "orderId", s(r, "recordId"), "amt", amt, "payreqtype", s(q, "payreqtype"), "createTime", fmt(now, TIME));
        list("records", "vouchers").add(v);
        return ok(v);
    }

    private JsonObject scanCharge(JsonObject q, JsonObject u) {
        String sn = s(q, "sn").trim();
        JsonArray orders = list("charges", "orders");
        for (JsonElement e : orders) {
            JsonObject c = e.getAsJsonObject();
            if (active(c) && s(c, "userId").equals(s(u, "userId"))) return answer("1438", "您有充电中的订单", new JsonObject());
        }
        JsonObject pile = find(list("charges", "piles"), "sn", sn);
        if (pile == null) return answer("1404", "未找到该充电桩", new JsonObject());
        for (JsonElement e : orders) {
            if (active(e.getAsJsonObject()) && sn.equals(s(e.getAsJsonObject(), "sn"))) return answer("1439", "该充电桩正在使用中", new JsonObject());
        }
        long now = System.currentTimeMillis();
        JsonObject c = o("ordid", "CD" + fmt(now, TIME_NODOT) + String.format("%04d", ++mSerial), "sn", sn, "userId", s(u, "userId"),
                "parkNo", s(pile, "parkNo"), "ordstatus", "3", "startMs", now);
        orders.add(c);
        return ok(chargeOut(c));
    }

    private static boolean active(JsonObject c) {
        return "3".equals(s(c, "ordstatus")) || "4".equals(s(c, "ordstatus"));
    }

    private JsonObject chargeOut(JsonObject c) {
        return o("ordid", s(c, "ordid"), "sn", s(c, "sn"), "parkNo", s(c, "parkNo"), "ordstatus", s(c, "ordstatus"),
                "starttime", fmt(c.get("startMs").getAsLong(), TIME));
    }

    private JsonObject chargeStatus(JsonObject q, JsonObject u) {
        String wanted = "," + s(q, "ordstatus") + ",";
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : list("charges", "orders")) {
            JsonObject c = e.getAsJsonObject();
            if (s(c, "userId").equals(s(u, "userId")) && (wanted.equals(",,") || wanted.contains("," + s(c, "ordstatus") + ","))) mine.add(c);
        }
        mine.sort((a, b) -> Long.compare(b.get("startMs").getAsLong(), a.get("startMs").getAsLong()));
        int page = (int) Math.max(1, num(s(q, "currentPage"), 1)), size = (int) Math.max(1, num(s(q, "pageSize"), 10));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) out.add(chargeOut(mine.get(i)));
        return ok(o("ordlist", out, "total", mine.size(), "respTime", fmt(System.currentTimeMillis(), TIME)));
    }

    private JsonObject noFeelPay(JsonObject q, JsonObject u) throws Exception {
        JsonObject m = find(list("merchants", "noFeelPay"), "signChannelId", s(q, "signChannelId"));
        if (m == null) return answer("MB404", "未找到签约渠道", new JsonObject());
        boolean ownCar = false;
        for (JsonElement e : u.getAsJsonArray("cars")) ownCar |= e.getAsString().equals(s(q, "carNo"));
        if (!ownCar) return answer("MB404", "车辆未绑定", new JsonObject());
        JsonObject vo = o("mchId", s(m, "mchId"), "appId", s(m, "appId"), "subMchId", s(m, "subMchId"), "subAppId", s(m, "subAppId"),
                "nonceStr", md5(s(q, "openId") + System.nanoTime()).substring(0, 16), "tradeScene", s(m, "tradeScene"),
                "subOpenId", s(q, "openId"), "signType", "MD5", "path", s(m, "path"));
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : vo.entrySet()) sorted.put(e.getKey(), e.getValue().getAsString());
        sorted.put("plateNumber", s(q, "carNo"));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        vo.addProperty("sign", md5(sb.append("key=").append(s(m, "key")).toString()));
        return ok(o("signUrl", abs(s(m, "signUrl")), "signDataVO", vo));
    }

    private JsonObject unread(JsonObject u) {
        int n = 0;
        for (JsonElement e : list("messages", "messages")) {
            JsonObject m = e.getAsJsonObject();
            if (s(m, "userId").equals(s(u, "userId")) && !m.get("read").getAsBoolean()) n++;
        }
        return ok(mGson.toJsonTree(n + ""));
    }

    private JsonObject serviceReply(JsonObject u) {
        int n = 0;
        for (JsonElement e : list("messages", "replies")) {
            JsonObject m = e.getAsJsonObject();
            if (s(m, "userId").equals(s(u, "userId")) && !m.get("read").getAsBoolean()) n++;
        }
        return ok(o("isNewReplyCn", n > 0 ? "1" : "0", "newReplyCount", n));
    }

    private JsonObject cartNum(JsonObject u) {
        int total = 0;
        for (JsonElement e : list("mall", "carts")) {
            JsonObject c = e.getAsJsonObject();
            if (s(c, "userId").equals(s(u, "userId"))) total += c.get("num").getAsInt();
        }
        return ok(o("total", total));
    }

    /** Open-app and save-user-info reports: counted and stored on the user (in memory). */
    private JsonObject report(JsonObject u, String counter, JsonObject fields) {
        u.addProperty(counter, (u.has(counter) ? u.get(counter).getAsInt() : 0) + 1);
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) u.add(e.getKey(), e.getValue());
        return ok(new JsonObject());
    }

    // ---- config, version, bans, share ----

    private JsonObject appConfig(JsonObject q) {
        JsonObject c = obj("config");
        if (!s(q, "systemCode").isEmpty() && !s(q, "systemCode").equals(s(c, "systemCode"))) return answer("MB404", "未找到配置", new JsonObject());
        return ok(o("customTel", s(c, "customTel"), "nearbyParkingRange", s(c, "nearbyParkingRange"), "county", s(c, "county")));
    }

    private JsonObject version(JsonObject q) {
        JsonObject v = find(list("versions", "versions"), "osType", s(q, "osType"));
        if (v == null) return answer("MB404", "暂无版本信息", new JsonObject());
        String url = abs(s(v, "downloadUrl"));
        // current keys (the app compares versions itself) and the old key set: the old request sends its
        // versionCode as "version" and gets code 200 only when a newer version exists
        boolean newer = !q.has("appId") || num(s(q, "version"), 0) < num(s(v, "versionCode"), 0);
        return answer(newer ? "200" : "MB304", newer ? "成功" : "已是最新版本", o("version", s(v, "version"), "downloadUrl", url, "forcedUpdate", s(v, "forcedUpdate"), "remark", s(v, "remark"),
                "h5RemoteFuncSwitch", s(v, "h5RemoteFuncSwitch"), "appId", s(v, "appId"), "appLatestVersion", s(v, "version"),
                "downLoadUrl", url, "isMandatory", "Y".equals(s(v, "forcedUpdate")) ? "1" : "0", "versionDesc", s(v, "remark"),
                "upgradeType", "ON".equals(s(v, "h5RemoteFuncSwitch")) ? "1" : "2"));
    }

    private JsonObject banned(JsonObject q, String machineCode) {
        JsonObject b = obj("banned");
        boolean device = contains(b.getAsJsonArray("devices"), s(q, "deviceNo")) || contains(b.getAsJsonArray("devices"), machineCode);
        boolean ip = contains(b.getAsJsonArray("ips"), s(q, "loginIP"));
        return ok(o("ipstatus", ip ? "2" : "1", "deviceStatus", device ? "2" : "1", "helpPhone", s(obj("config"), "helpPhone")));
    }

    private JsonObject shareInfo(JsonObject q) {
        JsonObject sh = find(list("share", "share"), "appType", s(q, "appType"));
        if (sh == null) return answer("MB404", "未找到分享配置", new JsonObject());
        return ok(o("title", s(sh, "title"), "description", s(sh, "description"), "h5Url", abs(s(sh, "h5Url"))));
    }

    // ---- ads and news ----

    private List<JsonObject> ads(String position) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : obj("ads").getAsJsonArray("ads")) {
            JsonObject a = e.getAsJsonObject();
            if ("1".equals(s(a, "status")) && (position == null || position.equals(s(a, "adPosition")))) r.add(a);
        }
        return r;
    }

    private JsonObject newAds(JsonObject q) {
        JsonArray out = new JsonArray();
        for (JsonObject a : ads(s(q, "adPosition"))) {
            List<String> imgs = new ArrayList<>(), links = new ArrayList<>();
            for (JsonElement i : a.getAsJsonArray("imgs")) imgs.add(abs(i.getAsString()));
            for (JsonElement i : a.getAsJsonArray("addresses")) links.add(abs(i.getAsString()));
            out.add(o("id", s(a, "id"), "adPosition", s(a, "adPosition"), "adDesc", s(a, "adDesc"),
                    "adImgUrl", String.join(",", imgs), "adAddress", String.join(",", links)));
        }
        return ok(out);
    }

    /** The older ad-server answer: one ad space entry per picture, with event-report URLs back to this server. */
    private JsonObject adServer() {
        JsonArray out = new JsonArray();
        for (JsonObject a : ads(null)) {
            JsonArray imgs = a.getAsJsonArray("imgs"), links = a.getAsJsonArray("addresses");
            for (int i = 0; i < imgs.size(); i++) {
                String link = i < links.size() ? abs(links.get(i).getAsString()) : "";
                String ev = mBase + "api/adEvent?adId=" + s(a, "id") + "&event=";
                JsonArray img = new JsonArray();
                img.add(o("url", abs(imgs.get(i).getAsString())));
                JsonArray track = new JsonArray();
                track.add(o("showUrl", ev + "show", "clickUrl", ev + "click", "downloadUrl", ev + "download"));
                JsonArray creative = new JsonArray();
                creative.add(o("adm", o("imgs", img), "eventTrack", track, "interactionObject",
                        o("url", link, "packageName", "", "deepLink", "OPEN".equals(s(a, "adPosition")) ? "" : link)));
                out.add(o("adspaceNo", s(a, "id"), "adspaceLocation", s(a, "adPosition"), "creative", creative));
            }
        }
        return ok(out);
    }

    private JsonObject mallBanners(JsonObject q) {
        JsonArray out = new JsonArray();
        for (JsonElement e : obj("mall").getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject();
            if (!s(b, "adType").equals(s(q, "type"))) continue;
            JsonObject r = b.deepCopy();
            r.addProperty("picUrl", abs(s(b, "picUrl")));
            out.add(r);
        }
        return ok(o("advertList", out));
    }

    private JsonObject mallChannels(JsonObject q) {
        JsonObject mall = obj("mall");
        JsonArray out = new JsonArray();
        if ("1".equals(s(q, "isRecommend"))) {
            JsonArray goods = new JsonArray();
            for (JsonElement g : mall.getAsJsonArray("goods")) if ("1".equals(s(g.getAsJsonObject(), "isRecommend"))) goods.add(goodsOut(g.getAsJsonObject()));
            out.add(o("id", "recommend", "channelName", "猜你喜欢", "goodsList", goods));
        } else {
            for (JsonElement e : mall.getAsJsonArray("channels")) {
                JsonObject c = e.getAsJsonObject();
                JsonArray goods = new JsonArray();
                for (JsonElement id : c.getAsJsonArray("goodsIds")) goods.add(goodsOut(find(mall.getAsJsonArray("goods"), "goodsId", id.getAsString())));
                out.add(o("id", s(c, "id"), "channelName", s(c, "channelName"), "goodsList", goods));
            }
        }
        return ok(out);
    }

    private JsonObject goodsOut(JsonObject g) {
        JsonObject r = g.deepCopy();
        r.addProperty("goodsPicture", abs(s(g, "goodsPicture")));
        return r;
    }

    private JsonObject news(JsonObject q) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : list("news", "news")) {
            JsonObject n = e.getAsJsonObject();
            if ((s(q, "source").isEmpty() || s(q, "source").equals(s(n, "source"))) && (s(q, "status").isEmpty() || s(q, "status").equals(s(n, "status")))) hits.add(n);
        }
        hits.sort((a, b) -> s(b, "createTime").compareTo(s(a, "createTime")));
        JsonArray out = new JsonArray();
        for (JsonObject n : hits) {
            JsonObject r = n.deepCopy();
            r.addProperty("coverImg", abs(s(n, "coverImg")));
            out.add(r);
        }
        return ok(out);
    }

    // ---- helpers ----

    private static JsonObject answer(String code, String msg, JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        r.add("data", data);
        return r;
    }

    private static JsonObject ok(JsonElement data) {
        return answer("200", "成功", data);
    }

    private JsonObject o(Object... kv) {
        JsonObject r = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) r.add((String) kv[i], mGson.toJsonTree(kv[i + 1]));
        return r;
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double num(String s, double dflt) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private JsonObject obj(String file) {
        return mData.get(file).getAsJsonObject();
    }

    private JsonArray list(String file, String key) {
        JsonObject o = obj(file);
        if (!o.has(key)) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonElement e : a) if (value.equals(s(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        return null;
    }

    private static boolean contains(JsonArray a, String value) {
        for (JsonElement e : a) if (e.getAsString().equals(value)) return true;
        return false;
    }

    private String abs(String path) {
        return path.isEmpty() || path.matches("^[a-z]+:.*") ? path : mBase + path;
    }

    private static String fmt(long t, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(t));
    }

    /** Data times are given relative to start-up ("minutesAgo", "durationMin"), kept as epoch millis. */
    private static void setTimes(JsonObject r, long now) {
        long start = now - (long) (r.has("minutesAgo") ? r.get("minutesAgo").getAsDouble() * 60000 : 0);
        r.addProperty("startMs", start);
        if (r.has("durationMin")) r.addProperty("endMs", start + r.get("durationMin").getAsLong() * 60000);
    }
}
