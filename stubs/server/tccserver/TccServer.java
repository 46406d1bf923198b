/*
 * Each POST body is parsed as JSON, dispatched by path and command in answer() while holding the
 * server's lock, and wrapped in a {"data":…,"headers":…} envelope; error() results and malformed
 * JSON are also sent with status 200. Apart from register, locateDevice and addAppid, every
 * command needs the caller's appId to hold one of the device's slots; addAppid fills a slot after
 * checking the user name and the MD5 of the seeded password. Relay and arm changes log an event
 * and queue a status push only when that appId has registered a token. An "on" relay with an
 * impulse time is switched back "off" by the timer thread under the same lock.
 */
package tccserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * Stand-in for the TCC server, which commands the 3G adapter devices and can't be had here. It
 * keeps the state of a few devices, seeded from devices.json beside it, answers the app's
 * protocol (POST /register, /locateDevice and /command under /tcc/v1) from that state on a free
 * loopback port, and queues the statusChanges pushes that the real server would send through the
 * push service; whoever runs it takes them with takePushes() and hands them to the app.
 */
public class TccServer {

    public static final String URL_PROPERTY = "tcc.api.url";
    private static final String PATH = "/tcc/v1";

    private final HttpServer http;
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, String> pushTokens = new HashMap<>();
    private final List<Push> pushes = new ArrayList<>();
    private final Timer impulseTimer = new Timer(true);

    /** One queued push message: the receiver's token and the data map the app gets. */
    public static class Push {
        public final String token;
        public final Map<String, String> data;

        Push(String token, Map<String, String> data) {
            this.token = token;
            this.data = data;
        }
    }

    private static class Device {
        String hwId, name, online, ver, gsm, voltage, publicip, userName, password, ade, arm;
        final TreeMap<Integer, String> inputs = new TreeMap<>();
        final TreeMap<Integer, String> outputs = new TreeMap<>();
        final TreeMap<Integer, String> pins = new TreeMap<>();
        final Map<Integer, JSONObject> slots = new HashMap<>();
        final List<JSONObject> events = new ArrayList<>();
    }

    /**
     * Starts a server on a free loopback port with the seeded devices and points the app at it
     * through the URL_PROPERTY system property.
     */
    public static TccServer start() throws IOException, JSONException {
        TccServer server = new TccServer();
        System.setProperty(URL_PROPERTY, server.url());
        return server;
    }

    private TccServer() throws IOException, JSONException {
        load();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext(PATH, this::handle);
        http.start();
    }

    public String url() {
        return "http://" + host() + ":" + port() + PATH;
    }

    public void stop() {
        impulseTimer.cancel();
        http.stop(0);
    }

    /** The push token that the phone with this app id registered, or null. */
    public synchronized String pushToken(String appId) {
        return pushTokens.get(appId);
    }

    /** The queued pushes, oldest first; the queue is empty afterwards. */
    public synchronized List<Push> takePushes() {
        List<Push> taken = new ArrayList<>(pushes);
        pushes.clear();
        return taken;
    }

    private String host() {
        return http.getAddress().getAddress().getHostAddress();
    }

    private int port() {
        return http.getAddress().getPort();
    }

    private void load() throws IOException, JSONException {
        JSONObject seed = new JSONObject(read(TccServer.class.getResourceAsStream("devices.json")));
        long now = System.currentTimeMillis() / 1000;
        JSONArray list = seed.getJSONArray("devices");
        for (int i = 0; i < list.length(); i++) {
            JSONObject d = list.getJSONObject(i);
            Device device = new Device();
            device.hwId = d.getString("hwId");
            device.name = d.getString("name");
            device.online = d.getString("online");
            device.ver = d.getString("ver");
            device.gsm = d.getString("gsm");
            device.voltage = d.getString("voltage");
            device.publicip = d.getString("publicip");
            device.userName = d.getString("userName");
            device.password = d.getString("password");
            device.ade = d.getString("ade");
            device.arm = d.getString("arm");
            putAll(d.getJSONObject("inputs"), device.inputs);
            putAll(d.getJSONObject("outputs"), device.outputs);
            putAll(d.getJSONObject("pins"), device.pins);
            JSONObject slots = d.getJSONObject("slots");
            for (Iterator<String> it = slots.keys(); it.hasNext(); ) {
                String slot = it.next();
                device.slots.put(Integer.parseInt(slot), slots.getJSONObject(slot));
            }
            JSONArray events = d.getJSONArray("events");
            for (int e = 0; e < events.length(); e++) {
                JSONObject event = events.getJSONObject(e);
                addEvent(device, now - event.getLong("secondsAgo"), event.getString("ctab"), event.getString("cnam"),
                        event.getString("cu"), event.getString("cc"), event.getString("cp"), event.getString("cz"));
            }
            devices.put(device.hwId, device);
        }
    }

