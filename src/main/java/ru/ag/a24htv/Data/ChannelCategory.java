package ru.ag.a24htv.Data;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel category from JSON. The channels list is never null; it starts empty and is filled by
 * the screen that shows the category.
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
    }
}
