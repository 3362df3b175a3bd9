// Shell: filled by the issue on data layer
package ru.ag.a24htv.Data;

import org.json.JSONException;
import org.json.JSONObject;

public class Schedule {
    public int timestamp = 0;
    public int duration = 0;
    public String program_age_rating = "";
    public Program program = null;

    public Schedule(JSONObject json) throws JSONException {
    }
}
