package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.Schedule;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.LivePlayer24htvActivity;
import ru.ag.a24htv.R;

/**
 * One channel's guide for a day in the player: start time and program title. Airings to come are
 * dimmed, the current one is highlighted; a tap on an aired one plays the archive from its start.
 * The context must be the player.
 */
public class ScheduleDayListViewAdapter extends ArrayAdapter<Schedule> {
    private final int resource;
    private final Channel channel;

    public ScheduleDayListViewAdapter(Context context, int resource, ArrayList<Schedule> items, Channel channel) {
        super(context, resource, items);
        this.resource = resource;
        this.channel = channel;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final Schedule schedule = getItem(position);
        final LivePlayer24htvActivity activity = (LivePlayer24htvActivity) getContext();
        if (convertView == null) convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);

        TextView time = convertView.findViewById(R.id.time);
        TextView name = convertView.findViewById(R.id.name);
        time.setText(Garbage.secondsToTimestrNoSeconds(schedule.timestamp));
        name.setText(schedule.program != null ? schedule.program.title : "");
        name.setTextColor(getContext().getResources().getColor(schedule == activity.current_episode ? R.color.player_current : R.color.White));
        final boolean aired = schedule.timestamp <= (int) (System.currentTimeMillis() / 1000);
        convertView.setAlpha(aired ? 1f : 0.5f);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!aired) return;
                if (channel.archived_days == 0) {
                    activity.toastArchive.show();
                    return;
                }
                // The same rule as the strip: without a subscription the archive is offered.
                if (User.subscriptions.size() == 0) {
                    activity.showDialog(new ArrayList<Packet>(), "Архив", channel.id);
                    return;
                }
                User.current_timestamp = schedule.timestamp;
                activity.refreshCurrent(schedule.timestamp);
                activity.loadStream();
                activity.scrollToCurrent();
            }
        });
        return convertView;
    }
}
