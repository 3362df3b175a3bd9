/*
 * Holds the signed-in user's session in static fields, along with the network flows that fill
 * them. Sign-in ends in performDeviceCheck, which registers the device, saves the session, fetches
 * the parental PIN and loads channels. After process death, recoverProtocol reloads the saved
 * session and refetches the user's channels and favourites. getChannel and getSubscription scan
 * the static lists and return null while those are still null, so every rule built on them reads
 * as not allowed until loading has finished. Favourites can only be resolved to channels after
 * channels is set.
 */
package ru.ag.a24htv.Data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.AuthorizationActivities.AuthorizationActivity;
import ru.ag.a24htv.ChannelsLoadedCallback;
import ru.ag.a24htv.DataAdapters.DevicesListViewAdapter;
import ru.ag.a24htv.ProfileActivity;
import ru.ag.a24htv.R;

/**
 * The signed-in user: process-wide static state (token, profile, channels, subscriptions,
 * favourites) and the rules screens ask about it. save() and load() keep the session across
 * process restarts.
 */
public class User {
    /**
     * Name of the private preferences file that save() writes and load() reads; changing it drops
     * every stored session.
     */
    public static final String PREFS_NAME = "User";

    /**
     * An empty token means no session for recoverProtocol.
     */
    public static String access_token = "";
    public static String login = "";
    public static String deviceId = "";
    public static String ip = "";
    public static String country = "";
    public static boolean isAuthorized = false;
    public static UserProfile current_profile = null;
    public static String parent_control_pin = "";
    /**
     * The user's channels in server order. This stays null until a list is assigned, and while it
     * is null every lookup finds no channel.
     */
    public static ArrayList<Channel> channels;
    /**
     * Null until assigned; while null, getSubscription and hasAmediateka report no subscription.
     */
    public static ArrayList<Subscription> subscriptions;
    /**
     * Set true once the user's channels have parsed; ChannelAdapter.channelClick ignores taps
     * while it is false.
     */
    public static boolean channelsLoades = false;
    public static boolean favsChanged = false;
    public static int current_timestamp = 0;
    public static ChannelsLoadedCallback callback = null;
    /** Set by parentalAuthorize() once the PIN was entered right; screens then stop asking. */
    public static boolean parentalAuthorized = false;
    /** The current profile's favourites as the server sends them: [{"channel_id","id"}], in order. */
    public static JSONArray favorites = new JSONArray();
    /** The favourite channels found in channels, in favourites order (made by formFavChannels). */
    public static ArrayList<Channel> favChannels = new ArrayList<>();

    /**
     * One entry of the watch history: an archive airing (schedule) or a video, with the episode
     * watched for series.
     */
    public static class HistoryItem {
        public String id = "";
        public int seconds = 0;
        public Schedule schedule = null;
        public Video video = null;
        public Video videoEpisode = null;

        /**
         * Keys that are missing or null leave schedule, video and videoEpisode null, so readers
         * must check which of them is set.
         */
        public HistoryItem(JSONObject json) throws JSONException {
            if (json.has("id") && !json.isNull("id")) id = json.getString("id");
            if (json.has("seconds") && !json.isNull("seconds")) seconds = json.getInt("seconds");
            if (json.has("schedule") && !json.isNull("schedule")) schedule = new Schedule(json.getJSONObject("schedule"));
            if (json.has("video") && !json.isNull("video")) video = new Video(json.getJSONObject("video"));
            if (json.has("video_episode") && !json.isNull("video_episode"))
                videoEpisode = new Video(json.getJSONObject("video_episode"));
        }
    }

