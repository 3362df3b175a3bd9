/*
 * Robolectric tests of MainActivity against the stub server, each started and signed in, with
 * parental authorization reset so that PIN panels are shown. create builds the activity and keeps
 * its controller for later lifecycle steps. start also waits for the drawer's eight filters, the
 * loaded channels and three subscriptions. page idles and then reads the fragment container, and
 * back sends a back key and then idles. started waits for and pops the next started activity, and
 * typePin fills the code field and then sends a key-up for its fourth digit.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.MainFragments.LivesFragment;
import ru.ag.a24htv.MainFragments.RecomendationsFragment;
import ru.ag.a24htv.MainFragments.ShowsFragment;
import ru.ag.a24htv.ProfileFragments.ProfileFragment;

/** MainActivity against the stub server: drawer, back, buy dialog, PIN panel, settings, profiles. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Kept so tests can drive pause, resume, stop and saved state after setup.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.signIn();
        User.parentalAuthorized = false;
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    MainActivity create(int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Page 0 adds no extra, so those tests cover the activity's default page.
        if (page != 0) intent.putExtra(MainActivity.PAGE, page);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return activity = controller.get();
    }

    /** Starts MainActivity on page and waits for the whole drawer menu and the user's channels. */
    MainActivity start(int page) {
        create(page);
        // Eight filters are the complete drawer: the test with a failing video list gets only 2.
        TestServer.idleUntil(() -> activity.filters.size() == 8 && User.channelsLoades && User.subscriptions.size() == 3, 5000);
        return activity;
    }

    Fragment page() {
        // The always-true condition with no wait is used only for its idling, so pending
        // main-thread work runs before the container is read.
        TestServer.idleUntil(() -> true, 0);
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    String text(android.app.Activity root, int id) {
        return text(root.getWindow().getDecorView(), id);
    }

    void typePin(String pin) {
        EditText code = activity.findViewById(R.id.code);
        code.setText(pin);
        // KEYCODE_0 plus the digit gives that digit's key code: for "1234", charAt(3) is '4',
        // which gives KEYCODE_4. The pin must have at least four characters.
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0 + pin.charAt(3) - '0'));
    }

    void back() {
        // Calls onKeyDown directly rather than dispatching through the window, so the activity's
        // own back handling is what runs.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page();
    }

    Intent started(Class<?> cls) {
        TestServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static boolean dialogWithMessage(String message) {
        // Every shown dialog is checked, not only the latest. String.valueOf turns a missing
        // message into "null", so it cannot match.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))
                return true;
        return false;
    }

    @Test
    public void drawerListsEveryFilterAndOpensTheTappedPage() {
        start(0);
        // "Фильмы" and "Сериалы" each appear twice, so titles are matched by position.
        String[] titles = {"Главная", "ТВ", "Сериалы", "Передачи", "Фильмы", "Фильмы", "Сериалы", "Премьера"};
        assertEquals(titles.length, activity.mDrawerList.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], activity.filters.get(i).title);
        assertTrue(page() instanceof RecomendationsFragment);
        assertEquals("Иван", text(activity, R.id.current_profile_name));

        // Clicks position 2 on the list wrapped by the drawer adapter.
        activity.mDrawerList.getWrappedList().performItemClick(null, 2, 2);
        assertTrue(page() instanceof ShowsFragment);
        assertEquals("Сериалы", text(activity, R.id.title));
    }

    @Test
    public void drawerWaitsForBothFilterLists() throws Exception {
        final boolean[] failVideoFilters = {true};
        // A local proxy on a free port forwards each request to the stub, copying the
        // Authorization and X-Profile-Id headers. While the flag is set it answers the video
        // filter list with 500.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            String path = exchange.getRequestURI().toString();
            int code = 500;
            byte[] body = new byte[0];
            if (!(failVideoFilters[0] && path.startsWith("/v2/videos/filters"))) {
                HttpURLConnection c = (HttpURLConnection) new URL(TestServer.server.url() + path).openConnection();
                for (String h : new String[]{"Authorization", "X-Profile-Id"})
                    if (exchange.getRequestHeaders().getFirst(h) != null) c.setRequestProperty(h, exchange.getRequestHeaders().getFirst(h));
                code = c.getResponseCode();
                InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
                if (in != null) body = in.readAllBytes();
            }
            // A length of -1 tells HttpServer there is no body, which covers both the failed
            // answer and an empty forwarded one.
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        proxy.start();
        try {
            // The host keeps its /v2 suffix, so forwarded paths reach the stub unchanged.
            Api24htv.getInstance(RuntimeEnvironment.getApplication()).setHost("http://127.0.0.1:" + proxy.getAddress().getPort() + "/v2");
            create(0);
            // The other filter list arrives but the video list fails. The drawer holds only 2
            // entries and no page opens.
            TestServer.idleUntil(() -> Garbage.filters.size() == 3 && User.channelsLoades, 5000);
            assertEquals(2, activity.filters.size());
            assertNull(page());
            // The drawer opened and closed before any page keeps the app's name.
            activity.mDrawerLayout.openDrawer(activity.mDrawerPane, false);
            activity.mDrawerLayout.closeDrawer(activity.mDrawerPane, false);
            assertEquals(activity.getString(R.string.app_name), text(activity, R.id.title));

            // From here the proxy passes the video filter list through.
            failVideoFilters[0] = false;
            // The answer comes once the screen is stopped: the page opens all the same.
            controller.pause().resume().pause().saveInstanceState(new android.os.Bundle()).stop();
            TestServer.idleUntil(() -> activity.filters.size() == 8, 5000);
            controller.start().resume();
            assertTrue(page() instanceof RecomendationsFragment);
        } finally {
            proxy.stop(0);
        }
    }

    @Test
    public void backClosesDrawerThenGoesHomeThenExitsOnSecondPress() {
        start(0);
        // Position 1 is the "ТВ" entry, which opens the live channels page.
        activity.selectItem(1);
        assertTrue(page() instanceof LivesFragment);

        activity.mDrawerLayout.openDrawer(activity.mDrawerPane, false);
        back();
        // The drawer slides shut as frames are drawn
        View decor = activity.getWindow().getDecorView();
        // The drawer animates only as frames are drawn, so the decor is drawn every 50 ms of
        // looper time for at most 40 rounds, that is two seconds.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40 && activity.mDrawerLayout.isDrawerOpen(activity.mDrawerPane); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(canvas);
        }
        assertFalse(activity.mDrawerLayout.isDrawerOpen(activity.mDrawerPane));
        assertTrue(page() instanceof LivesFragment);

        // Back from any page other than home returns home and resets current_position to 0.
        back();
        assertTrue(page() instanceof RecomendationsFragment);
        assertEquals(0, activity.current_position);

        // On the home page the first back only shows a toast, and the second finishes the activity
        // with RESULT_CANCELED.
        back();
        assertFalse(activity.isFinishing());
        assertEquals("Нажмите «Назад» ещё раз, чтобы выйти", ShadowToast.getTextOfLatestToast());
        back();
        assertTrue(activity.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void buyDialogShowsThreePacketsAndOpensOne() throws Exception {
        start(0);
        JSONArray arr = new JSONArray(TestServer.request("GET", "/packets", null));
        ArrayList<Packet> packets = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) packets.add(new Packet(arr.getJSONObject(i)));
        // Passes all the stub's packets with a channel name and the number 11.
        activity.showDialog(packets, "Ночной 18+", 11);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Канал \"Ночной 18+\" входит в следующие пакеты:", text(dialog.findViewById(R.id.dialog_to_profile), R.id.dialog_channel_name));
        LinearLayout rows = dialog.findViewById(R.id.dialog_button_layout);
        assertEquals(3, rows.getChildCount());
        assertEquals("Максимальный", text(rows.getChildAt(1), R.id.name));
        // The dialog's price format differs from the packet screen's format checked below, so both
        // are asserted.
        assertEquals("799₽/1 месяц", text(rows.getChildAt(1), R.id.price));

        rows.getChildAt(1).performClick();
        Intent intent = started(PacketActivity.class);
        assertEquals(2, intent.getIntExtra("packet_id", 0));
        PacketActivity packet = Robolectric.buildActivity(PacketActivity.class, intent).setup().get();
        // Waits for the packet screen to load its 12 channels before reading its header.
        TestServer.idleUntil(() -> packet.adapter.getCount() == 12, 5000);
        assertEquals("Максимальный", text(packet, R.id.name));
        assertEquals("799 руб. / 1 месяц", text(packet, R.id.price));
    }

    @Test
    public void rightPinPlaysChannelOrShowsItsAccessError() {
        start(0);
        activity.showParentalDialog(User.getChannel(1));
        typePin("1234");
        assertEquals(1, started(PhoneChannelActivity.class).getIntExtra("channel_id", 0));

        // Channel 5 passes the PIN but its packet is paused, so the access error shows instead of
        // the player.
        activity.showParentalDialog(User.getChannel(5));
        typePin("1234");
        assertTrue(dialogWithMessage("Подписка на пакет с этим каналом приостановлена"));
        // The PIN is asked anew: the next panel starts empty.
        activity.showParentalDialog(User.getChannel(1));
        assertEquals("", text(activity, R.id.code));
    }

    @Test
    public void wrongPinToastsAndPlaysNothing() {
        start(0);
        activity.showParentalDialog(User.getChannel(1));
        typePin("0000");
        assertEquals("Неверный PIN-код", ShadowToast.getTextOfLatestToast());
        // Idles first, so a start posted after the toast would be caught.
        TestServer.idleUntil(() -> true, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pinRequestsOpenTariffsPacketsAndParentControl() {
        // Page -1 opens the settings fragment.
        start(-1);
        assertTrue(page() instanceof ProfileFragment);
        View spinner = activity.findViewById(R.id.spinnerContainer);
        ListView spinnerList = activity.findViewById(R.id.spinnerList);

        // The int overloads route by request code: 1 opens the tariffs list, 2 the packets list
        // and 3 ParentControlActivity.
        activity.showParentalDialog(1);
        typePin("1234");
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(2, spinnerList.getAdapter().getCount());
        // The subscribed tariff (Базовый) is inverted: dark name on white
        int dark = activity.getResources().getColor(R.color.SpinnerBack);
        View subscribed = spinnerList.getAdapter().getView(0, null, spinnerList);
        assertEquals(dark, ((TextView) subscribed.findViewById(R.id.name)).getCurrentTextColor());
        View other = spinnerList.getAdapter().getView(1, null, spinnerList);
        assertEquals(activity.getResources().getColor(R.color.White), ((TextView) other.findViewById(R.id.name)).getCurrentTextColor());
        activity.closeSpinner();

        // Cleared again so the next request asks for the PIN once more.
        User.parentalAuthorized = false;
        activity.showParentalDialog(2);
        typePin("1234");
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(3, spinnerList.getAdapter().getCount());
        // Амедиатека's period "0-0-1" (days-months-years) is a year
        View yearly = spinnerList.getAdapter().getView(0, null, spinnerList);
        assertEquals("Амедиатека", ((TextView) yearly.findViewById(R.id.name)).getText().toString());
        assertEquals(activity.getString(R.string.per_year), ((TextView) yearly.findViewById(R.id.period)).getText().toString());
        activity.closeSpinner();

        // Passed once, the PIN is not asked again
        page().getView().findViewById(R.id.tariffs).performClick();
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(2, spinnerList.getAdapter().getCount());
        activity.closeSpinner();

        User.parentalAuthorized = false;
        activity.showParentalDialog(3);
        typePin("1234");
        started(ParentControlActivity.class);
    }

    @Test
    public void pinRequestZeroChangesThePinOnTheServer() throws Exception {
        start(0);
        // Request 0 takes the typed digits as the new PIN. It is in User at once, and the server
        // is polled until it stores it; a failed request counts as not yet.
        activity.showParentalDialog(0);
        typePin("4321");
        assertEquals("4321", User.parent_control_pin);
        TestServer.idleUntil(() -> {
            try {
                return new JSONObject(TestServer.request("GET", "/users/self", null)).getString("parent_control_pin").equals("4321");
            } catch (Exception e) {
                return false;
            }
        }, 5000);
    }

    @Test
    public void settingsPageShowsAccountAndHistory() {
        start(0);
        // The profile image opens the settings page in the same container.
        activity.findViewById(R.id.toProfileImg).performClick();
        Fragment profile = page();
        assertTrue(profile instanceof ProfileFragment);
        assertEquals("Настройки", text(activity, R.id.title));
        View view = profile.getView();
        // The history list and the balance both come from the server, so both are waited on
        // together.
        TestServer.idleUntil(() -> ((RecyclerView) view.findViewById(R.id.historyList)).getAdapter().getItemCount() == 2
                && text(view, R.id.balance).contains("350"), 5000);
        assertEquals("Иван Петров", text(view, R.id.username));
    }

    @Test
    public void aRestartedProcessBringsTheMainScreenBackWithItsData() {
        // Saves the signed-in user, clears the in-memory state and reruns Application.onCreate, as
        // after a process restart. The app must restore the data from what was saved.
        User.save(RuntimeEnvironment.getApplication());
        User.access_token = "";
        User.current_profile = null;
        User.channels = null;
        User.channelsLoades = false;
        Garbage.channels = null;
        Garbage.channelsLoaded = false;
        RuntimeEnvironment.getApplication().onCreate();
        start(0);
        assertTrue(Garbage.channelsLoaded);
        assertTrue(page() instanceof RecomendationsFragment);
    }

    @Test
    public void switchingProfileReturns111AndShowsTheNewName() {
        start(0);
        // Choosing the second profile finishes the menu with result code 111 and switches
        // User.current_profile, then the favourites reload for that profile.
        activity.findViewById(R.id.user_phone_container).performClick();
        Intent intent = started(MenuProfileActivity.class);
        MenuProfileActivity menu = Robolectric.buildActivity(MenuProfileActivity.class, intent).setup().get();
        TestServer.idleUntil(() -> menu.adapter.getCount() == 2, 5000);
        ((ListView) menu.findViewById(R.id.profilesList)).performItemClick(null, 1, 1);
        assertTrue(menu.isFinishing());
        assertEquals(111, shadowOf(menu).getResultCode());
        assertEquals("Маша", User.current_profile.profile.name);
        TestServer.idleUntil(() -> User.favorites.length() == 1 && User.favorites.optJSONObject(0).optInt("channel_id") == 7, 5000);

        // The result is fed back by hand, because the menu activity ran on its own and not under
        // this activity.
        shadowOf(activity).receiveResult(intent, 111, null);
        assertEquals("Маша", text(activity, R.id.current_profile_name));
    }

    @Test
    public void promoDialogOpensAndCloses() {
        start(0);
        View promo = activity.findViewById(R.id.promo_modal_dialog);
        activity.showPromoDialog();
        assertEquals(View.VISIBLE, promo.getVisibility());
        activity.findViewById(R.id.modal_close).performClick();
        // Idles so the close is applied before visibility is read.
        page();
        assertEquals(View.GONE, promo.getVisibility());
    }

    /**
     * Counts calls in place of refreshing, so the test sees how many refreshes a resume starts.
     */
    public static class CountingRecomendationsFragment extends RecomendationsFragment {
        int checks = 0;

        @Override
        public void checkFlagsAndRefresh() {
            checks++;
        }
    }

    @Test
    public void resumeAtHomeRefreshesTheRecommendations() throws Exception {
        start(0);
        CountingRecomendationsFragment home = new CountingRecomendationsFragment();
        // Swaps the activity's private fragment field by reflection. The fragment shown in the
        // container is left as it was.
        Field fragment = MainActivity.class.getDeclaredField("fragment");
        fragment.setAccessible(true);
        fragment.set(activity, home);
        // A pause followed by a resume must lead to exactly one check.
        controller.pause().resume();
        assertEquals(1, home.checks);
    }
}
