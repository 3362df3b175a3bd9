/*
 * Exercises the API client Api24htv, User's static session rules and Garbage's loaders against
 * TestServer, an in-process stub started before and stopped after each test. Asynchronous calls
 * report through two shared callbacks that store into the ok and fail arrays; await idles until
 * either is filled, and reset clears them between calls within one test. Several tests set User
 * and Garbage static fields directly, so what each test sees depends on those assignments and
 * their order.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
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

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.DayOfSchedule;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.GlobalFilter;
import ru.ag.a24htv.Data.Image;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.Subscription;
import ru.ag.a24htv.Data.User;

/** The API client, User's rules and Garbage's loaders against the in-process stub server. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * ok[0] holds the result handed to okCallback; fail holds failCallback's result and its error,
     * which these tests read as an HTTP status such as 401 or 403.
     */
    private final Object[] ok = new Object[1];
    private final Object[] fail = new Object[2];

    private final APICallback okCallback = new APICallback() {
        @Override
        public void callback(Object result, Object error) {
            ok[0] = result;
        }
    };
    private final APICallback failCallback = new APICallback() {
        @Override
        public void callback(Object result, Object error) {
            fail[0] = result;
            fail[1] = error;
        }
    };

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /**
     * Waits up to 5000 ms for either callback; it checks the result slots, so a second call in one
     * test must follow reset or the earlier value ends the wait at once.
     */
    private void await() {
        TestServer.idleUntil(() -> ok[0] != null || fail[0] != null, 5000);
    }

    private void reset() {
        ok[0] = null;
        fail[0] = null;
        fail[1] = null;
    }

    @Test
    public void loginReachesTheRightCallback() throws Exception {
        Api24htv api = Api24htv.getInstance(app);
        // A wrong password reaches failCallback with status 401.
        api.login(TestServer.LOGIN, "wrong", okCallback, failCallback);
        await();
        assertEquals(401, fail[1]);

        reset();
        api.login(TestServer.LOGIN, TestServer.PASSWORD, okCallback, failCallback);
        await();
        // The token from the login reply goes into the static User.access_token, which the user
        // calls below read.
        User.access_token = new JSONObject(ok[0].toString()).getString("access_token");
        assertFalse(User.access_token.isEmpty());

        // the token opens user calls; a wrong one gets 401
        reset();
        api.getUserSelf(okCallback, failCallback);
        await();
        // The stub user's parental PIN is 1234; the PIN tests elsewhere rely on that value.
        assertEquals("1234", new JSONObject(ok[0].toString()).getString("parent_control_pin"));
        reset();
        // A token the server does not know is refused with 401.
        User.access_token = "not-a-token";
        api.getUserSelf(okCallback, failCallback);
        await();
        assertEquals(401, fail[1]);
    }

    @Test
    public void catalogueCallsPageByLimitAndOffset() throws Exception {
        // signIn sets up a session without going through the callbacks.
        TestServer.signIn();
        Api24htv api = Api24htv.getInstance(app);
        // video filter 101 (films) holds videos 1, 2, 5, 6, 7, 8-28 through its sub-filters
        api.getVideosByGenre(101, "", 2, 2, okCallback, failCallback);
        await();
        JSONArray videos = new JSONArray(ok[0].toString());
        assertEquals(2, videos.length());
        assertEquals(5, videos.getJSONObject(0).getInt("id"));
        assertEquals(6, videos.getJSONObject(1).getInt("id"));

        // program filter 1 (series) holds programs 1, 7, 8; the last page is short
        reset();
        // The same paging over programs 1, 7 and 8 skips two and leaves only 8, a page shorter
        // than the limit.
        api.getProgramsByFilter(1, "", 2, 2, okCallback, failCallback);
        await();
        JSONArray programs = new JSONArray(ok[0].toString());
        assertEquals(1, programs.length());
        assertEquals(8, programs.getJSONObject(0).getInt("id"));
    }

    @Test
    public void deviceLimitFavouritesAndPinAreKept() throws Exception {
        TestServer.signIn(TestServer.FULL_LOGIN, TestServer.FULL_PASSWORD, 0);
        Api24htv api = Api24htv.getInstance(app);
        // This account is at its device limit, so the add fails with 403 and a body naming
        // devices_limit.
        api.addUserDevice("new-phone", okCallback, failCallback);
        await();
        assertEquals(403, fail[1]);
        assertTrue(fail[0].toString().contains("devices_limit"));

        reset();
        // Removing device 2 frees a slot; the same add then succeeds and echoes the device id.
        api.deleteUserDevice(2, okCallback, failCallback);
        await();
        reset();
        api.addUserDevice("new-phone", okCallback, failCallback);
        await();
        assertEquals("new-phone", new JSONObject(ok[0].toString()).getString("device_id"));

        reset();
        api.addFavoriteChannel(3, okCallback, failCallback);
        await();
        reset();
        // favorites is emptied first, so the wait below ends only once loadFavotires has filled it
        // from the server.
        User.favorites = new JSONArray();
        User.loadFavotires(app);
        TestServer.idleUntil(() -> User.favorites.length() == 1, 5000);
        Channel channel = new Channel();
        channel.id = 3;
        // Only the channel id is set, and that is enough for isInFav to find the favourite.
        assertFalse(User.isInFav(channel).isEmpty());

        // The PATCH sends the key pincode, and the reply reports the new value as
        // parent_control_pin.
        api.patchUserSelf(new JSONObject().put("pincode", "4321"), okCallback, failCallback);
        await();
        assertEquals("4321", new JSONObject(ok[0].toString()).getString("parent_control_pin"));
    }

    @Test
    public void homeFeedHasEveryRowTypeAndHistoryKeepsPositions() throws Exception {
        TestServer.signIn();
        Api24htv api = Api24htv.getInstance(app);
        api.getHomeFeed(okCallback, failCallback);
        await();
        JSONArray rows = new JSONArray(ok[0].toString());
        ArrayList<String> types = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            // History rows are told apart by template, so they are recorded as "history/" plus the
            // template, matching the last two expected entries.
            GlobalFilter row = new GlobalFilter(rows.getJSONObject(i));
            types.add(row.type + (row.type.equals("history") ? "/" + row.template : ""));
            // Every video row must hold exactly two videos.
            if (row.type.equals("video")) assertEquals(2, row.videos_list.size());
        }
        assertTrue(types.containsAll(Arrays.asList("channel", "promo_wide", "promo_standart", "video", "program",
                "videocollection", "cast-and-crew", "history/archive", "history/archive_video")));

        reset();
        // Saves a position of 300 seconds on episode 402 of video 4.
        api.saveHistory(new JSONObject("{\"video_id\":4,\"episode_id\":402,\"seconds\":300}"), okCallback, failCallback);
        await();
        reset();
        api.getUserHistory(okCallback, failCallback);
        await();
        // The newest entry comes first, so item 0 is the one just saved.
        User.HistoryItem newest = new User.HistoryItem(new JSONArray(ok[0].toString()).getJSONObject(0));
        assertEquals("Офисные будни", newest.video.title);
        assertEquals("Офисные будни. Серия 2", newest.videoEpisode.title);
        // Api24htv2's call is read synchronously with blockingGet; fetching the entry by its id
        // confirms the 300 seconds were stored.
        assertEquals(300, Api24htv2.getInstance(app).getUserHistoryItem(newest.id).blockingGet().getInt("seconds"));
    }

    @Test
    public void recoverProtocolRestoresTheSavedSessionOrSendsBackToSignIn() throws Exception {
        // Without a session to restore, recoverProtocol finishes the activity with
        // RESULT_FIRST_USER.
        Activity empty = Robolectric.buildActivity(Activity.class).setup().get();
        User.recoverProtocol(empty, okCallback);
        assertTrue(empty.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(empty).getResultCode());

        TestServer.signIn();
        // The cached channel state is cleared so the checks below pass only if recovery loads it
        // again.
        Garbage.channels = null;
        Garbage.channelsLoaded = false;
        // The signed-in session is saved, then its in-memory copy is wiped, so recovery must read
        // the saved one.
        User.save(app);
        User.access_token = "";
        User.current_profile = null;
        User.channels = null;
        User.channelsLoades = false;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] called = {false};
        User.recoverProtocol(activity, new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                called[0] = true;
            }
        });
        // The callback marks the end of recovery; the profile, the 12 channels and the user's
        // channel list are checked only after it.
        TestServer.idleUntil(() -> called[0], 5000);
        assertEquals("Иван", User.current_profile.profile.name);
        assertEquals(12, Garbage.channels.size());
        assertTrue(User.channelsLoades && User.hasChannel(1));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loadChannelsFillsGarbageAndCallsBack() {
        final boolean[] called = {false};
        // The static listener is removed once loading is done so it does not outlive this test.
        Garbage.setCallback(new ChannelsLoadedCallback() {
            @Override
            public void callback() {
                called[0] = true;
            }
        });
        // loadChannels runs without any sign-in in this test, yet is expected to fill all 12
        // channels.
        Garbage.loadChannels(app);
        TestServer.idleUntil(() -> called[0], 5000);
        Garbage.removeCallback();
        assertEquals(12, Garbage.channels.size());
        assertTrue(Garbage.channelsLoaded);
    }

    @Test
    public void searchChannelsHidesAdultChannelsFromChildProfilesOnly() throws Exception {
        TestServer.signIn();
        // Search ignores case here: the lower-case query finds the adult channel for profile 0.
        assertEquals(Arrays.asList("Ночной 18+"), names(Garbage.searchChannels("ночной")));
        TestServer.signIn(TestServer.LOGIN, TestServer.PASSWORD, 1);
        // Under profile 1 that channel is hidden, and an empty query returns the other 11 of the
        // 12.
        assertTrue(Garbage.searchChannels("ночной").isEmpty());
        assertEquals(11, Garbage.searchChannels("").size());
    }

    @Test
    public void hasAmediatekaNeedsARunningSubscriptionHoldingTheSource() throws Exception {
        // source 1 in packet 3, source 2 in packets 2 and 4, source 3 in packet 6 nested in packet 1
        Garbage.packets = new ArrayList<>();
        // TestServer.request fetches the packet list synchronously, bypassing the callbacks.
        JSONArray packets = new JSONArray(TestServer.request("GET", "/packets", null));
        for (int i = 0; i < packets.length(); i++) Garbage.packets.add(new Packet(packets.getJSONObject(i)));
        User.subscriptions = new ArrayList<>();
        // Packet 4 is paused, so source 2, held only in packets 2 and 4, is not available; source
        // 3 counts through packet 6 nested in packet 1, and unknown source 99 is false.
        User.subscriptions.add(new Subscription(new JSONObject("{\"packet_id\":3,\"is_paused\":false}")));
        User.subscriptions.add(new Subscription(new JSONObject("{\"packet_id\":4,\"is_paused\":true}")));
        User.subscriptions.add(new Subscription(new JSONObject("{\"packet_id\":6,\"is_paused\":false}")));
        assertTrue(User.hasAmediateka(1));
        assertFalse(User.hasAmediateka(2));
        assertTrue(User.hasAmediateka(3));
        assertFalse(User.hasAmediateka(99));
    }

    @Test
    public void channelComparatorPutsUnavailableThenMissingChannelsLast() throws Exception {
        Channel available = channel("{\"id\":7,\"num\":3,\"is_available\":true}");
        Channel byId = channel("{\"id\":2,\"num\":0,\"is_available\":true}");
        Channel unavailable = channel("{\"id\":1,\"num\":1,\"is_available\":false}");
        Channel missing = channel("{\"id\":4,\"num\":2}");
        User.channels = new ArrayList<>(Arrays.asList(available, byId, unavailable));
        ArrayList<Channel> list = new ArrayList<>(Arrays.asList(missing, unavailable, available, byId));
        list.sort(new ChannelComparator());
        // The two available channels lead, then the user's unavailable one, and last the channel
        // missing from User.channels.
        assertEquals(Arrays.asList(byId, available, unavailable, missing), list);

        // The contract: a channel ties with itself, and the placeholder goes last from either side.
        ChannelComparator comparator = new ChannelComparator();
        Channel placeholder = new Channel();
        assertEquals(0, comparator.compare(available, available));
        assertEquals(0, comparator.compare(placeholder, new Channel()));
        assertTrue(comparator.compare(placeholder, available) > 0);
        assertTrue(comparator.compare(available, placeholder) < 0);
    }

    @Test
    public void fillDaysOfScheduleLabelsTodayAndOtherDays() {
        ArrayList<DayOfSchedule> days = new ArrayList<>();
        // Passing 3 yields five days, with today at index 3 and tomorrow at index 4.
        Garbage.fillDaysOfSchedule(days, 3);
        assertEquals(5, days.size());
        assertEquals("Сегодня", days.get(3).daystr);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        String day = String.format("%02d", tomorrow.get(Calendar.DAY_OF_MONTH));
        // Other days are labelled with a two-digit day of month and the name from Garbage.months.
        assertEquals(day + " " + Garbage.months[tomorrow.get(Calendar.MONTH)], days.get(4).daystr);
        // Neighbouring days differ by 86400 seconds, give or take an hour for a daylight-saving
        // change.
        assertEquals(86400, days.get(2).timestamp - days.get(1).timestamp, 3600);
    }

    @Test
    public void loadImageSetsTheDownloadedBitmap() {
        Image image = new Image();
        // The image URL points at the stub server.
        image.src = TestServer.server.url() + "/media/img/logo.png";
        image.imageView = new ImageView(app);
        image.loadImage();
        // loadImage works asynchronously; once the bitmap arrives it must also be on the view and
        // isLoading must be cleared.
        TestServer.idleUntil(() -> image.bitmap != null, 5000);
        assertTrue(image.imageView.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) image.imageView.getDrawable()).getBitmap());
        assertFalse(image.isLoading);
    }

    private static Channel channel(String json) throws Exception {
        return new Channel(new JSONObject(json));
    }

    /**
     * Maps channels to their names so a search result compares as a plain list.
     */
    private static ArrayList<String> names(ArrayList<Channel> channels) {
        ArrayList<String> names = new ArrayList<>();
        for (Channel channel : channels) names.add(channel.name);
        return names;
    }
}
