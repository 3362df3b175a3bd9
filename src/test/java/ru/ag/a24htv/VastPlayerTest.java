/*
 * Opens the ad-enabled players against the stub server's VAST documents and checks the order of
 * media items each player is given. The expected order is the ad spot first, then the channel's
 * live playlist, or the playlist alone when the VAST has no ad. setUp signs in and fills
 * User.channels, which open() reads for the channel name. The listener fills played on each media
 * transition, and waitForChannel advances main-looper time until the last entry is the channel's
 * live stream. Impression counts are read from the server's per-id counter.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.User;

/** The ad-enabled players against the stub server's VAST documents (channels 2 inline, 4 wrapper, 7 empty). */
@RunWith(RobolectricTestRunner.class)
public class VastPlayerTest {
    // Every media item the player was given, in order.
    private final List<String> played = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.signIn();
        // The channels list comes from the signed-in account's subscriptions; open() looks up the
        // channel name in it through User.getChannel.
        JSONArray channels = new JSONArray(TestServer.request("GET", "/users/self/channels", null));
        User.channels = new ArrayList<>();
        for (int i = 0; i < channels.length(); i++) User.channels.add(new Channel(channels.getJSONObject(i)));
        User.favorites = new JSONArray();
        User.current_timestamp = 0;
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** Opens the player as Garbage.startChannel does, recording what livePlayer plays. */
    private void open(Class<? extends PhoneChannelValvoroActivity> cls, int channelId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra("channel_id", channelId).putExtra("timestamp", 0).putExtra("duration", 0)
                .putExtra("channel_name", User.getChannel(channelId).name).putExtra("channel_ar", "16:9");
        // Only create() runs here, so the listener is attached to livePlayer before the later
        // lifecycle steps and no media item goes unrecorded.
        ActivityController<? extends PhoneChannelValvoroActivity> controller = Robolectric.buildActivity(cls, intent).create();
        controller.get().livePlayer.addListener(new Player.Listener() {
            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                // Null transitions are skipped, and only the URI string is kept for the endsWith
                // checks.
                if (mediaItem != null) played.add(mediaItem.playbackProperties.uri.toString());
            }
        });
        // postCreate gets null, as for a first launch with no saved state.
        controller.start().postCreate(null).resume().visible();
    }

    /** Idles the main looper, letting time pass for the player, until the channel plays. */
    private void waitForChannel(int channelId) {
        long end = System.currentTimeMillis() + 10000;
        // The loop ends only once the last item is the server's live playlist path for this
        // channel, for example /media/stream/live/2.m3u8 for channel 2.
        while (played.isEmpty() || !played.get(played.size() - 1).endsWith("/media/stream/live/" + channelId + ".m3u8")) {
            // The 10-second limit is wall-clock time, while the looper below advances simulated
            // time.
            assertTrue("channel never played: " + played, System.currentTimeMillis() < end);
            // idleFor moves the looper clock on by 50 ms, so the player's delayed work runs
            // without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void playsInLineAdThenChannel() {
        open(PhoneChannelValvoroActivity.class, 2);
        waitForChannel(2);
        // Exactly two items, the ad spot and then the stream, with nothing in between.
        assertEquals(2, played.size());
        assertTrue(played.get(0).endsWith("/media/ad/spot.mp4"));
        // The impression request is sent in the background, so the count is polled rather than
        // asserted once.
        TestServer.idleUntil(() -> TestServer.server.impressions("inline") == 1, 5000);
    }

    @Test
    public void unwrapsWrapperOnTablet() {
        // The same wrapper flow runs through the other player class, ChannelValvoroActivity.
        open(ChannelValvoroActivity.class, 4);
        waitForChannel(4);
        assertEquals(2, played.size());
        assertTrue(played.get(0).endsWith("/media/ad/spot.mp4"));
        // The wrapper's impression is merged into the ad's.
        TestServer.idleUntil(() -> TestServer.server.impressions("inline") == 1 && TestServer.server.impressions("wrapper") == 1, 5000);
    }

    @Test
    public void emptyVastPlaysChannelAtOnce() {
        open(PhoneChannelValvoroActivity.class, 7);
        waitForChannel(7);
        // Only the stream was given to the player, with no ad item before it.
        assertEquals(1, played.size());
        // Read once, not polled, so this only shows that no inline impression had arrived by the
        // time the stream was playing.
        assertEquals(0, TestServer.server.impressions("inline"));
    }
}
