/*
 * Tests of two screens reached from MainActivity, each run against the stub server signed into
 * before the test. ParentControlActivity's per-profile child switch must change the role both on
 * the server and in User. SearchActivity's results join local channel matches with the server's
 * programs and videos. The search helpers type, started and channelsRow use the search and results
 * fields, so they work only after the search test assigns them.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.SearchItem;
import ru.ag.a24htv.Data.Subscription;
import ru.ag.a24htv.Data.User;

/** Screens MainActivity opens: parental control settings and search. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenOpenedTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.signIn();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void childSwitchSetsTheRoleOnTheServerAndInMemory() throws Exception {
        ParentControlActivity activity = Robolectric.buildActivity(ParentControlActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.profilesList);
        // The stub holds two profiles, and row 0 is the signed-in one.
        TestServer.idleUntil(() -> list.getAdapter().getCount() == 2, 5000);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Иван", ((TextView) row.findViewById(R.id.name)).getText().toString());
        Switch child = row.findViewById(R.id.childSwitch);
        assertFalse(child.isChecked());

        // Setting the switch runs its listener. The test first waits for the in-memory role, then
        // reads the stub's profile list to check that the role was also stored there.
        child.setChecked(true);
        TestServer.idleUntil(() -> User.current_profile.profile.role.equals("child"), 5000);
        JSONArray profiles = new JSONArray(TestServer.request("GET", "/users/self/profiles", null));
        assertEquals("child", profiles.getJSONObject(0).getJSONObject("profile").getString("role"));
        // With the role now child, this channel search finds nothing, though the search test finds
        // one result for the same word.
        assertEquals(0, Garbage.searchChannels("Ночной").size());
    }

    SearchActivity search;
    ListView results;

    void type(String text, int count) {
        ((EditText) search.findViewById(R.id.searchText)).setText(text);
        // Waits up to 5000 ms for exactly count results while the field still holds text. A count
        // that does not match simply times out.
        TestServer.idleUntil(() -> results.getAdapter().getCount() == count
                && ((EditText) search.findViewById(R.id.searchText)).getText().toString().equals(text), 5000);
    }

    Intent started(Class<?> cls) {
        // Waits for a start and pops it, so each call consumes one intent and checks only its
        // class.
        TestServer.idleUntil(() -> shadowOf(search).peekNextStartedActivity() != null, 5000);
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    LinearLayout channelsRow() {
        // The first result item carries the channel matches in channelsRow. With a null
        // convertView each call inflates a new view, so each click acts on a freshly bound row.
        return results.getAdapter().getView(0, null, results).findViewById(R.id.channelsRow);
    }

    @Test
    public void searchShowsChannelsAndServerResultsAndOpensThem() throws Exception {
        // The user's channels and subscriptions are built straight from the stub's answers and
        // marked loaded, because search matches and channel taps read them from User.
        JSONArray arr = new JSONArray(TestServer.request("GET", "/users/self/channels", null));
        User.channels = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) User.channels.add(new Channel(arr.getJSONObject(i)));
        arr = new JSONArray(TestServer.request("GET", "/users/self/subscriptions", null));
        User.subscriptions = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) User.subscriptions.add(new Subscription(arr.getJSONObject(i)));
        User.channelsLoades = true;
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        results = search.findViewById(R.id.resultsList);

        // "кино": two channels, then the server's program "Ночное кино"
        type("кино", 2);
        assertEquals(2, ((SearchItem) results.getAdapter().getItem(0)).channels.size());
        assertEquals("Кино Хит", ((TextView) channelsRow().getChildAt(0)).getText().toString());
        SearchItem program = (SearchItem) results.getAdapter().getItem(1);
        assertEquals("Ночное кино", program.title);
        // Clicks list position 1 with no view, the way the list's item listener receives it.
        results.performItemClick(null, 1, 1);
        assertEquals(program.id, started(ProgramActivity.class).getIntExtra("program_id", 0));

        // A channel of a paused packet shows its access error
        channelsRow().getChildAt(0).performClick();
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("Подписка на пакет с этим каналом приостановлена", ((TextView) error.findViewById(android.R.id.message)).getText().toString());

        type("детектив", 1);
        SearchItem video = (SearchItem) results.getAdapter().getItem(0);
        assertEquals("video", video.type);
        results.performItemClick(null, 0, 0);
        assertEquals(video.id, started(VODActivity.class).getIntExtra("video_id", 0));

        // An 18+ channel plays only after the PIN (the stub has none of the user's: channel 1 becomes one)
        type("первый", 1);
        // Both steps are needed to reach the PIN panel: the user is not yet authorized and channel
        // 1 is marked 18+.
        User.parentalAuthorized = false;
        User.getChannel(1).age = 18;
        channelsRow().getChildAt(0).performClick();
        // Cancel hides the panel and starts nothing. The next tap brings the panel back.
        search.findViewById(R.id.cancelDialog).performClick();
        assertEquals(View.GONE, search.findViewById(R.id.parentPinLayout).getVisibility());
        channelsRow().getChildAt(0).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.parentPinLayout).getVisibility());
        // Reuses the PIN helper from HomeLiveChannelsTest with the PIN kept in User.
        HomeLiveChannelsTest.typePin(search, User.parent_control_pin);
        assertEquals(1, started(PhoneChannelActivity.class).getIntExtra("channel_id", 0));

        // Not the user's channel and no running packet holds it: its packets are offered
        type("Ночной", 1);
        channelsRow().getChildAt(0).performClick();
        // The error dialog from before is still the latest, so the test waits until another dialog
        // replaces it.
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != error, 5000);
        Dialog buy = ShadowDialog.getLatestDialog();
        assertEquals(2, ((LinearLayout) buy.findViewById(R.id.dialog_button_layout)).getChildCount());
    }
}
