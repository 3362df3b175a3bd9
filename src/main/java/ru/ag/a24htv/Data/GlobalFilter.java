package ru.ag.a24htv.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the home feed. type picks how MainFilterAdapter shows it; the lists hold the row's
 * items when the server sends them ("promo", "videos", "programs", "collections") and stay null
 * otherwise. channels_list is always left null: the adapter makes and fills it.
 */
public class GlobalFilter {
    public String type = "";
    public String name = "";
    public String template = "";
    public ArrayList<Channel> channels_list = null;
    public ArrayList<Promo> promo_list = null;
    public ArrayList<Video> videos_list = null;
    public ArrayList<Program> programs_list = null;
    public ArrayList<Collection> collections_list = null;

    public GlobalFilter(JSONObject json) throws JSONException {
        if (json.has("type") && !json.isNull("type")) type = json.getString("type");
        if (json.has("name") && !json.isNull("name")) name = json.getString("name");
        if (json.has("template") && !json.isNull("template")) template = json.getString("template");
        if (json.has("promo") && !json.isNull("promo")) {
            promo_list = new ArrayList<>();
            JSONArray arr = json.getJSONArray("promo");
            for (int i = 0; i < arr.length(); i++) promo_list.add(new Promo(arr.getJSONObject(i)));
        }
        if (json.has("videos") && !json.isNull("videos")) {
            videos_list = new ArrayList<>();
            JSONArray arr = json.getJSONArray("videos");
            for (int i = 0; i < arr.length(); i++) videos_list.add(new Video(arr.getJSONObject(i)));
        }
        if (json.has("programs") && !json.isNull("programs")) {
            programs_list = new ArrayList<>();
            JSONArray arr = json.getJSONArray("programs");
            for (int i = 0; i < arr.length(); i++) programs_list.add(new Program(arr.getJSONObject(i)));
        }
        if (json.has("collections") && !json.isNull("collections")) {
            collections_list = new ArrayList<>();
            JSONArray arr = json.getJSONArray("collections");
            for (int i = 0; i < arr.length(); i++) collections_list.add(new Collection(arr.getJSONObject(i)));
        }
    }
}
