/*
 * Parses a program's JSON object into public fields, leaving each field at its default whenever
 * its key is missing or JSON null. The constructor fills the scalar fields and builds the image,
 * country and genre lists from arrays of objects. The schedule is separate: it stays null until
 * createSchedule is called with an array of airing entries, and each entry becomes an inner
 * Episode. Genre, Country and Episode are inner (non-static) classes, so each instance is tied to
 * an enclosing Program.
 */
package ru.ag.a24htv.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Program {
    public int id = 0;
    public String title = "";
    public String short_desc = "";
    public String description = "";
    public String rating = "";
    public String year = "";
    public String rating_imdb = "";
    public String rating_kinopoisk = "";
    public int age = 0;
    public ArrayList<Genre> genres = new ArrayList<>();
    public ArrayList<Country> countries = new ArrayList<>();
    public ArrayList<Image> img = new ArrayList<>();
    public String cover = "";

    public Program() {
    }

    /**
     * Every key is guarded by has and isNull, so an empty object yields the same state as the
     * no-argument constructor. A present key of an unusable type still makes the typed getter
     * throw JSONException. The JSON key "short" is stored in short_desc.
     */
    public Program(JSONObject jData) throws JSONException {
        if (jData.has("id") && !jData.isNull("id")) id = jData.getInt("id");
        if (jData.has("title") && !jData.isNull("title")) title = jData.getString("title");
        if (jData.has("short") && !jData.isNull("short")) short_desc = jData.getString("short");
        if (jData.has("description") && !jData.isNull("description"))
            description = jData.getString("description");
        if (jData.has("rating") && !jData.isNull("rating")) rating = jData.getString("rating");
        if (jData.has("rating_imdb") && !jData.isNull("rating_imdb"))
            rating_imdb = jData.getString("rating_imdb");
        if (jData.has("rating_kinopoisk") && !jData.isNull("rating_kinopoisk"))
            rating_kinopoisk = jData.getString("rating_kinopoisk");
        if (jData.has("year") && !jData.isNull("year")) year = jData.getString("year");
        if (jData.has("age") && !jData.isNull("age")) age = jData.getInt("age");
        // Each element of "img" must be a JSON object, or getJSONObject throws. Elements are
        // handed to Image's constructor and appended in array order.
        if (jData.has("img") && !jData.isNull("img")) {
            JSONArray el = jData.getJSONArray("img");
            for (int i = 0; i < el.length(); i++) {
                Image img = new Image(el.getJSONObject(i));
                this.img.add(img);
            }
        }
        if (jData.has("countries") && !jData.isNull("countries")) {
            JSONArray el = jData.getJSONArray("countries");
            for (int i = 0; i < el.length(); i++) {
                countries.add(new Country(el.getJSONObject(i)));
            }
        }
        if (jData.has("genres") && !jData.isNull("genres")) {
            JSONArray el = jData.getJSONArray("genres");
            for (int i = 0; i < el.length(); i++) {
                genres.add(new Genre(el.getJSONObject(i)));
            }
        }
        if (jData.has("cover") && !jData.isNull("cover")) cover = jData.getString("cover");
    }

    public class Genre {
        public int id = 0;
        public String name = "";

        public Genre(JSONObject obj) throws JSONException {
            if (obj.has("id") && !obj.isNull("id")) id = obj.getInt("id");
            if (obj.has("name") && !obj.isNull("name")) name = obj.getString("name");
        }
    }

    public class Country {
        public int id = 0;
        public String name = "";

        public Country(JSONObject obj) throws JSONException {
            if (obj.has("id") && !obj.isNull("id")) id = obj.getInt("id");
            if (obj.has("name") && !obj.isNull("name")) name = obj.getString("name");
        }
    }


    /**
     * One airing of the program, built from an entry passed to createSchedule. history_pos starts
     * at -1 and stays negative when the entry has no "history" object.
     */
    public class Episode {
        public int history_pos = -1;
        public String history_id = "";

        public String id = "";
        public String date = "";
        public String time = "";
        public int timestamp = 0;
        public int duration = 0;
        public int real_timestamp = 0;
        public int real_duration = 0;
        public int episode_id = 0;
        public String episode_title = "";
        public String episode_series = "";
        public String episode_description = "";
        public int channel_id = 0;
        public Channel channel = null;

        public Episode(JSONObject obj) throws JSONException {
            if (obj.has("id") && !obj.isNull("id")) id = obj.getString("id");
            if (obj.has("date") && !obj.isNull("date")) date = obj.getString("date");
            if (obj.has("time") && !obj.isNull("time")) time = obj.getString("time");
            if (obj.has("channel_id") && !obj.isNull("channel_id"))
                channel_id = obj.getInt("channel_id");
            // channel is built only from an embedded object, and channel_id is read on its own, so
            // either can be set without the other.
            if (obj.has("channel") && !obj.isNull("channel"))
                channel = new Channel(obj.getJSONObject("channel"));
            if (obj.has("duration") && !obj.isNull("duration"))
                duration = obj.getInt("duration");
            if (obj.has("timestamp") && !obj.isNull("timestamp"))
                timestamp = obj.getInt("timestamp");
            if (obj.has("real_duration") && !obj.isNull("real_duration"))
                real_duration = obj.getInt("real_duration");
            if (obj.has("real_timestamp") && !obj.isNull("real_timestamp"))
                real_timestamp = obj.getInt("real_timestamp");
            // Inside a present "episode" object, id, title and description are read without
            // guards, so a missing one throws JSONException. Only "series" is optional.
            if (obj.has("episode") && !obj.isNull("episode")) {
                episode_id = obj.getJSONObject("episode").getInt("id");
                episode_title = obj.getJSONObject("episode").getString("title");
                if (obj.getJSONObject("episode").has("series") && !obj.getJSONObject("episode").isNull("series"))
                    episode_series = obj.getJSONObject("episode").getString("series");
                episode_description = obj.getJSONObject("episode").getString("description");
            }
            // A present "history" object must carry both "id" and "seconds", and its seconds value
            // becomes history_pos.
            if (obj.has("history") && !obj.isNull("history")) {
                history_id = obj.getJSONObject("history").getString("id");
                history_pos = obj.getJSONObject("history").getInt("seconds");
            }
        }
    }

    /**
     * Null until createSchedule runs. Each call replaces it with a fresh list rather than
     * appending.
     */
    public ArrayList<Episode> schedule;

    /**
     * Builds one Episode per array element, in array order, and every element must be a JSON
     * object. An empty array leaves an empty but non-null schedule.
     */
    public void createSchedule(JSONArray arr) throws JSONException {
        schedule = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            schedule.add(new Episode(arr.getJSONObject(i)));
        }
    }

}
