package ru.ag.a24htv.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
                Channel channel = Garbage.getChannelById(ids.getInt(i));
                if (channel != null) channels.add(channel);
            }
        }
    }
}