    /**
     * Writes the session to preferences so load() can rebuild it. Only the token, login, device
     * id, PIN, authorization flag and current profile are kept; channels, subscriptions and
     * favourites must be fetched again.
     */
    public static void save(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("access_token", access_token);
        editor.putString("login", login);
        editor.putString("deviceId", deviceId);
        editor.putString("parent_control_pin", parent_control_pin);
        editor.putBoolean("isAuthorized", isAuthorized);
        if (current_profile != null) {
            try {
                JSONObject profile = new JSONObject();
                profile.put("id", current_profile.profile.id);
                profile.put("name", current_profile.profile.name);
                profile.put("role", current_profile.profile.role);
                profile.put("icon", current_profile.profile.icon_url);
                // Stored as {"id": current_profile.id, "profile": {id, name, role, icon}}, the
                // shape load() hands to the UserProfile constructor; icon_url is saved under the
                // key "icon".
                editor.putString("current_profile", new JSONObject().put("id", current_profile.id).put("profile", profile).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Removing the key makes load() leave current_profile null, which recoverProtocol
            // treats as no session.
            editor.remove("current_profile");
        }
        // commit writes synchronously, so the values are stored before save returns.
        editor.commit();
    }

    /** Reads back what save() wrote; missing keys leave the defaults. */
    public static void load(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        access_token = settings.getString("access_token", "");
        login = settings.getString("login", "");
        deviceId = settings.getString("deviceId", "");
        parent_control_pin = settings.getString("parent_control_pin", "");
        isAuthorized = settings.getBoolean("isAuthorized", false);
        // Cleared first so that a profile from earlier in the process does not survive when none
        // is stored.
        current_profile = null;
        String profile = settings.getString("current_profile", "");
        if (!profile.equals("")) {
            try {
                current_profile = new UserProfile(new JSONObject(profile));
            } catch (JSONException e) {
                // A corrupt stored profile is logged and leaves current_profile null.
                Log.e("USER", "saved profile " + e);
            }
        }
    }

    public static Channel getChannel(int id) {
        // Returns the first channel whose id matches; with no list yet the result is null, the
        // same as not found.
        if (channels == null) return null;
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).id == id) return channels.get(i);
        }
        return null;
    }

    public static boolean hasChannel(int id) {
        return getChannel(id) != null;
    }

    /**
     * Any matching subscription counts, paused or not; callers that need a running one check
     * is_paused themselves, as channelClick does.
     */
    public static boolean hasSubscription(int packetId) {
        return getSubscription(packetId) != null;
    }

    public static Subscription getSubscription(int packetId) {
        if (subscriptions == null) return null;
        for (int i = 0; i < subscriptions.size(); i++) {
            if (subscriptions.get(i).packet_id == packetId) return subscriptions.get(i);
        }
        return null;
    }

    /**
     * True when a running (not paused) subscription's packet holds the content source sourceId
     * among its "videos". The packet is looked up in Garbage.packets and their available packets.
     */
    public static boolean hasAmediateka(int sourceId) {
        // Without subscriptions or the packet catalogue nothing can be matched, so the answer is
        // false.
        if (subscriptions == null || Garbage.packets == null) return false;
        for (int i = 0; i < subscriptions.size(); i++) {
            // Paused subscriptions never grant access.
            if (subscriptions.get(i).is_paused) continue;
            int packetId = subscriptions.get(i).packet_id;
            Packet packet = Garbage.searchPacket(packetId, Garbage.packets);
            // The packet is searched at top level first, then in each top-level packet's
            // availables, stopping at the first hit. For example, packet 7 absent at top level but
            // listed in the third packet's availables is found at j = 2.
            for (int j = 0; packet == null && j < Garbage.packets.size(); j++) {
                packet = Garbage.searchPacket(packetId, Garbage.packets.get(j).availables);
            }
            // A subscription whose packet the catalogue does not list is skipped rather than
            // failing.
            if (packet == null) continue;
            for (int j = 0; j < packet.videos.size(); j++) {
                if (packet.videos.get(j).id == sourceId) return true;
            }
        }
        return false;
    }

    /** Fetches the current profile's favourites, then rebuilds favChannels. */
    public static void loadFavotires(Context context) {
        // Runs asynchronously: favorites and favChannels keep their old values until the response
        // arrives, and an API error only logs.
        Api24htv.getInstance(context).getUserFavoriteChannels(new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                try {
                    favorites = new JSONArray(result.toString());
                    // favChannels is rebuilt right after favorites changes so both stay in the
                    // same order; it finds nothing while channels is null.
                    formFavChannels();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                Log.e("FAVORITES", String.valueOf(result));
            }
        });
    }

    public static void formFavChannels() {
        ArrayList<Channel> list = new ArrayList<>();
        for (int i = 0; i < favorites.length(); i++) {
            // An entry that is not an object looks up id 0. A favourite whose channel is not in
            // channels is dropped, so favChannels can be shorter than favorites.
            Channel channel = getChannel(favorites.optJSONObject(i) != null ? favorites.optJSONObject(i).optInt("channel_id") : 0);
            if (channel != null) list.add(channel);
        }
        // The list is built aside and swapped in by one assignment, so readers never see it half
        // filled.
        favChannels = list;
    }

    /** The favourite's key when the channel is a favourite of the current profile, "" otherwise. */
    public static String isInFav(Channel channel) throws JSONException {
        // The value returned is the favourite entry's own "id", not the channel id.
        if (channel == null) return "";
        for (int i = 0; i < favorites.length(); i++) {
            // getJSONObject throws when an entry is not an object, and the exception reaches the
            // caller.
            JSONObject fav = favorites.getJSONObject(i);
            if (fav.has("channel_id") && fav.getInt("channel_id") == channel.id) return fav.getString("id");
        }
        return "";
    }

    public static void parentalAuthorize() {
        // This class never resets the flag, so one correct PIN lasts until the process ends.
        parentalAuthorized = true;
    }

    /**
     * Fetches the account's profiles into the given list and refreshes the adapter showing it.
     */
    public static void loadProfiles(Context context, final ArrayList<UserProfile> profiles, final BaseAdapter adapter) {
        Api24htv.getInstance(context).getUserProfiles(new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                try {
                    // The array is parsed first, so a malformed response leaves the list
                    // untouched; a bad element later stops the loop with the list partly refilled
                    // and the adapter not notified.
                    JSONArray arr = new JSONArray(result.toString());
                    profiles.clear();
                    for (int i = 0; i < arr.length(); i++) {
                        profiles.add(new UserProfile(arr.getJSONObject(i)));
                    }
                    // The adapter must show this same list object, since the list is filled in
                    // place rather than replaced.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                Log.e("PROFILES", String.valueOf(result));
            }
        });
    }

    /**
     * After the process was killed: restores the saved token and profile, loads all channels, then
     * the user's own channels and favourites, and then calls back on the main thread. With nothing
     * saved, the activity finishes with result 1 (sign in again).
     */
    public static void recoverProtocol(final Activity activity, final APICallback callback) {
        // The session comes only from preferences here; both the token and a stored profile are
        // required to go on.
        load(activity);
        if (access_token.equals("") || current_profile == null) {
            // RESULT_FIRST_USER is 1, the result the caller reads as a request to sign in again.
            activity.setResult(Activity.RESULT_FIRST_USER);
            activity.finish();
            return;
        }
        // Set regardless of the stored flag, since a token and profile are taken as a valid
        // session.
        isAuthorized = true;
        final ChannelsLoadedCallback userChannels = new ChannelsLoadedCallback() {
            @Override
            public void callback() {
                Garbage.removeCallback();
                Api24htv.getInstance(activity).getUserChanels(new APICallback() {
                    @Override
                    public void callback(Object result, Object error) {
                        try {
                            JSONArray arr = new JSONArray(result.toString());
                            // A fresh list replaces channels. If an element fails to parse,
                            // channels keeps the elements read so far and channelsLoades stays
                            // unchanged.
                            channels = new ArrayList<>();
                            for (int i = 0; i < arr.length(); i++) {
                                channels.add(new Channel(arr.getJSONObject(i)));
                            }
                            channelsLoades = true;
                            // Favourites load only after channels is set, because formFavChannels
                            // resolves them against it.
                            loadFavotires(activity);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The caller is called back after success and after a parse error alike,
                        // always with nulls, so it cannot tell the two apart.
                        if (callback != null) callback.callback(null, null);
                    }
                }, new APICallback() {
                    @Override
                    public void callback(Object result, Object error) {
                        // An API error also calls back with nulls; channelsLoades stays false, so
                        // channel taps remain ignored.
                        if (callback != null) callback.callback(null, null);
                    }
                });
            }
        };
        // When Garbage already holds the channel list, the user's channels are fetched at once;
        // otherwise this step waits for loadChannels to finish through the registered callback.
        if (Garbage.channelsLoaded) {
            userChannels.callback();
            return;
        }
        Garbage.setCallback(userChannels);
        Garbage.loadChannels(activity);
    }

    /**
     * Registers deviceId with the signed-in account. When the account's device limit is full, the
     * account's devices are listed in the activity's devicesPopup; tapping one removes it and
     * tries again. Once registered: the PIN is fetched, channels load and ProfileActivity opens.
     */
    public static void performDeviceCheck(final AuthorizationActivity activity) {
        final Api24htv api = Api24htv.getInstance(activity);
        api.addUserDevice(deviceId, new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                // The session is marked authorized and saved before the PIN request, so a restart
                // during that request still finds a session.
                isAuthorized = true;
                save(activity);
                api.getUserSelf(new APICallback() {
                    @Override
                    public void callback(Object result, Object error) {
                        try {
                            JSONObject json = new JSONObject(result.toString());
                            if (json.has("parent_control_pin") && !json.isNull("parent_control_pin"))
                                parent_control_pin = json.getString("parent_control_pin");
                            // Saved a second time so the PIN fetched here is stored too; a parse
                            // failure keeps the earlier PIN.
                            save(activity);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new APICallback() {
                    @Override
                    public void callback(Object result, Object error) {
                        Log.e("USER", "self " + result);
                    }
                });
                // Channels load and ProfileActivity opens at once, without waiting for the PIN
                // request.
                Garbage.loadChannels(activity);
                activity.startActivityForResult(new Intent(activity, ProfileActivity.class), 0);
            }
        }, new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                // HTTP 403 is the device-limit case and opens the device list; every other error,
                // including a non-integer error value, only shows a toast.
                if (error instanceof Integer && (Integer) error == HttpURLConnection.HTTP_FORBIDDEN) {
                    showDevices(activity);
                } else {
                    Toast.makeText(activity, "Не удалось зарегистрировать устройство", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private static void showDevices(final AuthorizationActivity activity) {
        final Api24htv api = Api24htv.getInstance(activity);
        api.getUserDevices(new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                // A parse failure leaves devices empty or partial, yet the popup still opens with
                // whatever was read.
                final ArrayList<JSONObject> devices = new ArrayList<>();
                try {
                    JSONArray arr = new JSONArray(result.toString());
                    for (int i = 0; i < arr.length(); i++) devices.add(arr.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                activity.devAdapter = new DevicesListViewAdapter(activity, R.layout.device_list_item, devices);
                activity.devicesList.setAdapter(activity.devAdapter);
                activity.devicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The tapped position indexes the same devices list the adapter shows; the
                        // device's "id" is read with optInt, so a missing id sends 0.
                        api.deleteUserDevice(devices.get(position).optInt("id"), new APICallback() {
                            @Override
                            public void callback(Object result, Object error) {
                                // After a removal the popup hides and registration is retried; if
                                // the account is still full, the list opens again.
                                activity.devicesPopup.setVisibility(View.GONE);
                                performDeviceCheck(activity);
                            }
                        }, new APICallback() {
                            @Override
                            public void callback(Object result, Object error) {
                                // On failure the popup stays open so that another device can be
                                // chosen.
                                Toast.makeText(activity, "Не удалось удалить устройство", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                activity.devicesPopup.setVisibility(View.VISIBLE);
            }
        }, new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                // Without the device list only this toast appears, and registration is not
                // retried.
                Toast.makeText(activity, "Не удалось получить список устройств", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
