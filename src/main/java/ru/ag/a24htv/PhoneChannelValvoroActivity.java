// Shell: filled by the issue on VAST ads
package ru.ag.a24htv;

public class PhoneChannelValvoroActivity extends PhoneChannelActivity {
}
