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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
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
import org.robolectric.shadows.ShadowToast;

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

    private static DataSnapshot value(com.google.firebase.database.Query query) {
        DataSnapshot[] out = new DataSnapshot[1];
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        SignIn.settle();
        return out[0];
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

    @Test
    public void contestPrizesBecomeRupeesAndTreasureListsSavedPosts() {
        String cat = SignIn.throughEmailLink("profiles cat", "profiles17c@gmail.com");
        post("keep this one #fun");
        await(() -> !read(db.collection("xpression").whereEqualTo("uid", cat)).isEmpty());
        // Prizes are awarded by the backend (nothing in the app writes them): the test writes them there.
        DatabaseReference prizes = FirebaseDatabase.getInstance("https://contest-db.example/").getReference();
        prizes.child("prizes_post").child(cat).child("prize").setValue(600L);
        SignIn.settle();

        ActivityController<Xpress_buddy_info> own = open(Xpress_buddy_info.class, profile(cat));
        await(() -> text(own.get(), R.id.txt_prizes).equals("600"));
        own.get().findViewById(R.id.txt_prizes1).performClick();
        ActivityController<Win_contest> contest = open(Win_contest.class, next(own.get()));
        Win_contest win = contest.get();
        assertEquals(View.VISIBLE, win.findViewById(R.id.r1).getVisibility());
        for (int id : new int[] {R.id.rules, R.id.rulesr, R.id.prize}) assertEquals(View.GONE, win.findViewById(id).getVisibility());
        win.findViewById(R.id.btnseeprize).performClick();
        assertEquals(View.VISIBLE, win.findViewById(R.id.prize).getVisibility());
        assertEquals("600", text(win, R.id.txtprize));
        assertEquals("0", text(win, R.id.txtprizer));
        win.findViewById(R.id.txt3).performClick();
        assertEquals(View.VISIBLE, win.findViewById(R.id.r1).getVisibility());
        win.findViewById(R.id.cir).performClick();
        Intent toCoins = next(win);
        contest.pause().stop().destroy();

        CoinstoRupees coins = open(CoinstoRupees.class, toCoins).get();
        coins.findViewById(R.id.btn_convert).performClick();
        assertEquals("Minimum 1000 coins are needed for encashment  ", ShadowToast.getTextOfLatestToast());
        prizes.child("prizes_refer").child(cat).child("prize").setValue(500L);
        coins = open(CoinstoRupees.class, toCoins).get();
        assertEquals("1100", text(coins, R.id.totalcoins5));
        assertEquals("= Rs 1.1", text(coins, R.id.totalcoins6));
        coins.findViewById(R.id.btn_convert).performClick();
        assertEquals("Plz fill up details for payments", ShadowToast.getTextOfLatestToast());
        ((TextView) coins.findViewById(R.id.txtdetails)).setText("upi profiles17@bank");
        coins.findViewById(R.id.btn_convert).performClick();
        DataSnapshot encash = value(FirebaseDatabase.getInstance("https://rewards-db.example/").getReference().child("encash").child(cat));
        assertEquals(1, encash.getChildrenCount());
        DataSnapshot request = encash.getChildren().iterator().next();
        assertEquals("1100", request.child("coins").getValue());
        assertEquals("upi profiles17@bank", request.child("details").getValue());

        // Treasure: a post row's menu saves the post; the profile's sheet opens the list
        RecyclerView posts = own.get().findViewById(R.id.recycle_xpression);
        posts.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lay_treasure).performClick();
        await(() -> value(FirebaseDatabase.getInstance().getReference().child("xtreasure").child(cat)).exists());
        own.get().findViewById(R.id.btn_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_treasure).performClick();
        ActivityController<X_treasure> treasure = open(X_treasure.class, next(own.get()));
        RecyclerView saved = treasure.get().findViewById(R.id.recycle_xpression);
        assertEquals(1, saved.getAdapter().getItemCount());
        assertEquals(View.GONE, treasure.get().findViewById(R.id.pbar).getVisibility());
        treasure.pause().stop().destroy();
        own.pause().stop().destroy();
    }
}
