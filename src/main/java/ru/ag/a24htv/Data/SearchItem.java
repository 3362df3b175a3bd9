/*
 * Turns one search result into a flat record holding an id, a title, a type tag, images and, for
 * videos, a source title. The JSON constructor first looks for a non-null "video" object and fills
 * the fields from it with type "video". Otherwise it reads the same fields from a "program" object
 * and sets type "program". A second constructor builds an item that carries only a channel list.
 */
package ru.ag.a24htv.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchItem {
    public int id = 0;
    public String title = "";
    public String type = "";
    public ArrayList<Image> img = new ArrayList<>();
    public String source_title = "";

    public ArrayList<Channel> channels = new ArrayList<>();

    /**
     * Keeps the caller's list reference, so later changes to that list show through here. All
     * other fields keep their defaults.
     */
    public SearchItem(ArrayList<Channel> channels) {
        this.channels = channels;
    }

    public SearchItem(JSONObject jData) throws JSONException {
        // A result is either a video or, otherwise, a program
        if (jData.has("video") && !jData.isNull("video")) {
            if (jData.getJSONObject("video").has("id") && !jData.getJSONObject("video").isNull("id"))
                id = jData.getJSONObject("video").getInt("id");
            if (jData.getJSONObject("video").has("title") && !jData.getJSONObject("video").isNull("title"))
                title = jData.getJSONObject("video").getString("title");
            type = "video";

            if (jData.getJSONObject("video").has("img") && !jData.getJSONObject("video").isNull("img")) {
                JSONArray el = jData.getJSONObject("video").getJSONArray("img");
                for (int i = 0; i < el.length(); i++) {
                    Image img = new Image(el.getJSONObject(i));
                    this.img.add(img);
                }
            }

            // A present "source" must be an object holding "title", or getJSONObject or getString
            // throws.
            if (jData.getJSONObject("video").has("source") && !jData.getJSONObject("video").isNull("source"))
                source_title = jData.getJSONObject("video").getJSONObject("source").getString("title");
        } else {
            // "program" itself is read without a guard, so an object with neither a non-null
            // "video" nor a "program" makes getJSONObject throw JSONException. Programs never set
            // source_title.
            if (jData.getJSONObject("program").has("id") && !jData.getJSONObject("program").isNull("id"))
                id = jData.getJSONObject("program").getInt("id");
            if (jData.getJSONObject("program").has("title") && !jData.getJSONObject("program").isNull("title"))
                title = jData.getJSONObject("program").getString("title");
            type = "program";

            if (jData.getJSONObject("program").has("img") && !jData.getJSONObject("program").isNull("img")) {
                JSONArray el = jData.getJSONObject("program").getJSONArray("img");
                for (int i = 0; i < el.length(); i++) {
                    Image img = new Image(el.getJSONObject(i));
                    this.img.add(img);
                }
            }
        }
    }
}
