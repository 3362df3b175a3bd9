/*
 * Lists the account's profiles in a list that is shared with the adapter and filled through
 * User.loadProfiles. A tap stores the chosen profile as current, saves it, loads its favourites,
 * then sets the result and closes, in that order.
 */
package ru.ag.a24htv;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;


import java.util.ArrayList;

import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.UserProfile;
import ru.ag.a24htv.DataAdapters.UserProfileAdapter;

/**
 * The account's profiles, opened from the drawer's user icon. Choosing one makes it the current
 * profile, saves it, loads its favourites and finishes with result 111.
 */
public class MenuProfileActivity extends AppCompatActivity {

    /**
     * Empty at first; handed with the adapter to User.loadProfiles at the end of onCreate.
     */
    ArrayList<UserProfile> profiles = new ArrayList<>();
    UserProfileAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_profile);

        ListView profilesList = findViewById(R.id.profilesList);
        adapter = new UserProfileAdapter(this, R.layout.profile_item, profiles);
        profilesList.setAdapter(adapter);
        profilesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes profiles, the list the adapter was built over.
                User.current_profile = profiles.get(position);
                User.save(MenuProfileActivity.this);
                User.loadFavotires(MenuProfileActivity.this);
                // The caller sees result code 111; leaving by Back gives no such result.
                setResult(111);
                finish();
            }
        });

        // Called after the adapter is attached to the list, so the profiles this fills in go into
        // the list the adapter draws.
        User.loadProfiles(this, profiles, adapter);
    }
}
