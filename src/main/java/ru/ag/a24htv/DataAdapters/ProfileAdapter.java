/*
 * Shows each UserProfile's name and icon in a row inflated from profile_item, reusing recycled
 * rows through the ViewHolder stored in their tag.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.UserProfile;
import ru.ag.a24htv.R;

/**
 * Rows of the account's profiles on the sign-in profile screen: name and icon.
 */
public class ProfileAdapter extends ArrayAdapter<UserProfile> {

    /**
     * resource is handed only to ArrayAdapter; getView always inflates R.layout.profile_item.
     */
    public ProfileAdapter(Context context, int resource, ArrayList<UserProfile> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserProfile item = getItem(position);
        ViewHolder holder;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.profile_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        // item.profile and its name and icon_url must be non-null; an empty icon_url skips the
        // Glide load, so the image view keeps what it showed before.
        holder.name.setText(item.profile.name);
        holder.name.setTypeface(Garbage.fontRegular);
        if (!item.profile.icon_url.equals(""))
            Glide.with(getContext()).load(item.profile.icon_url).into(holder.image);
        return convertView;
    }

    /**
     * ButterKnife fills both fields from the row; the layout must contain the name and image
     * views, or binding fails when the row is first inflated.
     */
    static class ViewHolder {
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.image)
        SelectableRoundedImageView image;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
