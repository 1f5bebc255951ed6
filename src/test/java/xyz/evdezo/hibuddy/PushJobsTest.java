/*
 * Checks how push tokens are stored and how following or unfollowing tags and users changes topic
 * subscriptions, reading the topic set through Stores.topics. Token storage is tested by calling
 * the messaging service's onNewToken directly; the topics are tested through the tag screen, a
 * profile's follow button, and the follow list's unfollow buttons. The Screens rule here also
 * signs out after each test.
 */
package xyz.evdezo.hibuddy;

import static org.junit.Assert.assertEquals;
import static xyz.evdezo.hibuddy.Screens.row;
import static xyz.evdezo.hibuddy.Stores.doc;
import static xyz.evdezo.hibuddy.Stores.rtdb;
import static xyz.evdezo.hibuddy.Stores.topics;
import static xyz.evdezo.hibuddy.Stores.waitFor;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Job 25: push tokens and topics. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /**
     * The context that every intent in these tests is built from.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final Screens screens = new Screens().signingOut();

    /**
     * True while the topic is in the set that Stores.topics reports.
     */
    private static boolean subscribed(String topic) {
        return topics().contains(topic);
    }

    @Test
    public void newTokenIsStoredUnderTheUsersLanguage() {
        // The signed-in user's uid is the key the token is stored under.
        String uid = SignIn.throughEmailLink("push token", "push25a@gmail.com");
        // The service is created by Robolectric and given a token directly.
        Robolectric.setupService(cloudMessage.class).onNewToken("push-token-25a");
        SignIn.settle();

        // The token is stored twice: in the Realtime Database under the user's language (en) and
        // uid, and in the fcm_tokens Firestore document.
        assertEquals("push-token-25a", rtdb("https://app-database.example", "fcm/tokens/en/" + uid));
        assertEquals("push-token-25a", doc("fcm_tokens/" + uid).getString("token"));
    }

    @Test
    public void followingATagOrAUserSubscribesItsTopicAndUnfollowingUnsubscribes() throws Exception {
        // Bee is signed in only to exist as a user to follow; ann is the user who follows.
        String bee = SignIn.throughEmailLink("push bee", "push25b@gmail.com");
        String ann = SignIn.throughEmailLink("push ann", "push25c@gmail.com");

        Xpress_category tag = screens.open(Xpress_category.class, new Intent(app, Xpress_category.class).putExtra("cat", "Push25Tag"));
        tag.findViewById(R.id.btnfollowtag).performClick();
        // Following the tag "Push25Tag" subscribes the lowercase topic "push25tag".
        waitFor(() -> subscribed("push25tag"));

        Xpress_buddy_info profile = screens.open(Xpress_buddy_info.class, new Intent(app, Xpress_buddy_info.class).putExtra("buddy_uid", bee));
        profile.findViewById(R.id.btn_follow1).performClick();
        // Following a user subscribes to a topic named by that user's uid.
        waitFor(() -> subscribed(bee));

        // as the main screen's followings button opens it
        Xpressions_follow follows = screens.open(Xpressions_follow.class, new Intent(app, Xpressions_follow.class).putExtra("uid", ann));
        RecyclerView list = follows.findViewById(R.id.recycle_xpression_follow);
        // Ann follows only bee, so bee is row 0 of the following list.
        follows.findViewById(R.id.btn_ufollow).performClick();
        row(list, 0).findViewById(R.id.btn_follow).performClick();
        waitFor(() -> !subscribed(bee));
        // After the switch to tags, row 0 is the one followed tag.
        follows.findViewById(R.id.btn_tags).performClick();
        row(list, 0).findViewById(R.id.btn_unfollow).performClick();
        waitFor(() -> !subscribed("push25tag"));

        // the screen never removes its auth listener; taken off so later sign-ins do not reach it
        Field listener = Xpressions_follow.class.getDeclaredField("authListener");
        // setAccessible lets reflection read the field, whatever its declared access.
        listener.setAccessible(true);
        FirebaseAuth.getInstance().removeAuthStateListener((FirebaseAuth.AuthStateListener) listener.get(follows));
    }
}
