/*
 * Parses a filter node and recursively builds child VideoFilter objects from its "filters" array.
 * Every node gets an empty videos list to fill later.
 */
package ru.ag.a24htv.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoFilter {
    public String template = "";
    public int id = -1;
    public String name = "";
    public String description = "";
    public ArrayList<VideoFilter> filters;
    public ArrayList<Video> videos;

    public boolean ct_flag = false;

    public VideoFilter(JSONObject jData) throws JSONException {
        if (jData.has("id") && !jData.isNull("id")) id = jData.getInt("id");
        if (jData.has("name") && !jData.isNull("name")) {
            name = jData.getString("name");
            // True when the lowercased name contains «премьера». Without a non-null name the flag
            // stays false.
            ct_flag = name.toLowerCase().contains("премьера");
        }
        if (jData.has("description") && !jData.isNull("description"))
            description = jData.getString("description");
        if (jData.has("template") && !jData.isNull("template"))
            template = jData.getString("template");

        // Nested filters inherit the parent's flag
        if (jData.has("filters") && !jData.isNull("filters")) {
            JSONArray el = jData.getJSONArray("filters");
            // filters stays null when the key is absent; an empty array gives an empty list.
            filters = new ArrayList<>();
            for (int i = 0; i < el.length(); i++) {
                VideoFilter child = new VideoFilter(el.getJSONObject(i));
                // Overwrites the flag the child computed from its own name, so a matching child
                // under a non-matching parent ends up false. Grandchildren keep the value the
                // child had computed during its own constructor.
                child.ct_flag = ct_flag;
                filters.add(child);
            }
        }
        videos = new ArrayList<>();
    }
}
