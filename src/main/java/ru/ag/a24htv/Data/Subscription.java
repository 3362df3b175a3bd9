package ru.ag.a24htv.Data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's subscription to one packet; User looks subscriptions up by packet_id.
 */
public class Subscription {
    public int packet_id = 0;
    public boolean is_paused = false;

    public Subscription(JSONObject json) throws JSONException {
        if (json.has("packet_id") && !json.isNull("packet_id")) packet_id = json.getInt("packet_id");
        if (json.has("is_paused") && !json.isNull("is_paused")) is_paused = json.getBoolean("is_paused");
    }
}
