/*
 * Shows each UserProfile's name and icon in rows inflated from the resource passed to the
 * constructor, caching the bound views in a ViewHolder on each row's tag.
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
 * Profiles of the account in the profile menu: name and icon per row, inflated from the resource
 * given to the constructor.
 */
public class UserProfileAdapter extends ArrayAdapter<UserProfile> {

    /**
     * Must name a layout with R.id.name and R.id.image, because ButterKnife requires both when a
     * row is first inflated.
     */
    private int resource;

    public UserProfileAdapter(Context context, int resource, ArrayList<UserProfile> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserProfile item = getItem(position);
        ViewHolder holder;

        // Only a new row is inflated and bound; a recycled one brings its holder back from the
        // tag.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        holder.name.setText(item.profile.name);
        holder.name.setTypeface(Garbage.fontRegular);
        // icon_url must be non-null; when it is empty no load starts, so the image view keeps what
        // it showed before.
        if (!item.profile.icon_url.equals(""))
            Glide.with(getContext()).load(item.profile.icon_url).into(holder.image);
        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.name)
        public TextView name;
        @BindView(R.id.image)
        public SelectableRoundedImageView image;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
