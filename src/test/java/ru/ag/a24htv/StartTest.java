/*
 * Drives the app from a cold launch against the in-process stub server. It moves screen by screen
 * through the intents each activity starts, printing each screen's visible text and saving it as a
 * PNG under target. next() takes the pending started-activity intent and builds that activity.
 * show() idles the main looper, collects text through texts() and draws the decor view into a
 * bitmap. The sign-in half runs only when the login system property is set. The server is stopped
 * in the finally block however the test ends.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command: the stub server, then LaunchActivity as the app starts, following each
 * started screen. Prints the screen reached and saves it as target/start-*.png. With
 * -Dlogin=... -Dpassword=... it signs in through the form and shows the profile list too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void start() throws Exception {
        // TestServer.start() also clears the signed-in statics, so LaunchActivity starts as a
        // signed-out app.
        System.out.println("Stub API server at " + TestServer.start());
        try {
            Robolectric.buildActivity(LaunchActivity.class).setup();
            // LaunchActivity must have started another screen by now; if it started none,
            // getNextStartedActivity gives null and next() fails on intent.getComponent().
            Activity auth = next();
            // The sign-in content appears only after the app's own startup calls answer, so the
            // main looper is polled for up to 10 seconds.
            TestServer.idleUntil(() -> auth.findViewById(R.id.content_frame).getVisibility() == View.VISIBLE, 10000);
            show(auth, "sign-in");

            String login = System.getProperty("login");
            // Without -Dlogin the run ends at the sign-in screen; the finally block still stops
            // the server.
            if (login == null) return;
            ((EditText) auth.findViewById(R.id.user_login)).setText(login);
            ((EditText) auth.findViewById(R.id.user_password)).setText(System.getProperty("password", ""));
            auth.findViewById(R.id.action_button).performClick();
            // Either outcome ends the wait: a queued activity (peek leaves it in the queue for
            // next()) on success, or a toast on failure.
            TestServer.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                    || ShadowToast.shownToastCount() > 0, 10000);
            // A toast means sign-in did not move on, so its text is printed and the test returns
            // without asserting.
            if (ShadowToast.shownToastCount() > 0) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
                return;
            }
            Activity profiles = next();
            // The profile rows are added only after the profiles request answers, so the list is
            // polled until it has a child.
            TestServer.idleUntil(() -> ((ViewGroup) profiles.findViewById(R.id.profilesList)).getChildCount() > 0, 10000);
            show(profiles, "profiles");
            // This is checked after show(), so the screenshot is saved even when the wrong screen
            // opened.
            assertEquals(ProfileActivity.class, profiles.getClass());
        } finally {
            TestServer.stop();
        }
    }

    /** Builds the screen the app started last. */
    @SuppressWarnings("unchecked")
    private Activity next() throws ClassNotFoundException {
        // Unlike peekNextStartedActivity, this removes the intent from the shadow's queue, so each
        // call moves one screen on.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The class is loaded by the name in the intent's component, so the cast is unchecked.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The activity gets the same intent the app sent, so its extras reach it as in a real
        // launch.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void show(Activity activity, String name) throws Exception {
        // Runs pending main-thread posts first, so the text and drawing reflect the latest state.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        texts(decor, texts);
        System.out.println("Screen " + activity.getClass().getSimpleName() + ":\n" + texts);
        // The size is the decor view's laid-out size; createBitmap throws IllegalArgumentException
        // if either side is 0.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start-" + name + ".png");
    }

    private void texts(View view, StringBuilder out) {
        // isShown is false when this view or any ancestor is not visible, so whole hidden subtrees
        // are skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint, so a blank EditText still prints its
            // placeholder.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) out.append("  ").append(shown).append('\n');
        }
        // Depth-first in child order, so lines come out in layout order.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }
}
