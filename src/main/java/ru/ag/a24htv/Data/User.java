// Shell: filled by the issue on data layer
package ru.ag.a24htv.Data;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

import org.json.JSONException;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.AuthorizationActivities.AuthorizationActivity;
import ru.ag.a24htv.ChannelsLoadedCallback;

public class User {
    public static String access_token = "";
    public static String login = "";
    public static String deviceId = "";
    public static String ip = "";
    public static String country = "";
    public static boolean isAuthorized = false;
    public static UserProfile current_profile = null;
    public static String parent_control_pin = "";
    public static ArrayList<Channel> channels;
    public static ArrayList<Subscription> subscriptions;
    public static boolean channelsLoades = false;
    public static boolean favsChanged = false;
    public static int current_timestamp = 0;
    public static ChannelsLoadedCallback callback = null;

    public static class HistoryItem {
        public Schedule schedule = null;
        public Video video = null;
        public Video videoEpisode = null;
    }

    public static void save(Context context) {
    }

    public static Channel getChannel(int id) {
        return null;
    }

    public static boolean hasChannel(int id) {
        return false;
    }

    public static boolean hasSubscription(int packetId) {
        return false;
    }

    public static Subscription getSubscription(int packetId) {
        return null;
    }

    public static boolean hasAmediateka(int sourceId) {
        return false;
    }

    public static void loadFavotires(Context context) {
    }

    public static void formFavChannels() {
    }

    public static String isInFav(Channel channel) throws JSONException {
        return "";
    }

    public static void parentalAuthorize() {
    }

    public static void recoverProtocol(Activity activity, APICallback callback) {
    }

    public static void performDeviceCheck(AuthorizationActivity activity) {
    }
}
