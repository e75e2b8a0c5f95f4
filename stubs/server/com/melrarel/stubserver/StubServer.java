/*
 * Stand-in, test code only: the driver app talks to three servers that cannot be reached here, and this one small HTTP
 * server replaces all three on one port, so the app's jobs run for real on this machine:
 *  - the app's backend services_v5.php: POST /services_v5.php/<name>, form-encoded (editOrder: a JSON body);
 *  - the subset of PubNub's REST API that pubnub-gson 4.20.0 calls: /time/0, /publish/..., /v2/subscribe/... (long poll
 *    with timetokens, presence events on <channel>-pnpres), /v2/presence/... heartbeat, leave and here-now;
 *  - Amazon S3: PUT and GET of objects at /<bucket>/<key>.
 * State is kept in memory, seeded with one driver (driver@example.com / secret1) and a few waiting orders.
 * Run: java -cp target/test-classes:<gson-2.8.9.jar> com.melrarel.stubserver.StubServer 8080   (tests: StubServer.start(0)).
 */
package com.melrarel.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Routes every request through handle() by path: backend calls, PubNub time, publish, subscribe
 * and presence, and anything else as an S3 object. State is read and changed under this server's
 * own monitor. A long-polling subscribe waits on that monitor, which lets other calls run, and
 * wakes on notifyAll() from publish() or dispatch(). Each backend call first requeues offers whose
 * time ran out. Putting a driver on the job queues an offer in pending, and flushPending()
 * publishes it only when that driver's listener channel is polled. Tests can restore the seeded
 * state with reset() and read results with booking(), driver(), messages() and s3Object().
 */
public class StubServer {

