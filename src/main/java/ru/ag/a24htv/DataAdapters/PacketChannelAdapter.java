// Shell: filled by the issue on main screen
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Channel;

public class PacketChannelAdapter extends ArrayAdapter<Channel> {

    public PacketChannelAdapter(Context context, int resource, ArrayList<Channel> items) {
        super(context, resource, items);
    }

    static class ViewHolder {
        public RelativeLayout container;
        public SelectableRoundedImageView image;
        public SelectableRoundedImageView channelIcon;
    }
}
