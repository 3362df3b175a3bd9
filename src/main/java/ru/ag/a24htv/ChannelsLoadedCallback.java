package ru.ag.a24htv;

/**
 * Called once the channel list has been loaded.
 */
public interface ChannelsLoadedCallback {
    void callback();
}
