// Shell: filled by the issue on data layer
package ru.ag.a24htv;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Application24htv extends Application {
    public static String app_name = "24htv";

    public static int getStatusbarHeight(Context context) {
        return 0;
    }

    public static int getNavbarHeight(Context context) {
        return 0;
    }

    public static void sendGAEvent(FirebaseAnalytics firebaseAnalytics, Bundle bundle, String event) {
    }

    public void setCurrentActivity(Activity activity) {
    }

    public void startMessages() {
    }
}
