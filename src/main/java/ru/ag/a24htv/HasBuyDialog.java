package ru.ag.a24htv;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.DataAdapters.PacketListAdapter;

/**
 * A screen that can offer the packets holding a channel or video the user cannot watch.
 */
public interface HasBuyDialog {
    void showDialog(ArrayList<Packet> packets, String name, int channel_id);

    /**
     * The packets dialog of the screens other than MainActivity: the header text and at most 3
     * packets; a tap beside them closes it.
     */
    static void showBuyDialog(Activity activity, ArrayList<Packet> packets, String header) {
        final Dialog dialogPayMe = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar);
        dialogPayMe.setContentView(R.layout.dialog_to_profile);
        dialogPayMe.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView dialog_channel_name = dialogPayMe.findViewById(R.id.dialog_channel_name);
        dialog_channel_name.setTypeface(Garbage.fontRegular);
        dialog_channel_name.setText(header);
        dialogPayMe.findViewById(R.id.dialog_to_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPayMe.cancel();
            }
        });
        LinearLayout dialogButtonlayout = dialogPayMe.findViewById(R.id.dialog_button_layout);
        PacketListAdapter adapter = new PacketListAdapter(activity, R.layout.packet_list_item, packets);
        for (int i = 0; i < Math.min(adapter.getCount(), 3); i++) {
            dialogButtonlayout.addView(adapter.getView(i, null, dialogButtonlayout));
        }
        dialogPayMe.show();
    }
}
