/*
 * Robolectric tests for the one-to-one chat screen Chatting_buddy. Text and images must be stored
 * encrypted and read back decrypted by the other user, an image to a buddy with no published key
 * must not be sent, blank text must be refused, and a selected message can be deleted. Both users
 * share one host, so a test switches sides by signing in again through SignIn.throughEmailLink.
 * Each side's key state is kept in the Pubkeys documents and the "seckey" preferences, which
 * openChat waits on. Messages are read back from msg_buddy_chat under a pair of uids ordered by
 * string comparison.
 */
package xyz.evdezo.hibuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.evdezo.hibuddy.Stores.result;
import static xyz.evdezo.hibuddy.Stores.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;

import device.keystore.AndroidKeyStoreProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 20: one-to-one chat (Chatting_buddy). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatJobsTest {
    private Application app;
    private final FirebaseFirestore store = FirebaseFirestore.getInstance();
    @Rule
    public final Screens screens = new Screens();

    @Before
    public void setUp() {
        // the device's key store, which the host provides (as Start does)
        AndroidKeyStoreProvider.install();
        app = RuntimeEnvironment.getApplication();
    }

    /** find_buddy.addBuddy's two entries, written here as it writes them (the hub's job has its own test). */
    private void makeBuddies(String a, String aName, String b, String bName) {
        // Two entries, one per direction: pair[0] owns the buddies subcollection, pair[1] is the
        // buddy's uid, and pair[2] is the buddy's name.
        for (String[] pair : new String[][]{{a, b, bName}, {b, a, aName}}) {
            Map<String, Object> entry = new HashMap<>();
            entry.put("user_uid", pair[1]);
            entry.put("name", pair[2]);
            entry.put("image", "");
            entry.put("unread_post", 0);
            entry.put("last_active", Calendar.getInstance().getTimeInMillis());
            // result blocks on each write, so both entries exist before a chat is opened.
            result(store.collection("users").document(pair[0]).collection("buddies").document(pair[1]).set(entry));
        }
    }

    /** Opens the chat as frag_chatscreen_buddy's row does, and waits for its key setup. */
    private Chatting_buddy openChat(String me, String buddy) {
        // The "useruid" extra names the buddy, not the signed-in user.
        Chatting_buddy chat = screens.open(Chatting_buddy.class, new Intent(app, Chatting_buddy.class).putExtra("useruid", buddy));
        // the key setup publishes this side's public key and keeps the wrapped chat key in "seckey"
        waitFor(() -> result(store.collection("Pubkeys").document(me).collection(buddy).document(buddy).get()).exists()
                && chat.getSharedPreferences("seckey", 0).contains(buddy));
        return chat;
    }

    /**
     * Users PREFIXa and PREFIXb are buddies, and b has opened the chat once (b's device has
     * published its key for a). Ends signed in as a. Returns {a, b}.
     */
    private String[] buddiesWithKeys(String prefix) {
        // The order matters: b and a sign up, the buddies are written, b signs in again to open
        // and close the chat so b's key is published, and a signs in last.
        String b = SignIn.throughEmailLink(prefix + " bea", prefix + "b@gmail.com");
        String a = SignIn.throughEmailLink(prefix + " al", prefix + "a@gmail.com");
        makeBuddies(a, prefix + " al", b, prefix + " bea");
        SignIn.throughEmailLink(prefix + " bea", prefix + "b@gmail.com");
        screens.close(openChat(b, a));
        SignIn.throughEmailLink(prefix + " al", prefix + "a@gmail.com");
        return new String[]{a, b};
    }

    private List<DocumentSnapshot> messages(String a, String b) {
        // The chat is stored under the smaller uid's document and the larger uid's collection; for
        // uids "k2" and "b7" that is document "b7", collection "k2", whichever side is asking.
        String lo = a.compareTo(b) < 0 ? a : b, hi = a.compareTo(b) < 0 ? b : a;
        return result(store.collection("msg_buddy_chat").document(lo).collection(hi).get()).getDocuments();
    }

    private static List<String> rowTexts(Chatting_buddy chat) {
        List<String> texts = new ArrayList<>();
        RecyclerView list = chat.findViewById(R.id.buddy_chat);
        // Only rows currently attached to the RecyclerView are read, and hidden text views such as
        // those in image rows are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.txt_buddy_text);
            if (text.getVisibility() == View.VISIBLE) texts.add(text.getText().toString());
        }
        return texts;
    }

    @Test
    public void textIsStoredEncryptedAndReadDecryptedByTheBuddy() {
        String[] ab = buddiesWithKeys("chat1");
        String a = ab[0], b = ab[1];
        Chatting_buddy chatA = openChat(a, b);
        ((EditText) chatA.findViewById(R.id.txtmsg)).setText("hello bea");
        chatA.findViewById(R.id.btnsend).performClick();
        waitFor(() -> messages(a, b).size() == 1);
        DocumentSnapshot stored = messages(a, b).get(0);
        // The plain message field stays empty; the content is in blobmsg.
        assertEquals("", stored.getString("message"));
        assertEquals(true, stored.getBoolean("crypted"));
        // ISO_8859_1 maps each byte to one char, so contains checks the raw ciphertext bytes for
        // the plaintext.
        String cipher = new String(stored.getBlob("blobmsg").toBytes(), StandardCharsets.ISO_8859_1);
        assertFalse(cipher.contains("hello"));
        // nor do the previews in both chat lists
        for (String[] side : new String[][]{{a, b}, {b, a}}) {
            DocumentReference entry = store.collection("users").document(side[0]).collection("buddies").document(side[1]);
            // The preview is written asynchronously; the test waits for it and then expects it to
            // be empty instead of the text.
            waitFor(() -> result(entry.get()).getString("last_msg") != null);
            assertEquals("", result(entry.get()).getString("last_msg"));
        }
        screens.close(chatA);

        // Signs in as bea on the same host; her chat must decrypt the message into its original
        // text.
        SignIn.throughEmailLink("chat1 bea", "chat1b@gmail.com");
        Chatting_buddy chatB = openChat(b, a);
        waitFor(() -> rowTexts(chatB).contains("hello bea"));
    }

    @Test
    public void imageIsSentEncryptedAndTheBuddyDownloadsItDecrypted() throws Exception {
        String[] ab = buddiesWithKeys("chat2");
        String a = ab[0], b = ab[1];
        Chatting_buddy chatA = openChat(a, b);
        chatA.findViewById(R.id.addfile).performClick();
        // addfile shows the attach options, and btn_addimage starts a pick for result.
        chatA.findViewById(R.id.btn_addimage).performClick();
        Intent pick = shadowOf(chatA).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        byte[] image = pngImage();
        Files.write(new File(app.getCacheDir(), "chat2.png").toPath(), image);
        // the host has no gallery: the picked image comes from a provider registered here
        Robolectric.setupContentProvider(PickedImages.class, "chat.picked");
        shadowOf(chatA).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://chat.picked/chat2.png")));
        waitFor(() -> messages(a, b).size() == 1);
        DocumentSnapshot stored = messages(a, b).get(0);
        assertEquals(true, stored.getBoolean("crypted"));
        File uploaded = new File(app.getCacheDir(), "chat2-uploaded");
        result(FirebaseStorage.getInstance().getReferenceFromUrl(stored.getString("image_file")).getFile(uploaded));
        // The stored file differs from the original bytes, so the image was uploaded encrypted.
        assertFalse(Arrays.equals(image, Files.readAllBytes(uploaded.toPath())));
        screens.close(chatA);

        // B's device has not got A's local copies of the image
        deleteTree(new File(app.getFilesDir(), "Bandhoo"));
        SignIn.throughEmailLink("chat2 bea", "chat2b@gmail.com");
        Chatting_buddy chatB = openChat(b, a);
        waitFor(() -> ((RecyclerView) chatB.findViewById(R.id.buddy_chat)).getChildCount() == 1);
        View row = ((RecyclerView) chatB.findViewById(R.id.buddy_chat)).getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.image).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_download).getVisibility());
        row.findViewById(R.id.btn_download).performClick();
        // The decrypted file's name is built from the message's filename field.
        File received = new File(app.getFilesDir(), "Bandhoo/images/chat" + stored.getString("filename") + ".jpg");
        // readBytes gives an empty array on error, so the wait keeps polling while the file is
        // still being written.
        waitFor(() -> received.exists() && Arrays.equals(image, readBytes(received)));
    }

    @Test
    public void imageToABuddyWithoutAKeyIsNotSentInPlain() throws Exception {
        String b = SignIn.throughEmailLink("chat4 bea", "chat4b@gmail.com");
        String a = SignIn.throughEmailLink("chat4 al", "chat4a@gmail.com");
        makeBuddies(a, "chat4 al", b, "chat4 bea");
        // bea has never opened the chat, so her device has published no key for al
        Chatting_buddy chat = openChat(a, b);
        chat.findViewById(R.id.addfile).performClick();
        chat.findViewById(R.id.btn_addimage).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        Files.write(new File(app.getCacheDir(), "chat4.png").toPath(), pngImage());
        Robolectric.setupContentProvider(PickedImages.class, "chat.picked");
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://chat.picked/chat4.png")));
        // add_gp2 is the toast expected when no key exists for the buddy.
        waitFor(() -> chat.getString(R.string.add_gp2).equals(ShadowToast.getTextOfLatestToast()));
        // Extra settle rounds give any late send time to land before the message count is checked.
        for (int i = 0; i < 5; i++) SignIn.settle();
        assertEquals(0, messages(a, b).size());
    }

    @Test
    public void emptyTextIsNotSentAndASelectedMessageIsDeleted() {
        String b = SignIn.throughEmailLink("chat3 bea", "chat3b@gmail.com");
        String a = SignIn.throughEmailLink("chat3 al", "chat3a@gmail.com");
        makeBuddies(a, "chat3 al", b, "chat3 bea");
        Chatting_buddy chat = openChat(a, b);
        EditText input = chat.findViewById(R.id.txtmsg);
        // Whitespace-only text shows the ftbcs3 toast, and nothing is stored.
        input.setText("   ");
        chat.findViewById(R.id.btnsend).performClick();
        SignIn.settle();
        assertEquals(chat.getString(R.string.ftbcs3), ShadowToast.getTextOfLatestToast());
        assertEquals(0, messages(a, b).size());

        input.setText("delete me");
        chat.findViewById(R.id.btnsend).performClick();
        waitFor(() -> rowTexts(chat).contains("delete me"));
        RecyclerView list = chat.findViewById(R.id.buddy_chat);
        // A long click selects the message, which makes the toolbar's delete action act on it.
        list.getChildAt(0).findViewById(R.id.txt_buddy_text).performLongClick();
        chat.toolbar.getMenu().performIdentifierAction(R.id.delete, 0);
        // Confirming the dialog removes the message from Firestore.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> messages(a, b).isEmpty());

        // a chat left (Home) while a message was selected, then opened again: Back leaves it
        input.setText("keep me");
        chat.findViewById(R.id.btnsend).performClick();
        waitFor(() -> rowTexts(chat).contains("keep me"));
        list.getChildAt(0).findViewById(R.id.txt_buddy_text).performLongClick();
        screens.close(chat);
        Chatting_buddy again = openChat(a, b);
        // Back must finish the reopened chat, with no selection left over from the closed screen.
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    private static byte[] pngImage() {
        // A fixed 120 by 80 red PNG, kept as bytes so tests can compare it with uploaded and
        // downloaded files.
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static byte[] readBytes(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            // Unreadable or missing files count as empty, so callers can poll without handling the
            // exception.
            return new byte[0];
        }
    }

    private static void deleteTree(File file) {
        // listFiles is null for a plain or missing file; children are deleted first so each
        // directory is empty when it is removed.
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteTree(child);
        file.delete();
    }

    /** A gallery's provider: serves the files in the cache folder by name. */
    public static class PickedImages extends ReadOnlyProvider {
        @Override
        public String getType(Uri uri) {
            // Every Uri reports image/png, whatever file it names.
            return "image/png";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The Uri's last path segment names a file in the cache dir; a missing file makes open
            // throw FileNotFoundException.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }
}
