package ru.ag.a24htv;

/**
 * Tablet player with the VAST ad first. Like ChannelActivity it is the phone screen as is, here
 * the ad-enabled one; Garbage.startChannel opens it when isTablet is set.
 */
public class ChannelValvoroActivity extends PhoneChannelValvoroActivity {
}
