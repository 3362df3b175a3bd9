/*
 * Opens one of two authorization screens, chosen by the app name, and handles the result that
 * comes back. Names in the first group go to AuthorizationActivityStart; all others, including
 * unlisted ones, go to AuthorizationActivity. A cancelled result closes this screen as cancelled,
 * and RESULT_FIRST_USER recreates it, which opens the authorization screen again. The other
 * helpers read a stored registration id from a private preferences file and check it against the
 * installed version code.
 */
package ru.ag.a24htv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import ru.ag.a24htv.AuthorizationActivities.AuthorizationActivity;
import ru.ag.a24htv.AuthorizationActivities.AuthorizationActivityStart;

public class LaunchActivity extends AppCompatActivity {
    public static final String EXTRA_MESSAGE = "message";
    /**
     * Preferences key for the stored registration id.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Preferences key for the version code stored next to the registration id.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private final static String TAG = "LaunchActivity";

    protected String SENDER_ID = "Your_sender_id";
    private String regid = null;

    private Context context = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launch);
        Log.e("LAUNCHRESULT", Application24htv.app_name);
        switch (Application24htv.app_name) {
            case "tvcom":
            case "kot":
            case "marwinkids":
            case "net1":
            case "supertv":
            case "livetv":
            case "neterra":
            case "dunehd":
            case "telekarta":
            case "iformula":
            case "motivtv":
            case "twinplay":
            case "smarttornado":
            case "balticom":
                // Request code 1 is the same for both screens; onActivityResult acts only on the
                // result code.
                startActivityForResult(new Intent(LaunchActivity.this, AuthorizationActivityStart.class), 1);
                break;
            case "24htv":
            case "greenpoint":
            case "tvscope":
            case "okstv":
            case "podryad":
            case "ufa":
            default:
                startActivityForResult(new Intent(LaunchActivity.this, AuthorizationActivity.class), 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("RESULT", "LAUNCH ACTIVITY " + String.valueOf(resultCode));
        // Passes the cancellation up and closes, so backing out of authorization also leaves this
        // screen.
        if (resultCode == RESULT_CANCELED) {
            setResult(RESULT_CANCELED);
            Log.e("LAUNCHRESULT", "FINISH");
            finish();
        }
        if (resultCode == RESULT_FIRST_USER) {
            // recreate runs onCreate again, which starts a new authorization screen; results other
            // than these two leave this screen open with nothing shown on top.
            recreate();
        }
    }

    /**
     * Gets the current registration id for application on GCM service.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration id, or empty string if the registration is not
     * complete.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.d(TAG, "Registration ID not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // Any difference from the installed version code, up or down, discards the stored id.
        if (registeredVersion != currentVersion) {
            Log.d(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * The file name is the class's simple name, so the id lives in a "LaunchActivity" preferences
     * file private to the app.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        // The registration ID is persisted in shared preferences.
        return getSharedPreferences(LaunchActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        // Looks up this package's own info, so the name should always resolve; a failure is turned
        // into an unchecked exception.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
