// Shell: filled by the issue on live player
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Program;

public class EpidosedListViewAdapter extends ArrayAdapter<Program.Episode> {

    public EpidosedListViewAdapter(Context context, int resource, ArrayList<Program.Episode> items) {
        super(context, resource, items);
    }
}
