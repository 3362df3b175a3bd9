package ru.ag.a24htv;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.DataAdapters.ChannelAdapter;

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
        customToolbar = findViewById(R.id.custom_toolbar);
        // The toolbar becomes the action bar, so the drawer toggle shows its button in it
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initSpecificElements(savedInstanceState);
    }

    /**
     * The toolbar's up button closes the screen. MainActivity's drawer toggle takes it first.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public abstract void initLayout();

    public abstract void initSpecificElements(Bundle savedInstanceState);

    /**
     * The buy dialog of a channel: its name and at most 3 of its packets. MainActivity has its own.
     */
    @Override
    public void showDialog(ArrayList<Packet> packets, String name, int channel_id) {
        HasBuyDialog.showBuyDialog(this, packets, getString(R.string.channel) + " \"" + name + "\" " + getString(R.string.in_following_packets, ""));
    }

    /**
     * Shows the PIN panel (parentPinLayout with its field code). Once four digits are typed a right
     * PIN is remembered as passed and the channel's tap rule runs again; a wrong one only closes
     * the panel. MainActivity has its own panel.
     */
    public void showParentalDialog(final Channel channel) {
        showParentalDialog(channel, 0, -1);
    }

    /**
     * The same panel for the channel's archive from a start time for a duration, which plays once
     * the PIN is right.
     */
    public void showParentalDialog(final Channel channel, final int from, final int duration) {
        final EditText code = findViewById(R.id.code);
        View parentPinLayout = findViewById(R.id.parentPinLayout);
        parentPinLayout.setVisibility(View.VISIBLE);
        parentPinLayout.bringToFront();
        code.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (code.length() == 4) {
                    if (User.parent_control_pin.equals(code.getText().toString())) {
                        User.parentalAuthorize();
                        hideParental();
                        ChannelAdapter.channelClick(Basic24htvActivity.this, channel, from, duration);
                    } else {
                        Toast.makeText(Basic24htvActivity.this, getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();
                        hideParental();
                    }
                    return true;
                }
                return false;
            }
        });
        code.requestFocus();
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(code, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideParental() {
        EditText code = findViewById(R.id.code);
        findViewById(R.id.parentPinLayout).setVisibility(View.GONE);
        code.setText("");
        code.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
    }

    /**
     * PIN requests other than a channel's (MainActivity's settings) ask nothing elsewhere.
     */
    public void showParentalDialog(int request) {
    }
}
