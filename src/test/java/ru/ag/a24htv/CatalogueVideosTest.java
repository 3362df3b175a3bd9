/*
 * Robolectric tests for the video catalogue, the genre grid, the video card and the player screen,
 * run against a stub server. setUp starts and signs in the server, then fills the static
 * Garbage.packets and User.subscriptions from it, because the access rule reads those lists.
 * Helpers start activities with extras and wait until the video card has loaded. The player test
 * checks that the activity's position and history flow round-trips: the position goes into the
 * player, comes back out through the history endpoint, and is read again by the video card.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.Subscription;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.MainFragments.VODSubfilterFragment;
import ru.ag.a24htv.MainFragments.VideosFragment;

/** Video catalogue: filter pages, GenreActivity, VODActivity, VODPlayerActivity, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueVideosTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.signIn();
        // What MainActivity loads at start and the access rule reads: packets 1 and 3 run, 4 is paused.
        Garbage.packets = new ArrayList<>();
        // Reads the packet list straight from the server, as MainActivity would, so no UI is
        // needed to prepare it.
        JSONArray packets = new JSONArray(TestServer.request("GET", "/packets", null));
        for (int i = 0; i < packets.length(); i++) Garbage.packets.add(new Packet(packets.getJSONObject(i)));
        User.subscriptions = new ArrayList<>();
        // Subscriptions decide which packets are running and which are paused for the access
        // checks below.
        JSONArray subscriptions = new JSONArray(TestServer.request("GET", "/users/self/subscriptions", null));
        for (int i = 0; i < subscriptions.length(); i++) User.subscriptions.add(new Subscription(subscriptions.getJSONObject(i)));
    }

    @After
    public void tearDown() {
        // The static lists stay filled after this; each setUp replaces them.
        TestServer.stop();
    }

    /**
     * Extras come in name and value pairs; an Integer value becomes an int extra and any other
     * value is cast to String.
     */
    static <T extends android.app.Activity> T start(Class<T> cls, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        // setup() runs create, start and resume before the activity is returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void videosFragmentShowsSubfilterRowsAndARowTitleOpensGenre() {
        // Page 5 is the first video filter "Фильмы" (template default): sub-filters 111, 112, 113.
        MainActivity activity = CatalogueProgramsTest.mainOnPage(5, VideosFragment.class);
        ListView rows = activity.findViewById(R.id.filtersList);
        assertEquals(3, rows.getAdapter().getCount());
        // Creating the row views makes each row start fetching its sub-filter's videos.
        shadowOf(rows).populateItems();
        // Each row fetches its sub-filter's videos (111: videos 1 and 6) for its GenreVideoAdapter.
        TestServer.idleUntil(() -> Garbage.videoFilters.get(0).filters.get(0).videos.size() == 2, 5000);
        rows.getChildAt(0).findViewById(R.id.filterLabel).performClick();
        Intent intent = CatalogueProgramsTest.nextStarted(activity, GenreActivity.class);
        // Row 0 is sub-filter 111, so its id and name go to GenreActivity.
        assertEquals(111, intent.getIntExtra("genre_id", 0));
        assertEquals("Комедии", intent.getStringExtra("genre_name"));
    }

    @Test
    public void vodSubfilterFragmentGridsTheDefaultSubfilter() {
        // MainActivity is opened on page 0, then the test switches page through selectItem, the
        // way the drawer does.
        MainActivity activity = CatalogueProgramsTest.mainOnPage(0, ru.ag.a24htv.MainFragments.RecomendationsFragment.class);
        // Page 6 is "Сериалы" (template subfilter): sub-filters 121 (video 3) and 122 (video 4).
        activity.selectItem(6, 122);
        TestServer.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof VODSubfilterFragment, 5000);
        GridView grid = activity.findViewById(R.id.videosList);
        TestServer.idleUntil(() -> grid.getAdapter().getCount() == 1, 5000);
        // The only item is video 4.
        grid.performItemClick(null, 0, 0);
        assertEquals(4, CatalogueProgramsTest.nextStarted(activity, VODActivity.class).getIntExtra("video_id", 0));
    }

    @Test
    public void genreActivityLoadsAPageAsksNothingWhileItLoadsAndOpensAVideo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenreActivity.class).putExtra("genre_id", 111).putExtra("genre_name", "Комедии");
        // The controller is kept so the activity can be paused and resumed later.
        ActivityController<GenreActivity> controller = Robolectric.buildActivity(GenreActivity.class, intent).setup();
        GenreActivity activity = controller.get();
        // onResume asked for the first page; paging must wait for it.
        activity.uploadMore();
        GridView grid = activity.findViewById(R.id.videosList);
        TestServer.idleUntil(() -> grid.getAdapter().getCount() == 2, 5000);
        TestServer.idleUntil(() -> true, 300);
        // After a further wait the count is still 2, which shows that no duplicate page arrived.
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 is video 6.
        grid.performItemClick(null, 1, 1);
        assertEquals(6, CatalogueProgramsTest.nextStarted(activity, VODActivity.class).getIntExtra("video_id", 0));

        // Back from the video the list reloads: the grid learns at once that it is empty.
        controller.pause().resume();
        assertEquals(0, grid.getCount());
    }

    @Test
    public void genreActivityLoadsTheNext20OnReachingTheEnd() {
        // Filter 113 "Фантастика" holds 23 videos: 5, 7 and 8 to 28; the first page shows 9 of its 20.
        GenreActivity activity = start(GenreActivity.class, "genre_id", 113, "genre_name", "Фантастика");
        GridView grid = activity.findViewById(R.id.videosList);
        // Pages hold 20 videos, so the first answer stops at 20 of the 23.
        TestServer.idleUntil(() -> grid.getAdapter().getCount() == 20, 5000);
        TestServer.idleUntil(() -> true, 300);
        assertEquals(20, grid.getAdapter().getCount());
        // Scrolling to the last item makes the scroll listener ask for the next page from offset 20.
        grid.setSelection(19);
        TestServer.idleUntil(() -> grid.getAdapter().getCount() == 23, 5000);
        // Index 22 is the last video, 28.
        assertEquals(28, activity.videos.get(22).id);
    }

    @Test
    public void screensCloseWithoutAnId() {
        // With no id in the intent, both screens finish during setup.
        assertTrue(Robolectric.buildActivity(GenreActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(VODActivity.class).setup().get().isFinishing());
    }

    static VODActivity vod(int videoId) {
        VODActivity activity = start(VODActivity.class, "video_id", videoId);
        // The card is ready only once the activity's video field has been filled from the server.
        TestServer.idleUntil(() -> activity.video != null, 5000);
        return activity;
    }

    @Test
    public void vodActivityShowsSeasonsAndTheWatchButtonContinuesTheStartedEpisode() {
        // Video 3: source 1 (packet 3), seasons 1 and 2; episode 302 was left at 900 s.
        VODActivity activity = vod(3);
        LinearLayout seasons = activity.findViewById(R.id.seasonsContainer);
        // Two seasons give four children in the container; the child at index 1 is season 1's
        // episode list.
        assertEquals(4, seasons.getChildCount());
        assertEquals(2, ((RecyclerView) seasons.getChildAt(1)).getAdapter().getItemCount());
        // The watch button continues the started episode from its saved position.
        activity.findViewById(R.id.watchButton).performClick();
        Intent intent = CatalogueProgramsTest.nextStarted(activity, VODPlayerActivity.class);
        assertEquals(302, intent.getIntExtra("episode_id", 0));
        assertEquals(900, intent.getIntExtra("position", 0));

        // A card reused for episode 301 before 302's position comes back keeps 301's empty bar.
        RecyclerView season1 = (RecyclerView) seasons.getChildAt(1);
        RecyclerView.ViewHolder holder = season1.findViewHolderForAdapterPosition(1);
        Video.Episode episode = activity.video.seasons.get(0).episodes.get(1);
        // Clears the saved position so that binding the card asks for it again.
        episode.history_pos = 0;
        // Binds the holder to episode 302, starting the request for its position, then rebinds the
        // same holder to episode 301 before the answer comes back.
        season1.getAdapter().bindViewHolder(holder, 1);
        season1.getAdapter().bindViewHolder(holder, 0);
        // The position arrives as 900, but the card now shows 301, so its progress bar must keep a
        // width of 0.
        TestServer.idleUntil(() -> episode.history_pos == 900, 5000);
        assertEquals(0, holder.itemView.findViewById(R.id.progress).getLayoutParams().width);
    }

    @Test
    public void withoutAccessToTheSourceTheBuyDialogListsItsPackets() {
        // Video 1: source 2, given by packets 2 and 4; the user's packet 4 is paused.
        VODActivity activity = vod(1);
        // Packet 4 is paused and packet 2 is not the user's, so the tap opens the buy dialog
        // instead of starting the player.
        activity.findViewById(R.id.watchButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog has one button for each packet that gives the source: 2 and 4.
        assertEquals(2, ((LinearLayout) dialog.findViewById(R.id.dialog_button_layout)).getChildCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aSavedPositionOffersContinueRestartOrCancel() {
        VODActivity activity = vod(3);
        RecyclerView season1 = (RecyclerView) ((LinearLayout) activity.findViewById(R.id.seasonsContainer)).getChildAt(1);
        // Dialog options in order: continue from 900, restart from 0, cancel. The value -1 marks
        // that no player is expected.
        int[] expected = {900, 0, -1};
        for (int which = 0; which < 3; which++) {
            // The card at adapter position 1 is episode 302, which has a saved position, so
            // tapping it opens the choice dialog.
            season1.findViewHolderForAdapterPosition(1).itemView.performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView options = dialog.getListView();
            options.performItemClick(options.getChildAt(which), which, which);
            Intent intent = CatalogueProgramsTest.nextStarted(activity, VODPlayerActivity.class);
            if (expected[which] < 0) {
                assertNull(intent);
            } else {
                assertEquals(302, intent.getIntExtra("episode_id", 0));
                assertEquals(expected[which], intent.getIntExtra("position", -1));
            }
        }
    }

    /**
     * Turns IOException into AssertionError so the call can be used inside idleUntil lambdas.
     */
    static String history() {
        try {
            return TestServer.request("GET", "/users/self/history", null);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void thePlayerPlaysTheStreamFromThePositionAndSavesItWhenLeft() {
        VODActivity activity = vod(3);
        activity.findViewById(R.id.watchButton).performClick();
        Intent started = CatalogueProgramsTest.nextStarted(activity, VODPlayerActivity.class);
        org.robolectric.android.controller.ActivityController<VODPlayerActivity> controller =
                Robolectric.buildActivity(VODPlayerActivity.class, new Intent(started).putExtra("position", 42));
        VODPlayerActivity player = controller.setup().get();
        // The player is built only after the stream request answers.
        TestServer.idleUntil(() -> player.player != null, 5000);
        assertTrue(player.player.getCurrentMediaItem().playbackProperties.uri.toString().endsWith("/media/stream/video/3_302.m3u8"));
        // A state other than idle shows that prepare was called.
        assertTrue(player.player.getPlaybackState() != Player.STATE_IDLE);
        // 42 seconds times 1000 gives 42000 ms.
        assertEquals(42000, player.player.getCurrentPosition());
        // Pausing sends the position to the history; the test then reads the history back from the
        // server.
        controller.pause();
        TestServer.idleUntil(() -> history().contains("\"seconds\":42"), 5000);
        controller.stop().destroy();

        // Back on the card, the positions are read again (episode 302 was at 900 s).
        shadowOf(activity).receiveResult(started, android.app.Activity.RESULT_OK, null);
        TestServer.idleUntil(() -> activity.video.seasons.get(0).episodes.get(1).history_pos == 42, 5000);
    }
}
