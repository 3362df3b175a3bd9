/*
 * Renders each Channel's logo into a grid cell inflated from the constructor's resource, reusing
 * recycled cells through the ViewHolder stored in their tag.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.R;

/**
 * Channel logos of a packet in a grid. channelIcon marks the channels the user can already
 * watch.
 */
public class PacketChannelAdapter extends ArrayAdapter<Channel> {

    /**
     * The layout that getView inflates; it must hold container, image and channelIcon, because
     * ButterKnife requires all three.
     */
    private int resource;

    public PacketChannelAdapter(Context context, int resource, ArrayList<Channel> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Channel channel = getItem(position);
        ViewHolder holder;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        // Glide runs only for a non-empty src; channel.logo and its src must be non-null, since
        // equals is called on src.
        if (!channel.logo.src.equals(""))
            Glide.with(getContext()).load(channel.logo.src).into(holder.image);
        // The mark needs both conditions: the user's channel list holds this id and that entry is
        // flagged available; otherwise the icon is GONE, so it takes no space in the cell.
        if (User.hasChannel(channel.id) && User.getChannel(channel.id).isAvailable) {
            holder.channelIcon.setImageResource(android.R.drawable.checkbox_on_background);
            holder.channelIcon.setVisibility(View.VISIBLE);
        } else {
            holder.channelIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.container)
        public RelativeLayout container;
        @BindView(R.id.image)
        public SelectableRoundedImageView image;
        @BindView(R.id.channelIcon)
        public SelectableRoundedImageView channelIcon;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
