/*
 * Holds app-wide static state and the lookup and formatting helpers that read it. The state covers
 * device identity, loaded channels, packets, program and video filter trees, localized date
 * labels, fonts and support links. loadChannels fills channels in the background and reports
 * through channelsLoaded and the registered callback; searchChannels and getChannelById then read
 * that list. The packet and filter helpers expect packets, filters and videoFilters to be assigned
 * elsewhere before use, and the date helpers expect months and the label strings to be set first.
 * startChannel asks the API for a stream and opens a tablet or phone player screen that depends on
 * the answer.
 */
package ru.ag.a24htv.Data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.Toast;

import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Api24htv2;
import ru.ag.a24htv.ChannelActivity;
import ru.ag.a24htv.ChannelValvoroActivity;
import ru.ag.a24htv.ChannelsLoadedCallback;
import ru.ag.a24htv.PhoneChannelActivity;
import ru.ag.a24htv.PhoneChannelValvoroActivity;
import ru.ag.a24htv.R;

public abstract class Garbage {
    public static final String PREFS_NAME = "DeviceData";
    public static String static_url = "http://static.provider.example/";
    public static int status_padding = 0;
    public static String deviceId = "";
    public static String advertisingId = "00000000-0000-0000-0000-000000000000";

    /**
     * Stores deviceId and a build number in the private "UserData" preferences. When
     * appStartBuildNumber is still 0, meaning nothing was loaded or set yet, it takes the
     * installed versionCode. Calling loadDeviceId first therefore keeps the build recorded earlier
     * instead of replacing it with the current one.
     */
    public static void saveDeviceId(Context context) {
        SharedPreferences settings = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("deviceId", deviceId);
        if (appStartBuildNumber == 0) {
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appStartBuildNumber = pInfo.versionCode;
            }
            catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails the number stays 0, and 0 is what gets stored.
                e.printStackTrace();
            }
        }
        editor.putInt("appStartBuildNumber", appStartBuildNumber);
        // commit writes synchronously, so the values are stored by the time the method returns.
        editor.commit();
    }

    /**
     * Restores the two values written by saveDeviceId; missing keys give an empty id and build 0.
     */
    public static void loadDeviceId(Context context) {
        SharedPreferences settings = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);
        deviceId = settings.getString("deviceId", "");
        appStartBuildNumber = settings.getInt("appStartBuildNumber", 0);
    }

    /**
     * Keeps packets whose base flag is set, in input order; packetsOnly keeps the rest, so
     * together the two split a list with no overlap.
     */
    public static ArrayList<Packet> tariffsOnly(ArrayList<Packet> all_packets) {
        ArrayList<Packet> to_ret_packets = new ArrayList<>();
        for (int i = 0; i < all_packets.size(); i++) {
            if (all_packets.get(i).base) to_ret_packets.add(all_packets.get(i));
        }
        return to_ret_packets;
    }

    public static ArrayList<Packet> packetsOnly(ArrayList<Packet> all_packets) {
        ArrayList<Packet> to_ret_packets = new ArrayList<>();
        for (int i = 0; i < all_packets.size(); i++) {
            if (!all_packets.get(i).base) to_ret_packets.add(all_packets.get(i));
        }
        return to_ret_packets;
    }

    public static ArrayList<Packet> packets;

    /**
     * Collects each packet in the shared packets list that has at least one video, skipping any id
     * already collected, so an id appears once, in first-seen order.
     */
    public static ArrayList<Packet> hasAmediateka() {
        ArrayList<Packet> to_ret_packets = new ArrayList<>();
        for (int i = 0; i < packets.size(); i++) {
            if (packets.get(i).videos.size() > 0) {
                if (searchPacket(packets.get(i).id, to_ret_packets) == null) {
                    to_ret_packets.add(packets.get(i));
                }
            }
        }
        return to_ret_packets;
    }

    /**
     * Finds packets offering the given video, either directly in a packet's videos or through one
     * of its available packets; in the second case the nested packet, not its parent, is added.
     * Results are deduplicated by id, and a null packets list gives an empty result.
     */
    public static ArrayList<Packet> hasAmediateka(int video_id) {
        ArrayList<Packet> to_ret_packets = new ArrayList<>();
        if (packets != null) {
            for (int i = 0; i < packets.size(); i++) {
                if (packets.get(i).videos.size() > 0) {
                    for (int j = 0; j < packets.get(i).videos.size(); j++) {
                        if (packets.get(i).videos.get(j).id == video_id) {
                            if (searchPacket(packets.get(i).id, to_ret_packets) == null) {
                                to_ret_packets.add(packets.get(i));
                            }
                        }
                    }
                }
                if (packets.get(i).availables != null && packets.get(i).availables.size() > 0) {
                    for (int j = 0; j < packets.get(i).availables.size(); j++) {
                        for (int k = 0; k < packets.get(i).availables.get(j).videos.size(); k++) {
                            if (packets.get(i).availables.get(j).videos.get(k).id == video_id) {
                                if (searchPacket(packets.get(i).availables.get(j).id, to_ret_packets) == null) {
                                    to_ret_packets.add(packets.get(i).availables.get(j));
                                }
                            }
                        }
                    }
                }
            }
        }
        return to_ret_packets;
    }

    /**
     * Linear search returning the first packet with the id, or null when there is none or the list
     * is empty.
     */
    public static Packet searchPacket(int search_id, ArrayList<Packet> ourPackets) {
        for (int i = 0; i < ourPackets.size(); i++) {
            if (ourPackets.get(i).id == search_id) {
                return ourPackets.get(i);
            }
        }
        return null;
    }

    /**
     * The loop does not stop at a hit, so with duplicate ids the last match is returned; null when
     * no channel has the id.
     */
    public static Channel getChannelById(int id) {
        Channel channel = null;
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).id == id) {
                channel = channels.get(i);
            }
        }
        return channel;
    }

    /**
     * Requests channels only while the list is null or empty, so a filled list is never refreshed
     * here. The request is subscribed on the RxJava IO scheduler with no observeOn, so onSuccess,
     * the list update and the callback run on a background thread, and UI work inside the callback
     * has to be moved to the main thread.
     */
    public static void loadChannels(final Context context) {
        final Api24htv2 api = Api24htv2.getInstance(context);
        if (channels == null || channels.size() == 0) {
            if (channels == null) {
                // Creating the list before the request lets readers such as searchChannels see an
                // empty list while it is in flight.
                channels = new ArrayList<>();
            }
            DisposableSingleObserver<JSONArray> observer = new DisposableSingleObserver<JSONArray>() {
                @Override
                public void onSuccess(JSONArray jsonArray) {
                    try {
                        // Clearing first makes a later success replace the list rather than append
                        // to it.
                        channels.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            channels.add(new Channel(jsonArray.getJSONObject(i)));
                        }
                        channelsLoaded = true;
                        if (callback != null) callback.callback();
                    } catch (JSONException e) {
                        // On a JSON error the flag stays unset and the list is emptied, so the
                        // next call asks again.
                        channels.clear();
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(Throwable e) {

                }
            };
            api.getChanels().subscribeOn(Schedulers.io()).subscribe(observer);
        }
    }
    public static ArrayList<ChannelCategory> chanCats;

    /**
     * Localized names set elsewhere; fillDaysOfSchedule indexes months by Calendar.MONTH, which
     * runs 0 to 11, so it needs twelve entries.
     */
    public static String[] days_of_week = {},
            months = {};
    /**
     * Unit labels for millisecondsToTimer; today is the label fillDaysOfSchedule gives the current
     * day.
     */
    public static String minutes = "";
    public static String hour = "";
    public static String hours = "";
    public static String today = "";
    /**
     * Formats epoch seconds as HH:mm:ss in the device's default time zone, padding values 0 to 9
     * with a leading zero, so hour 7 gives "07". The seconds are multiplied by 1000L because an
     * int product overflows above 2,147,483 seconds; a timestamp such as 1,700,000,000 times 1000
     * only fits in a long.
     */
    public static String secondsToTimestr(int secs) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(secs * 1000L);
        return (calendar.get(Calendar.HOUR_OF_DAY) > 9 ? String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) : "0" + String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)))
                + ":" + (calendar.get(Calendar.MINUTE) > 9 ? String.valueOf(calendar.get(Calendar.MINUTE)) : "0" + String.valueOf(calendar.get(Calendar.MINUTE)))
                + ":" + (calendar.get(Calendar.SECOND) > 9 ? String.valueOf(calendar.get(Calendar.SECOND)) : "0" + String.valueOf(calendar.get(Calendar.SECOND)));
    }

    /**
     * Same conversion cut to HH:mm; 9 hours 5 minutes after local midnight gives "09:05".
     */
    public static String secondsToTimestrNoSeconds(int secs) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(secs * 1000L);
        return  (calendar.get(Calendar.HOUR_OF_DAY) > 9 ? String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) : "0" + String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)))
                + ":" + (calendar.get(Calendar.MINUTE) > 9 ? String.valueOf(calendar.get(Calendar.MINUTE)) : "0" + String.valueOf(calendar.get(Calendar.MINUTE)));
    }

    /**
     * Gives a label only for exactly 15, 30, 60 or 480 whole minutes and an empty string
     * otherwise, including for 0. Minutes come from integer division, so 900,000 ms gives "15 "
     * plus the minutes label, while 899,999 ms truncates to 14 and gives "".
     */
    public static String millisecondsToTimer(long milliseconds) {
        long minutes = milliseconds / 1000 / 60;
        // The local minutes hides the static label field, which is why the label is read as
        // Garbage.minutes.
        if (minutes == 15) return "15 " + Garbage.minutes;
        else if (minutes == 30) return "30 " + Garbage.minutes;
        else if (minutes == 60) return "1 " + hour;
        else if (minutes == 480) return "8 " + hours;
        return "";
    }

    /**
     * True when the id belongs to a top-level video filter or one of its direct children that also
     * has ct_flag set; deeper levels are not searched, and videoFilters must be loaded.
     */
    public static boolean isCtPrem(int video_id) {
        for (int i = 0; i < videoFilters.size(); i++) {
            if (videoFilters.get(i).ct_flag && videoFilters.get(i).id == video_id) return true;
            for (int i1 = 0; i1 < videoFilters.get(i).filters.size(); i1++) {
                if (videoFilters.get(i).filters.get(i1).ct_flag && videoFilters.get(i).filters.get(i1).id == video_id) {
                    return true;
                }
            }
        }
        return false;
    }

    /*
        Формируем список дней, начиная с dayback дней назад
        и до завтрашнего дня включительно
     */
    public static void fillDaysOfSchedule(ArrayList<DayOfSchedule> days, int dayback) {
        // currentSecs is taken before day is moved, so it marks the present moment used below to
        // pick the today entry.
        Calendar day = Calendar.getInstance();
        int currentSecs = (int) (day.getTimeInMillis() / 1000);

        Log.e("TIMEZONE", "current " + day.toString());

        // Moves back dayback days and truncates to local midnight; with dayback 2 the loop then
        // yields four entries, for two days ago, yesterday, today and tomorrow, each keyed by its
        // midnight in epoch seconds.
        day.add(Calendar.DATE, 0 - dayback);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        Log.e("TIMEZONE", "timezone " + TimeZone.getDefault().toString());
        Log.e("TIMEZONE", "start " + day.toString());
        Log.e("TIMEZONE", secondsToTimestr((int) (day.getTimeInMillis() / 1000)));

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);

        Log.e("TIMEZONE", "end " + tomorrow.toString());

        // Earlier entries are dropped, so one list can be refilled on each refresh.
        days.clear();

        // after is false for an equal time, so tomorrow's midnight is still included.
        while (!day.after(tomorrow)) {
            Log.e("TIMEZONE", "day val " + day.toString());
            // The day whose 24-hour span starts at or before now and ends after it gets the today
            // label. Other days get a zero-padded day of month plus the lowercased month name, so
            // the 5th of the first month gives "05 " followed by months[0].
            if (day.getTimeInMillis() / 1000 <= currentSecs && day.getTimeInMillis() / 1000 + 24 * 60 * 60 > currentSecs) {
                days.add(new DayOfSchedule(today, (int) (day.getTimeInMillis() / 1000)));
            } else {
                String str = (day.get(Calendar.DAY_OF_MONTH) > 9 ?
                        String.valueOf(day.get(Calendar.DAY_OF_MONTH)) :
                        "0" + String.valueOf(day.get(Calendar.DAY_OF_MONTH))) + " " + months[day.get(Calendar.MONTH)].toLowerCase();
                days.add(new DayOfSchedule(str, (int) (day.getTimeInMillis() / 1000)));
            }
            day.add(Calendar.DATE, 1);
        }
    }
    public static ArrayList<Channel> channels;
    /**
     * Case-insensitive substring match on channel names; an empty search string matches every
     * channel. Profiles whose role is "child" only get channels with age below 18, and
     * User.current_profile must be set whenever a name matches. A null channel list gives an empty
     * result.
     */
    public static ArrayList<Channel> searchChannels(String search_string) {
        ArrayList<Channel> to_ret_list = new ArrayList<>();
        if (channels != null) {
            for (int i = 0; i < channels.size(); i++) {
                if (channels.get(i).name.toLowerCase().contains(search_string.toLowerCase())) {
                    if ((User.current_profile.profile.role.equals("child") && channels.get(i).age < 18) || !User.current_profile.profile.role.equals("child")) {
                        to_ret_list.add(channels.get(i));
                    }
                }
            }
        }
        return to_ret_list;
    }
    public static ArrayList<ProgramFilter> filters;
    /**
     * Index of the top-level program filter with the id, or -1.
     */
    public static int searchFilterPosition(int id) {
        int i;
        for (i = 0; i < filters.size(); i++) {
            if (filters.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }
    /**
     * Searches only the direct children of each top-level program filter and returns the first
     * with the id, or null.
     */
    public static ProgramFilter searchSubFilter(int subfilter_id) {
        int i;
        for (i = 0; i < filters.size(); i++) {
            for (int i1 = 0; i1 < filters.get(i).filters.size(); i1++) {
                if (filters.get(i).filters.get(i1).id == subfilter_id) return filters.get(i).filters.get(i1);
            }
        }
        return null;
    }
    public static ArrayList<VideoFilter> videoFilters;
    /**
     * Returns -1 unless both videoFilters and the program filters are loaded; otherwise gives the
     * index of the top-level video filter with the id.
     */
    public static int searchVideoFilterPosition(int id) {
        if (videoFilters != null && filters != null) {
            for (int i = 0; i < videoFilters.size(); i++) {
                if (videoFilters.get(i).id == id) {
                    return i;
                }
            }
        }
        return -1;
    }
    public static boolean returnedFromPlayer = false;

    /**
     * Returns the template of the top-level video filter under which filter_id appears as a child
     * or grandchild. A top-level id is not matched and, like no match at all, gives "".
     */
    public static String firstLevelTemplate(int filter_id) {
        for (int i = 0; i < videoFilters.size(); i++) {
            VideoFilter parent = videoFilters.get(i);
            for (int i1 = 0; i1 < videoFilters.get(i).filters.size(); i1++) {
                if (videoFilters.get(i).filters.get(i1).id == filter_id) {
                    return parent.template;
                }
                if (videoFilters.get(i).filters.get(i1).filters.size() > 0) {
                    for (int i2 = 0; i2 < videoFilters.get(i).filters.get(i1).filters.size(); i2++) {
                        if (videoFilters.get(i).filters.get(i1).filters.get(i2).id == filter_id) {
                            return parent.template;
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Same two-level walk as firstLevelTemplate, returning the matching child or grandchild
     * itself, or null.
     */
    public static VideoFilter searchVideoSubfilter(int id) {
        for (int i = 0; i < videoFilters.size(); i++) {
            VideoFilter parent = videoFilters.get(i);
            for (int i1 = 0; i1 < parent.filters.size(); i1++) {
                if (parent.filters.get(i1).id == id) {
                    return parent.filters.get(i1);
                }
                if (parent.filters.get(i1).filters.size() > 0) {
                    for (int i2 = 0; i2 < parent.filters.get(i1).filters.size(); i2++) {
                        if (parent.filters.get(i1).filters.get(i2).id == id) {
                            return parent.filters.get(i1).filters.get(i2);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same two-level walk, returning the top-level index, or -1.
     */
    public static int firstLevelPosition(int filter_id) {
        for (int i = 0; i < videoFilters.size(); i++) {
            for (int i1 = 0; i1 < videoFilters.get(i).filters.size(); i1++) {
                if (videoFilters.get(i).filters.get(i1).id == filter_id) {
                    return i;
                }
                if (videoFilters.get(i).filters.get(i1).filters.size() > 0) {
                    for (int i2 = 0; i2 < videoFilters.get(i).filters.get(i1).filters.size(); i2++) {
                        if (videoFilters.get(i).filters.get(i1).filters.get(i2).id == filter_id) {
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }

    public static boolean reload_channel_rec = false,
            reload_video_rec = false;

    public static Typeface fontLight, fontRegular, fontBold, SPfontRegular, SPfontBold, SPfontMedium, DINProfontMedium, DINProfontRegular, DINProfontBlack, fontSemibold;
    public static String regid = "";
    /**
     * Set only after a successful parse in loadChannels.
     */
    public static boolean channelsLoaded = false;
    /**
     * Holds one listener at a time: setCallback replaces any earlier one and removeCallback clears
     * it. It fires after each successful channel load, on the background thread.
     */
    public static ChannelsLoadedCallback callback = null;
    public static void setCallback(ChannelsLoadedCallback callback) {
        Garbage.callback = callback;
    }
    public static void removeCallback() {
        callback = null;
    }

    public static String supportEmail = "";
    public static String supportPhone = "";
    public static String supportUrl = "";
    public static String agreementUrl = "";
    public static String privacyUrl = "";
    public static String termsUrl = "";
    public static String sessionId = "";

    public static int providerId = 0;
    public static int appStartBuildNumber = 0;

    /**
     * A failed stream request, or an answer that is not JSON, opens no screen and says the channel
     * is not available.
     */
    public static void startChannel(final Activity context, final Channel channel, final int from, final int duration, final String cast_id) {
        // Requests the channel's stream with type 0; the first callback handles the answer and the
        // second handles a failed request.
        Api24htv.getInstance(context).getChannelStreamWithType(channel.id, 0, new APICallback() {
            @Override
            public void callback(Object data, Object error) {
                Intent mainIntent;
                try {
                    JSONObject json = new JSONObject(data.toString());
                    // The layout flag picks tablet or phone screens. A non-null
                    // config.android_mobile switches either choice to its valvoro variant.
                    if (context.getResources().getBoolean(R.bool.isTablet)) {
                        mainIntent = new Intent(context, ChannelActivity.class);
                        if (json.has("config") && !json.isNull("config")) {
                            JSONObject jsonObject = json.getJSONObject("config");
                            if (jsonObject.has("android_mobile") && !jsonObject.isNull("android_mobile")) {
                                mainIntent = new Intent(context, ChannelValvoroActivity.class);
                            }
                        }
                    }
                    else {
                        mainIntent = new Intent(context, PhoneChannelActivity.class);
                        if (json.has("config") && !json.isNull("config")) {
                            JSONObject jsonObject = json.getJSONObject("config");
                            if (jsonObject.has("android_mobile") && !jsonObject.isNull("android_mobile")) {
                                mainIntent = new Intent(context, PhoneChannelValvoroActivity.class);
                            }
                        }
                    }
                    mainIntent.putExtra("channel_id", channel.id);
                    mainIntent.putExtra("timestamp", from);
                    mainIntent.putExtra("duration", duration);
                    mainIntent.putExtra("channel_ar", channel.ar);
                    mainIntent.putExtra("channel_name", channel.name);
                    mainIntent.putExtra("caller", cast_id);
                    // Started for a result with request code 0, so the calling activity's
                    // onActivityResult receives what the player returns.
                    context.startActivityForResult(mainIntent, 0);
                } catch (JSONException e) {
                    Toast.makeText(context, R.string.channel_not_accessible, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object data, Object error) {
                Toast.makeText(context, R.string.channel_not_accessible, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
