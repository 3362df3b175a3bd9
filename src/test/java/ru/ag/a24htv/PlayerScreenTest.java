/*
 * Robolectric tests that drive the phone player screen against the local stub server. setUp starts
 * the server, signs in and fills the static User channel, subscription and favourite lists from
 * its answers, because the screen and open() read them; tearDown stops the server. Each test goes
 * through open(), which builds PhoneChannelActivity from an intent carrying the extras the player
 * expects and waits until both a stream URI and a guide are loaded. The test then clicks, touches
 * or idles the main looper, and checks the player URI, the guide and day state, OSD visibility, or
 * what the server recorded.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Schedule;
import ru.ag.a24htv.Data.Subscription;
import ru.ag.a24htv.Data.User;

/** The phone player against the stub server: guide, live and archive streams, strip, OSD. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    /**
     * Set by open() and read by streamUrl() and touchStrip(), so both helpers need open() to have
     * run first in the same test.
     */
    private PhoneChannelActivity activity;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.signIn();
        // Parsed before any screen opens: open() reads User.getChannel for the name extra, and an
        // id missing from this list, such as 999, gets an empty name instead of a null
        // dereference.
        JSONArray channels = new JSONArray(TestServer.request("GET", "/users/self/channels", null));
        User.channels = new ArrayList<>();
        for (int i = 0; i < channels.length(); i++) User.channels.add(new Channel(channels.getJSONObject(i)));
        JSONArray subscriptions = new JSONArray(TestServer.request("GET", "/users/self/subscriptions", null));
        User.subscriptions = new ArrayList<>();
        for (int i = 0; i < subscriptions.length(); i++) User.subscriptions.add(new Subscription(subscriptions.getJSONObject(i)));
        // Kept as the raw JSON answer; the star icon and the length checks in starTogglesFavourite
        // both depend on its starting content.
        User.favorites = new JSONArray(TestServer.request("GET", "/users/self/profiles/current/favorites", null));
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /**
     * Unix time in whole seconds, narrowed to int; tests round it down to the hour with now() /
     * 3600 * 3600, e.g. 14:37:05 becomes 14:00:00.
     */
    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** Opens the player the way Garbage.startChannel does and waits for guide and stream. */
    private PhoneChannelActivity open(int channelId, int timestamp) {
        // Timestamp 0 asks for live and a non-zero one for archive from that second; duration is
        // always 0 and the aspect ratio is fixed at 16:9.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneChannelActivity.class)
                .putExtra("channel_id", channelId).putExtra("timestamp", timestamp).putExtra("duration", 0)
                .putExtra("channel_name", User.getChannel(channelId) == null ? "" : User.getChannel(channelId).name)
                .putExtra("channel_ar", "16:9");
        // setup() runs create, start, resume and visible, so the screen has issued its requests
        // before the wait below.
        ActivityController<PhoneChannelActivity> controller = Robolectric.buildActivity(PhoneChannelActivity.class, intent).setup();
        activity = controller.get();
        // A screen that finishes during create gets no wait, since neither stream nor guide would
        // arrive and the wait would only run to its 5000 limit.
        if (!activity.isFinishing())
            TestServer.idleUntil(() -> streamUrl() != null && activity.schedules_episodes_list.size() > 0, 5000);
        return activity;
    }

    private String streamUrl() {
        // Returns null both before the player exists and before it has a media item, which is how
        // the waits tell that no stream is set yet.
        if (activity.livePlayer == null || activity.livePlayer.getCurrentMediaItem() == null) return null;
        // Tests match the end of this URI, /live/<id>.m3u8 for live and
        // /archive/<id>_<timestamp>.m3u8 for archive.
        return activity.livePlayer.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    private void touchStrip(int action) {
        // Down and event time are equal and the point is (10, 10); the event goes to the strip
        // container so its own touch handling sees it.
        activity.progressContainer.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    @Test
    public void showsChannelGuideAndPlaysLive() {
        open(1, 0);
        // Expected title is channel 1's name from the stub channel list.
        assertEquals("Первый тестовый", activity.mTitleTextView.getText().toString());
        // star_2 is the icon for a channel in the favourites list; starTogglesFavourite shows the
        // other state.
        assertEquals(R.drawable.star_2, shadowOf(activity.mSearchWidget.getDrawable()).getCreatedFromResId());
        // Three archive days, today and tomorrow; today is active.
        assertEquals(5, activity.scheduleDays.getAdapter().getItemCount());
        // Index 3 is today: positions 0 to 2 are the archive days, 4 is tomorrow.
        assertTrue(activity.days.get(3).is_active);
        // Position 2, the last archive day, is yesterday; DAY_OF_WEEK runs 1 (Sunday) to 7, hence
        // the minus one to index days_of_week.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        TextView week = activity.scheduleDays.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.day_week);
        assertEquals(Garbage.days_of_week[yesterday.get(Calendar.DAY_OF_WEEK) - 1], week.getText().toString());
        // 24 guide rows for the day, matching the hour-long airings checked just below.
        assertEquals(24, activity.epgLayout.getAdapter().getCount());
        // The current airing must start at the top of this hour, e.g. 14:00:00 when run at
        // 14:37:05, and end one hour later.
        int hour = now() / 3600 * 3600;
        assertEquals(hour, activity.current_episode.timestamp);
        assertEquals(activity.current_episode.program.title, activity.episode_title.getText().toString());
        assertEquals(Garbage.secondsToTimestrNoSeconds(hour), activity.startTimeView.getText().toString());
        assertEquals(Garbage.secondsToTimestrNoSeconds(hour + 3600), activity.endTimeView.getText().toString());
        assertEquals(activity.current_episode.program_age_rating, activity.ageRating.getText().toString());
        // Opened with timestamp 0, so the live stream for channel 1 is expected.
        assertTrue(streamUrl().endsWith("/media/stream/live/1.m3u8"));
    }

    @Test
    public void starTogglesFavourite() throws Exception {
        open(1, 0);
        // Clicking the star on a favourite removes it on the server; the wait ends once
        // User.favorites has shrunk to one entry.
        activity.mSearchWidget.performClick();
        TestServer.idleUntil(() -> User.favorites.length() == 1, 5000);
        assertEquals("[2]", favouriteIds());
        assertEquals(R.drawable.star_2_not_fav, shadowOf(activity.mSearchWidget.getDrawable()).getCreatedFromResId());
        // A second click adds channel 1 back, and the server appends it after channel 2.
        activity.mSearchWidget.performClick();
        TestServer.idleUntil(() -> User.favorites.length() == 2, 5000);
        assertEquals("[2,1]", favouriteIds());
        assertEquals(R.drawable.star_2, shadowOf(activity.mSearchWidget.getDrawable()).getCreatedFromResId());
    }

    /**
     * Reads the server's list rather than User.favorites, so the check covers what was actually
     * sent; returns compact JSON such as [2,1].
     */
    private static String favouriteIds() throws Exception {
        JSONArray favorites = new JSONArray(TestServer.request("GET", "/users/self/profiles/current/favorites", null));
        JSONArray ids = new JSONArray();
        for (int i = 0; i < favorites.length(); i++) ids.put(favorites.getJSONObject(i).getInt("channel_id"));
        return ids.toString();
    }

    @Test
    public void tappingAiredGuideItemPlaysItsArchive() {
        open(1, 0);
        // Two airings before the current one have already aired, so their archive can be played.
        int position = activity.schedules_episodes_list.indexOf(activity.current_episode) - 2;
        Schedule aired = activity.schedules_episodes_list.get(position);
        // The row view comes straight from the guide adapter, so the click reaches the adapter's
        // own handler.
        activity.adapter.getView(position, null, activity.epgLayout).performClick();
        // The archive URI is built from channel id and the airing's start second.
        TestServer.idleUntil(() -> streamUrl().endsWith("/archive/1_" + aired.timestamp + ".m3u8"), 5000);
        assertEquals(aired, activity.current_episode);
        assertEquals(aired.program.title, activity.episode_title.getText().toString());
    }

    @Test
    public void tappingAnotherDayLoadsItsGuide() {
        open(1, 0);
        // Position 2 is yesterday.
        RecyclerView.ViewHolder holder = activity.scheduleDays.findViewHolderForAdapterPosition(2);
        holder.itemView.findViewById(R.id.day_container).performClick();
        // Compares Day objects by reference: the loaded guide must be for exactly the tapped day.
        TestServer.idleUntil(() -> activity.epg_days.get(0) == activity.days.get(2), 5000);
        int first = activity.schedules_episodes_list.get(0).timestamp;
        // The first airing of the loaded guide falls within the first hour of yesterday.
        assertTrue(first >= activity.days.get(2).timestamp && first < activity.days.get(2).timestamp + 3600);
        assertTrue(activity.days.get(2).is_active);
        // Selecting yesterday clears today's active flag.
        assertFalse(activity.days.get(3).is_active);
    }

    @Test
    public void draggingStripSeeksBackAndSavesHistory() throws Exception {
        // Yesterday noon, so half an hour back stays inside the loaded day.
        Calendar noon = Calendar.getInstance();
        // from is yesterday 12:00:00 local time, in seconds.
        noon.add(Calendar.DATE, -1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        int from = (int) (noon.getTimeInMillis() / 1000);
        open(1, from);
        // Baseline scroll offset; the drag is measured relative to it.
        int start = activity.progressContainer.getScrollX();
        touchStrip(MotionEvent.ACTION_DOWN);
        // 240 dp is half an hour.
        activity.progressContainer.scrollTo(start - (int) (240 * activity.getResources().getDisplayMetrics().density), 0);
        touchStrip(MotionEvent.ACTION_UP);
        // The screen lands one second further back than the 1800 s the drag spans, e.g. from = X
        // gives X - 1801.
        int expected = from - 1800 - 1;
        // current_timestamp is set as the touch ends, before the archive stream is requested.
        assertEquals(expected, User.current_timestamp);
        TestServer.idleUntil(() -> streamUrl().endsWith("/archive/1_" + expected + ".m3u8"), 5000);
        // The touch saved the position in the airing that was playing.
        JSONObject saved = new JSONArray(TestServer.request("GET", "/users/self/history", null)).getJSONObject(0);
        // In a whole-hour time zone, noon is an hour start, so the airing timestamp equals from
        // and the saved offset is 0.
        assertEquals(from / 3600 * 3600, saved.getJSONObject("schedule").getInt("timestamp"));
        assertEquals(from % 3600, saved.getInt("seconds"));

        // A plain tap keeps to where playback is; it does not repeat the last drag's jump.
        touchStrip(MotionEvent.ACTION_DOWN);
        touchStrip(MotionEvent.ACTION_UP);
        // The 10-second delta allows for playback having moved on since the drag.
        assertEquals(expected, User.current_timestamp, 10);
    }

    @Test
    public void draggingWithoutSubscriptionOffersArchive() {
        open(1, 0);
        // Cleared after open() so the screen loads normally but the drag finds no archive
        // subscription.
        User.subscriptions = new ArrayList<>();
        touchStrip(MotionEvent.ACTION_DOWN);
        // A backward scroll of 200 px, enough to count as a drag.
        activity.progressContainer.scrollBy(-200, 0);
        touchStrip(MotionEvent.ACTION_UP);
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_channel_name);
        assertTrue(text.getText().toString().contains("\"Архив\""));
        // Live playback is left as it was; only the dialog appears.
        assertTrue(streamUrl().endsWith("/live/1.m3u8"));
    }

    @Test
    public void channelWithoutArchiveIgnoresDrag() {
        // Channel 4 in the stub data has no archive, so the down event is not taken as a drag.
        open(4, 0);
        touchStrip(MotionEvent.ACTION_DOWN);
        assertFalse(activity.finger_on);
        // 0 is the same value a live start uses, so no seek was recorded.
        assertEquals(0, User.current_timestamp);
        touchStrip(MotionEvent.ACTION_UP);
        assertTrue(streamUrl().endsWith("/live/4.m3u8"));
    }

    @Test
    public void homeSavesArchivePosition() throws Exception {
        // Two hours before the current hour plus ten minutes: at 14:37 this is 12:10, 600 s into
        // the airing that starts at 12:00.
        int ts = now() / 3600 * 3600 - 2 * 3600 + 600;
        open(1, ts);
        assertTrue(streamUrl().endsWith("/archive/1_" + ts + ".m3u8"));
        // Simulates the toolbar's up button.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
        // The history write is asynchronous; an empty history or a failed read counts as not yet
        // saved.
        TestServer.idleUntil(() -> {
            try {
                return new JSONArray(TestServer.request("GET", "/users/self/history", null)).getJSONObject(0).getInt("seconds") == 600;
            } catch (Exception e) {
                return false;
            }
        }, 5000);
    }

    @Test
    public void osdShowsOnTouchAndHidesAfterPause() {
        open(1, 0);
        // Six seconds of main-looper time let the OSD hide delay run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, activity.progressContainer.getVisibility());
        // A tap on the video surface brings the strip and description back.
        activity.surfaceContainer.performClick();
        assertEquals(View.VISIBLE, activity.progressContainer.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.description_layout).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, activity.progressContainer.getVisibility());
        // Portrait keeps the toolbar above the 16:9 player.
        assertFalse(activity.isFullScreen);
        // The toolbar stays visible even while the OSD is hidden.
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeIsFullScreen() {
        open(1, 0);
        assertTrue(activity.isFullScreen);
        // The OSD, toolbar included, shows once the stream starts and hides after the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // In landscape the toolbar hides together with the rest of the OSD.
        assertEquals(View.GONE, activity.toolbar.getVisibility());
        activity.surfaceContainer.performClick();
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
    }

    @Test
    public void unknownChannelClosesScreen() {
        // Channel 999 is not in the stub list; open() skips its wait because the screen is already
        // finishing.
        open(999, 0);
        assertTrue(activity.isFinishing());
        // The screen closes before any player is created.
        assertNull(activity.livePlayer);
    }
}
