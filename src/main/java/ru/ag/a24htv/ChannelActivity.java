package ru.ag.a24htv;

/**
 * Tablet player screen. It is the phone player as is; Garbage.startChannel opens it when the
 * layout flag isTablet is set.
 */
public class ChannelActivity extends PhoneChannelActivity {
}
