package ru.ag.a24htv.Data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One airing of a channel's guide: start (unix seconds), length in seconds, the program's age
 * label and the program itself.
 */
public class Schedule {
    public int id = 0;
    public int timestamp = 0;
    public int duration = 0;
    public String program_age_rating = "";
    public Program program = null;

    public Schedule(JSONObject json) throws JSONException {
        if (json.has("id") && !json.isNull("id")) id = json.getInt("id");
        if (json.has("timestamp") && !json.isNull("timestamp")) timestamp = json.getInt("timestamp");
        if (json.has("duration") && !json.isNull("duration")) duration = json.getInt("duration");
        if (json.has("program_age_rating") && !json.isNull("program_age_rating"))
            program_age_rating = json.getString("program_age_rating");
        if (json.has("program") && !json.isNull("program")) program = new Program(json.getJSONObject("program"));
        else program = new Program();
    }
}
