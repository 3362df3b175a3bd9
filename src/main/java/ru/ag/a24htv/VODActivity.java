// Shell: filled by the issue on catalogue
package ru.ag.a24htv;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Packet;

public class VODActivity extends AppCompatActivity implements HasBuyDialog {

    @Override
    public void showDialog(ArrayList<Packet> packets, String name, int channel_id) {
    }
}
