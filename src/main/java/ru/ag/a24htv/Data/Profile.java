/*
 * Holds a user profile parsed from JSON, keeping empty defaults for absent or null keys; the icon
 * key fills icon_url, and Garbage.searchChannels treats the role "child" as age-restricted.
 */
package ru.ag.a24htv.Data;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile {
    public int id = 0;
    public String name = "", role = "", icon_url = "";

    public Profile() {}

    public Profile(JSONObject json) throws JSONException {
        if (json.has("id") && !json.isNull("id")) {
            id = json.getInt("id");
        }
        if (json.has("name") && !json.isNull("name")) {
            name = json.getString("name");
        }
        if (json.has("icon") && !json.isNull("icon")) {
            icon_url = json.getString("icon");
        }
        if (json.has("role") && !json.isNull("role")) {
            role = json.getString("role");
        }
    }
}