    private static void putAll(JSONObject from, Map<Integer, String> to) throws JSONException {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String key = it.next();
            to.put(Integer.parseInt(key), from.getString(key));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String data;
        try {
            JSONObject request = new JSONObject(read(exchange.getRequestBody()));
            String path = exchange.getRequestURI().getPath().substring(PATH.length());
            synchronized (this) {
                data = answer(path, request).toString();
            }
        } catch (JSONException e) {
            data = "{\"error\":[{\"code\":\"ERROR\",\"message\":" + JSONObject.quote("Malformed request: " + e.getMessage()) + "}]}";
        }
        String reply = "{\"data\":" + data + ",\"headers\":{\"version\":\"1.0\"}}";
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, JSONObject request) throws JSONException {
        String appId = request.getString("appId");
        if (path.equals("/register")) {
            pushTokens.put(appId, request.getString("pushToken"));
            return new JSONObject();
        }
        Device device = devices.get(request.getString("hwId"));
        if (device == null) {
            return error("device/error", "Unknown device");
        }
        if (path.equals("/locateDevice")) {
            return new JSONObject().put("serverIp", host()).put("serverPort", String.valueOf(port()));
        }
        if (!path.equals("/command")) {
            return error("ERROR", "Unknown request " + path);
        }
        String cmd = request.getString("cmd");
        if (cmd.equals("addAppid")) {
            return addAppId(device, request);
        }
        JSONObject holder = slotOf(device, appId);
        if (holder == null) {
            return error("loginFalse", "This phone is not registered on the device");
        }
        String user = holder.getString("userName");
        switch (cmd) {
            case "deleteAppid":
                device.slots.remove(request.getInt("slotNumber"));
                return new JSONObject();
            case "getStatus":
                return status(device);
            case "getEvents":
                return events(device, request);
            case "setRelayState":
                return setRelay(device, appId, user, request);
            case "setPartitionArmState":
                return setArm(device, appId, user, request.getInt("partition"), request.getBoolean("isArm"));
            default:
                return error("ERROR", "Unknown command " + cmd);
        }
    }

    private JSONObject addAppId(Device device, JSONObject request) throws JSONException {
        if (!device.userName.equals(request.getString("userName"))
                || !md5(device.password).equals(request.getString("pwdHash"))) {
            return error("ERROR_PWD", "Wrong user name or password");
        }
        int slot = request.getInt("slotNumber");
        String appId = request.getString("appId");
        JSONObject holder = device.slots.get(slot);
        if (holder != null && !holder.getString("appId").equals(appId) && !request.getBoolean("forceAdd")) {
            JSONObject data = error("device/slothasappid", "The slot is used by another phone");
            return data.put("userName", holder.getString("userName")).put("hwName", holder.getString("hwName"));
        }
        device.slots.put(slot, new JSONObject().put("appId", appId)
                .put("userName", request.getString("userName")).put("hwName", request.getString("hwName")));
        return new JSONObject();
    }

    private static JSONObject slotOf(Device device, String appId) throws JSONException {
        for (JSONObject holder : device.slots.values()) {
            if (holder.getString("appId").equals(appId)) {
                return holder;
            }
        }
        return null;
    }

    private JSONObject setRelay(final Device device, final String appId, String user, JSONObject request) throws JSONException {
        final int relay = request.getInt("relayNumber");
        String state = request.getString("relayCmd");
        if (!device.outputs.containsKey(relay)) {
            return error("ERROR", "No output " + relay);
        }
        changeOutput(device, appId, user, relay, state);
        if (request.has("relayImpulseTimeMs") && state.equals("on")) {
            impulseTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (TccServer.this) {
                        try {
                            changeOutput(device, appId, "", relay, "off");
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }, request.getInt("relayImpulseTimeMs"));
        }
        return new JSONObject();
    }

