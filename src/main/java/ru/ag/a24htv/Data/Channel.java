// Shell: filled by the issue on data layer
package ru.ag.a24htv.Data;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Channel {
    public int id = 0;
    public int num = 0;
    public String name = "";
    public String ar = "";
    public int age = 0;
    public int archived_days = 0;
    public boolean isAvailable = false;
    public ArrayList<String> access_errors = new ArrayList<>();

    public Channel() {
    }

    public Channel(JSONObject json) throws JSONException {
    }
}
