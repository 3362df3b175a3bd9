/*
 * Builds a Channel from one JSON object of the channel list, field by field; each key that is
 * missing or JSON null leaves the field's default, so a sparse object still parses.
 */
package ru.ag.a24htv.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TV channel from JSON. Channel() is the id-0 placeholder a row ends with ("view all"); logo.src
 * is the logo's URL, loaded with logo.loadImage() once logo.imageView is set.
 */
public class Channel {
    public int id = 0;
    public int num = 0;
    public String name = "";
    public String ar = "";
    public int age = 0;
    public int archived_days = 0;
    public boolean isAvailable = false;
    public ArrayList<String> access_errors = new ArrayList<>();
    public Image logo = new Image();

    public Channel() {
    }

    /**
     * A key present with a value of the wrong kind makes the getter throw JSONException, which
     * aborts the whole object, so callers lose the channel and not just that field.
     */
    public Channel(JSONObject json) throws JSONException {
        if (json.has("id") && !json.isNull("id")) id = json.getInt("id");
        if (json.has("num") && !json.isNull("num")) num = json.getInt("num");
        if (json.has("name") && !json.isNull("name")) name = json.getString("name");
        if (json.has("ar") && !json.isNull("ar")) ar = json.getString("ar");
        if (json.has("age") && !json.isNull("age")) age = json.getInt("age");
        if (json.has("archived_days") && !json.isNull("archived_days")) archived_days = json.getInt("archived_days");
        if (json.has("is_available") && !json.isNull("is_available")) isAvailable = json.getBoolean("is_available");
        if (json.has("access_errors") && !json.isNull("access_errors")) {
            JSONArray arr = json.getJSONArray("access_errors");
            // Each error is read as a string, in server order; ChannelAdapter shows only the first
            // one.
            for (int i = 0; i < arr.length(); i++) access_errors.add(arr.getString(i));
        }
        if (json.has("logo") && !json.isNull("logo")) logo.src = json.getString("logo");
    }
}
