// Shell: filled by the issue on data layer
package ru.ag.a24htv.Data;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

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
    }
}
