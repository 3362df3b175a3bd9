/*
 * Parses one promo slide from JSON. Every absent or null key keeps its empty-string or zero
 * default, so callers can read any field without null checks.
 */
package ru.ag.a24htv.Data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Promo slide of the home feed and where a tap on it leads (destination_type with its id or
 * image sources).
 */
public class Promo {
    public String cover = "";
    public String cover_wide = "";
    public String description = "";
    public int destination_id = 0;
    public String destination_src = "";
    public String destination_src_mobile = "";
    public String destination_type = "";
    public String title = "";

    public Promo(JSONObject json) throws JSONException {
        if (json.has("cover") && !json.isNull("cover")) cover = json.getString("cover");
        if (json.has("cover_wide") && !json.isNull("cover_wide")) cover_wide = json.getString("cover_wide");
        if (json.has("description") && !json.isNull("description")) description = json.getString("description");
        // A destination_id of 0 also stands for an absent key.
        if (json.has("destination_id") && !json.isNull("destination_id")) destination_id = json.getInt("destination_id");
        if (json.has("destination_src") && !json.isNull("destination_src")) destination_src = json.getString("destination_src");
        // The mobile variant of destination_src is kept apart from destination_src; the screen
        // showing the promo chooses between the two.
        if (json.has("destination_src_mobile") && !json.isNull("destination_src_mobile"))
            destination_src_mobile = json.getString("destination_src_mobile");
        if (json.has("destination_type") && !json.isNull("destination_type")) destination_type = json.getString("destination_type");
        if (json.has("title") && !json.isNull("title")) title = json.getString("title");
    }
}
