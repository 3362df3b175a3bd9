package ru.ag.a24htv.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Program filter (a menu section or one of its sub-filters). Both lists are never null: filters
 * holds the nested sub-filters from JSON, programs starts empty and is filled by the screens.
 */
public class ProgramFilter {
    public int id = 0;
    public String name = "";
    public ArrayList<ProgramFilter> filters = new ArrayList<>();
    public ArrayList<Program> programs = new ArrayList<>();

    public ProgramFilter(JSONObject jData) throws JSONException {
        if (jData.has("id") && !jData.isNull("id")) id = jData.getInt("id");
        if (jData.has("name") && !jData.isNull("name")) name = jData.getString("name");
        if (jData.has("filters") && !jData.isNull("filters")) {
            JSONArray el = jData.getJSONArray("filters");
            for (int i = 0; i < el.length(); i++) {
                filters.add(new ProgramFilter(el.getJSONObject(i)));
            }
        }
    }
}
