/*
 * Robolectric tests drive the chat hub, buddy search, group chat, post forwarding and Nirvana
 * screens against Firestore, and check both the stored documents and the rows the screens show.
 * Each test signs users in with SignIn.throughEmailLink, and the last call decides who the current
 * user is, so the order of those calls picks which side of a conversation a screen acts for. Data
 * a test doesn't exercise is seeded straight into the store. Screens are opened through the
 * Screens rule, usually from the Intent that next() reports the previous screen started. Clicks
 * are followed by SignIn.settle or waitFor before any assertion reads the store.
 */
package xyz.evdezo.hibuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.evdezo.hibuddy.Screens.next;
import static xyz.evdezo.hibuddy.Stores.doc;
import static xyz.evdezo.hibuddy.Stores.result;
import static xyz.evdezo.hibuddy.Stores.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Jobs 19, 21 and 22: the chat hub and finding a buddy, groups and forwarding, Nirvana. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatJobsTest {
    /**
     * The Robolectric application, used as the Context for every Intent the tests build and for
     * the cache and files folders in the file test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final FirebaseFirestore store = FirebaseFirestore.getInstance();
    @Rule
    public final Screens screens = new Screens();

    /**
     * Reads a whole collection by waiting, through result(), on the get() task. The tests use its
     * size() to check how many documents exist, where 0 means the collection is empty.
     */
    private QuerySnapshot docs(String path) {
        return result(store.collection(path).get());
    }

    /** The row of a list whose view textId reads text (after the layout the looper runs). */
    private static View row(RecyclerView list, int textId, String text) {
        // The list is measured and laid out by hand at an exact 1080 by 1920 so that it binds its
        // visible children. Only those children are searched, and a row counts as a match when its
        // text contains the wanted string. The AssertionError at the end doubles as a check that a
        // screen shows a value.
        SignIn.settle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            if (view != null && view.getText().toString().contains(text)) return list.getChildAt(i);
        }
        // Reached when no bound child matched, either because the text is absent or because the
        // row lies past the laid-out area.
        throw new AssertionError("no row reading " + text);
    }

    /** A buddy entry as find_buddy writes it (adding buddies is job 19's test). */
    private void buddies(String uid1, String name1, String uid2, String name2) {
        // Each side's document is keyed by the other user's uid. For the call buddies(a, "ay", b,
        // "bee"), users/a/buddies/b gets user_uid b and name "bee", and users/b/buddies/a gets
        // user_uid a and name "ay".
        Map<String, Object> entry = new HashMap<>();
        entry.put("user_uid", uid2);
        entry.put("name", name2);
        entry.put("image", "");
        entry.put("unread_post", 0);
        entry.put("last_active", 1L);
        store.collection("users").document(uid1).collection("buddies").document(uid2).set(entry);
        // The mirror starts as a copy so it keeps the same image, unread_post 0 and last_active 1.
        // Only the two fields naming the other person are overwritten.
        Map<String, Object> mirror = new HashMap<>(entry);
        mirror.put("user_uid", uid1);
        mirror.put("name", name1);
        store.collection("users").document(uid2).collection("buddies").document(uid1).set(mirror);
        SignIn.settle();
    }

    /** Chatscreen as the main screen's Chat button opens it, on the given tab. */
    private Chatscreen hub(int tab) {
        // The Intent carries no extras, matching the Chat button's launch. The tests use tab 1 to
        // reach the group list and tab 2 to reach the Nirvana tab.
        Chatscreen hub = screens.open(Chatscreen.class, new Intent(app, Chatscreen.class));
        ((ViewPager) hub.findViewById(R.id.view_pager)).setCurrentItem(tab);
        SignIn.settle();
        return hub;
    }

    /**
     * The row is found by its group name, and the click goes to the name view itself rather than
     * the row. The chat is then opened from the Intent the hub started.
     */
    private Chatting_group openGroupChat(Chatscreen hub, String groupName) {
        row(hub.findViewById(R.id.recycle_group), R.id.txtgp_name, groupName).findViewById(R.id.txtgp_name).performClick();
        return screens.open(Chatting_group.class, next(hub, Chatting_group.class));
    }

    /**
     * SignIn.settle after the click lets the message write and the list update land before the
     * caller asserts.
     */
    private void send(Chatting_group chat, String text) {
        ((TextView) chat.findViewById(R.id.txtmsg)).setText(text);
        chat.findViewById(R.id.btnsend).performClick();
        SignIn.settle();
    }

    @Test
    public void job19_buddyFoundByIdIsListedInTheHubAndOpensTheirChat() {
        // B signs in first, so A, who signs in after, becomes the current user who searches for B.
        // The test waits for B's buddyid because that is the value typed into the search.
        String bUid = SignIn.throughEmailLink("groups19 bee", "groups19b@gmail.com");
        waitFor(() -> doc("users/" + bUid).getString("buddyid") != null);
        String bId = doc("users/" + bUid).getString("buddyid");
        String bName = doc("users/" + bUid).getString("name");
        String aUid = SignIn.throughEmailLink("groups19 ay", "groups19a@gmail.com");
        // The main screen's users/<uid> listener is never removed and throws when signed out:
        // let A's sign-in writes land while A is signed in.
        waitFor(() -> doc("users/" + aUid).getString("buddyid") != null);
        Tab_xpressions_main main = screens.open(Tab_xpressions_main.class, new Intent(app, Tab_xpressions_main.class));
        main.findViewById(R.id.btn_chatting).performClick();
        Chatscreen hub = screens.open(Chatscreen.class, next(main, Chatscreen.class));
        // The hub is the one opened from the main screen's Chat button, and its addbuddy menu item
        // is what starts find_buddy.
        shadowOf(hub).clickMenuItem(R.id.addbuddy);
        find_buddy finder = screens.open(find_buddy.class, next(hub, find_buddy.class));
        SearchView search = (SearchView) ((Toolbar) finder.findViewById(R.id.toolbar_follow)).getMenu()
                .findItem(R.id.id_search).getActionView();
        // The second argument, false, sets the query without submitting it. The search result row
        // is then matched on B's buddyid text.
        search.setQuery(bId, false);
        row(finder.findViewById(R.id.recycle_find_buddy), R.id.txtuser_name_find_buddy, bId)
                .findViewById(R.id.btn_makebuddy).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button of the confirm dialog makes the buddy link. Settling afterwards lets
        // find_buddy start the chat with B.
        SignIn.settle();
        assertEquals(bUid, next(finder, Chatting_buddy.class).getStringExtra("useruid"));
        // The test waits for B's side of the pair, written for A, before it checks the hub's list
        // and B's user_uid field.
        waitFor(() -> doc("users/" + bUid + "/buddies/" + aUid).exists());

        // The hub's buddy list now shows the new buddy; a tap opens the chat with them.
        row(hub.findViewById(R.id.recycle_buddy), R.id.txtuser_name, bName).findViewById(R.id.txtuser_name).performClick();
        assertEquals(bUid, next(hub, Chatting_buddy.class).getStringExtra("useruid"));
        assertEquals(aUid, doc("users/" + bUid + "/buddies/" + aUid).getString("user_uid"));
    }

    @Test
    public void job21_groupCreatedListedAndTextsOfTwoMembersReachBoth() {
        String bUid = SignIn.throughEmailLink("groups21 bee", "groups21b@gmail.com");
        String aUid = SignIn.throughEmailLink("groups21 ay", "groups21a@gmail.com");
        // The two users are made buddies directly so that B appears in group_select when A adds
        // members.
        buddies(aUid, "groups21 ay", bUid, "groups21 bee");

        Chatscreen hubA = hub(1);
        shadowOf(hubA).clickMenuItem(R.id.newgp);
        Add_group add = screens.open(Add_group.class, next(hubA, Add_group.class));
        ((TextView) add.findViewById(R.id.txt_add_group)).setText("  groups21 club ");
        // The name typed earlier has spaces around it, and the stored group_name is checked as
        // "groups21 club", which shows the name is trimmed. Clicking add returns to Chatscreen.
        add.findViewById(R.id.btn_add_group).performClick();
        next(add, Chatscreen.class);
        SignIn.settle();
        // Exactly one membership document is expected for A. Its id is then used as the group id
        // for the groups/<gid> document and the message collection.
        QuerySnapshot groups = docs("users/" + aUid + "/groups_member_of");
        assertEquals(1, groups.size());
        String gid = groups.getDocuments().get(0).getId();
        assertEquals("groups21 club", doc("groups/" + gid).getString("group_name"));

        // A adds B from the group's info screen, then writes.
        Chatting_group chatA = openGroupChat(hubA, "groups21 club");
        // A tap on the chat's toolbar opens group_info_screen, whose add_member button leads to
        // group_select.
        chatA.findViewById(R.id.toolbar_groupchat).performClick();
        group_info_screen info = screens.open(group_info_screen.class, next(chatA, group_info_screen.class));
        info.findViewById(R.id.add_member).performClick();
        group_select select = screens.open(group_select.class, next(info, group_select.class));
        row(select.findViewById(R.id.recycler_gp_select), R.id.txt_name_gp_select, "groups21 bee")
                .findViewById(R.id.txt_name_gp_select).performClick();
        SignIn.settle();
        send(chatA, "hello from ay");
        // B's unread count becomes 1 after A's single message. This is the proof that adding B
        // took effect before the hub is closed.
        waitFor(() -> Long.valueOf(1).equals(doc("users/" + bUid + "/groups_member_of/" + gid).getLong("unread_post")));
        screens.close(hubA);

        // Signing in again makes B the current user for the second hub and chat screen.
        SignIn.throughEmailLink("groups21 bee", "groups21b@gmail.com");
        Chatting_group chatB = openGroupChat(hub(1), "groups21 club");
        // The row lookup itself asserts that A's message is shown to B.
        row(chatB.findViewById(R.id.buddy_chat), R.id.txt_buddy_text, "hello from ay");
        // Opening the chat read it: B's unread count is back to 0.
        assertEquals(Long.valueOf(0), doc("users/" + bUid + "/groups_member_of/" + gid).getLong("unread_post"));
        send(chatB, "hi from bee");

        // Both texts must be stored in the group's one shared msg collection, whatever their
        // order.
        List<String> texts = new ArrayList<>();
        for (DocumentSnapshot m : docs("msg_group_chat/" + gid + "/msg").getDocuments()) texts.add(m.getString("message"));
        assertTrue(texts.contains("hello from ay") && texts.contains("hi from bee"));
        // A's chat screen is still open from before, so finding B's reply in its list shows the
        // chat updates live for the other member.
        row(chatA.findViewById(R.id.buddy_chat), R.id.txt_buddy_text, "hi from bee");
        row(chatB.findViewById(R.id.buddy_chat), R.id.txt_buddy_text, "hi from bee");
    }

    @Test
    public void job21_feedRowForwardsAPostToAGroup() {
        String aUid = SignIn.throughEmailLink("groups21f ay", "groups21f@gmail.com");
        // A post of A's and a group A is in (creating them are other tests' paths).
        Map<String, Object> post = new HashMap<>();
        post.put("uid", aUid);
        post.put("postkey", "groups21fpost");
        post.put("msg", "groups21f sunset");
        post.put("name", "groups21f ay");
        post.put("image", "");
        post.put("video", "");
        post.put("thumbnail", "");
        post.put("visibleto", "all");
        post.put("time", System.currentTimeMillis());
        store.collection("xpression").document("groups21fpost").set(post);
        Map<String, Object> group = new HashMap<>();
        group.put("group_name", "groups21f walkers");
        group.put("groupid", "groups21fgroup");
        group.put("group_foto", "");
        store.collection("groups").document("groups21fgroup").set(group);
        // The members document is keyed by uid. The same group map is copied into A's
        // groups_member_of, which is where fwd_post_screen lists the group from.
        store.collection("groups").document("groups21fgroup").collection("members").document(aUid).set(new HashMap<>(Map.of("member_id", aUid)));
        store.collection("users").document(aUid).collection("groups_member_of").document("groups21fgroup").set(group);
        SignIn.settle();

        // A's own profile (Chatscreen's profile button) lists the post; its menu forwards it.
        Chatscreen hub = hub(0);
        // With no user extra, the profile button opens A's own Xpress_buddy_info, which lists the
        // seeded post.
        hub.findViewById(R.id.btn_profile).performClick();
        Xpress_buddy_info profile = screens.open(Xpress_buddy_info.class, next(hub, Xpress_buddy_info.class));
        // The btn_delete view in the row is the one that opens the post's options dialog.
        row(profile.findViewById(R.id.recycle_xpression), R.id.txt_xpress_text, "groups21f sunset")
                .findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lay_share_bandhoo).performClick();
        // The forward screen gets the post's document id as key_post.
        Intent forward = next(profile, fwd_post_screen.class);
        assertEquals("groups21fpost", forward.getStringExtra("key_post"));

        fwd_post_screen screen = screens.open(fwd_post_screen.class, forward);
        row(screen.findViewById(R.id.recycler_fwd_groups), R.id.txtuser_name, "groups21f walkers")
                .findViewById(R.id.fwd_post_card).performClick();
        // One tap on the group card writes exactly one group message. The message text is the
        // post's msg field, and sentby is the current user.
        waitFor(() -> docs("msg_group_chat/groups21fgroup/msg").size() == 1);
        DocumentSnapshot sent = docs("msg_group_chat/groups21fgroup/msg").getDocuments().get(0);
        assertEquals("groups21f sunset", sent.getString("message"));
        assertEquals(aUid, sent.getString("sentby"));
    }

    @Test
    public void addGroupRefusesANameOfOnlySpaces() {
        String aUid = SignIn.throughEmailLink("groups21n ay", "groups21n@gmail.com");
        Add_group add = screens.open(Add_group.class, new Intent(app, Add_group.class));
        ((TextView) add.findViewById(R.id.txt_add_group)).setText("   ");
        add.findViewById(R.id.btn_add_group).performClick();
        SignIn.settle();
        // An all-space name is refused: the add_gp string appears as a toast, the screen stays
        // open, and no membership document is written.
        assertEquals(add.getString(R.string.add_gp), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(0, docs("users/" + aUid + "/groups_member_of").size());
    }

    @Test
    public void groupFileSentByOneMemberIsDownloadedAndOpenedByAnother() throws IOException {
        String bUid = SignIn.throughEmailLink("groups21g bee", "groups21gb@gmail.com");
        String aUid = SignIn.throughEmailLink("groups21g ay", "groups21ga@gmail.com");
        // A group of A and B (creating one is the job test's path).
        for (String uid : new String[]{aUid, bUid}) {
            // Both users get a membership entry with unread_post 0 and a members document, so each
            // can open the group chat with only the groupid extra.
            Map<String, Object> entry = new HashMap<>();
            entry.put("group_name", "groups21g team");
            entry.put("groupid", "groups21ggroup");
            entry.put("unread_post", 0);
            store.collection("users").document(uid).collection("groups_member_of").document("groups21ggroup").set(entry);
            store.collection("groups").document("groups21ggroup").collection("members").document(uid).set(new HashMap<>(Map.of("member_id", uid)));
        }
        // The same Intent is reused to open the chat as A and, later, as B.
        Intent chat = new Intent(app, Chatting_group.class).putExtra("groupid", "groups21ggroup");
        Chatting_group chatA = screens.open(Chatting_group.class, chat);
        // The button starts an activity for result. Its Intent is then read back with
        // getNextStartedActivityForResult, and the test answers it with RESULT_OK and the file's
        // Uri.
        chatA.findViewById(R.id.btn_addotherfile).performClick();
        // The host has no document picker: the picked file comes back as a file Uri.
        File picked = new File(app.getCacheDir(), "groups21g-minutes.pdf");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write("minutes of the walk".getBytes());
        }
        shadowOf(chatA).receiveResult(shadowOf(chatA).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        // The test waits until the single message has a non-empty other_file, meaning the upload
        // has finished and its reference is stored.
        waitFor(() -> docs("msg_group_chat/groups21ggroup/msg").size() == 1
                && !docs("msg_group_chat/groups21ggroup/msg").getDocuments().get(0).getString("other_file").isEmpty());
        // B's phone has no copy: the sender's copy in this one app's files folder goes.
        File copy = new File(app.getFilesDir(), "Bandhoo/files/groups21g-minutes.pdf");
        // A successful delete() proves the sender's screen kept a copy at that path. Removing it
        // lets the later exists check show that B's tap downloaded the file again.
        assertTrue(copy.delete());

        // Signing in as B means the chat opened next acts for the receiving member.
        SignIn.throughEmailLink("groups21g bee", "groups21gb@gmail.com");
        Chatting_group chatB = screens.open(Chatting_group.class, chat);
        row(chatB.findViewById(R.id.buddy_chat), R.id.txt_filename, "groups21g-minutes.pdf")
                .findViewById(R.id.txt_filename).performClick();
        // Only once the download has recreated the file does the chat start its viewer.
        waitFor(copy::exists);
        Intent view = shadowOf(chatB).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Reading the viewer's Uri back through the content resolver must give the exact bytes A
        // picked.
        try (InputStream in = app.getContentResolver().openInputStream(view.getData())) {
            assertEquals("minutes of the walk", new String(in.readAllBytes()));
        }
    }

    @Test
    public void creatorDeletingAGroupOfTwoRemovesItForBothAndReturnsOnce() {
        String bUid = SignIn.throughEmailLink("groups21d bee", "groups21db@gmail.com");
        String aUid = SignIn.throughEmailLink("groups21d ay", "groups21da@gmail.com");
        // A's group of A and B (creating one is the job test's path).
        Map<String, Object> group = new HashMap<>();
        group.put("group_name", "groups21d crew");
        group.put("groupid", "groups21dgroup");
        group.put("group_foto", "");
        // added_by set to A's uid makes A the group's creator. This is what makes the leave button
        // delete the whole group rather than only A's membership.
        group.put("added_by", aUid);
        store.collection("groups").document("groups21dgroup").set(group);
        for (String uid : new String[]{aUid, bUid}) {
            store.collection("users").document(uid).collection("groups_member_of").document("groups21dgroup").set(group);
            store.collection("groups").document("groups21dgroup").collection("members").document(uid).set(new HashMap<>(Map.of("member_id", uid)));
        }
        group_info_screen info = screens.open(group_info_screen.class,
                new Intent(app, group_info_screen.class).putExtra("groupid", "groups21dgroup"));
        // Settling lets the confirm dialog appear before its positive button is clicked.
        info.findViewById(R.id.btn_leave_group).performClick();
        SignIn.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The hub is expected as the first screen started after confirming.
        next(info, Chatscreen.class);
        // Once the group document is gone, both members' groups_member_of entries must be gone as
        // well.
        waitFor(() -> !doc("groups/groups21dgroup").exists());
        assertFalse(doc("users/" + aUid + "/groups_member_of/groups21dgroup").exists());
        assertFalse(doc("users/" + bUid + "/groups_member_of/groups21dgroup").exists());
        SignIn.settle();
        // No second screen may be started after the hub, so the info screen navigates only once.
        assertNull(next(info));
    }

    @Test
    public void job22_nirvanaMessageToAnAllowingBuddyIsListedForThem() {
        String bUid = SignIn.throughEmailLink("groups22 bee", "groups22b@gmail.com");
        String aUid = SignIn.throughEmailLink("groups22 ay", "groups22a@gmail.com");
        buddies(aUid, "groups22 ay", bUid, "groups22 bee");

        // B lets A send (Nirvana_settings, from the Nirvana tab's menu).
        SignIn.throughEmailLink("groups22 bee", "groups22b@gmail.com");
        // B, now signed in again, opens the Nirvana tab, whose setting menu item leads to
        // Nirvana_settings.
        Chatscreen hubB = hub(2);
        shadowOf(hubB).clickMenuItem(R.id.setting);
        Nirvana_settings settings = screens.open(Nirvana_settings.class, next(hubB, Nirvana_settings.class));
        // Ticking the box writes nirvana_allow 1 into A's entry for B, not B's entry for A, so the
        // permission is read from the sender's side of the pair.
        row(settings.findViewById(R.id.nirvana_recycle_settings), R.id.txtuser_name, "groups22 ay")
                .findViewById(R.id.check_nirvana_allow).performClick();
        SignIn.settle();
        assertEquals(Long.valueOf(1), doc("users/" + aUid + "/buddies/" + bUid).getLong("nirvana_allow"));
        screens.close(settings);
        screens.close(hubB);

        // A picks B in Nirvana_buddy_list and sends.
        SignIn.throughEmailLink("groups22 ay", "groups22a@gmail.com");
        Chatscreen hubA = hub(2);
        // The Nirvana tab's send button lists buddies. The row's card opens Nirvana_send_msg for
        // that buddy.
        hubA.findViewById(R.id.btn_nirvana_send_msg).performClick();
        Nirvana_buddy_list list = screens.open(Nirvana_buddy_list.class, next(hubA, Nirvana_buddy_list.class));
        row(list.findViewById(R.id.nirvana_recycle_buddy_list), R.id.txtuser_name, "groups22 bee")
                .findViewById(R.id.fwd_post_card).performClick();
        Nirvana_send_msg send = screens.open(Nirvana_send_msg.class, next(list, Nirvana_send_msg.class));
        ((TextView) send.findViewById(R.id.edit_nirvana_msg)).setText(" groups22 you are kind ");
        // The message is typed with spaces around it, and it is later read back trimmed. After
        // sending, the screen finishes.
        send.findViewById(R.id.btn_nirvana_send).performClick();
        SignIn.settle();
        assertTrue(send.isFinishing());
        screens.close(hubA);

        // B's Nirvana tab lists it.
        SignIn.throughEmailLink("groups22 bee", "groups22b@gmail.com");
        Chatscreen hubB2 = hub(2);
        // B's received messages are stored under B's uid. Exactly one is expected, and the hub's
        // Nirvana list must show it.
        QuerySnapshot received = docs("nirvana_msg/" + bUid + "/nirvana");
        assertEquals(1, received.size());
        assertEquals("groups22 you are kind", received.getDocuments().get(0).getString("nir_msg"));
        row(hubB2.findViewById(R.id.recycle_nirvana), R.id.txt_msg, "groups22 you are kind");
    }
}
