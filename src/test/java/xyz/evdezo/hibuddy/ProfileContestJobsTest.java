package xyz.evdezo.hibuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Jobs 16-18: a buddy's profile, contests and coins, contact sync. */
@RunWith(RobolectricTestRunner.class)
public class ProfileContestJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    /** Runs the main looper until the app's background threads and callbacks have done `done`. */
    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            SignIn.settle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    private static DocumentSnapshot read(DocumentReference ref) {
        Task<DocumentSnapshot> task = ref.get();
        SignIn.settle();
        return task.getResult();
    }

    private static QuerySnapshot read(Query query) {
        Task<QuerySnapshot> task = query.get();
        SignIn.settle();
        return task.getResult();
    }

    private Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent != null ? intent : shadowOf(app).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        SignIn.settle();
        return controller;
    }

    private Intent profile(String uid) {
        return new Intent(app, Xpress_buddy_info.class).putExtra("buddy_uid", uid);
    }

    /** Types a text post on Xpression_add, as the profile's post button opens it. */
    private void post(String text) {
        Xpression_add add = open(Xpression_add.class, new Intent(app, Xpression_add.class)).get();
        ((TextView) add.findViewById(R.id.txt_add_text)).setText(text);
        add.findViewById(R.id.btn_xpres_post).performClick();
    }

    /** The list row (xpressions_follow_layout) whose buddy id reads `buddyId`, or null. */
    private static View rowWith(Activity screen, String buddyId) {
        RecyclerView list = screen.findViewById(R.id.recycle_xpression_follow);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (buddyId.equals(((TextView) row.findViewById(R.id.txt_buddyid)).getText().toString())) return row;
        }
        return null;
    }

    private static int titleWidth(ViewGroup toolbar, String title) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView && title.equals(((TextView) child).getText().toString())) return child.getWidth();
        }
        return -1;
    }

    @Test
    public void buddyProfileShowsDataPostsFollowChatAndLists() {
        String bee = SignIn.throughEmailLink("profiles bee", "profiles16b@gmail.com");
        post("hello from bee #fun");
        await(() -> !read(db.collection("xpression").whereEqualTo("uid", bee)).isEmpty());
        String ann = SignIn.throughEmailLink("profiles ann", "profiles16a@gmail.com");
        DocumentReference beeDoc = db.collection("users").document(bee);
        long followers0 = read(beeDoc).getLong("followers_count");

        ActivityController<Xpress_buddy_info> c = open(Xpress_buddy_info.class, profile(bee));
        Xpress_buddy_info screen = c.get();
        String beeId = read(beeDoc).getString("buddyid");
        assertEquals("profiles bee", text(screen, R.id.txt_name));
        assertEquals(beeId, screen.toolbar.getTitle().toString());
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recycle_xpression)).getAdapter().getItemCount());
        assertTrue(titleWidth(screen.toolbar, beeId) > 0);
        View follow = screen.findViewById(R.id.btn_follow1);
        assertEquals(View.VISIBLE, follow.getVisibility());

        follow.performClick();
        await(() -> read(beeDoc).getLong("followers_count") == followers0 + 1);
        assertTrue(read(db.collection("followers").document(bee).collection("user_followers").document(ann)).exists());

        screen.findViewById(R.id.btn_make_buddy).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignIn.settle();
        Intent chat = next(screen);
        assertEquals(Chatting_buddy.class.getName(), chat.getComponent().getClassName());
        assertEquals(bee, chat.getStringExtra("useruid"));

        // bee's followers list shows ann
        screen.findViewById(R.id.txt_followersno).performClick();
        Intent list = next(screen);
        assertEquals(bee, list.getStringExtra("uid"));
        ActivityController<Xpressions_follow> followers = open(Xpressions_follow.class, list);
        followers.get().findViewById(R.id.btn_discover).performClick();
        String annId = read(db.collection("users").document(ann)).getString("buddyid");
        await(() -> rowWith(followers.get(), annId) != null);
        followers.pause().stop().destroy();
        c.pause().stop().destroy();

        // ann's own profile: no Follow; her following list unfollows bee
        ActivityController<Xpress_buddy_info> own = open(Xpress_buddy_info.class, profile(ann));
        assertEquals(View.GONE, own.get().findViewById(R.id.btn_follow1).getVisibility());
        own.get().findViewById(R.id.txt_followno).performClick();
        ActivityController<Xpressions_follow> followings = open(Xpressions_follow.class, next(own.get()));
        followings.get().findViewById(R.id.btn_ufollow).performClick();
        await(() -> rowWith(followings.get(), beeId) != null);
        rowWith(followings.get(), beeId).findViewById(R.id.btn_follow).performClick();
        await(() -> read(beeDoc).getLong("followers_count") == followers0);
        assertFalse(read(db.collection("followers").document(bee).collection("user_followers").document(ann)).exists());
        followings.pause().stop().destroy();
        own.pause().stop().destroy();
    }
}
