/*
 * Drives the live-TV screens through Robolectric against TestServer: MainActivity's live page with
 * its category rows, ChannelCategoryActivity's channel grid, and the checks a channel tap passes
 * before PhoneChannelActivity starts. setUp signs in and clears User.parentalAuthorized so each
 * test starts with the PIN unanswered. loadUserChannels fills User's channels and subscriptions,
 * allChannels opens the all-channels category on top of them, and tap clicks a grid cell by
 * channel id; some helpers come from HomeLiveFeedTest.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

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

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.ChannelCategory;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Subscription;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.DataAdapters.ChannelAdapter;
import ru.ag.a24htv.MainFragments.LivesFragment;

/** Live TV page, ChannelCategoryActivity and the channel tap rules, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HomeLiveChannelsTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.signIn();
        // parentalAuthorized is static, so a PIN passed in one test would otherwise skip the
        // prompt in the next.
        User.parentalAuthorized = false;
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** What MainActivity loads before a channel can be tapped. */
    static void loadUserChannels() throws Exception {
        // Both lists come synchronously from TestServer.request, so they exist before any activity
        // opens; channelsLoades is set only after both are filled.
        User.channels = new ArrayList<>();
        JSONArray channels = new JSONArray(TestServer.request("GET", "/users/self/channels", null));
        for (int i = 0; i < channels.length(); i++) User.channels.add(new Channel(channels.getJSONObject(i)));
        User.subscriptions = new ArrayList<>();
        JSONArray subscriptions = new JSONArray(TestServer.request("GET", "/users/self/subscriptions", null));
        for (int i = 0; i < subscriptions.length(); i++) User.subscriptions.add(new Subscription(subscriptions.getJSONObject(i)));
        User.channelsLoades = true;
    }

    /** ChannelCategoryActivity for category 6 ("Все каналы", all 12 channels) with its grid loaded. */
    static ChannelCategoryActivity allChannels() throws Exception {
        loadUserChannels();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelCategoryActivity.class).putExtra("category_id", 6);
        ChannelCategoryActivity activity = Robolectric.buildActivity(ChannelCategoryActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.channelsList);
        // The grid fills asynchronously; a count of 12 means the whole category has arrived.
        TestServer.idleUntil(() -> grid.getAdapter().getCount() == 12, 5000);
        return activity;
    }

    static void tap(ChannelCategoryActivity activity, int channelId) {
        GridView grid = activity.findViewById(R.id.channelsList);
        // Cells are found by channel id rather than position, so the tests do not depend on the
        // grid's order.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((Channel) grid.getAdapter().getItem(i)).id == channelId) grid.performItemClick(null, i, i);
        }
    }

    @Test
    public void livePageShowsFavouritesThenCategoriesAndOpensACategory() {
        MainActivity activity = HomeLiveFeedTest.main(1, LivesFragment.class);
        ListView list = activity.findViewById(R.id.categoriesList);
        ArrayAdapter<ChannelCategory> rows = (ArrayAdapter<ChannelCategory>) list.getAdapter();
        // Seven rows: the favourites row and the six server categories.
        TestServer.idleUntil(() -> rows.getCount() == 7, 5000);
        // The profile's favourites (2, then 1) in their own order, then the 6 server categories.
        assertEquals(-2, rows.getItem(0).id);
        assertEquals("Избранное", rows.getItem(0).name);
        assertEquals(2, rows.getItem(0).channels.get(0).id);
        assertEquals(1, rows.getItem(0).channels.get(1).id);
        assertEquals("Все каналы", rows.getItem(6).name);

        // A favourite tile starts its channel.
        RecyclerView favourites = rows.getView(0, null, list).findViewById(R.id.liveList);
        HomeLiveFeedTest.tile(favourites, 1).performClick();
        TestServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        // A favourite tile starts PhoneChannelActivity with that channel's id.
        assertEquals(1, HomeLiveFeedTest.nextStarted(activity, PhoneChannelActivity.class).getIntExtra("channel_id", 0));

        // 12 channels are more than 10: the row ends with the tile that opens the category.
        View all = rows.getView(6, null, list);
        RecyclerView row = all.findViewById(R.id.liveList);
        // All 12 channels keep their tiles, and the extra tile sits at index 12.
        assertEquals(13, row.getAdapter().getItemCount());
        HomeLiveFeedTest.tile(row, 12).performClick();
        assertEquals(6, HomeLiveFeedTest.nextStarted(activity, ChannelCategoryActivity.class).getIntExtra("category_id", 0));
        // The category label opens the same category 6 as the extra tile.
        all.findViewById(R.id.categoryLabel).performClick();
        assertEquals(6, HomeLiveFeedTest.nextStarted(activity, ChannelCategoryActivity.class).getIntExtra("category_id", 0));
    }

    @Test
    public void liveRowsKeepTheirScrollWhenThePageComesBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainActivity.PAGE, 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The page opens once both filter lists have arrived.
        TestServer.idleUntil(() -> controller.get().findViewById(R.id.categoriesList) != null, 5000);
        ListView list = controller.get().findViewById(R.id.categoriesList);
        // A child count above 1 means row 1 is laid out before it is read.
        TestServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7 && list.getChildCount() > 1, 5000);
        // Row 1 is "Общие" (5 channels), wider than the screen.
        RecyclerView row = list.getChildAt(1).findViewById(R.id.liveList);
        // Scrolling 300 pixels moves the first visible tile past position 0, which the next
        // assertion checks.
        row.scrollBy(300, 0);
        TestServer.idleUntil(() -> true, 100);
        int first = ((LinearLayoutManager) row.getLayoutManager()).findFirstVisibleItemPosition();
        assertTrue(first > 0);

        // Coming back binds the rows again, each with a new layout manager.
        controller.pause().resume();
        TestServer.idleUntil(() -> true, 300);
        RecyclerView again = list.getChildAt(1).findViewById(R.id.liveList);
        assertEquals(first, ((LinearLayoutManager) again.getLayoutManager()).findFirstVisibleItemPosition());

        // The row shown for another category meanwhile: "Общие" keeps its own position.
        list.getAdapter().getView(2, list.getChildAt(1), list);
        controller.pause().resume();
        TestServer.idleUntil(() -> true, 300);
        RecyclerView back = list.getChildAt(1).findViewById(R.id.liveList);
        assertEquals(first, ((LinearLayoutManager) back.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void aTileReusedForALoadedLogoKeepsIt() throws Exception {
        ChannelCategoryActivity activity = allChannels();
        // Channel 3's logo has no bitmap yet, while channel 4's already has one.
        Channel loading = Garbage.getChannelById(3), loaded = Garbage.getChannelById(4);
        loading.logo.bitmap = null;
        loaded.logo.bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        RecyclerView.Adapter adapter = new ChannelAdapter(activity, new ArrayList<>(Arrays.asList(loading, loaded)), 6);
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        // One holder is bound first to position 0 and then to position 1, as recycling does; the
        // load for channel 3 must not later replace channel 4's bitmap.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        // The main looper runs for 500 ms so any pending work from the first binding gets its
        // chance to land.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) shadowOf(android.os.Looper.getMainLooper()).idle();
        ImageView image = holder.itemView.findViewById(R.id.image);
        // assertSame compares identity, so the view must hold that very bitmap.
        assertSame(loaded.logo.bitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void categoryScreenGridsItsChannelsRefreshesOnPullAndStartsOne() throws Exception {
        ChannelCategoryActivity activity = allChannels();
        assertEquals("Все каналы", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        GridView grid = activity.findViewById(R.id.channelsList);
        ((ArrayAdapter) grid.getAdapter()).clear();
        // SwipeRefreshLayout's private mListener field is read by reflection so onRefresh can be
        // called without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.pullToRefresh))).onRefresh();
        TestServer.idleUntil(() -> grid.getAdapter().getCount() == 12, 5000);

        tap(activity, 1);
        TestServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        assertEquals(1, HomeLiveFeedTest.nextStarted(activity, PhoneChannelActivity.class).getIntExtra("channel_id", 0));
    }

    @Test
    public void anUnavailableChannelShowsItsFirstAccessError() throws Exception {
        ChannelCategoryActivity activity = allChannels();
        // Channel 6 is the user's but blocked in the region.
        tap(activity, 6);
        // The region dialog is read right after the tap, with no idling, and no activity is
        // started.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Канал недоступен в вашем регионе", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aChannelTheUserLacksOffersItsPackets() throws Exception {
        ChannelCategoryActivity activity = allChannels();
        // Channel 11 is only in packets 2 and 5, neither subscribed.
        tap(activity, 11);
        // Unlike the region error, this dialog is awaited with the looper idling before it is
        // read.
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_channel_name)).getText().toString().contains("Ночной 18+"));
        // Two buttons, matching the two packets 2 and 5.
        assertEquals(2, ((LinearLayout) dialog.findViewById(R.id.dialog_button_layout)).getChildCount());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /**
     * The key-up event after setText is what the tests rely on to submit the code.
     */
    static void typePin(Basic24htvActivity activity, String pin) {
        EditText code = activity.findViewById(R.id.code);
        code.setText(pin);
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0));
    }

    @Test
    public void an18PlusChannelAsksThePinOnce() throws Exception {
        ChannelCategoryActivity activity = allChannels();
        // The stub has no 18+ channel of the user's: channel 1 becomes one.
        User.getChannel(1).age = 18;
        View panel = activity.findViewById(R.id.parentPinLayout);

        tap(activity, 1);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // A wrong PIN hides the panel but leaves parentalAuthorized false and starts nothing.
        typePin(activity, "0000");
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(User.parentalAuthorized);
        TestServer.idleUntil(() -> true, 300);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        tap(activity, 1);
        // The right PIN, 1234, sets parentalAuthorized and starts the channel.
        typePin(activity, "1234");
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(User.parentalAuthorized);
        TestServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        assertEquals(1, HomeLiveFeedTest.nextStarted(activity, PhoneChannelActivity.class).getIntExtra("channel_id", 0));

        // Passed once, the PIN is not asked again.
        tap(activity, 1);
        assertEquals(View.GONE, panel.getVisibility());
        TestServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        assertEquals(1, HomeLiveFeedTest.nextStarted(activity, PhoneChannelActivity.class).getIntExtra("channel_id", 0));
    }
}