    /** Numbers read keep their text; nulls and '<', '=', '>' are written as they are. */
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER)
            .serializeNulls().disableHtmlEscaping().create();
    private static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.US).withZone(ZoneOffset.UTC);
    private static final long POLL_MS = 5000, LIVE_MS = 30000, OFFER_MS = 30000, DAY = 86400000L;
    private static final List<String> UNFINISHED = Arrays.asList("1", "6", "7", "8", "12");
    private static final Map<String, String[]> STATUS_ANSWERS = Map.of(
            "6", new String[]{"57", "Booking accepted"}, "7", new String[]{"58", "Arrived at the store"},
            "8", new String[]{"83", "Order picked up"}, "12", new String[]{"60", "Arrived at the drop address"},
            "9", new String[]{"59", "Booking completed"});

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Map<String, Object>> drivers = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Map<String, Object>> bookings = new LinkedHashMap<>();
    private final List<Object[]> messages = new ArrayList<>();
    private final List<String[]> pending = new ArrayList<>();
    private final Map<String, Map<String, Long>> presence = new HashMap<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, String> objectTypes = new HashMap<>();
    private long lastTimetoken, seq;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        seed();
        http.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StubServer listening on port " + server.port());
    }


    public synchronized void reset() {
        drivers.clear();
        sessions.clear();
        bookings.clear();
        messages.clear();
        pending.clear();
        presence.clear();
        objects.clear();
        objectTypes.clear();
        seed();
    }

    public synchronized Map<String, String> booking(String bid) {
        Map<String, Object> b = bookings.get(bid);
        return b == null ? null : strings(b);
    }

    public synchronized Map<String, String> driver(String email) {
        Map<String, Object> d = drivers.get(email);
        return d == null ? null : strings(d);
    }

    public synchronized byte[] s3Object(String bucketAndKey) {
        return objects.get(bucketAndKey);
    }

    public synchronized List<String> messages(String channel) {
        List<String> list = new ArrayList<>();
        for (Object[] m : messages) if (m[1].equals(channel)) list.add((String) m[2]);
        return list;
    }


    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            String[] seg = path.substring(1).split("/");
            if (path.startsWith("/services_v5.php/")) {
                reply(ex, 200, backend(seg[1], new String(body, StandardCharsets.UTF_8).trim()));
            } else if (path.equals("/time/0")) {
                reply(ex, 200, "[" + timetoken() + "]");
            } else if (seg[0].equals("publish") && seg.length == 7) {
                reply(ex, 200, "[1,\"Sent\",\"" + publish(decode(seg[4]), decode(seg[6]), q.getOrDefault("uuid", "")) + "\"]");
            } else if (seg[0].equals("v2") && seg.length == 5 && seg[1].equals("subscribe")) {
                reply(ex, 200, subscribe(seg[2], decode(seg[3]), q));
            } else if (seg[0].equals("v2") && seg.length >= 6 && seg[1].equals("presence")) {
                reply(ex, 200, presence(decode(seg[5]), seg.length > 6 ? seg[6] : "", q.getOrDefault("uuid", "")));
            } else {
                // Any request that matches no route lands here, under any bucket name and without
                // a signature check. S3, by contrast, answers NoSuchBucket for an unknown bucket
                // and requires signed requests unless a bucket allows anonymous access.
                s3(ex, decode(path.substring(1)), body);
            }
        } catch (Throwable e) {
            try {
                reply(ex, 500, "{\"error\":" + json(String.valueOf(e)) + "}");
            } catch (Throwable ignored) {
                ex.close();
            }
        }
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        reply(ex, code, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** Percent-decoding of a path segment, where '+' stays '+'. */
    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }


    /**
     * Every method other than PUT, including DELETE and HEAD, is handled as a GET, so nothing is
     * ever deleted. S3 deletes the object on DELETE and answers HEAD without a body.
     */
    private void s3(HttpExchange ex, String key, byte[] body) throws Exception {
        if (ex.getRequestMethod().equals("PUT")) {
            synchronized (this) {
                objects.put(key, body);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                objectTypes.put(key, type == null ? "application/octet-stream" : type);
            }
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(body)) md5.append(String.format("%02x", b));
            ex.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
            reply(ex, 200, "text/plain", new byte[0]);
            return;
        }
        byte[] bytes;
        String type;
        synchronized (this) {
            bytes = objects.get(key);
            type = objectTypes.getOrDefault(key, "image/jpeg");
        }
        if (bytes == null) {
            reply(ex, 404, "application/xml", "<Error><Code>NoSuchKey</Code></Error>".getBytes(StandardCharsets.UTF_8));
        } else {
            reply(ex, 200, type, bytes);
        }
    }


    private synchronized long timetoken() {
        lastTimetoken = Math.max(lastTimetoken + 1, System.currentTimeMillis() * 10000);
        return lastTimetoken;
    }

    private synchronized long publish(String channel, String json, String uuid) {
        long tt = timetoken();
        messages.add(new Object[]{tt, channel, json, uuid});
        if (messages.size() > 2000) messages.subList(0, 1000).clear();
        notifyAll();
        return tt;
    }

    private synchronized String subscribe(String subKey, String channels, Map<String, String> q) throws InterruptedException {
        List<String> chs = Arrays.asList(channels.split(","));
        String uuid = q.getOrDefault("uuid", "");
        long tt = Long.parseLong(q.getOrDefault("tt", "0"));
        long now = timetoken();
        seen(chs, uuid);
        if (tt == 0) return envelope(now, new ArrayList<>(), subKey);
        long deadline = System.currentTimeMillis() + POLL_MS;
        while (true) {
            flushPending(chs);
            List<Object[]> found = new ArrayList<>();
            for (Object[] m : messages) if ((Long) m[0] > tt && chs.contains(m[1])) found.add(m);
            long left = deadline - System.currentTimeMillis();
            if (!found.isEmpty() || left <= 0) {
                return envelope(found.isEmpty() ? timetoken() : (Long) found.get(found.size() - 1)[0], found, subKey);
            }
            wait(left);
        }
    }

    private static String envelope(long t, List<Object[]> found, String subKey) {
        StringBuilder sb = new StringBuilder("{\"t\":{\"t\":\"" + t + "\",\"r\":1},\"m\":[");
        for (Object[] m : found) {
            if (sb.charAt(sb.length() - 1) == '}') sb.append(',');
            sb.append("{\"a\":\"1\",\"f\":0,\"i\":").append(json(m[3])).append(",\"p\":{\"t\":\"").append(m[0])
                    .append("\",\"r\":1},\"k\":").append(json(subKey)).append(",\"c\":").append(json(m[1]))
                    .append(",\"d\":").append(m[2]).append(",\"b\":").append(json(m[1])).append('}');
        }
        return sb.append("]}").toString();
    }

    /** Messages held for a channel until the app long-polls it (PubNub delivers only to those already subscribed). */
    private void flushPending(List<String> chs) {
        for (Iterator<String[]> it = pending.iterator(); it.hasNext(); ) {
            String[] p = it.next();
            if (!chs.contains(p[0])) continue;
            it.remove();
            Map<String, Object> b = bookings.get(p[2]);
            if (b != null && "1".equals(b.get("status"))) b.put("_expiry", System.currentTimeMillis() + OFFER_MS);
            publish(p[0], p[1], "stub-server");
        }
    }

    private synchronized String presence(String channels, String action, String uuid) {
        List<String> chs = Arrays.asList(channels.split(","));
        if (action.equals("heartbeat")) {
            seen(chs, uuid);
            return "{\"status\":200,\"message\":\"OK\",\"service\":\"Presence\"}";
        }
        if (action.equals("leave")) {
            for (String ch : chs) {
                Map<String, Long> m = presence.get(ch);
                if (m != null && m.remove(uuid) != null) presenceEvent(ch, "leave", uuid);
            }
            return "{\"status\":200,\"message\":\"OK\",\"action\":\"leave\",\"service\":\"Presence\"}";
        }
        // Only the first listed channel is counted, and the answer has the single-channel shape.
        // PubNub's here-now for several channels answers with each channel's occupancy.
        List<String> uuids = live(chs.get(0));
        return "{\"status\":200,\"message\":\"OK\",\"occupancy\":" + uuids.size() + ",\"uuids\":" + json(uuids)
                + ",\"service\":\"Presence\"}";
    }

    private void seen(List<String> chs, String uuid) {
        for (String ch : chs) {
            if (ch.endsWith("-pnpres") || uuid.isEmpty()) continue;
            boolean joined = !live(ch).contains(uuid);
            presence.computeIfAbsent(ch, k -> new HashMap<>()).put(uuid, System.currentTimeMillis());
            if (joined) presenceEvent(ch, "join", uuid);
        }
    }

    /**
     * A uuid counts as present for a fixed 30 s after its last subscribe or heartbeat, whatever
     * heartbeat value the client sends. When it lapses, no presence event is published. PubNub
     * uses the client's presence timeout and publishes a timeout event on the -pnpres channel.
     */
    private List<String> live(String ch) {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, Long> e : presence.getOrDefault(ch, new HashMap<>()).entrySet()) {
            if (System.currentTimeMillis() - e.getValue() < LIVE_MS) list.add(e.getKey());
        }
        return list;
    }

    private void presenceEvent(String ch, String action, String uuid) {
        publish(ch + "-pnpres", "{\"action\":\"" + action + "\",\"timestamp\":" + System.currentTimeMillis() / 1000
                + ",\"uuid\":" + json(uuid) + ",\"occupancy\":" + live(ch).size() + "}", uuid);
    }


    @SuppressWarnings("unchecked")
    private synchronized String backend(String name, String body) {
        Map<String, Object> p = new LinkedHashMap<>();
        if (body.startsWith("{")) p = GSON.fromJson(body, Map.class);
        else p.putAll(form(body));
        expireOffers();
        switch (name) {
            case "masterLogin": return login(p);
            case "masterSignup1": return signup(p);
            case "forgotPassword":
                return drivers.containsKey(s(p, "ent_email"))
                        ? answer("0", "0", "We have sent a link to reset your password to " + s(p, "ent_email"))
                        : answer("1", "66", "This email is not registered with us");
        }
        Map<String, Object> d = drivers.get(sessions.get(s(p, "ent_sess_token")));
        if (d == null) return answer("1", "6", "Your session has expired, please log in again");
        String me = (String) d.get("email");
        Map<String, Object> b;
        switch (name) {
            case "logout":
                sessions.remove(s(p, "ent_sess_token"));
                d.put("token", "");
                d.put("status", 4);
                return answer("0", "29", "Logged out successfully");
            case "getMasterProfile":
                return answer("0", "21", "Profile details", "data", profile(d));
            case "updateMasterStatus":
                d.put("status", Integer.parseInt(s(p, "ent_status")));
                if ("3".equals(s(p, "ent_status")) && unfinished(me) == null) dispatch(d);
                return answer("0", "69", "3".equals(s(p, "ent_status")) ? "You are on the job" : "You are off the job");
            case "getApptStatus":
                b = unfinished(me);
                String masStatus = String.valueOf(d.get("status"));
                return b == null ? answer("1", "49", "No unfinished booking", "masStatus", masStatus)
                        : answer("0", "21", "Booking found", "masStatus", masStatus, "data", List.of(view(b)));
            case "getAppointmentDetails":
                b = find(s(p, "ent_email"), s(p, "ent_appnt_dt"));
                return b == null ? notFound() : answer("0", "21", "Booking details", "data", view(b));
            case "respondToAppointment":
                b = find(s(p, "ent_pas_email"), s(p, "ent_appnt_dt"));
                if (b == null) return notFound();
                requeue(b);
                return answer("0", "40", "Booking rejected");
            case "updateApptStatus":
                return updateStatus(p, d);
            case "updateApptDetails":
                b = bookings.get(s(p, "ent_appnt_id"));
                if (b == null) return notFound();
                b.put("dropLat", s(p, "ent_drop_lat"));
                b.put("dropLong", s(p, "ent_drop_long"));
                b.put("approxDistance", num(s(p, "ent_distance")));
                return answer("0", "88", "Invoice generated");
            case "editOrder":
                b = bookings.get(s(p, "ent_appointment_id"));
                if (b == null) return notFound();
                editItems(b, (List<Object>) p.get("ent_items"));
                return answer("0", "120", "Order updated");
            case "abortJourney":
                b = find(s(p, "ent_pas_email"), s(p, "ent_appnt_dt"));
                if (b == null) return notFound();
                b.put("status", "5");
                b.put("_cancelType", s(p, "ent_cancel_type"));
                return answer("0", "42", "Booking cancelled");
            case "getMasterAppointments":
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> x : bookings.values()) {
                    if (me.equals(x.get("_driver")) && !"1".equals(x.get("status"))) list.add(0, view(x));
                }
                return answer("0", "31", "Your bookings", "data", list);
            default:
                return answer("1", "3", "Unknown service " + name);
        }
    }

    private String login(Map<String, Object> p) {
        Map<String, Object> d = drivers.get(s(p, "ent_email"));
        if (d == null || !d.get("password").equals(s(p, "ent_password"))) return answer("1", "8", "Invalid email or password");
        String token = newToken(d);
        if (num(s(p, "ent_lat")) != 0 && num(s(p, "ent_long")) != 0) {
            d.put("lat", num(s(p, "ent_lat")));
            d.put("lng", num(s(p, "ent_long")));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", token);
        for (String k : new String[]{"email", "fname", "lname", "mobile", "pubnubPublishKey", "pubnubSubscribeKey",
                "presenceChn", "listner", "chn", "susbChn", "vehTypeId", "profilePic", "status"}) data.put(k, d.get(k));
        return answer("0", "9", "Logged in successfully", "data", data);
    }

    private String signup(Map<String, Object> p) {
        if (drivers.containsKey(s(p, "ent_email"))) return answer("1", "2", "This email is already registered");
        Map<String, Object> d = addDriver(s(p, "ent_first_name"), s(p, "ent_last_name"), s(p, "ent_email"),
                s(p, "ent_password"), s(p, "ent_mobile"), s(p, "ent_profile_pic"));
        return answer("0", "5", "Thank you for signing up, you can log in now", "data", Map.of("token", newToken(d)));
    }

    private String newToken(Map<String, Object> d) {
        sessions.remove(d.get("token"));
        String token = UUID.randomUUID().toString();
        sessions.put(token, (String) d.get("email"));
        d.put("token", token);
        return token;
    }

    private String updateStatus(Map<String, Object> p, Map<String, Object> d) {
        Map<String, Object> b = find(s(p, "ent_pas_email"), s(p, "ent_appnt_dt"));
        if (b == null) return notFound();
        String status = s(p, "ent_response"), now = DT.format(Instant.now());
        b.put("status", status);
        b.put("_driver", d.get("email"));
        if (status.equals("8")) b.put("pickupDt", now);
        if (status.equals("12")) {
            b.put("dropDt", now);
            if (!"".equals(b.get("pickupDt"))) {
                long secs = (Instant.from(DT.parse(now)).toEpochMilli() - Instant.from(DT.parse((String) b.get("pickupDt"))).toEpochMilli()) / 1000;
                b.put("dur", String.format(Locale.US, "%.3f", secs / 1000.0));
            }
        }
        if (status.equals("9")) b.put("_signature", s(p, "ent_signature"));
        String[] a = STATUS_ANSWERS.getOrDefault(status, new String[]{"60", "Status updated"});
        return answer("0", a[0], a[1]);
    }

    @SuppressWarnings("unchecked")
    private void editItems(Map<String, Object> b, List<Object> sent) {
        List<Map<String, Object>> old = (List<Map<String, Object>>) b.get("items");
        List<Map<String, Object>> items = new ArrayList<>();
        for (Object o : sent) {
            Map<String, Object> in = (Map<String, Object>) o;
            Map<String, Object> was = new HashMap<>();
            for (Map<String, Object> x : old) if (s(x, "ItemId").equals(s(in, "ItemId"))) was = x;
            List<Map<String, Object>> addOns = new ArrayList<>();
            for (Object a : (List<Object>) in.getOrDefault("AddOns", new ArrayList<>())) {
                Map<String, Object> ai = (Map<String, Object>) a;
                addOns.add(addOn(s(ai, "id"), s(ai, "Title"), money(num(s(ai, "Price"))), s(ai, "addonsStoreId"), s(ai, "addonsCartId")));
            }
            Map<String, Object> it = item(s(in, "ItemId"), s(in, "ItemName"), s(in, "PortionTitle"), s(in, "PrtionId"),
                    money(num(s(in, "PortionPrice"))), s(in, "PortionQuantity"), s(was, "storeId"), addOns);
            it.put("cartId", s(was, "cartId"));
            items.add(it);
        }
        b.put("items", items);
        totals(b);
    }

    private String notFound() {
        return answer("1", "3", "Booking not found");
    }

    private static String answer(String errFlag, String errNum, String errMsg, Object... more) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errNum", errNum);
        m.put("errFlag", errFlag);
        m.put("errMsg", errMsg);
        for (int i = 0; i < more.length; i += 2) m.put((String) more[i], more[i + 1]);
        return json(m);
    }


    private Map<String, Object> find(String email, String apptDt) {
        for (Map<String, Object> b : bookings.values()) {
            if (b.get("email").equals(email) && b.get("apptDt").equals(apptDt)) return b;
        }
        return null;
    }

    private Map<String, Object> unfinished(String driverEmail) {
        Map<String, Object> found = null;
        for (Map<String, Object> b : bookings.values()) {
            if (driverEmail.equals(b.get("_driver")) && UNFINISHED.contains(b.get("status"))) found = b;
        }
        return found;
    }

    /** The next waiting order becomes this driver's booking (status 1); its message waits for the app's subscription. */
    private void dispatch(Map<String, Object> d) {
        Map<String, Object> next = null;
        for (Map<String, Object> b : bookings.values()) {
            if ("0".equals(b.get("status")) && (next == null || (Long) b.get("_seq") < (Long) next.get("_seq"))) next = b;
        }
        if (next == null) return;
        next.put("status", "1");
        next.put("_driver", d.get("email"));
        next.put("_expiry", Long.MAX_VALUE);
        next.put("boyName", d.get("fname") + " " + d.get("lname"));
        next.put("pickupDistance", meters((Double) d.get("lat"), (Double) d.get("lng"), num(s(next, "pickLat")), num(s(next, "pickLong"))));
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("a", "11");
        msg.put("bid", next.get("bid"));
        msg.put("dt", next.get("apptDt"));
        msg.put("e", next.get("email"));
        pending.add(new String[]{(String) d.get("listner"), json(msg), (String) next.get("bid")});
        notifyAll();
    }

    private void requeue(Map<String, Object> b) {
        b.put("status", "0");
        b.put("_driver", "");
        b.put("boyName", "");
        b.put("_seq", ++seq);
    }

    private void expireOffers() {
        for (Map<String, Object> b : bookings.values()) {
            if ("1".equals(b.get("status")) && (Long) b.get("_expiry") < System.currentTimeMillis()) requeue(b);
        }
    }

    private static Map<String, Object> view(Map<String, Object> b) {
        Map<String, Object> v = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : b.entrySet()) if (!e.getKey().startsWith("_")) v.put(e.getKey(), e.getValue());
        long expiry = (Long) b.get("_expiry");
        v.put("expireSec", !"1".equals(b.get("status")) ? 0 : expiry == Long.MAX_VALUE ? OFFER_MS / 1000
                : Math.max(0, (expiry - System.currentTimeMillis() + 999) / 1000));
        return v;
    }

    @SuppressWarnings("unchecked")
    private static void totals(Map<String, Object> b) {
        double sub = 0;
        for (Map<String, Object> it : (List<Map<String, Object>>) b.get("items")) {
            double qty = s(it, "PortionQuantity").isEmpty() ? 1 : num(s(it, "PortionQuantity"));
            sub += qty * num(s(it, "PortionPrice"));
            for (Map<String, Object> a : (List<Map<String, Object>>) it.get("AddOns")) sub += qty * num(s(a, "Price"));
        }
        b.put("sub_total", money(sub));
        b.put("amount", money(sub + num(s(b, "deliveryCharge")) + num(s(b, "serviceCharge")) + num(s(b, "tip")) - num(s(b, "discount"))));
    }

    private Map<String, Object> profile(Map<String, Object> d) {
        double total = 0, today = 0, week = 0, month = 0, last = 0, rates = 0;
        int rated = 0;
        String lastDrop = "", todayDate = DT.format(Instant.now()).substring(0, 10);
        for (Map<String, Object> b : bookings.values()) {
            if (!d.get("email").equals(b.get("_driver")) || !"9".equals(b.get("status"))) continue;
            double amount = num(s(b, "amount"));
            String drop = s(b, "dropDt");
            long age = System.currentTimeMillis() - (drop.isEmpty() ? 0 : Instant.from(DT.parse(drop)).toEpochMilli());
            total += amount;
            if (drop.startsWith(todayDate)) today += amount;
            if (age < 7 * DAY) week += amount;
            if (age < 30 * DAY) month += amount;
            if (drop.compareTo(lastDrop) >= 0) {
                lastDrop = drop;
                last = amount;
            }
            if ((Integer) b.get("_rating") > 0) {
                rated++;
                rates += (Integer) b.get("_rating");
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("fName", d.get("fname"));
        m.put("lName", d.get("lname"));
        m.put("avgRate", String.format(Locale.US, "%.1f", rated == 0 ? 0 : rates / rated));
        m.put("totRats", String.valueOf(rated));
        m.put("lastBilledAmt", money(last));
        m.put("todayAmt", money(today));
        m.put("email", d.get("email"));
        m.put("mobile", d.get("mobile"));
        m.put("totalAmt", money(total));
        m.put("monthAmt", money(month));
        m.put("weekAmt", money(week));
        m.put("pPic", d.get("profilePic"));
        return m;
    }


    private static final String[][] STORES = {
            {"1", "Green Leaf Grocery", "12 Market Street, San Francisco, CA 94105", "37.7936", "-122.3958"},
            {"2", "Bella Pizza", "480 Castro Street, San Francisco, CA 94114", "37.7609", "-122.4350"},
            {"3", "Corner Pharmacy", "2100 Mission Street, San Francisco, CA 94110", "37.7634", "-122.4194"}};
    private static final String[][] CUSTOMERS = {
            {"Alice", "alice@example.com", "5550101", "350 Fell Street, San Francisco, CA 94102", "37.7765", "-122.4230", "customer_alice"},
            {"Bob", "bob@example.com", "5550102", "1 Ferry Building, San Francisco, CA 94111", "37.7955", "-122.3937", "customer_bob"},
            {"Carol", "carol@example.com", "5550103", "500 Divisadero Street, San Francisco, CA 94117", "37.7737", "-122.4376", "customer_carol"}};

    private void seed() {
        String picKey = "example-bucket/profilePictures/driver1.jpg";
        objects.put(picKey, picture());
        objectTypes.put(picKey, "image/jpeg");
        Map<String, Object> d = addDriver("Sam", "Carter", "driver@example.com", "secret1", "5550100",
                "http://127.0.0.1:" + port() + "/" + picKey);
        long now = System.currentTimeMillis();
        order("901", 1, 2, "1", "", "3.00", "0.00", "2.00", "0.00", now - 2 * DAY - 3600000, List.of(
                item("21", "Margherita Pizza", "Large", "201", "12.00", "1", "2", List.of(addOn("a21", "Extra cheese", "1.50", "2", ""))),
                item("22", "Garlic Bread", "Garlic Bread", "221", "4.00", "1", "2", List.of())));
        order("902", 0, 1, "2", "", "4.00", "0.50", "0.00", "1.00", now - 40 * DAY, List.of(
                item("12", "Whole Milk", "Whole Milk", "121", "2.80", "3", "1", List.of())));
        for (String bid : new String[]{"901", "902"}) {
            Map<String, Object> b = bookings.get(bid);
            long drop = Instant.from(DT.parse(s(b, "apptDt"))).toEpochMilli() + 45 * 60000;
            b.put("status", "9");
            b.put("_driver", d.get("email"));
            b.put("boyName", "Sam Carter");
            b.put("pickupDt", DT.format(Instant.ofEpochMilli(drop - 25 * 60000)));
            b.put("dropDt", DT.format(Instant.ofEpochMilli(drop)));
            b.put("dur", "1.500");
            b.put("_rating", bid.equals("901") ? 5 : 4);
            b.put("_signature", "");
        }
        order("1001", 0, 0, "1", "Please leave the bag at the door", "4.00", "1.00", "2.00", "0.50", now - 20 * 60000, List.of(
                item("11", "Organic Apples", "1 kg", "111", "3.50", "2", "1", List.of(addOn("a11", "Paper bag", "0.25", "1", "c11"))),
                item("12", "Whole Milk", "Whole Milk", "121", "2.80", "1", "1", List.of()),
                item("13", "Fresh Flower Bouquet", "Custom order", "131", "", "1", "1", List.of())));
        order("1002", 1, 1, "2", "", "3.00", "0.00", "0.00", "0.00", now - 15 * 60000, List.of(
                item("21", "Margherita Pizza", "Large", "201", "12.00", "1", "2",
                        List.of(addOn("a21", "Extra cheese", "1.50", "2", "c21"), addOn("a22", "Olives", "0.75", "2", "c21"))),
                item("22", "Garlic Bread", "Garlic Bread", "221", "4.00", "2", "2", List.of())));
        order("1003", 2, 2, "1", "Call on arrival", "2.50", "0.50", "1.00", "0.00", now - 10 * 60000, List.of(
                item("31", "Vitamin C", "60 tablets", "311", "9.99", "1", "3", List.of(addOn("a31", "Gift wrap", "0.50", "3", "c31")))));
    }

    private Map<String, Object> addDriver(String fname, String lname, String email, String password, String mobile, String pic) {
        int id = drivers.size() + 1;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("email", email);
        d.put("password", password);
        d.put("fname", fname);
        d.put("lname", lname);
        d.put("mobile", mobile);
        d.put("pubnubPublishKey", "pub-stub");
        d.put("pubnubSubscribeKey", "sub-stub");
        d.put("presenceChn", "drivers_presence");
        d.put("listner", "driver_" + id + "_listener");
        d.put("chn", "dispatch_server");
        d.put("susbChn", "driver_" + id);
        d.put("vehTypeId", "1");
        d.put("profilePic", pic);
        d.put("status", 4);
        d.put("token", "");
        d.put("lat", 37.7749);
        d.put("lng", -122.4194);
        drivers.put(email, d);
        return d;
    }

    private void order(String bid, int store, int customer, String payType, String notes, String delivery, String service,
                       String tip, String discount, long apptMillis, List<Map<String, Object>> items) {
        String[] st = STORES[store], c = CUSTOMERS[customer];
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("addr1", st[2]);
        b.put("amount", "");
        b.put("apntTime", TIME.format(Instant.ofEpochMilli(apptMillis)));
        b.put("apptDt", DT.format(Instant.ofEpochMilli(apptMillis)));
        b.put("bid", bid);
        b.put("boyName", "");
        b.put("business", st[1]);
        b.put("businessInvoice", st[1]);
        b.put("deliveryCharge", delivery);
        b.put("discount", discount);
        b.put("dropAddr1", c[3]);
        b.put("dropDt", "");
        b.put("dropLat", c[4]);
        b.put("dropLong", c[5]);
        b.put("dur", "0");
        b.put("email", c[1]);
        b.put("fName", c[0]);
        b.put("mobile", c[2]);
        b.put("notes", notes);
        b.put("pasChn", c[6]);
        b.put("payType", payType);
        b.put("pickLat", st[3]);
        b.put("pickLong", st[4]);
        b.put("pickupDt", "");
        b.put("serviceCharge", service);
        b.put("status", "0");
        b.put("sub_total", "");
        b.put("tip", tip);
        b.put("approxDistance", meters(num(st[3]), num(st[4]), num(c[4]), num(c[5])));
        b.put("pickupDistance", 0.0);
        b.put("items", new ArrayList<>(items));
        b.put("_driver", "");
        b.put("_seq", ++seq);
        b.put("_expiry", 0L);
        b.put("_rating", 0);
        totals(b);
        bookings.put(bid, b);
    }

    private static Map<String, Object> item(String id, String name, String title, String portionId, String price, String qty,
                                            String storeId, List<Map<String, Object>> addOns) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ItemId", id);
        m.put("ItemName", name);
        m.put("PortionTitle", title);
        m.put("PrtionId", portionId);
        m.put("PortionPrice", price);
        m.put("cartId", "c" + id);
        m.put("storeId", storeId);
        m.put("PortionQuantity", qty);
        m.put("AddOns", new ArrayList<>(addOns));
        return m;
    }

    private static Map<String, Object> addOn(String id, String title, String price, String storeId, String cartId) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("Title", title);
        m.put("Price", price);
        m.put("addonsStoreId", storeId);
        m.put("addonsCartId", cartId);
        return m;
    }

    private static byte[] picture() {
        try {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x2E7D32));
            g.fillRect(0, 0, 96, 96);
            g.setColor(Color.WHITE);
            g.fillOval(30, 14, 36, 36);
            g.fillOval(14, 56, 68, 60);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


    private static String s(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    private static Map<String, String> strings(Map<String, Object> m) {
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : m.entrySet()) {
            out.put(e.getKey(), e.getValue() instanceof String ? (String) e.getValue() : json(e.getValue()));
        }
        return out;
    }

    private static String json(Object o) {
        return GSON.toJson(o);
    }
}
