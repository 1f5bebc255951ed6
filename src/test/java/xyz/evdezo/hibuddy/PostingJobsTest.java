/*
 * Drives the app's posting, repost, comment, hashtag and category screens end to end under
 * Robolectric, checking what each tap writes to the Firestore and Realtime Database stores. Each
 * test signs in one user, seeds data as that user, then signs in a second user who acts on it.
 * signInWithBuddyId and signInNext wait for the buddy id the app writes asynchronously into the
 * basicinfo preferences. Screens are opened through the Screens rule, and the next intent a tap
 * starts is read with next. openMain and launch therefore drain the application's started-activity
 * queue first, so only the intents under test remain. Native graphics mode lets Bitmap drawing and
 * PNG compression produce real pixel data for uploads and thumbnails.
 */
package xyz.evdezo.hibuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.evdezo.hibuddy.Screens.next;
import static xyz.evdezo.hibuddy.Stores.doc;
import static xyz.evdezo.hibuddy.Stores.result;
import static xyz.evdezo.hibuddy.Stores.rtdb;
import static xyz.evdezo.hibuddy.Stores.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.GeoPoint;
import com.google.firebase.firestore.QuerySnapshot;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Jobs 12-15: posting, reposting, comments, hashtag and category screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostingJobsTest {
    /**
     * Shared by every helper here: its preferences hold the buddy id, its content resolver holds
     * media items, and its shadow holds started intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final Screens screens = new Screens();

    /** Signs in and waits for the buddy id the sign-in's own createBuddyId claims; returns it. */
    private String signInWithBuddyId(String name, String email) {
        SignIn.throughEmailLink(name, email);
        // The buddy id is written after sign-in returns, so reading it at once could give null.
        waitFor(() -> prefs().getString("buddyid", null) != null);
        return prefs().getString("buddyid", null);
    }

    /** Signs in another user after the one holding previousBuddyId, and waits for the new buddy id. */
    private String signInNext(String previousBuddyId, String name, String email) {
        String uid = SignIn.throughEmailLink(name, email);
        // An absent key reads back as the previous id, so the wait only ends once a new, different
        // id has been written over the first user's.
        waitFor(() -> !previousBuddyId.equals(prefs().getString("buddyid", previousBuddyId)));
        return uid;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("basicinfo", 0);
    }

    private static List<DocumentSnapshot> postsBy(String uid) {
        // Matches on uid only, so the list holds every post that user has stored, text, image and
        // video alike.
        QuerySnapshot q = result(FirebaseFirestore.getInstance().collection("xpression").whereEqualTo("uid", uid).get());
        return q.getDocuments();
    }

    /** The main screen, as the sign-in leads to it; its own starts (services) are drained. */
    private Tab_xpressions_main openMain() {
        Tab_xpressions_main main = screens.open(Tab_xpressions_main.class, null);
        SignIn.settle();
        // getNextStartedActivity removes each intent it returns. The empty loop therefore empties
        // the queue, and the next call to next sees only what a later click starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the main screen's own starts
        }
        return main;
    }

    /** The main screen's post button, as a signed-in user with a buddy id taps it. */
    private Xpression_add openPostScreen() {
        Tab_xpressions_main main = openMain();
        main.findViewById(R.id.btn_express).performClick();
        // Checking the component guards the test against a click that started some other screen.
        Intent add = next(main);
        assertEquals(Xpression_add.class.getName(), add.getComponent().getClassName());
        return screens.open(Xpression_add.class, add);
    }

    /** A post of uid whose field passes the test, once it is in the store. */
    private static Map<String, Object> postOf(String uid, String field, Predicate<Object> test) {
        // A one-element array, because the lambda may only capture effectively final locals but
        // must hand back the matching document.
        final Map<String, Object>[] found = new Map[1];
        waitFor(() -> {
            // The query runs again on every poll. The first post whose field passes the predicate
            // wins, so callers pick predicates that set one post apart from the others.
            for (DocumentSnapshot d : postsBy(uid)) {
                if (test.test(d.get(field))) {
                    found[0] = d.getData();
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid fill gives a valid, non-empty PNG.
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A new item in Robolectric's media provider, with these bytes. */
    private Uri mediaItem(Uri collection, String name, String mimeType, byte[] bytes) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // Insert first, so the provider returns the uri, then write the bytes through it. The
        // IOException is rethrown unchecked so callers need no throws clause.
        Uri uri = app.getContentResolver().insert(collection, values);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return uri;
    }

    /** A stored object's size in bytes, from the file its download URL names. */
    private static long storedSize(Object downloadUrl) {
        // The download URL is read as a file path. File.length gives 0 for a missing file, so a
        // positive size shows the upload wrote real bytes.
        return new File(Uri.parse((String) downloadUrl).getPath()).length();
    }

    @Test
    public void job12_textImageAndVideoPostsReachTheStore() {
        // The first sign-in only provides a buddy id and uid for the later post to mention; all
        // posting is done as the second user.
        String mentionedBuddyId = signInWithBuddyId("paulo santos", "posting12b@gmail.com");
        String mentionedUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        String uid = signInNext(mentionedBuddyId, "ana posting", "posting12a@gmail.com");
        String buddyId = prefs().getString("buddyid", null);
        // Permissions and a simulated GPS fix let the post record a location. The latitude 19.07
        // is asserted back from the GeoPoint in field l.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(19.07);
        here.setLongitude(72.87);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        // Empty post: the app's message, nothing stored.
        Xpression_add add = openPostScreen();
        add.findViewById(R.id.btn_xpres_post).performClick();
        // The toast text must equal the screen's hint string exactly, and no post may have been
        // stored.
        assertEquals(add.getString(R.string.xpress_add_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(postsBy(uid).isEmpty());

        // Text post with hashtags, a mention and the location.
        ((EditText) add.findViewById(R.id.txt_add_text)).setText("Rainy day #Monsoon #chai with @" + mentionedBuddyId);
        add.findViewById(R.id.btn_xpres_post).performClick();
        // Of the three posts, only the text post has an empty image field.
        Map<String, Object> text = postOf(uid, "image", ""::equals);
        assertEquals("Rainy day #Monsoon #chai with @" + mentionedBuddyId, text.get("msg"));
        // The category is the first hashtag lowercased: "#Monsoon #chai" gives cat monsoon and
        // htags [monsoon, chai], in text order.
        assertEquals("monsoon", text.get("cat"));
        assertEquals(List.of("monsoon", "chai"), text.get("htags"));
        assertEquals(buddyId, text.get("buddyid"));
        String key = (String) text.get("postkey");
        // Mentioning a buddy id adds the post key to that user's users_wall document. contains is
        // used because the field can hold more than this key.
        waitFor(() -> String.valueOf(doc("users_wall/" + mentionedUid).get("postkey")).contains(key));
        // The location field appears separately, so it has its own wait.
        waitFor(() -> doc("xpression/" + key).get("l") != null);
        assertEquals(19.07, ((GeoPoint) doc("xpression/" + key).get("l")).getLatitude(), 1e-9);

        // Image post: the picked image is put in Robolectric's media provider, as a gallery holds it.
        Uri picked = mediaItem(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "street.png", "image/png", png(1200, 800));
        add = openPostScreen();
        add.findViewById(R.id.btn_xpress_image_add).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick result starts the crop screen. Its result code and intent are fed back to the
        // post screen as the real cropper would return them.
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(add).getNextStartedActivityForResult();
        CropImageActivity cropper = screens.open(CropImageActivity.class, crop.intent);
        shadowOf(add).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Without a hashtag in the text, choosing the first extra tag makes the stored category
        // love.
        add.findViewById(R.id.btn_moretags).performClick();
        add.findViewById(R.id.btn_moretag1).performClick();
        add.findViewById(R.id.btn_xpres_post).performClick();
        Map<String, Object> image = postOf(uid, "image", v -> v != null && !"".equals(v));
        assertEquals("love", image.get("cat"));
        assertTrue(storedSize(image.get("image")) > 0);

        // Video post: the picked video is put in Robolectric's media provider, and its first frame
        // comes from ShadowMediaMetadataRetriever, as a phone's decoder would give it.
        byte[] videoBytes = new byte[300 * 1024];
        Uri video = mediaItem(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "station.mp4", "video/mp4", videoBytes);
        Bitmap frame = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // The first frame is registered for this exact data source, so the app's thumbnail step
        // gets a bitmap under Robolectric.
        ShadowMediaMetadataRetriever.addScaledFrame(DataSource.toDataSource(app, video), 1000L, 300, 200, frame);
        add = openPostScreen();
        add.findViewById(R.id.btn_xpress_video_add).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(add).getNextStartedActivityForResult();
        shadowOf(add).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(video));
        ((EditText) add.findViewById(R.id.txt_add_text)).setText("#Rain at the station");
        add.findViewById(R.id.btn_xpres_post).performClick();
        Map<String, Object> posted = postOf(uid, "video", v -> v != null && !"".equals(v));
        assertEquals("rain", posted.get("cat"));
        assertEquals(300L, posted.get("vid_size"));
        assertEquals(videoBytes.length, storedSize(posted.get("video")));
        assertTrue(storedSize(posted.get("thumbnail")) > 0);
    }

    /** A post by another user, with the fields the app's post writers store. */
    private static void storePost(String key, String uid, String buddyId, String msg, String tag, String image, String video,
            String thumbnail, long vidSize) {
        Map<String, Object> post = new HashMap<>();
        post.put("msg", msg);
        post.put("image", image);
        post.put("video", video);
        post.put("thumbnail", thumbnail);
        post.put("vid_size", vidSize);
        post.put("buddyid", buddyId);
        post.put("uid", uid);
        post.put("postkey", key);
        post.put("time", System.currentTimeMillis());
        post.put("cat", tag);
        post.put("htags", List.of(tag));
        post.put("langg", "en");
        post.put("visibleto", "all");
        post.put("name", buddyId);
        post.put("prof_pic", "");
        // Counters start at 0 while views and rank start at 1. The comment and like assertions
        // later count from these values.
        for (String counter : new String[] {"comments", "likes", "wacount", "repostno"}) post.put(counter, 0L);
        post.put("views", 1L);
        post.put("rank", 1L);
        // result waits for the write, so the post exists before the caller opens any screen.
        result(FirebaseFirestore.getInstance().collection("xpression").document(key).set(post));
    }

    /** The feed row at position 0 of a screen's list, once bound. */
    private static XpressionHolder firstRow(Activity screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        // Rows bind asynchronously after the feed's query returns, so position 0 is polled until
        // it has a holder.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        return (XpressionHolder) list.findViewHolderForAdapterPosition(0);
    }

    @Test
    public void job13_repostFromAFeedRowKeepsTheLastMentionAndTheVideoSize() {
        String posterBuddyId = signInWithBuddyId("paulo reis", "posting13b@gmail.com");
        String posterUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The thumbnail must be a real local image file so the feed row can load it from a file
        // Uri.
        File thumb = new File(app.getCacheDir(), "posting13.png");
        try (OutputStream out = new FileOutputStream(thumb)) {
            out.write(png(300, 200));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        storePost("posting13post", posterUid, posterBuddyId, "Street food tour", "posting13tag", "",
                "https://media.example/posting13.mp4", Uri.fromFile(thumb).toString(), 2048L);
        String uid = signInNext(posterBuddyId, "rita posting", "posting13a@gmail.com");

        Xpress_category feed = screens.open(Xpress_category.class, new Intent(app, Xpress_category.class).putExtra("cat", "posting13tag"));
        firstRow(feed, R.id.recycle_xpression).itemView.findViewById(R.id.btn_xpress_repost).performClick();
        Intent repostIntent = next(feed);
        assertEquals(Repost.class.getName(), repostIntent.getComponent().getClassName());
        Repost repost = screens.open(Repost.class, repostIntent);
        ((EditText) repost.findViewById(R.id.txt_add_text)).setText("so true @" + posterBuddyId);
        repost.findViewById(R.id.btn_xpres_post).performClick();

        Map<String, Object> stored = postOf(uid, "msg", v -> String.valueOf(v).contains("so true"));
        assertEquals(2048L, stored.get("vid_size"));
        assertEquals("https://media.example/posting13.mp4", stored.get("video"));
        String key = (String) stored.get("postkey");
        // The repost's mention shows up as an entry under the poster's uid and the new post key in
        // the Realtime Database.
        waitFor(() -> rtdb(null, "X_wall/" + posterUid + "/" + key) != null);
    }

    /** Follows the launcher's start (Splash_screen, 2 s) with these extras to the screen it opens. */
    private Intent launch(Intent extras) {
        // Drains earlier starts so the first intent read from the splash is its own.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // earlier screens' starts
        }
        Splash_screen splash = screens.open(Splash_screen.class, extras.setClass(app, Splash_screen.class));
        // Idling the main looper 2100 ms passes the splash's 2 s delay so it starts its next
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent intent = next(splash);
        while (intent != null && intent.getComponent() == null) intent = next(splash);
        return intent;
    }

    private static void comment(Xpress_comment screen, String text) {
        // The comment button only becomes visible once the screen has loaded the post, so typing
        // before then could be lost.
        waitFor(() -> screen.findViewById(R.id.btn_comment).getVisibility() == View.VISIBLE);
        // The screen's own field, not a comment row's view of the same id.
        ViewGroup form = (ViewGroup) screen.findViewById(R.id.btn_comment).getParent();
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i).getId() == R.id.txt_comment) ((EditText) form.getChildAt(i)).setText(text);
        }
        screen.findViewById(R.id.btn_comment).performClick();
    }

    @Test
    public void job14_commentsReadAddLikeAndFollowThePoster() {
        String posterBuddyId = signInWithBuddyId("lena costa", "posting14b@gmail.com");
        String posterUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        storePost("posting14post", posterUid, posterBuddyId, "Sunrise at the lake", "posting14tag", "", "", "", 0L);
        // The poster answers from a notification: the launcher's key extra opens the comments.
        Intent fromLauncher = launch(new Intent().putExtra("key", "posting14post"));
        assertEquals(Xpress_comment.class.getName(), fromLauncher.getComponent().getClassName());
        comment(screens.open(Xpress_comment.class, fromLauncher), "thanks for looking");
        // One comment from the poster lifts the stored counter from 0 to 1.
        waitFor(() -> Long.valueOf(1).equals(doc("xpression/posting14post").get("comments")));

        String uid = signInNext(posterBuddyId, "omar posting", "posting14a@gmail.com");
        Xpress_category feed = screens.open(Xpress_category.class, new Intent(app, Xpress_category.class).putExtra("cat", "posting14tag"));
        firstRow(feed, R.id.recycle_xpression).itemView.findViewById(R.id.txt_all_comments).performClick();
        Intent fromRow = next(feed);
        assertEquals("posting14post", fromRow.getStringExtra("key"));
        Xpress_comment screen = screens.open(Xpress_comment.class, fromRow);
        RecyclerView comments = screen.findViewById(R.id.recycle_comment);
        // The poster's earlier comment must be bound at position 0 before its text is read.
        waitFor(() -> comments.findViewHolderForAdapterPosition(0) != null);
        assertEquals("thanks for looking",
                ((TextView) comments.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_comment)).getText().toString());

        comment(screen, "lovely light");
        screen.findViewById(R.id.btn_xpress_like).performClick();
        screen.findViewById(R.id.btnfollow).performClick();
        // The second comment makes the count 2, and latest_comment holds the newest text. The like
        // and the follow are checked in the same store state.
        waitFor(() -> Long.valueOf(2).equals(doc("xpression/posting14post").get("comments")));
        assertEquals("lovely light", doc("xpression/posting14post").get("latest_comment"));
        assertEquals(1L, doc("xpression/posting14post").get("likes"));
        // The like is recorded both as the Firestore counter and as an entry keyed by the liker's
        // uid in the Realtime Database.
        assertEquals(uid, rtdb(null, "xpress_likes/posting14post/" + uid));
        waitFor(() -> doc("followers/" + posterUid + "/user_followers/" + uid).exists());
        assertEquals(uid, doc("followers/" + posterUid + "/user_followers/" + uid).get("uid"));
        assertEquals(posterUid, doc("followings/" + uid + "/user_followings/" + posterUid).get("uid"));
        assertEquals(2L, doc("users/" + posterUid).get("followers_count"));
        // Following the poster brings the poster's post into the follower's users_wall.
        waitFor(() -> String.valueOf(doc("users_wall/" + uid).get("postkey")).contains("posting14post"));
    }

    /** The row of a list whose view of this id shows the text, once bound. */
    private static RecyclerView.ViewHolder rowWithText(Activity screen, int listId, int textId, String text) {
        RecyclerView list = screen.findViewById(listId);
        final RecyclerView.ViewHolder[] found = new RecyclerView.ViewHolder[1];
        waitFor(() -> {
            // Only attached children are scanned, so the wanted row must be laid out on screen,
            // not just present in the adapter.
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(i));
                TextView view = row.itemView.findViewById(textId);
                if (view != null && text.equals(view.getText().toString())) {
                    found[0] = row;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void job15_hashtagAndCategoryScreensFollowAndUnfollow() {
        String posterBuddyId = signInWithBuddyId("nina posting", "posting15b@gmail.com");
        String posterUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        storePost("posting15post", posterUid, posterBuddyId, "Kites over the bay", "posting15tag", "", "", "", 0L);
        // The tag's counters as likes and comments leave them (XpressionService): the field named
        // after yesterday's date orders the trending list.
        Calendar c = Calendar.getInstance();
        // Year, 1-based month and day minus one, joined with no separators, name the counter field
        // that orders the trending list.
        String yesterdayKey = "" + c.get(Calendar.YEAR) + (c.get(Calendar.MONTH) + 1) + (c.get(Calendar.DAY_OF_MONTH) - 1);
        Map<String, Object> counters = new HashMap<>();
        counters.put("cat", "posting15tag");
        counters.put("time", System.currentTimeMillis());
        // Only posting15tag gets the yesterday field, so it sorts first in the trending list while
        // posting15kite still appears in search.
        counters.put(yesterdayKey, 1000000L);
        counters.put("counter", 1000000L);
        result(FirebaseFirestore.getInstance().collection("hashtags").document("en").collection("famous").document("posting15tag").set(counters));
        // The map is reused for the second tag. The first set has already completed through
        // result, so changing the map afterwards cannot alter what it wrote.
        counters.remove(yesterdayKey);
        counters.put("cat", "posting15kite");
        result(FirebaseFirestore.getInstance().collection("hashtags").document("en").collection("famous").document("posting15kite").set(counters));
        String uid = signInNext(posterBuddyId, "ivan posting", "posting15a@gmail.com");

        // Find_hashtags from the main screen: trending, search, follow the tag.
        Tab_xpressions_main main = openMain();
        main.findViewById(R.id.btn_category).performClick();
        Find_hashtags find = screens.open(Find_hashtags.class, next(main));
        RecyclerView tags = find.findViewById(R.id.recycle_find_hashtag);
        waitFor(() -> tags.findViewHolderForAdapterPosition(0) != null);
        assertEquals("posting15tag", ((TextView) tags.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_tag)).getText().toString());
        // Following a tag writes the user under tagfollowing and the tag under followersoftag. The
        // tag's existing post is then copied into the user's users_wall.
        tags.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_follow).performClick();
        waitFor(() -> doc("tagfollowing/posting15tag/users/" + uid).exists());
        assertEquals("posting15tag", doc("followersoftag/" + uid + "/cats/posting15tag").get("cat"));
        waitFor(() -> String.valueOf(doc("users_wall/" + uid).get("postkey")).contains("posting15post"));
        SearchView search = find.findViewById(R.id.searchview);
        // Submitting the query filters the list to matching tags. Clearing it without submitting
        // brings the full list back for the next step.
        search.setQuery("posting15k", true);
        rowWithText(find, R.id.recycle_find_hashtag, R.id.txt_tag, "posting15kite");
        search.setQuery("", false);

        // Xpress_category from the tag: its posts, follow the poster, post to the tag.
        rowWithText(find, R.id.recycle_find_hashtag, R.id.txt_tag, "posting15tag").itemView.findViewById(R.id.txt_tag).performClick();
        Xpress_category tagFeed = screens.open(Xpress_category.class, next(find));
        XpressionHolder row = firstRow(tagFeed, R.id.recycle_xpression);
        assertEquals("posting15post", row.postKey);
        // The tag was just followed on the search screen, so the tag feed's follow button must
        // show the followed state before the test goes on.
        waitFor(() -> "\u2714".equals(((Button) tagFeed.findViewById(R.id.btnfollowtag)).getText().toString()));
        row.itemView.findViewById(R.id.btn_follow).performClick();
        waitFor(() -> doc("followers/" + posterUid + "/user_followers/" + uid).exists());
        // The follow from the row is counted, giving followers_count 2 in the poster's user
        // document.
        assertEquals(2L, doc("users/" + posterUid).get("followers_count"));
        tagFeed.findViewById(R.id.fab).performClick();
        Xpression_add add = screens.open(Xpression_add.class, next(tagFeed));
        EditText text = add.findViewById(R.id.txt_add_text);
        // The add screen opened from a tag feed prefills the tag and a space. The appended text
        // therefore makes a message whose first hashtag, and so its category, is posting15tag.
        assertEquals("#posting15tag ", text.getText().toString());
        text.append("kites everywhere");
        add.findViewById(R.id.btn_xpres_post).performClick();
        assertEquals("posting15tag", postOf(uid, "msg", "#posting15tag kites everywhere"::equals).get("cat"));

        // X_post_category's category button opens that category; follow it there.
        find.findViewById(R.id.btn_tags).performClick();
        X_post_category categories = screens.open(X_post_category.class, next(find));
        // The cat11 button leads to the movies category. Its follow button then adds a
        // followersoftag entry for movies.
        categories.findViewById(R.id.cat11).performClick();
        Intent movies = next(categories);
        assertEquals("movies", movies.getStringExtra("cat"));
        screens.open(Xpress_category.class, movies).findViewById(R.id.btnfollowtag).performClick();
        waitFor(() -> doc("followersoftag/" + uid + "/cats/movies").exists());

        // Xpressions_follow from the main screen: followed tags and users, unfollow.
        main.findViewById(R.id.btn_following).performClick();
        Xpressions_follow follows = screens.open(Xpressions_follow.class, next(main));
        follows.findViewById(R.id.btn_tags).performClick();
        rowWithText(follows, R.id.recycle_xpression_follow, R.id.txt_name, "posting15tag");
        // Unfollowing from this list removes both sides of the tag link: the user's followersoftag
        // entry and the tag's tagfollowing entry.
        rowWithText(follows, R.id.recycle_xpression_follow, R.id.txt_name, "movies").itemView.findViewById(R.id.btn_unfollow).performClick();
        waitFor(() -> !doc("followersoftag/" + uid + "/cats/movies").exists());
        assertFalse(doc("tagfollowing/movies/users/" + uid).exists());
        follows.findViewById(R.id.btn_ufollow).performClick();
        // In the user list the follow button unfollows: both follow documents disappear and the
        // poster's followers_count drops from 2 to 1.
        rowWithText(follows, R.id.recycle_xpression_follow, R.id.txt_buddyid, posterBuddyId).itemView.findViewById(R.id.btn_follow).performClick();
        waitFor(() -> !doc("followings/" + uid + "/user_followings/" + posterUid).exists());
        assertFalse(doc("followers/" + posterUid + "/user_followers/" + uid).exists());
        assertEquals(1L, doc("users/" + posterUid).get("followers_count"));
    }
}
