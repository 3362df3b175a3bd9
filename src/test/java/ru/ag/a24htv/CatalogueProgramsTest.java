/*
 * Robolectric tests for the program catalogue screens. Before each test a stub server is started
 * and signed in, and it is stopped afterwards. Activities are driven through their views, and the
 * tests wait on asynchronous answers with TestServer.idleUntil, a condition with a timeout in
 * milliseconds. Screen changes are checked through the intents an activity starts. The static
 * helpers mainOnPage, nextStarted and programCard are shared with CatalogueVideosTest.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.MainFragments.MovieFragment;
import ru.ag.a24htv.MainFragments.ShowsFragment;

/** Program catalogue: filter pages, SubfilterActivity, ProgramActivity, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueProgramsTest {

    @Before
    public void setUp() throws Exception {
        // The server must run before signIn can talk to it; each test gets a fresh server and
        // session.
        TestServer.start();
        TestServer.signIn();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** MainActivity opened on a drawer page, once the filters are loaded and the page is shown. */
    static MainActivity mainOnPage(int page, Class<? extends Fragment> fragmentClass) {
        // MainActivity chooses its drawer page from the PAGE extra.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra(MainActivity.PAGE, page);
        // setup() runs the activity through create, start and resume, so the page's loading has
        // already begun.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The page fragment appears only after the filters are loaded, so the test waits for it
        // for up to 5000 ms.
        TestServer.idleUntil(() -> fragmentClass.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)), 5000);
        return activity;
    }

    /**
     * Drains the queue of started intents in order and returns the first one for cls, or null.
     * Intents popped along the way are used up, so a later call will not see them.
     */
    static Intent nextStarted(android.app.Activity activity, Class<?> cls) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(cls.getName())) return intent;
        }
        return null;
    }

    @Test
    public void showsFragmentGridsTheFilterProgramsAndOpensOne() {
        // Page 2 is the first program filter "Сериалы" (no sub-filters): programs 1, 7, 8.
        MainActivity activity = mainOnPage(2, ShowsFragment.class);
        // The grid is filled asynchronously; three items means all of programs 1, 7 and 8 have
        // arrived.
        GridView grid = activity.findViewById(R.id.programsList);
        TestServer.idleUntil(() -> grid.getAdapter().getCount() == 3, 5000);
        // Position 1 is the second program, id 7.
        grid.performItemClick(null, 1, 1);
        assertEquals(7, nextStarted(activity, ProgramActivity.class).getIntExtra("program_id", 0));
    }

    @Test
    public void movieFragmentRowsFetchTheirProgramsAndOpenSubfilter() {
        // Page 3 is "Передачи" with sub-filters 21, 22, 23, one program each.
        MainActivity activity = mainOnPage(3, MovieFragment.class);
        ListView rows = activity.findViewById(R.id.filtersList);
        assertEquals(3, rows.getAdapter().getCount());
        // populateItems creates the row views, so each row's RecyclerView exists and starts
        // fetching its programs.
        shadowOf(rows).populateItems();
        // Waiting on the first row's count makes sure the per-row requests have answered before
        // the label is tapped.
        TestServer.idleUntil(() -> ((RecyclerView) rows.getChildAt(0).findViewById(R.id.programsList)).getAdapter().getItemCount() == 1, 5000);
        // Row 1 is the second sub-filter, 22, so its id and name must reach SubfilterActivity.
        rows.getChildAt(1).findViewById(R.id.filterLabel).performClick();
        Intent intent = nextStarted(activity, SubfilterActivity.class);
        assertEquals(22, intent.getIntExtra("filter_id", 0));
        assertEquals("Спорт", intent.getStringExtra("filter_name"));
        ((MovieFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).invalidateList();
        // After invalidateList the list still has the same three rows, so rebuilding it adds no
        // duplicate rows.
        assertEquals(3, rows.getAdapter().getCount());
    }

    @Test
    public void subfilterActivityPagesAndAsksNothingWhileAPageLoads() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SubfilterActivity.class);
        intent.putExtra("filter_id", 1);
        intent.putExtra("filter_name", "Сериалы");
        // Without filter_id and filter_name the activity would close, as the last test checks.
        SubfilterActivity activity = Robolectric.buildActivity(SubfilterActivity.class, intent).setup().get();
        // The first page is still on its way: a second ask now would repeat offset 0.
        activity.shows.uploadMore();
        GridView grid = activity.findViewById(R.id.programsList);
        TestServer.idleUntil(() -> grid.getAdapter().getCount() == 3, 5000);
        // Once the first page is in, a second call must not add the first page again; the count
        // stays at 3.
        activity.shows.uploadMore();
        TestServer.idleUntil(() -> true, 300);
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        // Position 0 is program 1.
        assertEquals(1, nextStarted(activity, ProgramActivity.class).getIntExtra("program_id", 0));
    }

    /** The program card with its airings shown, the user's channels loaded as MainActivity does. */
    static ProgramActivity programCard(int programId) throws Exception {
        // Airings point at channels, so the user's channel list is loaded first, as MainActivity
        // does, before the card is opened.
        HomeLiveChannelsTest.loadUserChannels();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ProgramActivity.class);
        intent.putExtra("program_id", programId);
        ProgramActivity activity = Robolectric.buildActivity(ProgramActivity.class, intent).setup().get();
        // The airings list gets its adapter only when the card's data has arrived.
        TestServer.idleUntil(() -> ((ListView) activity.findViewById(R.id.episodesList)).getAdapter() != null, 5000);
        return activity;
    }

    @Test
    public void programActivityShowsTheCardAndPlaysAnAiredAiringFromItsArchive() throws Exception {
        ProgramActivity activity = programCard(1);
        ListView airings = activity.findViewById(R.id.episodesList);
        assertEquals("Тайны следствия", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.info)).getText().toString().contains("Детектив"));
        // Airings run from 3 days back to a day ahead; the first has aired.
        Program.Episode first = (Program.Episode) airings.getAdapter().getItem(0);
        // Airing timestamps are in seconds, so the clock is divided by 1000 before comparing.
        assertTrue(first.timestamp < System.currentTimeMillis() / 1000);
        // Tapping an aired airing looks up its archive and then starts the player.
        airings.performItemClick(null, 0, 0);
        TestServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        Intent player = shadowOf(activity).getNextStartedActivity();
        // The player intent carries the airing's channel id, start timestamp and duration
        // unchanged.
        assertEquals(first.channel.id, player.getIntExtra("channel_id", 0));
        assertEquals(first.timestamp, player.getIntExtra("timestamp", 0));
        assertEquals(first.duration, player.getIntExtra("duration", 0));

        // An airing still to come plays nothing.
        int last = airings.getAdapter().getCount() - 1;
        airings.performItemClick(null, last, last);
        TestServer.idleUntil(() -> true, 300);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anAiringFollowsTheChannelTapRules() throws Exception {
        // Program 9 airs on channel 11, outside the first account's packets: its packets are offered.
        ProgramActivity activity = programCard(9);
        ((ListView) activity.findViewById(R.id.episodesList)).performItemClick(null, 0, 0);
        // The packet offer dialog opens asynchronously; the test waits until it is both created
        // and showing.
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_channel_name)).getText().toString().contains("Ночной 18+"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The second account has channel 11, which is 18+: the PIN first, then the airing's archive.
        TestServer.signIn(TestServer.FULL_LOGIN, TestServer.FULL_PASSWORD, 0);
        // The PIN flag is static and would carry over from earlier tests; clearing it makes the
        // PIN prompt appear.
        User.parentalAuthorized = false;
        ProgramActivity adult = programCard(9);
        ListView airings = adult.findViewById(R.id.episodesList);
        int aired = 0;
        while (((Program.Episode) airings.getAdapter().getItem(aired + 1)).timestamp < System.currentTimeMillis() / 1000) aired++;
        airings.performItemClick(null, aired, aired);
        // The tap opens the PIN form instead of the player, and nothing is started yet.
        assertEquals(View.VISIBLE, adult.findViewById(R.id.parentPinLayout).getVisibility());
        assertNull(shadowOf(adult).getNextStartedActivity());
        HomeLiveChannelsTest.typePin(adult, "0000");
        // After the PIN is accepted, the archive request answers and the player is started.
        TestServer.idleUntil(() -> shadowOf(adult).peekNextStartedActivity() != null, 5000);
        assertEquals(((Program.Episode) airings.getAdapter().getItem(aired)).timestamp, shadowOf(adult).getNextStartedActivity().getIntExtra("timestamp", 0));
    }

    @Test
    public void programAndSubfilterActivitiesCloseWithoutAnId() {
        // Without an id in the intent both screens finish during setup.
        assertTrue(Robolectric.buildActivity(ProgramActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(SubfilterActivity.class).setup().get().isFinishing());
    }
}
