/*
 * Lists MainActivity menu items by title for a sticky-headers list, giving every position header
 * id 0 and a blank View as its header.
 */
package ru.ag.a24htv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Garbage;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Drawer rows: one title per menu item. All rows share one empty header, so no header shows.
 */
public class DrawerAdapter extends ArrayAdapter<MainActivity.ItemOfMenu> implements StickyListHeadersAdapter {

    private int resource;

    public DrawerAdapter(Context context, int resource, ArrayList<MainActivity.ItemOfMenu> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        // The layout from resource must hold a TextView with id name; it is looked up on every
        // call, with no holder.
        TextView name = convertView.findViewById(R.id.name);
        name.setText(getItem(position).title);
        name.setTypeface(Garbage.fontRegular);
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new View(getContext());
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // One id for every position puts all rows in a single group, so only one header exists,
        // and it is the blank view above.
        return 0;
    }
}
