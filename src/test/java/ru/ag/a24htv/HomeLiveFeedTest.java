/*
 * Robolectric tests that start MainActivity on its home page against the stub server, wait for the
 * feed adapter to hold its nine rows, then bind rows and item tiles by hand. They check which
 * adapter each row gets, how the reload flags refetch rows and where a tapped promo leads. User
 * and Garbage keep their flags in static fields that outlive a test, so setUp clears them before
 * each test. The helpers are used in order: main starts the activity, feed waits for the rows,
 * items picks a row's item list and tile binds one item of it.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.GlobalFilter;
import ru.ag.a24htv.Data.Promo;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.DataAdapters.ChannelAdapter;
import ru.ag.a24htv.DataAdapters.CollectionAdapter;
import ru.ag.a24htv.DataAdapters.GenreVideoAdapter;
import ru.ag.a24htv.DataAdapters.MainFilterAdapter;
import ru.ag.a24htv.DataAdapters.ProgramAdapter;
import ru.ag.a24htv.DataAdapters.PromoAdapter;
import ru.ag.a24htv.MainFragments.MovieFragment;
import ru.ag.a24htv.MainFragments.RecomendationsFragment;
import ru.ag.a24htv.MainFragments.VODSubfilterFragment;

/** Home page: the feed rows of MainFilterAdapter, the reload flags and the promo destinations. */
@RunWith(RobolectricTestRunner.class)
public class HomeLiveFeedTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.signIn();
        // These static flags survive from one test to the next. One left set would make the first
        // checkFlagsAndRefresh call in a test reload rows it did not ask for.
        User.favsChanged = false;
        Garbage.reload_channel_rec = false;
        Garbage.reload_video_rec = false;
    }

    @After
    public void tearDown() {
        // Stopping the stub after every test lets the next setUp start and sign in afresh.
        TestServer.stop();
    }

    /**
     * setup() runs create, start and resume, but the page's fragment may not be in the container
     * yet, so this idles for up to 5000 ms until the container holds an instance of fragmentClass.
     */
    static MainActivity main(int page, Class<? extends Fragment> fragmentClass) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra(MainActivity.PAGE, page);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestServer.idleUntil(() -> fragmentClass.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)), 5000);
        return activity;
    }

    /**
     * Pops intents off the shadow's started-activity queue and drops each one for another class,
     * so a later call can no longer see the intents skipped here. It fails with an AssertionError
     * once the queue is empty.
     */
    static Intent nextStarted(android.app.Activity activity, Class<?> cls) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(cls.getName())) return intent;
        }
        throw new AssertionError("no " + cls.getSimpleName() + " started");
    }

    static RecyclerView items(View row) {
        // Every row kind, whether channels, programs, videos or promos, keeps its items under the
        // same id, which is why one helper serves all rows.
        return row.findViewById(R.id.itemsList);
    }

    /** The view of a row's item at position, bound by the row's adapter. */
    static View tile(RecyclerView row, int position) {
        RecyclerView.Adapter adapter = row.getAdapter();
        // The holder is always created with view type 0, whatever type the adapter would report
        // for position. It is never attached to row, so the returned view has no parent inside the
        // list.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(row, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The home page with its feed (9 rows in the stub data) loaded. */
    static MainFilterAdapter feed(MainActivity activity) {
        // The adapter is read off filtersList that the home fragment filled. Later calls to
        // getView on it bind rows outside any real scrolling.
        ListView list = activity.findViewById(R.id.filtersList);
        MainFilterAdapter feed = (MainFilterAdapter) list.getAdapter();
        TestServer.idleUntil(() -> feed.getCount() == 9, 5000);
        return feed;
    }

    @Test
    public void everyRowTypeOfTheFeedShows() {
        MainActivity activity = main(0, RecomendationsFragment.class);
        MainFilterAdapter feed = feed(activity);
        ListView list = activity.findViewById(R.id.filtersList);
        // The list binds the channel row itself first; a second bind before that answer would fetch twice.
        TestServer.idleUntil(() -> feed.getItem(1).channels_list != null && feed.getItem(1).channels_list.size() > 0, 5000);
        // With a null convertView each call inflates a fresh view, so the nine views keep separate
        // bindings and none overwrites another.
        View[] rows = new View[9];
        for (int i = 0; i < 9; i++) rows[i] = feed.getView(i, null, list);
        // Recommended channels and both history rows are fetched when bound.
        TestServer.idleUntil(() -> items(rows[1]).getAdapter() != null && items(rows[2]).getAdapter() != null
                && items(rows[6]).getAdapter() != null, 5000);

        // promo_wide: a looping pager, [last, 4 promos, first].
        assertEquals(View.VISIBLE, rows[0].findViewById(R.id.slideshowPromo).getVisibility());
        assertEquals(6, ((ViewPager) rows[0].findViewById(R.id.viewpagerTop)).getAdapter().getCount());
        // The user's available channels (1, 2, 3, 4, 7, 8, 12) in a two-row grid.
        assertTrue(items(rows[1]).getAdapter() instanceof ChannelAdapter);
        // Seven items rather than a single line, with the grid manager checked next, show the
        // channel row lays out in two rows.
        assertEquals(7, items(rows[1]).getAdapter().getItemCount());
        assertTrue(items(rows[1]).getLayoutManager() instanceof MyGridLayoutManager);
        assertTrue(items(rows[2]).getAdapter() instanceof ProgramAdapter);
        // Filter 111 holds videos 1 and 6.
        assertTrue(items(rows[3]).getAdapter() instanceof GenreVideoAdapter);
        assertEquals(2, items(rows[3]).getAdapter().getItemCount());
        // promo_standart on a phone: the same pager.
        assertEquals(5, ((ViewPager) rows[4].findViewById(R.id.viewpagerTop)).getAdapter().getCount());
        assertTrue(items(rows[5]).getAdapter() instanceof ProgramAdapter);
        assertTrue(items(rows[6]).getAdapter() instanceof GenreVideoAdapter);
        assertTrue(items(rows[7]).getAdapter() instanceof CollectionAdapter);
        assertEquals(2, items(rows[7]).getAdapter().getItemCount());
        assertEquals("Актёры и режиссёры", ((TextView) rows[8].findViewById(R.id.title)).getText().toString());

        // A video tile opens the video's card.
        tile(items(rows[3]), 0).performClick();
        // getIntExtra falls back to 0, so a missing video_id fails against the expected 1 instead
        // of throwing.
        assertEquals(1, nextStarted(activity, VODActivity.class).getIntExtra("video_id", 0));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletStandardPromosAreARowOfTiles() {
        // The sw600dp qualifier gives the tablet resources, under which row 4 hides its pager and
        // lays out three promo tiles in its item list.
        MainActivity activity = main(0, RecomendationsFragment.class);
        MainFilterAdapter feed = feed(activity);
        View row = feed.getView(4, null, activity.findViewById(R.id.filtersList));
        assertEquals(View.GONE, row.findViewById(R.id.slideshowPromo).getVisibility());
        assertTrue(items(row).getAdapter() instanceof PromoAdapter);
        assertEquals(3, items(row).getAdapter().getItemCount());
        // Its tiles route like the pager's: the second is program 1.
        ((ViewGroup) tile(items(row), 1)).getChildAt(0).performClick();
        assertEquals(1, nextStarted(activity, ProgramActivity.class).getIntExtra("program_id", 0));
    }

    @Test
    public void checkFlagsAndRefreshReloadsFlaggedRows() {
        MainActivity activity = main(0, RecomendationsFragment.class);
        MainFilterAdapter feed = feed(activity);
        // The fragment is taken from the container so its checkFlagsAndRefresh can be called
        // directly, the same call MainScreenTest sees at a resume on the home page.
        RecomendationsFragment fragment = (RecomendationsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The list shows its first rows, so the channel row has fetched its channels.
        TestServer.idleUntil(() -> feed.getItem(1).channels_list != null && feed.getItem(1).channels_list.size() == 7, 5000);

        // A set flag makes the shown channel row fetch again, which consumes the flag.
        Garbage.reload_channel_rec = true;
        fragment.checkFlagsAndRefresh();
        // Waiting for the flag to drop as well as the count proves the refetch ran. The count
        // alone is 7 both before and after.
        TestServer.idleUntil(() -> !Garbage.reload_channel_rec && feed.getItem(1).channels_list.size() == 7, 5000);

        // Changed favourites reload the whole feed.
        GlobalFilter first = feed.getItem(0);
        User.favsChanged = true;
        fragment.checkFlagsAndRefresh();
        TestServer.idleUntil(() -> feed.getCount() == 9 && feed.getItem(0) != first, 5000);
        assertNotSame(first, feed.getItem(0));
    }

    static Promo promo(String type, int id) throws Exception {
        // Builds a promo from just its two destination fields, for filter ids that no feed row
        // carries.
        return new Promo(new JSONObject().put("destination_type", type).put("destination_id", id));
    }

    @Test
    public void aPromoTapRoutesByItsDestinationType() throws Exception {
        MainActivity activity = main(0, RecomendationsFragment.class);
        MainFilterAdapter feed = feed(activity);
        // Channel promos are routed by the user's channel list and subscriptions, so the taps
        // below need them loaded first.
        TestServer.idleUntil(() -> User.channelsLoades, 5000);
        // video 3, channel 5, packet 2, text; filter 2, program 1, image; then three sub-filters.
        ArrayList<Promo> promos = new ArrayList<>(feed.getItem(0).promo_list);
        promos.addAll(feed.getItem(4).promo_list);
        promos.add(promo("filter", 21));
        promos.add(promo("filter", 111));
        promos.add(promo("filter", 123));
        // A detached horizontal list with a PromoAdapter in "standart" mode binds every promo as a
        // tile, whatever the screen size.
        RecyclerView row = new RecyclerView(activity);
        row.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        row.setAdapter(new PromoAdapter(activity, promos, "standart"));
        View[] tiles = new View[promos.size()];
        // Tile indexes follow the list: 0 to 3 come from row 0, 4 to 6 from row 4, and 7 to 9 are
        // filters 21, 111 and 123.
        for (int i = 0; i < tiles.length; i++) tiles[i] = ((ViewGroup) tile(row, i)).getChildAt(0);

        tiles[0].performClick();
        assertEquals(3, nextStarted(activity, VODActivity.class).getIntExtra("video_id", 0));
        // Channel 5 is the user's, but its packet is paused: its access error shows.
        tiles[1].performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Подписка на пакет с этим каналом приостановлена", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        tiles[2].performClick();
        assertEquals(2, nextStarted(activity, PacketActivity.class).getIntExtra("packet_id", 0));
        // A text promo opens the in-activity modal with its header, and the image view stays
        // hidden.
        tiles[3].performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.promo_modal_dialog).getVisibility());
        assertEquals("Новогодняя акция", ((TextView) activity.findViewById(R.id.dialogHeader)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.dialogImage).getVisibility());
        // An image promo reuses the same modal, now with the image view shown.
        tiles[6].performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dialogImage).getVisibility());
        tiles[5].performClick();
        assertEquals(1, nextStarted(activity, ProgramActivity.class).getIntExtra("program_id", 0));
        // Two filter promos go to different screens: 21 starts SubfilterActivity and 111, the
        // video filter of row 3, starts GenreActivity with genre_id.
        tiles[7].performClick();
        assertEquals(21, nextStarted(activity, SubfilterActivity.class).getIntExtra("filter_id", 0));
        tiles[8].performClick();
        assertEquals(111, nextStarted(activity, GenreActivity.class).getIntExtra("genre_id", 0));
        // Program filter 2 is a drawer page: menu position 1 + 2.
        tiles[4].performClick();
        // The drawer page opens as a fragment in this activity rather than as a new activity, so
        // the test waits for the container.
        TestServer.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MovieFragment, 5000);
        assertEquals(3, activity.current_position);
        // Sub-filter 123 has children under the "subfilter" page "Сериалы": that page opens on it.
        tiles[9].performClick();
        TestServer.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof VODSubfilterFragment, 5000);
        assertEquals(2, ((Spinner) activity.findViewById(R.id.subfilterSpinner)).getSelectedItemPosition());

        // Channel 1 missing from the user's list, but in a running packet: it plays.
        User.channels.remove(User.getChannel(1));
        // A fresh adapter holding one channel promo, so its tile is at index 0.
        row.setAdapter(new PromoAdapter(activity, new ArrayList<>(java.util.Collections.singletonList(promo("channel", 1))), "standart"));
        ((ViewGroup) tile(row, 0)).getChildAt(0).performClick();
        // This start is awaited, unlike the earlier taps, so it may come only after work that
        // finishes later on the main looper.
        TestServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        assertEquals(1, nextStarted(activity, PhoneChannelActivity.class).getIntExtra("channel_id", 0));
    }

    @Test
    public void aRowReusedBeforeItsAnswerShowsItsOwnItems() {
        MainActivity activity = main(0, RecomendationsFragment.class);
        MainFilterAdapter feed = feed(activity);
        ListView list = activity.findViewById(R.id.filtersList);
        TestServer.idleUntil(() -> feed.getItem(1).channels_list != null && feed.getItem(1).channels_list.size() == 7, 5000);

        // Emptied, the channel row asks on each of two binds; meanwhile its view shows the video row.
        feed.getItem(1).channels_list.clear();
        // Row 1 is bound twice into one view, and that view is then rebound as row 3, all before
        // any answer arrives.
        View row = feed.getView(1, null, list);
        feed.getView(1, row, list);
        feed.getView(3, row, list);
        TestServer.idleUntil(() -> feed.getItem(1).channels_list.size() >= 7, 5000);
        // A further 500 ms of idling gives any late answer time to reach the reused view.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) shadowOf(android.os.Looper.getMainLooper()).idle();
        // After two binds the count is still exactly 7, not 14: the answers did not append twice.
        assertEquals(7, feed.getItem(1).channels_list.size());
        // The reused view keeps the video row's adapter even after the channel answers have
        // landed.
        assertTrue(items(row).getAdapter() instanceof GenreVideoAdapter);

        // The cast row has no items of its own: the video row's adapter goes.
        feed.getView(8, row, list);
        // Binding a row without items clears the adapter instead of leaving the previous row's
        // adapter in place.
        assertEquals(null, items(row).getAdapter());
    }
}
