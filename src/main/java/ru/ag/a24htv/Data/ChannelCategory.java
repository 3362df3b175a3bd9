/*
 * Turns the server's category list into ChannelCategory objects stored in Garbage.chanCats.
 * loadAll fetches the JSON and builds each category, and each constructor resolves its channel ids
 * against Garbage.channels. The channel list therefore has to be loaded before loadAll runs, or
 * the categories come out empty.
 */
package ru.ag.a24htv.Data;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.ChannelsLoadedCallback;

/**
 * Channel category from JSON. The channels list is never null: it holds those of the category's
 * channel ids that Garbage.channels knows.
 */
public class ChannelCategory {
    public int id = 0;
    public String name = "";
    public ArrayList<Channel> channels = new ArrayList<>();

    public ChannelCategory(JSONObject json) throws JSONException {
        if (json.has("id") && !json.isNull("id")) {
            id = json.getInt("id");
        }
        if (json.has("name") && !json.isNull("name")) {
            name = json.getString("name");
        }
        if (json.has("channels") && !json.isNull("channels")) {
            JSONArray ids = json.getJSONArray("channels");
            for (int i = 0; i < ids.length(); i++) {
                // Ids that Garbage does not know are dropped silently, so a category can end up
                // with fewer channels than ids, or none.
                Channel channel = Garbage.getChannelById(ids.getInt(i));
                if (channel != null) channels.add(channel);
            }
        }
    }

    /**
     * Fetches the categories into Garbage.chanCats, each with its channels from Garbage.channels,
     * then calls back.
     */
    public static void loadAll(Context context, final ChannelsLoadedCallback callback) {
        Api24htv.getInstance(context).getChannelCategories(new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                try {
                    JSONArray arr = new JSONArray(result.toString());
                    ArrayList<ChannelCategory> cats = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) {
                        cats.add(new ChannelCategory(arr.getJSONObject(i)));
                    }
                    // The new list replaces chanCats only after every category has parsed; a JSON
                    // error leaves the old list and skips the callback.
                    Garbage.chanCats = cats;
                    callback.callback();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                // On an API error only a log line is written, and the callback is not called.
                Log.e("CATEGORY", "CATEGORIES " + String.valueOf(result));
            }
        });
    }
}
