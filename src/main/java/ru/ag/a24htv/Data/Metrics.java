// Shell: filled by the issue on data layer
package ru.ag.a24htv.Data;

import android.content.Context;

public class Metrics {
    public static String previousScreen = "";

    public static void sendEvent(Context context, String event, int value) {
    }

    public static void sendEvent(Context context, String screen, String action, int value) {
    }
}
