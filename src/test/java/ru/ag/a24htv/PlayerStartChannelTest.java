/*
 * Tests the routing in Garbage.startChannel. A bare host activity calls it, the test waits for the
 * activity start it records after the stream answer, and then checks which player class the intent
 * targets and which extras it carries. The default configuration gets the phone players, sw600dp
 * the tablet ones, and channel 2's answer picks the ad-enabled variant of either.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import ru.ag.a24htv.Data.Garbage;

/** Garbage.startChannel picks the player screen from the stream answer and the screen size. */
@RunWith(RobolectricTestRunner.class)
public class PlayerStartChannelTest {
    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.signIn();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** Starts channel id from a plain activity and returns the intent it opens. */
    private static Intent start(int id, int from, int to) {
        // A plain Activity as host, so the only recorded start is the one startChannel makes.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Garbage.startChannel(host, Garbage.getChannelById(id), from, to, "");
        ShadowActivity shadow = shadowOf(host);
        // The start is made for a result and only after the network answer, so the shadow is
        // polled rather than read once.
        TestServer.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null, 5000);
        return shadow.getNextStartedActivityForResult().intent;
    }

    @Test
    public void phoneOpensPhonePlayerWithExtras() {
        // from and to come through unchanged as the timestamp and duration extras.
        Intent intent = start(1, 1000, 2000);
        assertEquals(PhoneChannelActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("channel_id", -1));
        assertEquals(1000, intent.getIntExtra("timestamp", -1));
        assertEquals(2000, intent.getIntExtra("duration", -1));
        assertEquals("Первый тестовый", intent.getStringExtra("channel_name"));
        assertEquals("16:9", intent.getStringExtra("channel_ar"));
        // Channel 2's answer carries config.android_mobile: the ad-enabled player.
        assertEquals(PhoneChannelValvoroActivity.class.getName(), start(2, 0, 0).getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletOpensTabletPlayer() {
        // Under sw600dp the same two answers open the tablet classes instead.
        assertEquals(ChannelActivity.class.getName(), start(1, 0, 0).getComponent().getClassName());
        assertEquals(ChannelValvoroActivity.class.getName(), start(2, 0, 0).getComponent().getClassName());
    }
}
