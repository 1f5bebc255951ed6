package xyz.evdezo.hibuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Job 25: push tokens and topics. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        FirebaseAuth.getInstance().signOut();
        SignIn.settle();
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        SignIn.settle();
        return c.get();
    }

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

    /** The topics the Messaging stand-in recorded for this app instance (it has no public reader, as the real client has none). */
    @SuppressWarnings("unchecked")
    private static Set<String> topics() throws Exception {
        Field field = FirebaseMessaging.class.getDeclaredField("topics");
        field.setAccessible(true);
        Set<String> topics = (Set<String>) field.get(FirebaseMessaging.getInstance());
        synchronized (topics) {
            return new HashSet<>(topics);
        }
    }

    private static boolean subscribed(String topic) {
        try {
            return topics().contains(topic);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static View row(RecyclerView list, int position) {
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void newTokenIsStoredUnderTheUsersLanguage() {
        String uid = SignIn.throughEmailLink("push token", "push25a@gmail.com");
        Robolectric.setupService(cloudMessage.class).onNewToken("push-token-25a");
        SignIn.settle();

        Object[] rtdb = new Object[1];
        FirebaseDatabase.getInstance("https://app-database.example").getReference().child("fcm").child("tokens")
                .child("en").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        rtdb[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        Task<DocumentSnapshot> doc = FirebaseFirestore.getInstance().collection("fcm_tokens").document(uid).get();
        SignIn.settle();
        assertEquals("push-token-25a", rtdb[0]);
        assertEquals("push-token-25a", doc.getResult().getString("token"));
    }

    @Test
    public void followingATagOrAUserSubscribesItsTopicAndUnfollowingUnsubscribes() throws Exception {
        String bee = SignIn.throughEmailLink("push bee", "push25b@gmail.com");
        String ann = SignIn.throughEmailLink("push ann", "push25c@gmail.com");

        Xpress_category tag = open(Xpress_category.class, new Intent(app, Xpress_category.class).putExtra("cat", "Push25Tag"));
        tag.findViewById(R.id.btnfollowtag).performClick();
        await(() -> subscribed("push25tag"));

        Xpress_buddy_info profile = open(Xpress_buddy_info.class, new Intent(app, Xpress_buddy_info.class).putExtra("buddy_uid", bee));
        profile.findViewById(R.id.btn_follow1).performClick();
        await(() -> subscribed(bee));

        // as the main screen's followings button opens it
        Xpressions_follow follows = open(Xpressions_follow.class, new Intent(app, Xpressions_follow.class).putExtra("uid", ann));
        RecyclerView list = follows.findViewById(R.id.recycle_xpression_follow);
        follows.findViewById(R.id.btn_ufollow).performClick();
        row(list, 0).findViewById(R.id.btn_follow).performClick();
        await(() -> !subscribed(bee));
        follows.findViewById(R.id.btn_tags).performClick();
        row(list, 0).findViewById(R.id.btn_unfollow).performClick();
        await(() -> !subscribed("push25tag"));

        // the screen never removes its auth listener; taken off so later sign-ins do not reach it
        Field listener = Xpressions_follow.class.getDeclaredField("authListener");
        listener.setAccessible(true);
        FirebaseAuth.getInstance().removeAuthStateListener((FirebaseAuth.AuthStateListener) listener.get(follows));
    }
}
