package ru.ag.a24htv;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.UserProfile;
import ru.ag.a24htv.DataAdapters.UserProfileAdapter;

/**
 * The account's profiles, opened from the drawer's user icon. Choosing one makes it the current
 * profile, saves it and finishes with result 111.
 */
public class MenuProfileActivity extends AppCompatActivity {

    ArrayList<UserProfile> profiles = new ArrayList<>();
    UserProfileAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_profile);

        ListView profilesList = (ListView) findViewById(R.id.profilesList);
        adapter = new UserProfileAdapter(this, R.layout.profile_item, profiles);
        profilesList.setAdapter(adapter);
        profilesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                User.current_profile = profiles.get(position);
                User.save(MenuProfileActivity.this);
                setResult(111);
                finish();
            }
        });

        Api24htv.getInstance(this).getUserProfiles(new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                try {
                    JSONArray arr = new JSONArray(result.toString());
                    profiles.clear();
                    for (int i = 0; i < arr.length(); i++) {
                        profiles.add(new UserProfile(arr.getJSONObject(i)));
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                Log.e("MenuProfileActivity", "PROFILES FAILED " + String.valueOf(result));
            }
        });
    }
}
