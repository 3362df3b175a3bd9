/*
 * Declares an activity that hands configuration changes straight to AppCompatActivity and adds
 * nothing of its own.
 */
package ru.ag.a24htv.AuthorizationActivities;

import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;

public class AuthorizationActivityStart extends AppCompatActivity {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
