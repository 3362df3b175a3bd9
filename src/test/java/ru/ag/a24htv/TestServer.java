package ru.ag.a24htv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.UserProfile;
import stubserver.StubApiServer;

/**
 * Test helper: runs the stub API server (stubs/) in-process on a free loopback port and points
 * Api24htv and Api24htv2 at it. Typical use:
 * <pre>
 *   &#64;Before public void setUp() throws Exception { TestServer.start(); TestServer.signIn(); }
 *   &#64;After public void tearDown() { TestServer.stop(); }
 *   ... Api24htv.getInstance(ctx).getPackets(ok, fail);
 *   TestServer.idleUntil(() -> answer[0] != null, 5000);
 * </pre>
 */
public class TestServer {
    /** The stub server's accounts (stubs/resources/stub-api.json). */
    public static final String LOGIN = "12345678";
    public static final String PASSWORD = "0123456789";
    /** Second account: its one-device limit is full, its only profile is adult. */
    public static final String FULL_LOGIN = "87654321";
    public static final String FULL_PASSWORD = "1111111111";

    public static StubApiServer server;

    /**
     * Starts a fresh server (fresh data, no tokens) and points both API clients at it. The signed-in
     * state of the previous test (User.access_token, current_profile, Garbage.channels) is
     * cleared, since its token means nothing to the new server.
     */
    public static String start() throws IOException {
        stop();
        server = new StubApiServer(0);
        server.start();
        Api24htv.getInstance(RuntimeEnvironment.getApplication()).setHost(server.url() + "/v2");
        Api24htv2.getInstance(RuntimeEnvironment.getApplication()).setHost(server.url() + "/v2");
        User.access_token = "";
        User.current_profile = null;
        User.isAuthorized = false;
        Garbage.channels = null;
        Garbage.channelsLoaded = false;
        return server.url();
    }

    public static void stop() {
        if (server != null) server.stop();
        server = null;
    }

    /**
     * Signs in the first account the way the app ends up after sign-in: User.access_token,
     * login, isAuthorized, current_profile (its first, adult profile) and Garbage.channels with
     * channelsLoaded set. Done with plain HTTP on the test thread, so nothing needs idling.
     */
    public static void signIn() throws IOException, JSONException {
        signIn(LOGIN, PASSWORD, 0);
    }

    /** Same as signIn(), choosing the account and its profile by index (the first account's 1 is a child). */
    public static void signIn(String login, String password, int profileIndex) throws IOException, JSONException {
        JSONObject body = new JSONObject().put("login", login).put("password", password).put("device_id", "test-device");
        User.access_token = new JSONObject(request("POST", "/auth/login", body.toString())).getString("access_token");
        User.login = login;
        User.isAuthorized = true;
        JSONArray profiles = new JSONArray(request("GET", "/users/self/profiles", null));
        User.current_profile = new UserProfile(profiles.getJSONObject(profileIndex));
        User.parent_control_pin = new JSONObject(request("GET", "/users/self", null)).getString("parent_control_pin");
        JSONArray channels = new JSONArray(request("GET", "/channels", null));
        Garbage.channels = new java.util.ArrayList<>();
        for (int i = 0; i < channels.length(); i++) Garbage.channels.add(new Channel(channels.getJSONObject(i)));
        Garbage.channelsLoaded = true;
    }

    /**
     * A call to the running server from the test thread, with the signed-in token and profile;
     * returns the body. Throws IOException on a non-2xx answer.
     */
    public static String request(String method, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/v2" + path).openConnection();
        connection.setRequestMethod(method);
        if (!User.access_token.equals("")) connection.setRequestProperty("Authorization", "Bearer " + User.access_token);
        if (User.current_profile != null) connection.setRequestProperty("X-Profile-Id", User.current_profile.id);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        int code = connection.getResponseCode();
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        connection.disconnect();
        if (code >= 300) throw new IOException(code + " " + text);
        return text;
    }

    /** Idles the main looper until the condition holds; fails after ms milliseconds. */
    public static void idleUntil(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out after " + ms + " ms");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
