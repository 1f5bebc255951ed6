/*
 * Drives the profile, follow-list, contest-prize, coin-encashment, treasure and contact-sync
 * screens under Robolectric, against Firebase Auth, Firestore and the Realtime Database. Each test
 * signs users in through SignIn and opens screens through the Screens rule. It then clicks views
 * and checks both the widgets and the stored data. Writes are asynchronous, so the checks poll
 * with waitFor until a document or node changes. The helpers post a text expression, find a list
 * row by its shown buddy id, and sign up by phone by reading the verification code from the log.
 */
package xyz.evdezo.hibuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.evdezo.hibuddy.Screens.next;
import static xyz.evdezo.hibuddy.Screens.text;
import static xyz.evdezo.hibuddy.Stores.result;
import static xyz.evdezo.hibuddy.Stores.snapshot;
import static xyz.evdezo.hibuddy.Stores.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 16-18: a buddy's profile, contests and coins, contact sync. */
@RunWith(RobolectricTestRunner.class)
public class ProfileContestJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Every screen the tests open goes through this rule, and the tests close each one at the end
     * of its block.
     */
    @Rule
    public final Screens screens = new Screens();

    /**
     * Blocks on the get() Task through Stores.result, so the snapshot is the stored state at the
     * moment of the call; the Query overload below does the same for queries.
     */
    private static DocumentSnapshot read(DocumentReference ref) {
        return result(ref.get());
    }

    private static QuerySnapshot read(Query query) {
        return result(query.get());
    }

    /**
     * The profile screen takes the shown user's uid from the "buddy_uid" extra.
     */
    private Intent profile(String uid) {
        return new Intent(app, Xpress_buddy_info.class).putExtra("buddy_uid", uid);
    }

    /** Types a text post on Xpression_add, as the profile's post button opens it, once the poster has a buddy id. */
    private void post(String text) {
        // Needs a signed-in user; with none, getCurrentUser() returns null and this line throws.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // getString returns null both for a missing users document and for a missing field, so the
        // poll keeps reading until the buddy id is stored.
        waitFor(() -> read(db.collection("users").document(uid)).getString("buddyid") != null);
        Xpression_add add = screens.open(Xpression_add.class, new Intent(app, Xpression_add.class));
        ((TextView) add.findViewById(R.id.txt_add_text)).setText(text);
        // The post is written asynchronously; callers such as the profile test wait on the
        // xpression query themselves before going on.
        add.findViewById(R.id.btn_xpres_post).performClick();
    }

    /** The list row (xpressions_follow_layout) whose buddy id reads `buddyId`, or null. */
    private static View rowWith(Activity screen, String buddyId) {
        // Only rows that are bound and attached count, because getChildCount is not the adapter's
        // item count; before binding this returns null, which is why callers wrap it in waitFor.
        RecyclerView list = screen.findViewById(R.id.recycle_xpression_follow);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (buddyId.equals(((TextView) row.findViewById(R.id.txt_buddyid)).getText().toString())) return row;
        }
        return null;
    }

    /**
     * The Toolbar shows its title in a child TextView; this returns that view's laid-out width, or
     * -1 when no child shows the title.
     */
    private static int titleWidth(ViewGroup toolbar, String title) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView && title.equals(((TextView) child).getText().toString())) return child.getWidth();
        }
        return -1;
    }

    @Test
    public void buddyProfileShowsDataPostsFollowChatAndLists() {
        // throughEmailLink returns the new uid and leaves that user signed in, so the post below
        // belongs to this first account.
        String bee = SignIn.throughEmailLink("profiles bee", "profiles16b@gmail.com");
        post("hello from bee #fun");
        waitFor(() -> !read(db.collection("xpression").whereEqualTo("uid", bee)).isEmpty());
        // Signing in again switches the current user, so the profile below is viewed by a
        // different account than its owner.
        String ann = SignIn.throughEmailLink("profiles ann", "profiles16a@gmail.com");
        DocumentReference beeDoc = db.collection("users").document(bee);
        // The follow and unfollow checks compare against this read value rather than a fixed
        // count.
        long followers0 = read(beeDoc).getLong("followers_count");

        Xpress_buddy_info screen = screens.open(Xpress_buddy_info.class, profile(bee));
        String beeId = read(beeDoc).getString("buddyid");
        assertEquals("profiles bee", text(screen, R.id.txt_name));
        // The toolbar shows the buddy id, not the display name.
        assertEquals(beeId, screen.toolbar.getTitle().toString());
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recycle_xpression)).getAdapter().getItemCount());
        // A width above 0 shows that the title was laid out, not only set.
        assertTrue(titleWidth(screen.toolbar, beeId) > 0);
        View follow = screen.findViewById(R.id.btn_follow1);
        // Follow is visible here because the viewer is not the profile's owner; the own-profile
        // block below checks the GONE case.
        assertEquals(View.VISIBLE, follow.getVisibility());

        follow.performClick();
        // A follow adds exactly one to followers_count and writes the viewer's document under
        // followers/<owner>/user_followers.
        waitFor(() -> read(beeDoc).getLong("followers_count") == followers0 + 1);
        assertTrue(read(db.collection("followers").document(bee).collection("user_followers").document(ann)).exists());

        screen.findViewById(R.id.btn_make_buddy).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the confirmation's work finish before the started chat intent is read.
        SignIn.settle();
        Intent chat = next(screen);
        assertEquals(Chatting_buddy.class.getName(), chat.getComponent().getClassName());
        assertEquals(bee, chat.getStringExtra("useruid"));

        // bee's followers list shows ann
        screen.findViewById(R.id.txt_followersno).performClick();
        Intent list = next(screen);
        assertEquals(bee, list.getStringExtra("uid"));
        Xpressions_follow followers = screens.open(Xpressions_follow.class, list);
        // The rows of this tab include the viewer, which proves that this tab lists the profile
        // owner's followers.
        followers.findViewById(R.id.btn_discover).performClick();
        String annId = read(db.collection("users").document(ann)).getString("buddyid");
        waitFor(() -> rowWith(followers, annId) != null);
        screens.close(followers);
        screens.close(screen);

        // ann's own profile: no Follow; her following list unfollows bee
        Xpress_buddy_info own = screens.open(Xpress_buddy_info.class, profile(ann));
        // The profile's Follow button is hidden on the viewer's own profile.
        assertEquals(View.GONE, own.findViewById(R.id.btn_follow1).getVisibility());
        own.findViewById(R.id.txt_followno).performClick();
        Xpressions_follow followings = screens.open(Xpressions_follow.class, next(own));
        // btn_ufollow shows the followings; the row's follow button then unfollows. The count goes
        // back to followers0 and the follower document is deleted.
        followings.findViewById(R.id.btn_ufollow).performClick();
        waitFor(() -> rowWith(followings, beeId) != null);
        rowWith(followings, beeId).findViewById(R.id.btn_follow).performClick();
        waitFor(() -> read(beeDoc).getLong("followers_count") == followers0);
        assertFalse(read(db.collection("followers").document(bee).collection("user_followers").document(ann)).exists());
        screens.close(followings);
        screens.close(own);
    }

    @Test
    public void unfollowOnAnotherUsersFollowingsLeavesAUserNotFollowedAsTheyWere() {
        SignIn.throughEmailLink("profiles16u ann", "profiles16u@gmail.com");
        // bee follows cal, ann follows neither (a follow is the test above's path).
        DocumentReference calDoc = db.collection("users").document("profiles16ucal");
        // The data is written directly: one user follows the other, and the signed-in account
        // follows neither of them.
        calDoc.set(new HashMap<>(Map.of("name", "profiles16u cal", "buddyid", "profcal16u", "followers_count", 1L)));
        db.collection("followings").document("profiles16ubee").collection("user_followings").document("profiles16ucal")
                .set(new HashMap<>(Map.of("uid", "profiles16ucal", "time", 1L)));
        Xpressions_follow followings = screens.open(Xpressions_follow.class,
                new Intent(app, Xpressions_follow.class).putExtra("uid", "profiles16ubee"));
        followings.findViewById(R.id.btn_ufollow).performClick();
        waitFor(() -> rowWith(followings, "profcal16u") != null);
        rowWith(followings, "profcal16u").findViewById(R.id.btn_follow).performClick();
        // No change is expected, and an absence cannot be polled for, so the test runs several
        // settle rounds before reading.
        for (int i = 0; i < 5; i++) SignIn.settle();
        // Still 1, the value written above: unfollowing from someone else's list must not touch a
        // follow the viewer never made.
        assertEquals(Long.valueOf(1), read(calDoc).getLong("followers_count"));
        assertTrue(read(db.collection("followings").document("profiles16ubee").collection("user_followings").document("profiles16ucal")).exists());
        screens.close(followings);

        // opened again without a uid (the signed-in user's lists): the tags tab is ann's too
        String ann = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // A tag under the other user and one under the signed-in user; only the second may appear.
        db.collection("followersoftag").document("profiles16ubee").collection("cats").document("beetag").set(new HashMap<>(Map.of("cat", "beetag")));
        db.collection("followersoftag").document(ann).collection("cats").document("anntag").set(new HashMap<>(Map.of("cat", "anntag")));
        Xpressions_follow own = screens.open(Xpressions_follow.class, new Intent(app, Xpressions_follow.class));
        own.findViewById(R.id.btn_tags).performClick();
        RecyclerView tags = own.findViewById(R.id.recycle_xpression_follow);
        // Exactly one row: with no uid extra, the tags tab reads the signed-in user's
        // followersoftag entries.
        waitFor(() -> tags.getChildCount() == 1);
        assertEquals("anntag", ((TextView) tags.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());
    }

    @Test
    public void contestPrizesBecomeRupeesAndTreasureListsSavedPosts() {
        String cat = SignIn.throughEmailLink("profiles cat", "profiles17c@gmail.com");
        post("keep this one #fun");
        waitFor(() -> !read(db.collection("xpression").whereEqualTo("uid", cat)).isEmpty());
        // Prizes are awarded by the backend (nothing in the app writes them): the test writes them there.
        DatabaseReference prizes = FirebaseDatabase.getInstance("https://contest-db.example/").getReference();
        // 600 coins stored under prizes_post/<uid>/prize, with nothing yet under prizes_refer.
        prizes.child("prizes_post").child(cat).child("prize").setValue(600L);
        SignIn.settle();

        Xpress_buddy_info own = screens.open(Xpress_buddy_info.class, profile(cat));
        // The profile's prize count reads the stored value and may arrive after the screen opens,
        // so it is polled.
        waitFor(() -> text(own, R.id.txt_prizes).equals("600"));
        own.findViewById(R.id.txt_prizes1).performClick();
        Win_contest win = screens.open(Win_contest.class, next(own));
        assertEquals(View.VISIBLE, win.findViewById(R.id.r1).getVisibility());
        // On open only the r1 section shows; the rules, rules-r and prize sections start hidden.
        for (int id : new int[] {R.id.rules, R.id.rulesr, R.id.prize}) assertEquals(View.GONE, win.findViewById(id).getVisibility());
        win.findViewById(R.id.btnseeprize).performClick();
        assertEquals(View.VISIBLE, win.findViewById(R.id.prize).getVisibility());
        assertEquals("600", text(win, R.id.txtprize));
        // The refer prize shows 0 because nothing is stored under prizes_refer yet.
        assertEquals("0", text(win, R.id.txtprizer));
        win.findViewById(R.id.txt3).performClick();
        assertEquals(View.VISIBLE, win.findViewById(R.id.r1).getVisibility());
        win.findViewById(R.id.cir).performClick();
        // The intent is kept so that the coins screen can be opened twice, before and after the
        // refer prize is added.
        Intent toCoins = next(win);
        screens.close(win);

        CoinstoRupees coins = screens.open(CoinstoRupees.class, toCoins);
        coins.findViewById(R.id.btn_convert).performClick();
        // 600 coins is below the 1000 minimum, so the convert button only shows a toast.
        assertEquals("Minimum 1000 coins are needed for encashment  ", ShadowToast.getTextOfLatestToast());
        prizes.child("prizes_refer").child(cat).child("prize").setValue(500L);
        coins = screens.open(CoinstoRupees.class, toCoins);
        // Reopened, the screen adds both prizes: 600 post + 500 refer = 1100 coins.
        assertEquals("1100", text(coins, R.id.totalcoins5));
        // The shown rate works out to 1000 coins a rupee: 1100 coins show as Rs 1.1.
        assertEquals("= Rs 1.1", text(coins, R.id.totalcoins6));
        coins.findViewById(R.id.btn_convert).performClick();
        // With enough coins but empty payment details, convert is still refused with a toast.
        assertEquals("Plz fill up details for payments", ShadowToast.getTextOfLatestToast());
        ((TextView) coins.findViewById(R.id.txtdetails)).setText("upi profiles17@bank");
        coins.findViewById(R.id.btn_convert).performClick();
        DataSnapshot encash = snapshot(FirebaseDatabase.getInstance("https://rewards-db.example/").getReference().child("encash").child(cat));
        // Exactly one request is pushed under encash/<uid>, so convert ran once with details
        // filled in.
        assertEquals(1, encash.getChildrenCount());
        DataSnapshot request = encash.getChildren().iterator().next();
        // The coin count is stored as the string "1100", not as a number.
        assertEquals("1100", request.child("coins").getValue());
        assertEquals("upi profiles17@bank", request.child("details").getValue());

        // Treasure: a post row's menu saves the post; the profile's sheet opens the list
        RecyclerView posts = own.findViewById(R.id.recycle_xpression);
        // The profile screen is still open; the first post row's btn_delete opens the row's menu
        // dialog, and its treasure entry saves the post under xtreasure/<uid> in the default
        // database.
        posts.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lay_treasure).performClick();
        waitFor(() -> snapshot(FirebaseDatabase.getInstance().getReference().child("xtreasure").child(cat)).exists());
        // The share button opens a sheet whose treasure button starts X_treasure.
        own.findViewById(R.id.btn_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_treasure).performClick();
        X_treasure treasure = screens.open(X_treasure.class, next(own));
        RecyclerView saved = treasure.findViewById(R.id.recycle_xpression);
        assertEquals(1, saved.getAdapter().getItemCount());
        // The progress bar is gone once the saved list has loaded its single post.
        assertEquals(View.GONE, treasure.findViewById(R.id.pbar).getVisibility());
        screens.close(treasure);
        screens.close(own);
    }

    /** The device's contacts: Robolectric has no contacts provider, so the test registers one. */
    public static class Contacts extends ReadOnlyProvider {
        /**
         * Static so that a test can swap the numbers before each sync; the empty default yields an
         * empty cursor.
         */
        static String[] numbers = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String number : numbers) cursor.addRow(new Object[] {number});
            return cursor;
        }
    }

    /** Signs up through Login_mobile_no and Login_mobile_entercode (the code is read from the logged SMS). */
    private String signUpByPhone(String name, String number) {
        // Signs out first so that the flow creates a new user rather than reusing the current one.
        FirebaseAuth.getInstance().signOut();
        // Choosing English first stores a language choice in the app's preferences before the
        // phone screens open.
        Robolectric.buildActivity(Language_select.class).setup().get().findViewById(R.id.img_en).performClick();
        Login_mobile_no phone = screens.open(Login_mobile_no.class, new Intent(app, Login_mobile_no.class));
        ((TextView) phone.findViewById(R.id.txt_give_name)).setText(name);
        ((TextView) phone.findViewById(R.id.txt_country_code)).setText("+91");
        ((TextView) phone.findViewById(R.id.txt_mobileno)).setText(number);
        phone.findViewById(R.id.btn_startvarification).performClick();
        SignIn.settle();
        String code = null;
        // The pattern captures the token after "code is" for this number only.
        Pattern sms = Pattern.compile("SMS to \\+91" + number + ": your verification code is (\\S+)");
        // The loop does not break, so the last matching log line wins; with no match, code stays
        // null and the verification below does not succeed.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            Matcher m = sms.matcher(item.msg);
            if (m.find()) code = m.group(1);
        }
        Login_mobile_entercode enter = screens.open(Login_mobile_entercode.class, next(phone));
        ((TextView) enter.findViewById(R.id.txt_code)).setText(code);
        enter.findViewById(R.id.btn_varify).performClick();
        waitFor(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        waitFor(() -> read(db.collection("users").document(uid)).getString("buddyid") != null);
        // Drains every start queued by the sign-up screens, so a later next(...) sees only new
        // starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the sign-up screens' own starts
        }
        return uid;
    }

    private Xpress_sync_contact syncContacts(Xpressions_follow follow) {
        // The sync menu item starts Xpress_sync_contact from the follow screen.
        shadowOf(follow).clickMenuItem(R.id.sync);
        Xpress_sync_contact sync = screens.open(Xpress_sync_contact.class, next(follow));
        sync.findViewById(R.id.btn_getcontact).performClick();
        // The wait ends once btn_getcontact reads enabled again after the click that started the
        // contact read.
        waitFor(() -> sync.findViewById(R.id.btn_getcontact).isEnabled());
        return sync;
    }

    /**
     * Same lookup as rowWith, on the sync list, returning the row's follow button; null when the
     * row is not bound, so a click on the result throws.
     */
    private static Button followOf(Xpress_sync_contact sync, String buddyId) {
        RecyclerView list = sync.findViewById(R.id.recycle_contact_sync);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (buddyId.equals(((TextView) row.findViewById(R.id.txt_buddyid)).getText().toString())) return row.findViewById(R.id.btn_follow);
        }
        return null;
    }

    @Test
    public void syncedContactsAreMatchedToUsersAndRememberTheFollow() {
        String dee = signUpByPhone("profiles dee", "9800000181");
        String eve = signUpByPhone("profiles eve", "9800000182");
        String deeId = read(db.collection("users").document(dee)).getString("buddyid");
        String eveId = read(db.collection("users").document(eve)).getString("buddyid");
        // Registers Contacts under the contacts authority and grants READ_CONTACTS, so the sync
        // screen can read the numbers below.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Three numbers in the +91 form used at sign-up: two match the accounts just created, and
        // the third matches nobody, so the list below has 2 rows.
        Contacts.numbers = new String[] {"+919800000181", "+919800000182", "+919800000189"};
        String ann = SignIn.throughEmailLink("profiles fay", "profiles18f@gmail.com");

        Intent fromMain = new Intent(app, Xpressions_follow.class).putExtra("uid", ann);
        Xpressions_follow follow = screens.open(Xpressions_follow.class, fromMain);
        Xpress_sync_contact sync = syncContacts(follow);
        // fb5 is the message shown when at least one contact uses the app; fb6 below is the one
        // shown when none does.
        assertEquals(app.getString(R.string.fb5), text(sync, R.id.txt_msg));
        assertEquals(2, ((RecyclerView) sync.findViewById(R.id.recycle_contact_sync)).getAdapter().getItemCount());
        followOf(sync, deeId).performClick();
        // Following from the sync list writes the same follower document as the profile's Follow
        // button.
        waitFor(() -> read(db.collection("followers").document(dee).collection("user_followers").document(ann)).exists());

        Xpress_sync_contact again = syncContacts(follow);
        // A second sync marks an existing follow: the button is disabled and shows a check mark,
        // while the unfollowed match stays enabled.
        waitFor(() -> !followOf(again, deeId).isEnabled());
        assertEquals("\u2714", followOf(again, deeId).getText().toString());
        assertTrue(followOf(again, eveId).isEnabled());
        screens.close(follow);

        // nobody among the contacts uses the app
        Contacts.numbers = new String[] {"+919800000189"};
        String gus = SignIn.throughEmailLink("profiles gus", "profiles18g@gmail.com");
        Xpressions_follow alone = screens.open(Xpressions_follow.class, new Intent(app, Xpressions_follow.class).putExtra("uid", gus));
        assertEquals(app.getString(R.string.fb6), text(syncContacts(alone), R.id.txt_msg));
        screens.close(alone);
    }
}
