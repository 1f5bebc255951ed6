/*
 * Checks the app's entry screens: the splash's delayed routing for signed-out and signed-in users
 * and for notification extras, the language screen's saved choice, and the sign-in option targets.
 * Every test starts signed out. Activities are built directly with Robolectric, and routing is
 * read from the application's queue of started activities through Screens.next and target.
 */
package xyz.evdezo.hibuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.evdezo.hibuddy.Screens.next;
import static xyz.evdezo.hibuddy.Screens.target;
import static xyz.evdezo.hibuddy.SignIn.settle;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The start path: splash routing, language choice, sign-in options. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test starts signed out; a test that needs a user signs in itself.
        FirebaseAuth.getInstance().signOut();
        settle();
    }

    private Intent splashRoute(Intent launch) {
        // Drains starts left by earlier screens so that next(splash) returns only the splash's own
        // route.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // earlier screens' starts are not the splash's
        }
        Splash_screen splash = Robolectric.buildActivity(Splash_screen.class, launch).setup().get();
        // The main looper is advanced by hand. Nothing may start by 1900 ms, but a start must
        // exist by 2100 ms, so the route fires between those two points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(next(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return next(splash);
    }

    @Test
    public void splashSignedOutOpensLanguageSelectAfterTwoSeconds() {
        assertEquals(Language_select.class.getName(), target(splashRoute(null)));

        // left with Home within the two seconds: the finished splash opens nothing later
        Splash_screen left = Robolectric.buildActivity(Splash_screen.class).setup().pause().stop().destroy().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertNull(next(left));
    }

    @Test
    public void splashSignedInOpensMainOrTheNotificationsTarget() {
        SignIn.throughEmailLink("maria lopez", "maria@gmail.com");
        assertEquals(Tab_xpressions_main.class.getName(), target(splashRoute(null)));

        // A "key" extra routes to Xpress_comment with the same key passed on.
        Intent comment = splashRoute(new Intent(app, Splash_screen.class).putExtra("key", "post1"));
        assertEquals(Xpress_comment.class.getName(), target(comment));
        assertEquals("post1", comment.getStringExtra("key"));

        // A "uid" extra routes to the profile screen and is passed on under "buddy_uid".
        Intent buddy = splashRoute(new Intent(app, Splash_screen.class).putExtra("uid", "buddy1"));
        assertEquals(Xpress_buddy_info.class.getName(), target(buddy));
        assertEquals("buddy1", buddy.getStringExtra("buddy_uid"));
    }

    @Test
    public void languageSelectSavesTheChoiceAndOnlyThenGoesOn() {
        Language_select screen = Robolectric.buildActivity(Language_select.class).setup().get();
        // With no language picked, Next shows edit_lang1 and starts nothing.
        screen.findViewById(R.id.btn_next).performClick();
        assertEquals(app.getString(R.string.edit_lang1), ShadowToast.getTextOfLatestToast());
        assertNull(next(screen));

        screen.findViewById(R.id.img_ta).performClick();
        settle();
        SharedPreferences prefs = app.getSharedPreferences("basicinfo", 0);
        // Picking a language stores its code under "language" in the "basicinfo" preferences.
        assertEquals("ta", prefs.getString("language", null));
        int rank = prefs.getInt("rank", -1);
        // The stored rank must fall between 2 and 6.
        assertTrue(rank >= 2 && rank <= 6);

        screen.findViewById(R.id.btn_next).performClick();
        Intent intent = next(screen);
        while (intent != null && !target(intent).equals(Login_options.class.getName())) intent = next(screen);
        assertNotNull(intent);
    }

    @Test
    public void loginOptionsOpensEmailMobileOrThePrivacyPage() {
        Login_options screen = Robolectric.buildActivity(Login_options.class).setup().get();
        screen.findViewById(R.id.btn_email_login).performClick();
        assertEquals(Login_email_link.class.getName(), target(next(screen)));
        screen.findViewById(R.id.btn_mobile_login).performClick();
        assertEquals(Login_mobile_no.class.getName(), target(next(screen)));
        screen.findViewById(R.id.btn_priv_policy).performClick();
        Intent privacy = next(screen);
        // The privacy button starts an ACTION_VIEW intent with a data URI rather than an app
        // screen.
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertNotNull(privacy.getData());
    }
}
