/*
 * Logs analytics events with a numeric value and the previous screen attached.
 */
package ru.ag.a24htv.Data;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Usage events, sent through FirebaseAnalytics. previousScreen is the screen the user came from.
 */
public class Metrics {
    public static String previousScreen = "";

    public static void sendEvent(Context context, String event, int value) {
        Bundle bundle = new Bundle();
        bundle.putInt("value", value);
        bundle.putString("previous_screen", previousScreen);
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
    }

    public static void sendEvent(Context context, String screen, String action, int value) {
        // Joins screen and action with an underscore, so ("main", "open", 1) logs the event
        // "main_open" with value 1.
        sendEvent(context, screen + "_" + action, value);
    }
}
