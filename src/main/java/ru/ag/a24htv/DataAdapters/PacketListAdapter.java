/*
 * Shows packets as list rows with the packet name, a price followed by a period suffix, and a tap
 * that opens PacketActivity for that packet. getView reuses a recycled row's ViewHolder from the
 * view tag, or inflates packet_list_item and tags it with a new holder. The suffix is built from
 * packet.period, read as dash-separated day, month and year counts.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import ru.ag.a24htv.Application24htv;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.PacketActivity;
import ru.ag.a24htv.R;

public class PacketListAdapter extends ArrayAdapter<Packet> {

    public PacketListAdapter(@NonNull Context context, int resource, @NonNull ArrayList<Packet> objects) {
        super(context, resource, objects);
    }

    static class ViewHolder {
        @BindView(R.id.container)
        RelativeLayout container;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.price)
        TextView price;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final Packet packet = getItem(position);

        ViewHolder holder;

        // Rows created below carry their ViewHolder in the tag, so a recycled convertView gives
        // its holder back without another view lookup.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.packet_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        holder.name.setText(packet.name);
        holder.name.setTypeface(Garbage.fontRegular);
        // This default per-month text stays when period has fewer than three fields or all three
        // are "0".
        String period_string=getContext().getResources().getString(R.string.money_per_month);
        // Example: "0-3-0" splits into "0", "3", "0"; days are zero, so months = 3 and the suffix
        // is the money symbol, "/", and the months plural for 3. A non-numeric field reached here
        // makes parseInt throw NumberFormatException.
        String[] periods = packet.period.split("-");
        if (periods != null && periods.length >= 3) {
            if (!periods[0].equals("0")) {
                int days=Integer.parseInt(periods[0]);
                if(days==1)
                    period_string=getContext().getResources().getString(R.string.money_symbol)+"/"+
                            getContext().getResources().getQuantityString(R.plurals.plurals_days,1,1);
                else
                    period_string=getContext().getResources().getString(R.string.money_symbol)+"/"+
                            getContext().getResources().getQuantityString(R.plurals.plurals_days,days,days);
            }
            else if (!periods[1].equals("0")) {
                int months=Integer.parseInt(periods[1]);
                if(months==1)
                    period_string = getContext().getResources().getString(R.string.money_symbol) + "/" +
                            getContext().getResources().getQuantityString(R.plurals.plurals_months, 1, 1);
                else
                    period_string = getContext().getResources().getString(R.string.money_symbol) + "/" +
                            getContext().getResources().getQuantityString(R.plurals.plurals_months,months,months);
            }
            else if (!periods[2].equals("0")) {
                int years=Integer.parseInt(periods[2]);
                if(years==1)
                    period_string = getContext().getResources().getString(R.string.money_symbol) + "/" +
                            getContext().getResources().getQuantityString(R.plurals.plurals_years, 1, 1);
                else
                    period_string = getContext().getResources().getString(R.string.money_symbol) + "/" +
                            getContext().getResources().getQuantityString(R.plurals.plurals_years, years, years);
            }
        }
        // The suffix is appended straight after the price with no separator, so the money symbol
        // must come first in the suffix text.
        holder.price.setText(packet.price+period_string);
        holder.price.setTypeface(Garbage.fontRegular);

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For these two app_name values the tap is ignored and no activity starts.
                if(Application24htv.app_name.equals("net1")||Application24htv.app_name.equals("neterra"))
                    return;
                // The activity receives packet_id and is_quick set to true; request code 3 lets
                // the caller's onActivityResult tell this result apart. The cast requires the
                // adapter's context to be an Activity, otherwise it throws ClassCastException.
                Intent i = new Intent(getContext(), PacketActivity.class);
                i.putExtra("packet_id",packet.id);
                i.putExtra("is_quick",true);
                ((Activity)getContext()).startActivityForResult(i,3);
            }
        });

        return convertView;
    }
}
