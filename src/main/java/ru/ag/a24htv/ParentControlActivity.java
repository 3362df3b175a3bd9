package ru.ag.a24htv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.UserProfile;

/**
 * Parental control settings, opened after the PIN: every profile of the account with a switch
 * that makes it a child profile (no 18+ channels) or an adult one.
 */
public class ParentControlActivity extends AppCompatActivity {

    ArrayList<UserProfile> profiles = new ArrayList<>();
    ArrayAdapter<UserProfile> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_control);

        adapter = new ArrayAdapter<UserProfile>(this, R.layout.parent_control_item, profiles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.parent_control_item, parent, false);
                }
                final UserProfile profile = getItem(position);
                TextView name = convertView.findViewById(R.id.name);
                name.setText(profile.profile.name);
                name.setTypeface(Garbage.fontRegular);
                Switch childSwitch = convertView.findViewById(R.id.childSwitch);
                // The listener is dropped first, so setting the state of a recycled row sends nothing
                childSwitch.setOnCheckedChangeListener(null);
                childSwitch.setChecked(profile.profile.role.equals("child"));
                childSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        setRole(profile, isChecked ? "child" : "adult");
                    }
                });
                return convertView;
            }
        };
        ((ListView) findViewById(R.id.profilesList)).setAdapter(adapter);

        User.loadProfiles(this, profiles, adapter);
    }

    /**
     * Sends the role to the server; once it is accepted the profile, and the current profile when
     * it is the same one, take it in memory.
     */
    void setRole(final UserProfile profile, final String role) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("role", role);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Api24htv.getInstance(this).patchUserProfile(profile.profile.id, obj, new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                profile.profile.role = role;
                if (User.current_profile != null && User.current_profile.id.equals(profile.id)) {
                    User.current_profile.profile.role = role;
                    User.save(ParentControlActivity.this);
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                Toast.makeText(ParentControlActivity.this, "Не удалось сохранить", Toast.LENGTH_SHORT).show();
                adapter.notifyDataSetChanged();
            }
        });
    }
}