    private void changeOutput(Device device, String appId, String user, int relay, String state) throws JSONException {
        device.outputs.put(relay, state);
        addEvent(device, System.currentTimeMillis() / 1000, "evcfg", "Output " + relay + " " + state, user, "1402", "", "");
        queueStatus(device, appId);
    }

    /**
     * Partition n is segment "0n" of the ade/arm pairs, or the device's only partition when it
     * has a plain arm flag.
     */
    private JSONObject setArm(Device device, String appId, String user, int partition, boolean isArm) throws JSONException {
        String segment = String.format("%02d", partition);
        if (device.arm.equals("0") || device.arm.equals("1")) {
            if (partition != 1) {
                return error("ERROR", "No partition " + partition);
            }
            device.arm = isArm ? "1" : "0";
        } else if (device.arm.contains(segment + ":")) {
            device.arm = device.arm.replaceAll(segment + ":[01]", segment + ":" + (isArm ? "1" : "0"));
        } else {
            return error("ERROR", "No partition " + partition);
        }
        addEvent(device, System.currentTimeMillis() / 1000, "srvev",
                "Partition " + partition + (isArm ? " armed" : " disarmed"), user, isArm ? "3401" : "1401", String.valueOf(partition), "");
        queueStatus(device, appId);
        return new JSONObject();
    }

    private JSONObject status(Device device) throws JSONException {
        JSONObject status = new JSONObject()
                .put("name", device.name).put("online", device.online).put("ver", device.ver).put("gsm", device.gsm)
                .put("voltage", device.voltage).put("publicip", device.publicip)
                .put("ade", device.ade).put("arm", device.arm);
        for (Map.Entry<Integer, String> input : device.inputs.entrySet()) {
            status.put("in" + input.getKey(), input.getValue());
        }
        for (Map.Entry<Integer, String> output : device.outputs.entrySet()) {
            status.put("out" + output.getKey(), output.getValue());
        }
        for (Map.Entry<Integer, String> pin : device.pins.entrySet()) {
            status.put("PIN" + pin.getKey(), pin.getValue());
        }
        return status;
    }

    /** The device's full status as a statusChanges push to the phone that sent the command. */
    private void queueStatus(Device device, String appId) throws JSONException {
        String token = pushTokens.get(appId);
        if (token == null) {
            return;
        }
        JSONObject status = status(device);
        Map<String, String> data = new LinkedHashMap<>();
        data.put("type", "statusChanges");
        data.put("hwId", device.hwId);
        for (Iterator<String> it = status.keys(); it.hasNext(); ) {
            String key = it.next();
            data.put(key, status.getString(key));
        }
        pushes.add(new Push(token, data));
    }

    /**
     * Newest first, starting at index startNumber (-1: the newest), at most count events within
     * the optional epoch-second bounds.
     */
    private JSONObject events(Device device, JSONObject request) throws JSONException {
        int start = request.getInt("startNumber");
        int count = request.getInt("count");
        long from = request.has("startDateEpoch") ? Long.parseLong(request.getString("startDateEpoch")) : Long.MIN_VALUE;
        long to = request.has("endDateEpoch") ? Long.parseLong(request.getString("endDateEpoch")) : Long.MAX_VALUE;
        JSONArray page = new JSONArray();
        for (int i = device.events.size() - 1; i >= 0 && page.length() < count; i--) {
            JSONObject event = device.events.get(i);
            long time = Long.parseLong(event.getString("tstamp"));
            if ((start < 0 || event.getInt("index") <= start) && time >= from && time <= to) {
                page.put(event);
            }
        }
        return new JSONObject().put("events", page);
    }

    /** Events keep their time order, and the index counts up from 1 in that order. */
    private static void addEvent(Device device, long tstamp, String ctab, String cnam, String cu, String cc, String cp, String cz) throws JSONException {
        JSONObject event = new JSONObject().put("tstamp", String.valueOf(tstamp)).put("uid", ctab)
                .put("ctab", ctab).put("cnam", cnam).put("cu", cu).put("cc", cc).put("cp", cp).put("cz", cz);
        device.events.add(event);
        device.events.sort((a, b) -> Long.compare(a.optLong("tstamp"), b.optLong("tstamp")));
        for (int i = 0; i < device.events.size(); i++) {
            device.events.get(i).put("index", String.valueOf(i + 1));
        }
    }

    private static JSONObject error(String code, String message) throws JSONException {
        return new JSONObject().put("error", new JSONArray().put(new JSONObject().put("code", code).put("message", message)));
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
