/*
 * Stand-in for the service's API server, which cannot be had. It answers every call of the API
 * contract (Api24htv, Api24htv2, the media URLs the players fetch) from the data file
 * stubs/resources/stub-api.json and the request: credentials are checked, tokens issued, device
 * limits, favourites, history positions, the PIN and read messages are kept in memory, airings
 * are made from the current time. Runs on the JDK's com.sun.net.httpserver, bound to 127.0.0.1.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubApiServer {
    private static final int HOUR = 3600;
    private static final int DAY = 24 * HOUR;

    private final int port;
    private HttpServer server;
    private ExecutorService executor;
    private String url = "";
    private JSONObject data;
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Integer> impressions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;
    /** Orders the history: a saved item gets the next value, the data file's items count down from 0. */
    private int historyClock = 0;
    /** Start of the first airing (3 days back) and end of the last (1 day ahead), whole hours. */
    private int scheduleStart, scheduleEnd;

    public StubApiServer(int port) {
        this.port = port;
    }

    public static void main(String[] args) throws Exception {
        StubApiServer server = new StubApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        System.out.println(server.url());
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            data = loadData();
        } catch (JSONException e) {
            throw new IOException("stub-api.json: " + e.getMessage());
        }
        int now = now();
        scheduleStart = now / HOUR * HOUR - 3 * DAY;
        scheduleEnd = now / HOUR * HOUR + DAY;
        server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
    }

    public String url() {
        return url;
    }

    /** How often /media/impression/{id} was requested. */
    public synchronized int impressions(String id) {
        Integer count = impressions.get(id);
        return count == null ? 0 : count;
    }

    private JSONObject loadData() throws IOException, JSONException {
        InputStream in = StubApiServer.class.getResourceAsStream("/stub-api.json");
        if (in == null) throw new IOException("stub-api.json not on the class path");
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        in.close();
        JSONObject json = new JSONObject(text);
        absolutize(json);
        int now = now();
        JSONArray accounts = json.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            JSONArray devices = account.getJSONArray("devices");
            for (int j = 0; j < devices.length(); j++) {
                JSONObject device = devices.getJSONObject(j);
                device.put("last_launch", now - device.optInt("days_ago") * DAY);
                device.remove("days_ago");
            }
            JSONArray history = account.getJSONArray("history");
            for (int j = 0; j < history.length(); j++) {
                JSONObject item = history.getJSONObject(j);
                if (item.has("hours_ago")) {
                    item.put("timestamp", now / HOUR * HOUR - item.getInt("hours_ago") * HOUR);
                    item.remove("hours_ago");
                }
                item.put("updated", -j);
            }
        }
        return json;
    }

    /** Media paths of the data file become URLs on this server. */
    private void absolutize(Object node) throws JSONException {
        if (node instanceof JSONObject) {
            JSONObject obj = (JSONObject) node;
            Iterator<String> keys = obj.keys();
            List<String> names = new ArrayList<>();
            while (keys.hasNext()) names.add(keys.next());
            for (String key : names) {
                Object value = obj.get(key);
                if (value instanceof String && ((String) value).startsWith("/media/")) obj.put(key, url + value);
                else absolutize(value);
            }
        } else if (node instanceof JSONArray) {
            JSONArray arr = (JSONArray) node;
            for (int i = 0; i < arr.length(); i++) absolutize(arr.get(i));
        }
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    // ---------------------------------------------------------------- HTTP

    private static class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Answer json(int status, Object value) {
        return new Answer(status, "application/json; charset=utf-8", value.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Answer error(int status, String error) {
        try {
            return json(status, new JSONObject().put("error", error));
        } catch (JSONException e) {
            return json(status, "{}");
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.startsWith("/media/")) {
                answer = media(path.substring("/media/".length()));
            } else if (path.startsWith("/v2/")) {
                synchronized (this) {
                    // A client without PATCH (HttpURLConnection) sends POST with the override
                    String method = exchange.getRequestMethod();
                    String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
                    if (method.equals("POST") && override != null) method = override.toUpperCase();
                    answer = api(exchange, method, path.substring(3), query, body);
                }
            } else {
                answer = error(404, "not_found");
            }
        } catch (Exception e) {
            answer = error(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer.body);
        out.close();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null || raw.isEmpty()) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static int intParam(Map<String, String> query, String key, int fallback) {
        try {
            return query.containsKey(key) ? Integer.parseInt(query.get(key)) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JSONObject parseBody(String body) throws JSONException {
        return body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
    }

    // ---------------------------------------------------------------- API

    private Answer api(HttpExchange exchange, String method, String path, Map<String, String> query, String body) throws JSONException {
        String[] p = path.substring(1).split("/");
        // Calls that need no token
        if (method.equals("GET") && path.equals("/users/self/network")) {
            JSONObject network = new JSONObject();
            network.put("remote", exchange.getRemoteAddress().getAddress().getHostAddress());
            network.put("country", "RU");
            network.put("static_url", url + "/");
            network.put("provider", JSONObject.NULL);
            return json(200, network);
        }
        if (method.equals("POST") && path.equals("/auth/login")) {
            JSONObject req = parseBody(body);
            JSONObject account = findBy(data.getJSONArray("accounts"), "login", req.optString("login"));
            if (account == null || !account.getString("password").equals(req.optString("password")))
                return error(401, "wrong_credentials");
            return json(200, new JSONObject().put("access_token", issueToken(account)));
        }
        if (method.equals("POST") && path.equals("/auth/device")) {
            String deviceId = parseBody(body).optString("device_id");
            JSONArray accounts = data.getJSONArray("accounts");
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject device = findBy(accounts.getJSONObject(i).getJSONArray("devices"), "device_id", deviceId);
                if (device != null && !deviceId.isEmpty()) {
                    device.put("last_launch", now());
                    return json(200, new JSONObject().put("access_token", issueToken(accounts.getJSONObject(i))));
                }
            }
            return error(401, "unknown_device");
        }

        JSONObject account = account(exchange);
        if (p[0].equals("packets") && method.equals("GET")) {
            if (p.length == 1) return json(200, packets(account));
            JSONObject packet = findPacket(Integer.parseInt(p[1]));
            return packet == null ? error(404, "not_found") : json(200, packetJson(packet, account));
        }
        if (p[0].equals("channels") && p.length == 1 && method.equals("GET")) {
            JSONArray all = new JSONArray();
            JSONArray channels = data.getJSONArray("channels");
            for (int i = 0; i < channels.length(); i++) all.put(channelJson(channels.getJSONObject(i), account));
            return json(200, all);
        }
        if (account == null) return error(401, "unauthorized");
        JSONObject profile = currentProfile(exchange, account);

        if (p[0].equals("users") && p.length >= 2 && p[1].equals("self")) {
            return user(method, p, query, body, account, profile);
        }
        if (p[0].equals("channels")) {
            if (p[1].equals("categories")) return json(200, data.getJSONArray("categories"));
            JSONObject channel = findBy(data.getJSONArray("channels"), "id", Integer.parseInt(p[1]));
            if (channel == null || p.length < 3) return error(404, "not_found");
            if (p[2].equals("packets")) {
                JSONArray result = new JSONArray();
                JSONArray packets = data.getJSONArray("packets");
                for (int i = 0; i < packets.length(); i++)
                    if (contains(packets.getJSONObject(i).getJSONArray("channels"), channel.getInt("id")))
                        result.put(packetJson(packets.getJSONObject(i), account));
                return json(200, result);
            }
            if (p[2].equals("schedule")) {
                return json(200, airings(channel, intParam(query, "from", scheduleStart), intParam(query, "to", scheduleEnd), -1, account));
            }
            if (p[2].equals("stream")) {
                return channelStream(channel, intParam(query, "ts", 0), account);
            }
        }
        if (p[0].equals("programs")) {
            if (p.length == 1) return json(200, page(programsByFilter(intParam(query, "filter", 0), query.get("q"), profile), query));
            if (p[1].equals("filters")) return json(200, data.getJSONArray("program_filters"));
            JSONObject program = findBy(data.getJSONArray("programs"), "id", Integer.parseInt(p[1]));
            if (program == null) return error(404, "not_found");
            JSONObject result = new JSONObject(program.toString());
            result.put("schedule", airings(null, scheduleStart, scheduleEnd, program.getInt("id"), account));
            return json(200, result);
        }
        if (p[0].equals("videos")) {
            if (p.length == 1) return json(200, page(videosByFilter(intParam(query, "filter", 0), query.get("q"), profile), query));
            if (p[1].equals("filters")) return json(200, data.getJSONArray("video_filters"));
            JSONObject video = findBy(data.getJSONArray("videos"), "id", Integer.parseInt(p[1]));
            if (video == null) return error(404, "not_found");
            if (p.length == 2) return json(200, videoJson(video, account));
            if (p[2].equals("stream")) {
                if (!sourceSubscribed(account, video.getInt("source"))) return error(403, "no_subscription");
                return json(200, new JSONObject().put("hls", url + "/media/stream/video/" + video.getInt("id") + "_" + intParam(query, "episode", 0) + ".m3u8"));
            }
        }
        if (p[0].equals("search") && method.equals("GET")) {
            String q = query.containsKey("q") ? query.get("q") : "";
            JSONArray result = new JSONArray();
            JSONArray videos = videosByFilter(0, q, profile);
            for (int i = 0; i < videos.length(); i++) result.put(new JSONObject().put("video", videos.get(i)));
            JSONArray programs = programsByFilter(0, q, profile);
            for (int i = 0; i < programs.length(); i++) result.put(new JSONObject().put("program", programs.get(i)));
            return json(200, result);
        }
        return error(404, "not_found");
    }

    private Answer user(String method, String[] p, Map<String, String> query, String body, JSONObject account, JSONObject profile) throws JSONException {
        String sub = p.length > 2 ? p[2] : "";
        if (sub.isEmpty()) {
            if (method.equals("PATCH")) {
                JSONObject req = parseBody(body);
                // The app sends the new PIN as "pincode"; "parent_control_pin" is taken as well
                if (req.has("pincode")) account.put("parent_control_pin", req.getString("pincode"));
                if (req.has("parent_control_pin")) account.put("parent_control_pin", req.getString("parent_control_pin"));
                for (String key : new String[]{"username", "email", "phone"})
                    if (req.has(key)) account.put(key, req.getString(key));
            }
            JSONObject self = new JSONObject();
            for (String key : new String[]{"login", "username", "email", "phone", "balance", "parent_control_pin", "devices_limit"})
                self.put(key, account.get(key));
            return json(200, self);
        }
        if (sub.equals("devices")) {
            JSONArray devices = account.getJSONArray("devices");
            if (method.equals("GET")) return json(200, devices);
            if (method.equals("POST")) {
                JSONObject req = parseBody(body);
                String deviceId = req.optString("device_id");
                JSONObject device = findBy(devices, "device_id", deviceId);
                if (device == null) {
                    if (devices.length() >= account.getInt("devices_limit")) return error(403, "devices_limit");
                    device = new JSONObject();
                    device.put("id", nextId++);
                    device.put("name", req.optString("name", "Android"));
                    device.put("device_id", deviceId);
                    device.put("image", url + "/media/img/device-phone.png");
                    devices.put(device);
                }
                device.put("last_launch", now());
                return json(200, device);
            }
            if (method.equals("DELETE") && p.length > 3) {
                int id = Integer.parseInt(p[3]);
                for (int i = 0; i < devices.length(); i++)
                    if (devices.getJSONObject(i).getInt("id") == id) {
                        devices.remove(i);
                        return json(200, new JSONObject());
                    }
                return error(404, "not_found");
            }
        }
        if (sub.equals("profiles")) {
            JSONArray profiles = account.getJSONArray("profiles");
            if (p.length == 3) {
                JSONArray result = new JSONArray();
                for (int i = 0; i < profiles.length(); i++) result.put(userProfileJson(profiles.getJSONObject(i)));
                return json(200, result);
            }
            if (p[3].equals("current") && p.length > 4 && p[4].equals("favorites")) {
                return favorites(method, p, body, account, profile);
            }
            JSONObject target = findBy(profiles, "id", Integer.parseInt(p[3]));
            if (target == null) return error(404, "not_found");
            if (method.equals("PATCH")) {
                JSONObject req = parseBody(body);
                if (req.has("role")) target.put("role", req.getString("role"));
                if (req.has("name")) target.put("name", req.getString("name"));
                if (req.has("profile") && req.getJSONObject("profile").has("role"))
                    target.put("role", req.getJSONObject("profile").getString("role"));
            }
            return json(200, userProfileJson(target));
        }
        if (sub.equals("channels")) {
            if (p.length > 3 && p[3].equals("recommended")) {
                JSONArray result = new JSONArray();
                JSONArray channels = userChannels(account);
                for (int i = 0; i < channels.length() && result.length() < 8; i++) {
                    JSONObject channel = channels.getJSONObject(i);
                    if (channel.getBoolean("is_available") && childAllows(profile, channel.getInt("age"))) result.put(channel);
                }
                return json(200, result);
            }
            return json(200, userChannels(account));
        }
        if (sub.equals("programs") && p.length > 3 && p[3].equals("recommended")) {
            // Programs aired on the user's available channels, in the order of the data file
            JSONArray result = new JSONArray();
            JSONArray programs = data.getJSONArray("programs");
            JSONArray channels = userChannels(account);
            for (int i = 0; i < programs.length(); i++) {
                JSONObject program = programs.getJSONObject(i);
                boolean aired = false;
                for (int j = 0; j < channels.length(); j++) {
                    JSONObject channel = findBy(data.getJSONArray("channels"), "id", channels.getJSONObject(j).getInt("id"));
                    if (channels.getJSONObject(j).getBoolean("is_available") && contains(channel.getJSONArray("programs"), program.getInt("id")))
                        aired = true;
                }
                if (aired && childAllows(profile, program.optInt("age"))) result.put(program);
            }
            return json(200, result);
        }
        if (sub.equals("videos") && p.length > 3 && p[3].equals("recommended")) {
            // Videos whose source a running subscription gives
            JSONArray result = new JSONArray();
            JSONArray videos = data.getJSONArray("videos");
            for (int i = 0; i < videos.length(); i++) {
                JSONObject video = videos.getJSONObject(i);
                if (sourceSubscribed(account, video.getInt("source")) && childAllows(profile, video.optInt("age")))
                    result.put(videoJson(video, account));
            }
            return json(200, result);
        }
        if (sub.equals("subscriptions")) return json(200, account.getJSONArray("subscriptions"));
        if (sub.equals("filters")) return json(200, homeFeed(account, profile));
        if (sub.equals("history")) return history(method, p, body, account);
        if (sub.equals("messages")) {
            JSONArray messages = account.getJSONArray("messages");
            if (method.equals("PATCH") && p.length > 3) {
                JSONObject message = findBy(messages, "id", Integer.parseInt(p[3]));
                if (message == null) return error(404, "not_found");
                JSONObject req = parseBody(body);
                if (req.has("is_read")) message.put("is_read", req.getBoolean("is_read"));
                return json(200, message);
            }
            boolean unreadOnly = "1".equals(query.get("unread"));
            JSONArray result = new JSONArray();
            for (int i = 0; i < messages.length(); i++)
                if (!unreadOnly || !messages.getJSONObject(i).getBoolean("is_read")) result.put(messages.getJSONObject(i));
            return json(200, result);
        }
        return error(404, "not_found");
    }

    private Answer favorites(String method, String[] p, String body, JSONObject account, JSONObject profile) throws JSONException {
        JSONObject all = account.getJSONObject("favorites");
        String key = String.valueOf(profile.getInt("id"));
        if (!all.has(key)) all.put(key, new JSONArray());
        JSONArray favorites = all.getJSONArray(key);
        if (method.equals("POST")) {
            int channelId = parseBody(body).getInt("channel_id");
            if (!contains(favorites, channelId)) favorites.put(channelId);
            return json(200, favoriteJson(profile, channelId));
        }
        if (method.equals("DELETE") && p.length > 5) {
            int channelId = Integer.parseInt(p[5]);
            for (int i = 0; i < favorites.length(); i++)
                if (favorites.getInt(i) == channelId) favorites.remove(i);
            return json(200, new JSONObject());
        }
        JSONArray result = new JSONArray();
        for (int i = 0; i < favorites.length(); i++) result.put(favoriteJson(profile, favorites.getInt(i)));
        return json(200, result);
    }

    private static JSONObject favoriteJson(JSONObject profile, int channelId) throws JSONException {
        // A favourite's id is made from its profile and channel, so it stays the same
        return new JSONObject().put("id", profile.getInt("id") * 10000 + channelId).put("channel_id", channelId);
    }

    private Answer history(String method, String[] p, String body, JSONObject account) throws JSONException {
        JSONArray history = account.getJSONArray("history");
        if (method.equals("POST")) {
            JSONObject req = parseBody(body);
            JSONObject item = null;
            for (int i = 0; i < history.length(); i++) {
                JSONObject old = history.getJSONObject(i);
                boolean sameVideo = req.has("video_id") && old.optInt("video_id", -1) == req.getInt("video_id")
                        && old.optInt("episode_id") == req.optInt("episode_id");
                boolean sameAiring = req.has("channel_id") && old.optInt("channel_id", -1) == req.getInt("channel_id")
                        && old.optInt("timestamp") == req.optInt("timestamp");
                if (sameVideo || sameAiring) item = old;
            }
            if (item == null) {
                item = new JSONObject();
                item.put("id", String.valueOf(nextId++));
                if (req.has("video_id")) {
                    item.put("video_id", req.getInt("video_id"));
                    item.put("episode_id", req.optInt("episode_id"));
                } else {
                    item.put("channel_id", req.getInt("channel_id"));
                    item.put("timestamp", req.getInt("timestamp"));
                }
                history.put(item);
            }
            item.put("seconds", req.optInt("seconds"));
            item.put("updated", ++historyClock);
            return json(200, historyJson(item, account));
        }
        if (p.length > 3) {
            JSONObject item = findBy(history, "id", p[3]);
            if (item == null) return error(404, "not_found");
            return json(200, new JSONObject().put("id", item.getString("id")).put("seconds", item.getInt("seconds")));
        }
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < history.length(); i++) items.add(history.getJSONObject(i));
        items.sort((a, b) -> Integer.compare(b.optInt("updated"), a.optInt("updated")));
        JSONArray result = new JSONArray();
        for (JSONObject item : items) result.put(historyJson(item, account));
        return json(200, result);
    }

    private JSONObject historyJson(JSONObject item, JSONObject account) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("id", item.getString("id"));
        result.put("seconds", item.getInt("seconds"));
        result.put("schedule", JSONObject.NULL);
        result.put("video", JSONObject.NULL);
        result.put("video_episode", JSONObject.NULL);
        if (item.has("video_id")) {
            JSONObject video = findBy(data.getJSONArray("videos"), "id", item.getInt("video_id"));
            if (video != null) result.put("video", videoJson(video, account));
            JSONObject episode = video == null || !video.has("episodes") ? null
                    : findBy(video.getJSONArray("episodes"), "id", item.optInt("episode_id"));
            if (episode != null) {
                JSONObject ep = new JSONObject(episode.toString());
                ep.put("cover", episode.optString("img"));
                result.put("video_episode", ep);
            }
        } else if (item.has("channel_id")) {
            JSONObject channel = findBy(data.getJSONArray("channels"), "id", item.getInt("channel_id"));
            int ts = item.getInt("timestamp");
            JSONArray airing = channel == null ? new JSONArray() : airings(channel, ts / HOUR * HOUR, ts / HOUR * HOUR + 1, -1, account);
            if (airing.length() > 0) result.put("schedule", airing.get(0));
        }
        return result;
    }

    private JSONArray homeFeed(JSONObject account, JSONObject profile) throws JSONException {
        JSONArray rows = data.getJSONArray("home");
        JSONArray result = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = new JSONObject(rows.getJSONObject(i).toString());
            if (row.getString("type").equals("video") && row.has("filter"))
                row.put("videos", videosByFilter(row.getInt("filter"), null, profile));
            if (row.getString("type").equals("program") && row.has("filter"))
                row.put("programs", programsByFilter(row.getInt("filter"), null, profile));
            result.put(row);
        }
        return result;
    }

    // ---------------------------------------------------------------- accounts

    private String issueToken(JSONObject account) throws JSONException {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        tokens.put(token.toString(), account.getInt("id"));
        return token.toString();
    }

    private JSONObject account(HttpExchange exchange) throws JSONException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) return null;
        Integer id = tokens.get(auth.substring("Bearer ".length()).trim());
        return id == null ? null : findBy(data.getJSONArray("accounts"), "id", id);
    }

    /** The profile named by X-Profile-Id, else the account's first one. */
    private JSONObject currentProfile(HttpExchange exchange, JSONObject account) throws JSONException {
        JSONArray profiles = account.getJSONArray("profiles");
        String header = exchange.getRequestHeaders().getFirst("X-Profile-Id");
        if (header != null) {
            try {
                JSONObject profile = findBy(profiles, "id", Integer.parseInt(header.trim()));
                if (profile != null) return profile;
            } catch (NumberFormatException e) {
                // fall through to the first profile
            }
        }
        return profiles.getJSONObject(0);
    }

    private static boolean childAllows(JSONObject profile, int age) throws JSONException {
        return !profile.getString("role").equals("child") || age < 18;
    }

    private static JSONObject userProfileJson(JSONObject profile) throws JSONException {
        JSONObject inner = new JSONObject();
        inner.put("id", profile.getInt("id"));
        inner.put("name", profile.getString("name"));
        inner.put("role", profile.getString("role"));
        inner.put("icon", profile.getString("icon"));
        return new JSONObject().put("id", String.valueOf(profile.getInt("id"))).put("role", profile.getString("role"))
                .put("name", profile.getString("name")).put("icon", profile.getString("icon")).put("profile", inner);
    }

    // ---------------------------------------------------------------- packets and channels

    private JSONObject findPacket(int id) throws JSONException {
        JSONArray packets = data.getJSONArray("packets");
        for (int i = 0; i < packets.length(); i++) {
            JSONObject packet = packets.getJSONObject(i);
            if (packet.getInt("id") == id) return packet;
            if (packet.has("available")) {
                JSONObject nested = findBy(packet.getJSONArray("available"), "id", id);
                if (nested != null) return nested;
            }
        }
        return null;
    }

    private JSONArray packets(JSONObject account) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray packets = data.getJSONArray("packets");
        for (int i = 0; i < packets.length(); i++) result.put(packetJson(packets.getJSONObject(i), account));
        return result;
    }

    /** A packet with its channels as objects and its "videos" as the content sources it gives. */
    private JSONObject packetJson(JSONObject packet, JSONObject account) throws JSONException {
        JSONObject result = new JSONObject();
        for (String key : new String[]{"id", "name", "description", "price", "period", "base", "renew", "agreement"})
            if (packet.has(key)) result.put(key, packet.get(key));
        JSONArray channels = new JSONArray();
        JSONArray ids = packet.getJSONArray("channels");
        for (int i = 0; i < ids.length(); i++)
            channels.put(channelJson(findBy(data.getJSONArray("channels"), "id", ids.getInt(i)), account));
        result.put("channels", channels);
        JSONArray videos = new JSONArray();
        JSONArray sources = packet.getJSONArray("videos");
        for (int i = 0; i < sources.length(); i++)
            videos.put(findBy(data.getJSONArray("sources"), "id", sources.getInt(i)));
        result.put("videos", videos);
        if (packet.has("available")) {
            JSONArray available = new JSONArray();
            JSONArray nested = packet.getJSONArray("available");
            for (int i = 0; i < nested.length(); i++) available.put(packetJson(nested.getJSONObject(i), account));
            result.put("available", available);
        }
        return result;
    }

    /** Packets of the account's subscriptions (nested packets of a subscribed packet count too). */
    private List<JSONObject> subscribedPackets(JSONObject account, boolean running) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        if (account == null) return result;
        JSONArray subscriptions = account.getJSONArray("subscriptions");
        for (int i = 0; i < subscriptions.length(); i++) {
            JSONObject subscription = subscriptions.getJSONObject(i);
            if (running && subscription.getBoolean("is_paused")) continue;
            JSONObject packet = findPacket(subscription.getInt("packet_id"));
            if (packet != null) result.add(packet);
        }
        return result;
    }

    private boolean sourceSubscribed(JSONObject account, int sourceId) throws JSONException {
        for (JSONObject packet : subscribedPackets(account, true))
            if (contains(packet.getJSONArray("videos"), sourceId)) return true;
        return false;
    }

    private JSONObject channelJson(JSONObject channel, JSONObject account) throws JSONException {
        JSONObject result = new JSONObject();
        for (String key : new String[]{"id", "num", "name", "age", "ar", "archived_days", "logo"})
            result.put(key, channel.get(key));
        int id = channel.getInt("id");
        boolean running = false, paused = false;
        for (JSONObject packet : subscribedPackets(account, true))
            if (contains(packet.getJSONArray("channels"), id)) running = true;
        for (JSONObject packet : subscribedPackets(account, false))
            if (contains(packet.getJSONArray("channels"), id)) paused = true;
        JSONArray errors = new JSONArray();
        if (!running && paused) errors.put("Подписка на пакет с этим каналом приостановлена");
        if (!running && !paused) errors.put("Канал не входит в ваши пакеты");
        if (channel.optBoolean("geo_blocked")) errors.put("Канал недоступен в вашем регионе");
        result.put("is_available", errors.length() == 0);
        result.put("access_errors", errors);
        return result;
    }

    /** Channels of all the account's subscriptions, paused ones too (those are unavailable). */
    private JSONArray userChannels(JSONObject account) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray channels = data.getJSONArray("channels");
        List<JSONObject> packets = subscribedPackets(account, false);
        for (int i = 0; i < channels.length(); i++) {
            boolean given = false;
            for (JSONObject packet : packets)
                if (contains(packet.getJSONArray("channels"), channels.getJSONObject(i).getInt("id"))) given = true;
            if (given) result.put(channelJson(channels.getJSONObject(i), account));
        }
        return result;
    }

    private Answer channelStream(JSONObject channel, int ts, JSONObject account) throws JSONException {
        JSONObject info = channelJson(channel, account);
        if (!info.getBoolean("is_available")) return error(403, "not_available");
        int id = channel.getInt("id");
        String hls;
        if (ts == 0) {
            hls = url + "/media/stream/live/" + id + ".m3u8";
        } else {
            if (ts < now() - channel.getInt("archived_days") * DAY || ts > now()) return error(403, "no_archive");
            hls = url + "/media/stream/archive/" + id + "_" + ts + ".m3u8";
        }
        JSONObject config = new JSONObject();
        config.put("android_mobile", channel.has("ad") ? url + "/media/vast/" + channel.getString("ad") + ".xml" : JSONObject.NULL);
        return json(200, new JSONObject().put("hls", hls).put("config", config));
    }

    // ---------------------------------------------------------------- programs, airings, videos

    /**
     * Airings of one channel (or of every channel when null), one an hour from 3 days back to 1
     * day ahead; each channel cycles through its "programs". programId >= 0 keeps only that one.
     */
    private JSONArray airings(JSONObject channel, int from, int to, int programId, JSONObject account) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray channels = data.getJSONArray("channels");
        SimpleDateFormat date = new SimpleDateFormat("dd.MM.yyyy");
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");
        for (int c = 0; c < channels.length(); c++) {
            JSONObject ch = channels.getJSONObject(c);
            if (channel != null && ch.getInt("id") != channel.getInt("id")) continue;
            JSONArray cycle = ch.getJSONArray("programs");
            for (int ts = scheduleStart; ts < scheduleEnd; ts += HOUR) {
                if (ts < from || ts >= to) continue;
                int hourIndex = ts / HOUR;
                int pid = cycle.getInt(hourIndex % cycle.length());
                if (programId >= 0 && pid != programId) continue;
                JSONObject program = findBy(data.getJSONArray("programs"), "id", pid);
                JSONObject airing = new JSONObject();
                airing.put("id", ch.getInt("id") * 1000000 + hourIndex % 1000000);
                airing.put("timestamp", ts);
                airing.put("duration", HOUR);
                airing.put("program_age_rating", program.optInt("age") + "+");
                airing.put("channel_id", ch.getInt("id"));
                airing.put("date", date.format(new Date(ts * 1000L)));
                airing.put("time", time.format(new Date(ts * 1000L)));
                if (programId >= 0) airing.put("channel", channelJson(ch, account));
                airing.put("program", program);
                if (account != null) {
                    JSONArray history = account.getJSONArray("history");
                    for (int h = 0; h < history.length(); h++) {
                        JSONObject item = history.getJSONObject(h);
                        if (item.optInt("channel_id", -1) == ch.getInt("id") && item.optInt("timestamp") / HOUR * HOUR == ts)
                            airing.put("history", new JSONObject().put("id", item.getString("id")).put("seconds", item.getInt("seconds")));
                    }
                }
                result.put(airing);
            }
        }
        return result;
    }

    /** Ids of a filter and of all filters below it. */
    private static List<Integer> filterTree(JSONArray filters, int id, boolean inside) throws JSONException {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < filters.length(); i++) {
            JSONObject filter = filters.getJSONObject(i);
            boolean match = inside || filter.getInt("id") == id;
            if (match) ids.add(filter.getInt("id"));
            if (filter.has("filters")) ids.addAll(filterTree(filter.getJSONArray("filters"), id, match));
        }
        return ids;
    }

    /** Items of the filter (0 = all) whose title holds q, ignoring case; 18+ hidden from child profiles. */
    private JSONArray byFilter(JSONArray items, JSONArray filters, int filterId, String q, JSONObject profile) throws JSONException {
        List<Integer> ids = filterTree(filters, filterId, false);
        JSONArray result = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            boolean inFilter = filterId == 0;
            JSONArray own = item.getJSONArray("filters");
            for (int j = 0; j < own.length(); j++) if (ids.contains(own.getInt(j))) inFilter = true;
            boolean matches = q == null || item.getString("title").toLowerCase().contains(q.toLowerCase());
            if (inFilter && matches && childAllows(profile, item.optInt("age"))) result.put(item);
        }
        return result;
    }

    private JSONArray programsByFilter(int filterId, String q, JSONObject profile) throws JSONException {
        return byFilter(data.getJSONArray("programs"), data.getJSONArray("program_filters"), filterId, q, profile);
    }

    private JSONArray videosByFilter(int filterId, String q, JSONObject profile) throws JSONException {
        JSONArray videos = byFilter(data.getJSONArray("videos"), data.getJSONArray("video_filters"), filterId, q, profile);
        JSONArray result = new JSONArray();
        for (int i = 0; i < videos.length(); i++) result.put(videoJson(videos.getJSONObject(i), null));
        return result;
    }

    private static JSONArray page(JSONArray items, Map<String, String> query) throws JSONException {
        int limit = intParam(query, "limit", 20);
        int offset = intParam(query, "offset", 0);
        JSONArray result = new JSONArray();
        for (int i = offset; i < items.length() && i < offset + limit; i++) result.put(items.get(i));
        return result;
    }

    /** A video with its source object and, for the account, the history positions of its episodes. */
    private JSONObject videoJson(JSONObject video, JSONObject account) throws JSONException {
        JSONObject result = new JSONObject(video.toString());
        result.put("source", findBy(data.getJSONArray("sources"), "id", video.getInt("source")));
        if (account != null && result.has("episodes")) {
            JSONArray episodes = result.getJSONArray("episodes");
            JSONArray history = account.getJSONArray("history");
            for (int i = 0; i < episodes.length(); i++)
                for (int h = 0; h < history.length(); h++) {
                    JSONObject item = history.getJSONObject(h);
                    if (item.optInt("video_id", -1) == video.getInt("id") && item.optInt("episode_id") == episodes.getJSONObject(i).getInt("id"))
                        episodes.getJSONObject(i).put("history", new JSONObject().put("id", item.getString("id")).put("seconds", item.getInt("seconds")));
                }
        }
        return result;
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject findBy(JSONArray array, String key, Object value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            if (obj.has(key) && String.valueOf(obj.get(key)).equals(String.valueOf(value))) return obj;
        }
        return null;
    }

    private static boolean contains(JSONArray array, int value) throws JSONException {
        for (int i = 0; i < array.length(); i++) if (array.getInt(i) == value) return true;
        return false;
    }

    // ---------------------------------------------------------------- media

    private Answer media(String path) throws IOException {
        if (path.startsWith("stream/")) {
            if (path.endsWith(".ts")) {
                // MPEG-TS null packets: a segment the players can fetch
                byte[] segment = new byte[188 * 4];
                for (int i = 0; i < segment.length; i += 188) {
                    segment[i] = 0x47;
                    segment[i + 1] = 0x1F;
                    segment[i + 2] = (byte) 0xFF;
                    segment[i + 3] = 0x10;
                    for (int j = 4; j < 188; j++) segment[i + j] = (byte) 0xFF;
                }
                return new Answer(200, "video/mp2t", segment);
            }
            if (!path.endsWith(".m3u8")) return error(404, "not_found");
            String name = path.substring(0, path.length() - ".m3u8".length());
            StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n");
            for (int i = 0; i < 3; i++) playlist.append("#EXTINF:10.0,\n").append(url).append("/media/").append(name).append("/").append(i).append(".ts\n");
            if (!path.startsWith("stream/live/")) playlist.append("#EXT-X-ENDLIST\n");
            return new Answer(200, "application/vnd.apple.mpegurl", playlist.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (path.startsWith("vast/") && path.endsWith(".xml")) {
            String name = path.substring("vast/".length(), path.length() - ".xml".length());
            String xml;
            if (name.equals("inline")) {
                xml = "<VAST version=\"3.0\"><Ad id=\"inline\"><InLine><AdSystem>Stub</AdSystem><AdTitle>Реклама</AdTitle>"
                        + "<Description>Рекламный ролик</Description>"
                        + "<Impression><![CDATA[" + url + "/media/impression/inline]]></Impression>"
                        + "<Creatives><Creative id=\"1\"><Linear><Duration>00:00:10</Duration><TrackingEvents>"
                        + "<Tracking event=\"start\"><![CDATA[" + url + "/media/impression/start]]></Tracking>"
                        + "<Tracking event=\"complete\"><![CDATA[" + url + "/media/impression/complete]]></Tracking>"
                        + "</TrackingEvents><VideoClicks><ClickThrough><![CDATA[" + url + "/media/ad/click.mp4]]></ClickThrough></VideoClicks>"
                        + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\"><![CDATA["
                        + url + "/media/ad/spot.mp4]]></MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
            } else if (name.equals("wrapper")) {
                xml = "<VAST version=\"3.0\"><Ad id=\"wrapper\"><Wrapper><AdSystem>Stub</AdSystem>"
                        + "<VASTAdTagURI><![CDATA[" + url + "/media/vast/inline.xml]]></VASTAdTagURI>"
                        + "<Impression><![CDATA[" + url + "/media/impression/wrapper]]></Impression>"
                        + "<Creatives><Creative id=\"2\"><Linear><TrackingEvents>"
                        + "<Tracking event=\"start\"><![CDATA[" + url + "/media/impression/wrapper-start]]></Tracking>"
                        + "</TrackingEvents></Linear></Creative></Creatives></Wrapper></Ad></VAST>";
            } else if (name.equals("empty")) {
                xml = "<VAST version=\"3.0\"></VAST>";
            } else {
                return error(404, "not_found");
            }
            return new Answer(200, "application/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        }
        if (path.startsWith("ad/") && path.endsWith(".mp4")) {
            return new Answer(200, "video/mp4", new byte[0]);
        }
        if (path.startsWith("impression/")) {
            String id = path.substring("impression/".length());
            synchronized (this) {
                impressions.put(id, impressions(id) + 1);
            }
            return new Answer(200, "text/plain", new byte[0]);
        }
        if (path.startsWith("img/") && path.endsWith(".png")) {
            // A small image in a colour made from its name
            String name = path.substring("img/".length());
            BufferedImage image = new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xFF) / 255f, 0.5f, 0.8f);
            for (int x = 0; x < 32; x++) for (int y = 0; y < 18; y++) image.setRGB(x, y, rgb);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new Answer(200, "image/png", png.toByteArray());
        }
        return error(404, "not_found");
    }
}
