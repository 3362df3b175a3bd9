/*
 * Tests ProfileActivity after sign-in. It loads the profile list from the stub server, and a tap
 * stores the chosen profile in User and starts MainActivity. The choice is also persisted, so
 * User.load restores it after the in-memory value is cleared, and a result coming back from
 * MainActivity is passed on to the caller.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.ag.a24htv.Data.User;

/** The profile choice after sign-in and the restore of a killed session. */
@RunWith(RobolectricTestRunner.class)
public class SignInProfileTest {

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
    public void aTapChoosesTheProfileAndTheResultPassesBack() {
        // Cleared so the asserts see the tap's choice rather than state left by signIn.
        User.current_profile = null;
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.profilesList);
        // The list fills after a network answer; the stub account has two profiles.
        TestServer.idleUntil(() -> list.getAdapter().getCount() == 2, 5000);
        TextView name = list.getAdapter().getView(1, null, list).findViewById(R.id.name);
        assertEquals("Маша", name.getText().toString());

        // Position and id 1 with no view: the click handler relies on the position alone.
        list.performItemClick(null, 1, 1);
        assertEquals("Маша", User.current_profile.profile.name);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Cleared again so the next line has to read the stored choice, as after a killed process.
        User.current_profile = null;
        User.load(activity);
        assertEquals("Маша", User.current_profile.profile.name);

        // MainActivity's 1 (sign in again) goes on to AuthorizationActivity.
        shadowOf(activity).receiveResult(main, android.app.Activity.RESULT_FIRST_USER, null);
        // RESULT_FIRST_USER is 1; the screen finishes and hands the same code to its caller.
        assertTrue(activity.isFinishing());
        assertEquals(android.app.Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
    }
}
