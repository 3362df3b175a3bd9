package ru.ag.a24htv;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Packet;

/**
 * A screen that can offer the packets holding a channel or video the user cannot watch.
 */
public interface HasBuyDialog {
    void showDialog(ArrayList<Packet> packets, String name, int channel_id);
}
