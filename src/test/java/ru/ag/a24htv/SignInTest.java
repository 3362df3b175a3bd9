/*
 * Tests the launch and sign-in flow against the stub server. LaunchActivity chooses the sign-in
 * screen from Application24htv.app_name and reacts to that screen's results. AuthorizationActivity
 * keeps its form hidden until its network request is answered or fails, signs in with contract
 * number and password, shows the device list when the account's device limit is reached, and signs
 * straight in when a saved device id is known. The helpers open the screen, fill and submit the
 * form and wait for the next recorded activity start. The tests share the static fields of User
 * and TestServer's fixed accounts.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ru.ag.a24htv.AuthorizationActivities.AuthorizationActivity;
import ru.ag.a24htv.AuthorizationActivities.AuthorizationActivityStart;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;

/** Launch, contract login, device limit and the stored-device sign-in against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    private Intent nextStarted() {
        // Pops the start from the application shadow, so each start is read once; it returns null
        // when there is none, which the asserts use to prove nothing opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the sign-in screen and waits for the network answer. */
    private AuthorizationActivity openSignIn() {
        // Waiting for the form or a started activity, because a saved device skips the form and
        // goes straight on.
        final AuthorizationActivity auth = Robolectric.buildActivity(AuthorizationActivity.class).setup().get();
        TestServer.idleUntil(() -> auth.findViewById(R.id.content_frame).getVisibility() == View.VISIBLE
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        return auth;
    }

    private void submit(AuthorizationActivity auth, String login, String password) {
        ((EditText) auth.findViewById(R.id.user_login)).setText(login);
        ((EditText) auth.findViewById(R.id.user_password)).setText(password);
        // The action button reads the two fields at click time, so they are filled first.
        auth.findViewById(R.id.action_button).performClick();
    }

    private Intent waitForStart() {
        // Peeks so the wait does not consume the start; nextStarted() then takes it.
        TestServer.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        return nextStarted();
    }

    @Test
    public void launchRoutesByBrandAndReactsToTheResult() {
        // setup() creates the launch screen, which starts sign-in at once under the default brand.
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent auth = nextStarted();
        assertEquals(AuthorizationActivity.class.getName(), auth.getComponent().getClassName());

        // Result 1 opens sign-in again, a cancelled sign-in closes the app.
        shadowOf(launch).receiveResult(auth, Activity.RESULT_FIRST_USER, null);
        // The main looper is idled before reading the restart that result 1 triggers.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(AuthorizationActivity.class.getName(), nextStarted().getComponent().getClassName());
        Activity again = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // nextStarted() here takes the sign-in start made by this second launch screen.
        shadowOf(again).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
        assertTrue(again.isFinishing());

        // Under this brand name the launch screen opens the other sign-in entry screen.
        Application24htv.app_name = "tvcom";
        Robolectric.buildActivity(LaunchActivity.class).setup();
        assertEquals(AuthorizationActivityStart.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void formShowsAfterTheNetworkAnswerAndSignsIn() {
        // Only created, so the form can be checked before start and resume trigger the request.
        ActivityController<AuthorizationActivity> controller = Robolectric.buildActivity(AuthorizationActivity.class).create();
        AuthorizationActivity auth = controller.get();
        assertEquals(View.GONE, auth.findViewById(R.id.content_frame).getVisibility());
        controller.start().resume().visible();
        TestServer.idleUntil(() -> auth.findViewById(R.id.content_frame).getVisibility() == View.VISIBLE, 5000);
        // The stub server sees the test client on loopback, and the label shows that address.
        assertEquals("IP 127.0.0.1", ((TextView) auth.findViewById(R.id.ip)).getText().toString());
        assertTrue(((TextView) auth.findViewById(R.id.version)).getText().toString().startsWith("Версия"));
        // A device id exists by the time the form shows.
        assertFalse(User.deviceId.equals(""));

        submit(auth, TestServer.LOGIN, TestServer.PASSWORD);
        assertEquals(ProfileActivity.class.getName(), waitForStart().getComponent().getClassName());
        assertTrue(User.isAuthorized);
        assertEquals(TestServer.LOGIN, User.login);
        // Under the device limit the device popup stays hidden.
        assertEquals(View.GONE, auth.devicesPopup.getVisibility());

        // ProfileActivity passes MainActivity's result on: 0 exits.
        shadowOf(auth).receiveResult(new Intent(auth, ProfileActivity.class), Activity.RESULT_CANCELED, null);
        assertTrue(auth.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheMessageAndShortNumberSendsNothing() {
        AuthorizationActivity auth = openSignIn();
        // A seven-digit number is turned away before any request; 300 ms of real-time looper
        // idling shows no message appeared.
        submit(auth, "1234567", TestServer.PASSWORD);
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        // Correct number, wrong password.
        submit(auth, TestServer.LOGIN, "9999999999");
        TestServer.idleUntil(() -> ShadowToast.shownToastCount() > 0, 5000);
        assertEquals("Неверный номер договора или пароль", ShadowToast.getTextOfLatestToast());
        // A failed sign-in starts no screen.
        assertNull(nextStarted());
    }

    @Test
    public void offlineShowsTheDialogThatCannotBeDismissed() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        AuthorizationActivity auth = Robolectric.buildActivity(AuthorizationActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Невозможно получить данные", shadowOf(dialog).getTitle().toString());
        // Not cancelable, so back cannot close it, and the form stays hidden behind it.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, auth.findViewById(R.id.content_frame).getVisibility());
    }

    @Test
    public void aFailedNetworkAnswerStillShowsTheForm() {
        // With the server stopped, the screen's request fails.
        TestServer.stop();
        AuthorizationActivity auth = openSignIn();
        assertEquals(View.VISIBLE, auth.findViewById(R.id.content_frame).getVisibility());
        // The progress bar is hidden once the failure is handled.
        assertEquals(View.GONE, auth.findViewById(R.id.progressBar2).getVisibility());
    }

    @Test
    public void deviceLimitListsDevicesAndATapRemovesOne() throws Exception {
        AuthorizationActivity auth = openSignIn();
        // This account is already at its device limit.
        submit(auth, TestServer.FULL_LOGIN, TestServer.FULL_PASSWORD);
        TestServer.idleUntil(() -> auth.devicesPopup.getVisibility() == View.VISIBLE, 5000);
        assertNull(nextStarted());
        ListView list = auth.devicesList;
        // One other device is listed.
        assertEquals(1, auth.devAdapter.getCount());
        View row = auth.devAdapter.getView(0, null, list);
        assertEquals("Планшет", ((TextView) row.findViewById(R.id.deviceName)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.lastLaunch)).getText().toString().startsWith("Последний запуск: "));

        // Tapping the row removes that device on the server and then completes sign-in.
        list.performItemClick(row, 0, 0);
        assertEquals(ProfileActivity.class.getName(), waitForStart().getComponent().getClassName());
        assertEquals(View.GONE, auth.devicesPopup.getVisibility());
        String devices = TestServer.request("GET", "/users/self/devices", null);
        // The removed device is gone and this install's id was added.
        assertFalse(devices.contains("tablet-0002"));
        assertTrue(devices.contains(User.deviceId));
    }

    @Test
    public void nextStartSignsInWithTheSavedDeviceAndAnUnknownOneShowsTheForm() {
        AuthorizationActivity first = openSignIn();
        submit(first, TestServer.LOGIN, TestServer.PASSWORD);
        waitForStart();

        // The next start: the process reads the saved device id back.
        User.deviceId = "";
        User.access_token = "";
        User.isAuthorized = false;
        Garbage.loadDeviceId(RuntimeEnvironment.getApplication());
        User.load(RuntimeEnvironment.getApplication());
        AuthorizationActivity next = openSignIn();
        assertEquals(ProfileActivity.class.getName(), waitForStart().getComponent().getClassName());
        // The form never shows because the saved device signed in directly.
        assertEquals(View.GONE, next.findViewById(R.id.content_frame).getVisibility());
        assertFalse(User.access_token.equals(""));

        // An empty id read back from storage is its own string object: a new id is made, the form shows.
        User.deviceId = new String("");
        // openSignIn treats this like having no device: a fresh id is generated and the form is
        // shown.
        AuthorizationActivity empty = openSignIn();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.content_frame).getVisibility());
        assertFalse(User.deviceId.equals(""));

        // An id the server does not know: the form shows, nothing starts and the user stays signed
        // out.
        User.deviceId = "unknown-device";
        AuthorizationActivity unknown = openSignIn();
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.content_frame).getVisibility());
        assertNull(nextStarted());
        assertFalse(User.isAuthorized);
    }
}
