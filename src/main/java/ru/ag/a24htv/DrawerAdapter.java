// Shell: filled by the issue on main screen
package ru.ag.a24htv;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class DrawerAdapter extends ArrayAdapter<MainActivity.ItemOfMenu> implements StickyListHeadersAdapter {

    public DrawerAdapter(Context context, int resource, ArrayList<MainActivity.ItemOfMenu> items) {
        super(context, resource, items);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public long getHeaderId(int position) {
        return 0;
    }
}
