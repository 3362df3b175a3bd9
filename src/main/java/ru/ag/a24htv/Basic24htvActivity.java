package ru.ag.a24htv;

import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Packet;

/**
 * Base of the screens with the custom toolbar: the layout is set first, then the screen's own
 * elements.
 */
public abstract class Basic24htvActivity extends AppCompatActivity implements HasBuyDialog {
    public RelativeLayout customToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        customToolbar = (RelativeLayout) findViewById(R.id.custom_toolbar);
        // The toolbar becomes the action bar, so the drawer toggle shows its button in it
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initSpecificElements(savedInstanceState);
    }

    public abstract void initLayout();

    public abstract void initSpecificElements(Bundle savedInstanceState);

    @Override
    public abstract void showDialog(ArrayList<Packet> packets, String name, int channel_id);

    public abstract void showParentalDialog(Channel channel);

    public abstract void showParentalDialog(int request);
}
