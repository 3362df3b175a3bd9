/*
 * Lists the account's profiles and turns a tap into the current profile. User.loadProfiles gets
 * both the list and its adapter, so it fills the list and refreshes the view itself. A tap stores
 * and saves the profile, then starts MainActivity for a result. When that returns, its result code
 * becomes this screen's result and the screen finishes, so it never stays beneath the main screen.
 */
package ru.ag.a24htv;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;


import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.UserProfile;
import ru.ag.a24htv.DataAdapters.ProfileAdapter;

/**
 * Profile choice after sign-in. A tap makes the profile current and opens MainActivity; its result
 * code is passed on to AuthorizationActivity (0 exits, 1 signs in again).
 */
public class ProfileActivity extends AppCompatActivity {

    /**
     * Shared by the adapter, User.loadProfiles and the click handler, which indexes it by tap
     * position, so its order must match the rows shown.
     */
    ArrayList<UserProfile> profiles = new ArrayList<>();
    ProfileAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        ((TextView) findViewById(R.id.title)).setTypeface(Garbage.fontRegular);
        ListView profilesList = findViewById(R.id.profilesList);
        adapter = new ProfileAdapter(this, R.layout.profile_item, profiles);
        profilesList.setAdapter(adapter);
        profilesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The profile is set and saved before MainActivity is started, so it is already in
                // User when that screen opens.
                User.current_profile = profiles.get(position);
                User.save(ProfileActivity.this);
                startActivityForResult(new Intent(ProfileActivity.this, MainActivity.class), 0);
            }
        });

        // Called last because the list and the adapter it fills must already exist and be
        // attached.
        User.loadProfiles(this, profiles, adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("RESULT", "PROFILE ACTIVITY " + String.valueOf(resultCode));
        // The request code is not checked: any returning activity's result code is passed up
        // unchanged and this screen closes.
        setResult(resultCode);
        finish();
    }
}
