// Shell: filled by the issue on data layer
package ru.ag.a24htv;

import android.content.Context;

import io.reactivex.Single;

import org.json.JSONArray;
import org.json.JSONObject;

public class Api24htv2 {

    public static Api24htv2 getInstance(Context context) {
        return null;
    }

    public void setHost(String host) {
    }

    public Single<JSONArray> getChanels() {
        return null;
    }

    public Single<JSONObject> getUserHistoryItem(String id) {
        return null;
    }
}
