/*
 * Shows one packet from the "packet_id" extra: it requests the packet, parses the answer into a
 * Packet, and showPacket fills the texts and the channel grid. The channels list is shared with
 * the grid's adapter and is replaced in place.
 */
package ru.ag.a24htv;

import android.os.Bundle;
import android.util.Log;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.DataAdapters.PacketChannelAdapter;

/**
 * One packet ("packet_id"): name, description, price and period, and its channels in a grid.
 * Nothing is bought here.
 */
public class PacketActivity extends AppCompatActivity {

    /**
     * Backs the grid adapter; showPacket replaces its contents in place.
     */
    ArrayList<Channel> channels = new ArrayList<>();
    PacketChannelAdapter adapter;
    TextView name, description, price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packet);

        name = findViewById(R.id.name);
        description = findViewById(R.id.description);
        price = findViewById(R.id.price);
        name.setTypeface(Garbage.fontSemibold);
        description.setTypeface(Garbage.fontRegular);
        price.setTypeface(Garbage.fontRegular);

        adapter = new PacketChannelAdapter(this, R.layout.packet_channel_item, channels);
        ((GridView) findViewById(R.id.channelsGrid)).setAdapter(adapter);

        // Without the extra, the id defaults to 0 and is still requested.
        Api24htv.getInstance(this).getPacket(getIntent().getIntExtra("packet_id", 0), new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                try {
                    // An answer that does not parse only logs the error, leaving the texts and
                    // grid empty.
                    showPacket(new Packet(new JSONObject(result.toString())));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                // A failed request is only logged; the screen stays empty.
                Log.e("PacketActivity", "PACKET FAILED " + String.valueOf(result));
            }
        });
    }

    void showPacket(Packet packet) {
        name.setText(packet.name);
        description.setText(packet.description);
        // A "days-months-years" period reads as its first non-zero count; other text is shown as is
        String period = packet.period;
        // Example: "0-3-0" splits to ["0","3","0"]; days is "0", so the months plural is used with
        // 3. "30-0-0" gives 30 days. "0-0-0" matches no branch and stays as the raw text, as does
        // anything with fewer than three parts.
        String[] periods = packet.period.split("-");
        if (periods.length >= 3) {
            if (!periods[0].equals("0")) {
                // The count is passed twice: once to pick the plural form and once as the number
                // formatted into it.
                period = getResources().getQuantityString(R.plurals.plurals_days, Integer.parseInt(periods[0]), Integer.parseInt(periods[0]));
            } else if (!periods[1].equals("0")) {
                period = getResources().getQuantityString(R.plurals.plurals_months, Integer.parseInt(periods[1]), Integer.parseInt(periods[1]));
            } else if (!periods[2].equals("0")) {
                period = getResources().getQuantityString(R.plurals.plurals_years, Integer.parseInt(periods[2]), Integer.parseInt(periods[2]));
            }
        }
        // Price, currency sign and period in one line. Example: price 299 with "0-1-0" reads as
        // 299, the currency string, then the one-month plural after the slash.
        price.setText(packet.price + " " + getString(R.string.money_digit_short) + " / " + period);
        // The contents are swapped in place, not the list object, because the adapter holds this
        // list.
        channels.clear();
        channels.addAll(packet.channels);
        adapter.notifyDataSetChanged();
    }
}
