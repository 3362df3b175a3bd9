package ru.ag.a24htv.Data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video collection shown in the home feed; only its cover is used.
 */
public class Collection {
    public String cover = "";

    public Collection(JSONObject json) throws JSONException {
        if (json.has("cover") && !json.isNull("cover")) {
            cover = json.getString("cover");
        }
    }
}
