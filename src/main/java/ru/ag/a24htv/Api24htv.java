/*
 * Sends every API call through one private request method, which opens an HttpURLConnection on a
 * daemon worker thread and hands the outcome back through post on the main looper. The public
 * methods only build a path and, for writes, a JSON body, then choose GET, POST, PATCH or DELETE.
 * Every call shares the host, which comes from the api_host string resource and can be replaced by
 * setHost. The bearer token and profile id are read from User at the moment a call is made. One
 * instance lives for the process, behind getInstance.
 */
package ru.ag.a24htv;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.User;

/**
 * Client of the service's REST API. Every call runs on a background thread and answers on the
 * main looper: success gets the response body text, failure gets the body text (or the exception
 * message) and the HTTP status (or null when there was none).
 */
public class Api24htv {
    /**
     * Created by the first getInstance call and kept for the rest of the process.
     */
    private static Api24htv instance;

    /**
     * Always an application context, because getInstance passes only getApplicationContext() to
     * the private constructor and into this field. It is used for the connectivity service and the
     * host resource.
     */
    private Context context;
    /**
     * Prefix of every request URL; paths start with "/" and are appended by plain string
     * concatenation, so a value given to setHost must fit that.
     */
    private String host;
    /**
     * Cached pool: each request reuses an idle worker or starts a new one, so calls run in
     * parallel and their callbacks can arrive in any order.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "Api24htv");
            // Daemon threads do not keep the process from exiting while a request is still
            // pending.
            thread.setDaemon(true);
            return thread;
        }
    });

    private Api24htv(Context context) {
        this.context = context;
        // Read once here; setHost replaces it for all later calls.
        host = context.getString(R.string.api_host);
    }

    public static Api24htv getInstance(Context context) {
        if (instance == null) {
            instance = new Api24htv(context.getApplicationContext());
        } else {
            // Each later call refreshes the stored context, still as the application context, so
            // no activity is held.
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Returns false when there is no active network and otherwise whether that network is
     * connected; it sends no request.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Form-encodes a query value as UTF-8, so "new year" becomes "new+year". A null value becomes
     * the empty string, so search(null, ...) sends "q=".
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Package-private so that Api24htv2 reuses it; a null stream, which getErrorStream can return
     * for an error without a body, yields "".
     */
    static String readStream(InputStream in) throws IOException {
        if (in == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies 8 KB at a time until read reports the end, then closes the stream and decodes the
        // bytes as UTF-8.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * Delivers on the main thread through a new Handler on the main looper, so callbacks may touch
     * views. A null callback is skipped, as with startMessages' markMessageRead(…, null, null).
     */
    private void post(final APICallback callback, final Object result, final Object error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.callback(result, error);
            }
        });
    }

    /**
     * Sends one request with the user's token and current profile. PATCH goes out as POST with
     * X-HTTP-Method-Override, since HttpURLConnection knows no PATCH.
     */
    private void request(final String method, final String path, final JSONObject body, final APICallback success, final APICallback failure) {
        // URL, token and profile id are captured on the calling thread before the task is queued,
        // so a request keeps the user state of the moment it was made even if User changes before
        // it runs; with no current profile the id is "" and no header is sent.
        final String url = host + path;
        final String token = User.access_token;
        final String profileId = User.current_profile != null ? User.current_profile.id : "";
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // 15 s to connect and 30 s to read; a timeout throws an IOException and ends
                    // in the failure callback with a null status.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    if (method.equals("PATCH")) {
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
                    } else {
                        connection.setRequestMethod(method);
                    }
                    // A null or empty token sends no Authorization header; the same rule applies
                    // to the profile id below.
                    if (token != null && !token.equals(""))
                        connection.setRequestProperty("Authorization", "Bearer " + token);
                    if (profileId != null && !profileId.equals(""))
                        connection.setRequestProperty("X-Profile-Id", profileId);
                    connection.setRequestProperty("Accept", "application/json");
                    // Only calls with a body write one; get, deleteUserDevice and
                    // deleteFavoriteChannel pass null here.
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        OutputStream out = connection.getOutputStream();
                        // The JSON text is sent as UTF-8, matching the charset declared in
                        // Content-Type.
                        out.write(body.toString().getBytes("UTF-8"));
                        out.close();
                    }
                    // getResponseCode sends the request and waits for the status; a connection
                    // failure surfaces here as an IOException.
                    int code = connection.getResponseCode();
                    // Any 2xx, for example 201 after a POST, gives success the body text. Any
                    // other code gives failure the error body and the status boxed as an Integer,
                    // so a 401 arrives as (errorText, 401).
                    if (code >= 200 && code < 300) {
                        post(success, readStream(connection.getInputStream()), null);
                    } else {
                        Log.e("API", method + " " + path + " " + code);
                        post(failure, readStream(connection.getErrorStream()), code);
                    }
                } catch (IOException e) {
                    Log.e("API", method + " " + path + " " + e);
                    // Network and timeout errors pass the exception message, or the text "null"
                    // when it has none, together with a null status, which tells failure callbacks
                    // that no HTTP answer came.
                    post(failure, String.valueOf(e.getMessage()), null);
                } finally {
                    // Runs on every path, including after an exception, so no connection stays
                    // open.
                    if (connection != null) connection.disconnect();
                }
            }
        });
    }

    private void get(String path, APICallback success, APICallback failure) {
        request("GET", path, null, success, failure);
    }

    /**
     * Builds a one-key body: object("is_read", true) gives {"is_read":true}. On a JSONException
     * the trace is printed and the object comes back without the key.
     */
    private static JSONObject object(String key, Object value) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public void getUserNetwork(APICallback success, APICallback failure) {
        get("/users/self/network", success, failure);
    }

    public void login(String login, String password, APICallback success, APICallback failure) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("login", login);
            obj.put("password", password);
            // The body carries login, password and the device id currently stored in User.
            obj.put("device_id", User.deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request("POST", "/auth/login", obj, success, failure);
    }

    public void authorizeDevice(String deviceId, APICallback success, APICallback failure) {
        request("POST", "/auth/device", object("device_id", deviceId), success, failure);
    }

    public void getUserSelf(APICallback success, APICallback failure) {
        get("/users/self", success, failure);
    }

    public void patchUserSelf(JSONObject data, APICallback success, APICallback failure) {
        request("PATCH", "/users/self", data, success, failure);
    }

    public void getUserDevices(APICallback success, APICallback failure) {
        get("/users/self/devices", success, failure);
    }

    public void addUserDevice(String deviceId, APICallback success, APICallback failure) {
        JSONObject obj = object("device_id", deviceId);
        try {
            // Names the device by maker and model joined by a space: maker "M" and model "X" give
            // "M X".
            obj.put("name", Build.MANUFACTURER + " " + Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request("POST", "/users/self/devices", obj, success, failure);
    }

    public void deleteUserDevice(int id, APICallback success, APICallback failure) {
        request("DELETE", "/users/self/devices/" + id, null, success, failure);
    }

    public void getUserProfiles(APICallback success, APICallback failure) {
        get("/users/self/profiles", success, failure);
    }

    public void patchUserProfile(int id, JSONObject data, APICallback success, APICallback failure) {
        request("PATCH", "/users/self/profiles/" + id, data, success, failure);
    }

    public void getUserChanels(APICallback success, APICallback failure) {
        get("/users/self/channels", success, failure);
    }

    public void getUserCurrentSubscription(APICallback success, APICallback failure) {
        get("/users/self/subscriptions", success, failure);
    }

    public void getPackets(APICallback success, APICallback failure) {
        get("/packets", success, failure);
    }

    public void getPacket(int id, APICallback success, APICallback failure) {
        get("/packets/" + id, success, failure);
    }

    public void getChannelPacket(int channelId, APICallback success, APICallback failure) {
        get("/channels/" + channelId + "/packets", success, failure);
    }

    public void getChannelCategories(APICallback success, APICallback failure) {
        get("/channels/categories", success, failure);
    }

    public void getUserChannelsRecommended(APICallback success, APICallback failure) {
        get("/users/self/channels/recommended", success, failure);
    }

    public void getUserProgramsRecommended(APICallback success, APICallback failure) {
        get("/users/self/programs/recommended", success, failure);
    }

    public void getUserVideosRecommended(APICallback success, APICallback failure) {
        get("/users/self/videos/recommended", success, failure);
    }

    public void getHomeFeed(APICallback success, APICallback failure) {
        get("/users/self/filters", success, failure);
    }

    public void getProgramFilters(APICallback success, APICallback failure) {
        get("/programs/filters", success, failure);
    }

    public void getVideoFilters(APICallback success, APICallback failure) {
        get("/videos/filters", success, failure);
    }

    /**
     * Only query is encoded; the numbers are appended as is. Filter 3, query "news", limit 20 and
     * offset 40 give "/programs?filter=3&q=news&limit=20&offset=40".
     */
    public void getProgramsByFilter(int filterId, String query, int limit, int offset, APICallback success, APICallback failure) {
        get("/programs?filter=" + filterId + "&q=" + encode(query) + "&limit=" + limit + "&offset=" + offset, success, failure);
    }

    public void getVideosByGenre(int genreId, String query, int limit, int offset, APICallback success, APICallback failure) {
        get("/videos?filter=" + genreId + "&q=" + encode(query) + "&limit=" + limit + "&offset=" + offset, success, failure);
    }

    public void getProgram(int id, APICallback success, APICallback failure) {
        get("/programs/" + id, success, failure);
    }

    public void getVideo(int id, APICallback success, APICallback failure) {
        get("/videos/" + id, success, failure);
    }

    public void getVideoStream(int videoId, int episodeId, APICallback success, APICallback failure) {
        get("/videos/" + videoId + "/stream?episode=" + episodeId, success, failure);
    }

    /**
     * The channel stream is picked by query parameter alone: type here, ts in getChannelStream, on
     * the same path.
     */
    public void getChannelStreamWithType(int channelId, int type, APICallback success, APICallback failure) {
        get("/channels/" + channelId + "/stream?type=" + type, success, failure);
    }

    public void getChannelStream(int channelId, int timestamp, APICallback success, APICallback failure) {
        get("/channels/" + channelId + "/stream?ts=" + timestamp, success, failure);
    }

    public void getChannelSchedule(int channelId, int from, int to, APICallback success, APICallback failure) {
        get("/channels/" + channelId + "/schedule?from=" + from + "&to=" + to, success, failure);
    }

    public void getUserFavoriteChannels(APICallback success, APICallback failure) {
        get("/users/self/profiles/current/favorites", success, failure);
    }

    public void addFavoriteChannel(int channelId, APICallback success, APICallback failure) {
        // The path names the profile as current; the request also carries X-Profile-Id whenever
        // User has a current profile.
        request("POST", "/users/self/profiles/current/favorites", object("channel_id", channelId), success, failure);
    }

    public void deleteFavoriteChannel(int channelId, APICallback success, APICallback failure) {
        request("DELETE", "/users/self/profiles/current/favorites/" + channelId, null, success, failure);
    }

    public void getUserHistory(APICallback success, APICallback failure) {
        get("/users/self/history", success, failure);
    }

    public void saveHistory(JSONObject data, APICallback success, APICallback failure) {
        request("POST", "/users/self/history", data, success, failure);
    }

    public void search(String text, APICallback success, APICallback failure) {
        get("/search?q=" + encode(text), success, failure);
    }

    /**
     * Asks only for unread messages (unread=1); startMessages shows each one and marks it read.
     */
    public void getUserMessages(APICallback success, APICallback failure) {
        get("/users/self/messages?unread=1", success, failure);
    }

    public void markMessageRead(int id, APICallback success, APICallback failure) {
        // Goes out as POST with the override header, carrying {"is_read":true}.
        request("PATCH", "/users/self/messages/" + id, object("is_read", true), success, failure);
    }
}
