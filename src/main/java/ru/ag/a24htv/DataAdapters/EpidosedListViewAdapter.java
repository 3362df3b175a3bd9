/*
 * Builds each airing row by reusing a recycled view or inflating program_episode_item, then
 * looking up the date and name views by id on every call.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.R;

/**
 * Airings of one program: date and time, then the channel and the episode title. Airings that
 * have not started yet are dimmed.
 */
public class EpidosedListViewAdapter extends ArrayAdapter<Program.Episode> {

    public EpidosedListViewAdapter(Context context, int resource, ArrayList<Program.Episode> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Program.Episode item = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.program_episode_item, parent, false);
        }
        TextView date = convertView.findViewById(R.id.date);
        TextView name = convertView.findViewById(R.id.name);
        date.setText(item.date + " " + item.time);
        date.setTypeface(Garbage.fontRegular);
        // With channel "A" and episode title "B" the name reads "A. B"; with no channel it reads
        // ". B", and an empty title leaves just the channel name.
        String text = item.channel != null ? item.channel.name : "";
        if (!item.episode_title.equals("")) text = text + ". " + item.episode_title;
        name.setText(text);
        name.setTypeface(Garbage.fontRegular);
        // timestamp is compared in seconds with the current time, so an airing that starts exactly
        // now still counts as upcoming and is dimmed.
        convertView.setAlpha(item.timestamp < System.currentTimeMillis() / 1000 ? 1f : 0.5f);
        return convertView;
    }
}
