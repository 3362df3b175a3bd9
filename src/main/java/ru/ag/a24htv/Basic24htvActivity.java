// Shell: filled by the issue on main screen
package ru.ag.a24htv;

import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Packet;

public abstract class Basic24htvActivity extends AppCompatActivity implements HasBuyDialog {
    public RelativeLayout customToolbar;

    public abstract void initLayout();

    public abstract void initSpecificElements(Bundle savedInstanceState);

    @Override
    public void showDialog(ArrayList<Packet> packets, String name, int channel_id) {
    }

    public void showParentalDialog(Channel channel) {
    }

    public void showParentalDialog(int request) {
    }
}
