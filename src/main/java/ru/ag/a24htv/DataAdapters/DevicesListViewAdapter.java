/*
 * Fills each list row from a JSONObject: a recycled row gives back its ViewHolder from its tag,
 * and the name, last-launch line and image are set only for keys that are present and non-null.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.R;

/**
 * Rows of the account's devices in the device-limit popup: name, image and last launch.
 */
public class DevicesListViewAdapter extends ArrayAdapter<JSONObject> {

    public DevicesListViewAdapter(Context context, int resource, ArrayList<JSONObject> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject item = getItem(position);
        ViewHolder holder;

        // A recycled row already carries its ViewHolder in its tag, so only a newly inflated row
        // pays for the ButterKnife lookups.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.device_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        // Each key is checked with has and isNull first, so getString and getLong throw
        // JSONException only for a value they cannot convert; last_launch is multiplied by 1000
        // into milliseconds for Date and formatted in the device's default time zone.
        try {
            if (item.has("name") && !item.isNull("name"))
                holder.name.setText(item.getString("name"));
            holder.name.setTypeface(Garbage.fontRegular);
            // last_launch is in unix seconds.
            if (item.has("last_launch") && !item.isNull("last_launch"))
                holder.last_launch.setText("Последний запуск: " + new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(item.getLong("last_launch") * 1000)));
            if (item.has("image") && !item.isNull("image"))
                Glide.with(getContext()).load(item.getString("image")).into(holder.image);
        } catch (JSONException e) {
            // A conversion failure is only logged, and the row is returned with whatever fields
            // were set before it.
            e.printStackTrace();
        }
        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.deviceName)
        TextView name;
        @BindView(R.id.deviceImage)
        ImageView image;
        @BindView(R.id.lastLaunch)
        TextView last_launch;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
