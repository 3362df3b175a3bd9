// Shell: filled by the issue on main screen
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

import ru.ag.a24htv.Data.UserProfile;

public class UserProfileAdapter extends ArrayAdapter<UserProfile> {

    public UserProfileAdapter(Context context, int resource, ArrayList<UserProfile> items) {
        super(context, resource, items);
    }

    static class ViewHolder {
        public TextView name;
        public SelectableRoundedImageView image;
    }
}
