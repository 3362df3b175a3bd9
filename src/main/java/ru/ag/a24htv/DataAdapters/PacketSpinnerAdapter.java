/*
 * Renders packets as rows with name, description, price plus a short money label and a period
 * label, and colors each row by whether the user already holds that packet. getView reuses the
 * ViewHolder stored in a recycled row's tag, or inflates packet_item and tags it with a new
 * holder. No click handling is attached to these rows.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.R;

public class PacketSpinnerAdapter extends ArrayAdapter<Packet> {

    public PacketSpinnerAdapter(@NonNull Context context, int resource, @NonNull ArrayList<Packet> objects) {
        super(context, resource, objects);
    }

    static class ViewHolder {
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.description)
        TextView description;
        @BindView(R.id.price)
        TextView price;
        @BindView(R.id.period)
        TextView period;
        @BindView(R.id.packetContainer)
        RelativeLayout packetContainer;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final Packet packet = getItem(position);

        ViewHolder holder;

        // Only rows inflated below carry the ViewHolder tag, so reuse expects convertView to come
        // from this adapter.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.packet_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        holder.name.setText(packet.name);
        holder.name.setTypeface(Garbage.fontRegular);
        holder.description.setText(packet.description);
        holder.description.setTypeface(Garbage.fontRegular);
        // A price of 100 shows as "100 " followed by the money_digit_short text.
        holder.price.setText(packet.price+" "+getContext().getResources().getString(R.string.money_digit_short));
        holder.price.setTypeface(Garbage.fontRegular);

        // The first of the three dash-separated fields not equal to "0" picks the label: the first
        // field (days) gives per day, the second per month, the third (years) per year. With fewer
        // than three fields or all zeros the label stays empty.
        String[] periods = packet.period.split("-");
        // Clearing first matters because a reused row may still show the previous packet's label.
        holder.period.setText("");
        if (periods != null && periods.length >= 3) {
            if (!periods[0].equals("0")) {
                holder.period.setText(getContext().getResources().getString(R.string.per_day));
            }
            else if (!periods[1].equals("0")) {
                holder.period.setText(getContext().getResources().getString(R.string.per_month));
            }
            else if (!periods[2].equals("0")) {
                holder.period.setText(getContext().getResources().getString(R.string.per_year));
            }
        }
        holder.period.setTypeface(Garbage.fontRegular);

        // Subscribed packets get a White background with a SpinnerBack name, others the reverse;
        // both branches set both colors so a reused row never keeps the other state's colors.
        if (User.hasSubscription(packet.id)) {
            holder.packetContainer.setBackgroundColor(getContext().getResources().getColor(R.color.White));
            holder.name.setTextColor(getContext().getResources().getColor(R.color.SpinnerBack));
        } else {
            holder.packetContainer.setBackgroundColor(getContext().getResources().getColor(R.color.SpinnerBack));
            holder.name.setTextColor(getContext().getResources().getColor(R.color.White));
        }

        return convertView;
    }
}
