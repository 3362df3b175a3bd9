/*
 * Runs once per process in onCreate. It fills the shared Garbage fields with localized words and
 * typefaces, then loads the saved device id and user before any screen uses them. Activities
 * report themselves through setCurrentActivity. startMessages later uses that activity to show the
 * unread service messages fetched by Api24htv, marking each one read when its dialog is closed.
 * The static helpers read system dimensions and forward analytics events.
 */
package ru.ag.a24htv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;

/**
 * The application: at start it loads the saved device id and user, the day/month/time words and
 * the typefaces into Garbage. It also knows the activity in front, for the service messages.
 */
public class Application24htv extends Application {
    /**
     * Default name until onCreate replaces it with the app_name resource.
     */
    public static String app_name = "24htv";

    /**
     * Last activity passed to setCurrentActivity (ChannelCategoryActivity does this in onResume);
     * message dialogs attach to it.
     */
    private Activity currentActivity = null;
    /**
     * Set before the request, so calls made while it runs send no second request; only the failure
     * callback clears it.
     */
    private boolean messagesStarted = false;

    @Override
    public void onCreate() {
        super.onCreate();
        app_name = getString(R.string.app_name);

        Garbage.days_of_week = getResources().getStringArray(R.array.days_of_week);
        Garbage.months = getResources().getStringArray(R.array.months);
        Garbage.minutes = getString(R.string.minutes);
        Garbage.hour = getString(R.string.hour);
        Garbage.hours = getString(R.string.hours);
        Garbage.today = getString(R.string.today);

        // Each font field is filled from a system family chosen by name and style.
        Garbage.fontLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
        Garbage.fontRegular = Typeface.create("sans-serif", Typeface.NORMAL);
        Garbage.fontSemibold = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        Garbage.fontBold = Typeface.create("sans-serif", Typeface.BOLD);
        Garbage.SPfontRegular = Typeface.create("sans-serif", Typeface.NORMAL);
        Garbage.SPfontMedium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        Garbage.SPfontBold = Typeface.create("sans-serif", Typeface.BOLD);
        Garbage.DINProfontRegular = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        Garbage.DINProfontMedium = Typeface.create("sans-serif-condensed-medium", Typeface.NORMAL);
        Garbage.DINProfontBlack = Typeface.create("sans-serif-black", Typeface.NORMAL);

        // Device id and saved user load last, after the Garbage words and fonts are set.
        Garbage.loadDeviceId(this);
        User.load(this);
    }

    public static int getStatusbarHeight(Context context) {
        // getIdentifier returns 0 when the system has no such dimension, and the height is then 0
        // px.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static int getNavbarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static void sendGAEvent(FirebaseAnalytics firebaseAnalytics, Bundle bundle, String event) {
        firebaseAnalytics.logEvent(event, bundle);
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Fetches the user's unread service messages once per process and shows each in a dialog on
     * the current activity; closing a dialog marks its message read.
     */
    public void startMessages() {
        // Returns at once while a fetch is running or after one has succeeded.
        if (messagesStarted) return;
        messagesStarted = true;
        final Api24htv api = Api24htv.getInstance(this);
        api.getUserMessages(new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                try {
                    // The success body must be a JSON array; any other text ends in the
                    // JSONException branch and no dialog is shown.
                    JSONArray messages = new JSONArray(result.toString());
                    for (int i = 0; i < messages.length(); i++) {
                        final JSONObject message = messages.getJSONObject(i);
                        // Without a live activity the remaining messages are dropped for this
                        // process, because messagesStarted stays true.
                        if (currentActivity == null || currentActivity.isFinishing()) return;
                        // Non-cancelable, so only the button closes the dialog and marks the
                        // message read; several messages open several stacked dialogs.
                        new AlertDialog.Builder(currentActivity)
                                .setTitle(message.optString("title"))
                                .setMessage(message.optString("text"))
                                .setCancelable(false)
                                .setPositiveButton("ОК", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // A message without an id is marked as id 0 (the optInt
                                        // default); the result of the mark call is ignored.
                                        api.markMessageRead(message.optInt("id"), null, null);
                                    }
                                })
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                // Not signed in yet or offline: try again on the next call
                messagesStarted = false;
                // result holds the error body or the exception text.
                Log.e("MESSAGES", String.valueOf(result));
            }
        });
    }
}
