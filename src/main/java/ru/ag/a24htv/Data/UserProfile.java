/*
 * Builds a user record from JSON: the id, then a Profile parsed from the nested "profile" object,
 * then the top-level "name" and "icon" written onto that profile, so those two win over values
 * from the nested object.
 */
package ru.ag.a24htv.Data;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile {
    public String id = "";
    public String role = "";
    public Profile profile = new Profile();

    public UserProfile() {
    }

    public UserProfile(JSONObject jData) throws JSONException {
        if (jData.has("id") && !jData.isNull("id")) id = jData.getString("id");
        if (jData.has("profile") && !jData.isNull("profile"))
            profile = new Profile(jData.getJSONObject("profile"));
        if (jData.has("name") && !jData.isNull("name")) profile.name = jData.getString("name");
        if (jData.has("icon") && !jData.isNull("icon")) profile.icon_url = jData.getString("icon");
    }
}
