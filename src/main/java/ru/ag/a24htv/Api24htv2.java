/*
 * Offers GET calls as RxJava Singles. Each Single wraps the blocking get method in fromCallable,
 * so nothing is sent until subscription, and the work runs on whatever thread subscribes. get
 * sends the same timeouts and auth headers as Api24htv. The body text is parsed into a JSONArray
 * or JSONObject, and a parse error fails the Single as well.
 */
package ru.ag.a24htv;

import android.content.Context;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.ag.a24htv.Data.User;

/**
 * The same API as Api24htv, as RxJava Singles. A Single does its request when subscribed, on the
 * subscriber's scheduler, and fails with an IOException on a non-2xx answer.
 */
public class Api24htv2 {
    /**
     * Created once; unlike Api24htv it keeps no context after reading the host.
     */
    private static Api24htv2 instance;

    private String host;

    private Api24htv2(Context context) {
        host = context.getString(R.string.api_host);
    }

    public static Api24htv2 getInstance(Context context) {
        if (instance == null) instance = new Api24htv2(context.getApplicationContext());
        return instance;
    }

    public void setHost(String host) {
        this.host = host;
    }

    private String get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(host + path).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Token and profile are read when the Single runs, not when it is built.
            if (User.access_token != null && !User.access_token.equals(""))
                connection.setRequestProperty("Authorization", "Bearer " + User.access_token);
            // A current profile with an empty id sends no X-Profile-Id header.
            if (User.current_profile != null && !User.current_profile.id.equals(""))
                connection.setRequestProperty("X-Profile-Id", User.current_profile.id);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) throw new IOException("HTTP " + code + " " + path);
            // Success bodies go through Api24htv's shared reader as UTF-8 text.
            return Api24htv.readStream(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Answers on the main thread: Garbage.loadChannels applies no observeOn, and its callback
     * (MainActivity.loadData) touches views.
     */
    public Single<JSONArray> getChanels() {
        return Single.fromCallable(new Callable<JSONArray>() {
            @Override
            public JSONArray call() throws Exception {
                return new JSONArray(get("/channels"));
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    public Single<JSONObject> getUserHistoryItem(final String id) {
        return Single.fromCallable(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                // The id is appended without encoding. With no observeOn, the result arrives on
                // the subscribing thread, so callers choose where.
                return new JSONObject(get("/users/self/history/" + id));
            }
        });
    }
}
