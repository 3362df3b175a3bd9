/*
 * Parses a packet from JSON: id, texts, price, base and renew flags, agreement and period, plus
 * its channels, videos and nested available packets, each built by its own constructor. Absent or
 * null keys keep the defaults. The three lists are always created, empty when missing, so callers
 * can iterate them without null checks. The three has methods look for a fixed marker word,
 * ignoring case, in the name or in any video title.
 */
package ru.ag.a24htv.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Packet {
    public int id = 0;
    public String name = "", description = "",
            price = "";

    public boolean base = false;

    public ArrayList<Channel> channels;
    public ArrayList<Video> videos;
    public ArrayList<Packet> availables;

    public String agreement = "";
    public boolean renew = false;
    public String period = "";

    public Packet(JSONObject json) throws JSONException {
        if (json.has("id") && !json.isNull("id")) {
            id = json.getInt("id");
        }
        if (json.has("name") && !json.isNull("name")) {
            name = json.getString("name");
        }
        if (json.has("description") && !json.isNull("description")) {
            description = json.getString("description");
        }
        if (json.has("price") && !json.isNull("price")) {
            String priced = json.getString("price");
            // A fractional part of exactly "00" is dropped: "150.00" becomes "150", while "150.50"
            // and "150" stay as given.
            if (priced.split("\\.").length > 1 && priced.split("\\.")[1].equals("00")) {
                price = priced.split("\\.")[0];
            }
            else {
                price = priced;
            }
        }
        if (json.has("base") && !json.isNull("base")) {
            base = json.getBoolean("base");
        }
        if (json.has("renew") && !json.isNull("renew")) {
            renew = json.getBoolean("renew");
        }
        if (json.has("agreement") && !json.isNull("agreement")) {
            agreement = json.getString("agreement");
        }
        channels = new ArrayList<>();
        if (json.has("channels") && !json.isNull("channels")) {
            JSONArray array = json.getJSONArray("channels");
            for (int i = 0; i < array.length(); i++) {
                channels.add(new Channel(array.getJSONObject(i)));
            }
        }
        videos = new ArrayList<>();
        if (json.has("videos") && !json.isNull("videos")) {
            JSONArray array = json.getJSONArray("videos");
            for (int i = 0; i < array.length(); i++) {
                videos.add(new Video(array.getJSONObject(i)));
            }
        }
        availables = new ArrayList<>();
        // Nested entries are full Packets parsed the same way, so they can carry available lists
        // of their own.
        if (json.has("available") && !json.isNull("available")) {
            JSONArray array = json.getJSONArray("available");
            for (int i = 0; i < array.length(); i++) {
                availables.add(new Packet(array.getJSONObject(i)));
            }
        }
        if (json.has("period") && !json.isNull("period")) {
            period = json.getString("period");
        }
    }

    /**
     * True when the name or any video title contains the marker; later titles are still scanned
     * but cannot change a true result.
     */
    public boolean hasAmediateka() {
        boolean value = name.toLowerCase().contains("амедиатека");
        for (int i = 0; i < videos.size(); i++) {
            if (videos.get(i).title.toLowerCase().contains("амедиатека")) {
                value = true;
            }
        }
        return value;
    }

    public boolean hasCtPrem() {
        boolean value = name.toLowerCase().contains("премьера");
        for (int i = 0; i < videos.size(); i++) {
            if (videos.get(i).title.toLowerCase().contains("премьера")) {
                value = true;
            }
        }
        return value;
    }

    public boolean hasMegogo() {
        boolean value = name.toLowerCase().contains("megogo");
        for (int i = 0; i < videos.size(); i++) {
            if (videos.get(i).title.toLowerCase().contains("megogo")) {
                value = true;
            }
        }
        return value;
    }
}
