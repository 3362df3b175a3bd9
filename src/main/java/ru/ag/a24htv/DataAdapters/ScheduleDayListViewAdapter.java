// Shell: filled by the issue on live player
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Schedule;

public class ScheduleDayListViewAdapter extends ArrayAdapter<Schedule> {

    public ScheduleDayListViewAdapter(Context context, int resource, ArrayList<Schedule> items, Channel channel) {
        super(context, resource, items);
    }
}
