/*
 * Exercises the main screen Tab_xpressions_main and its pages under Robolectric. Posts are written
 * straight into the xpression collection in the shape the app's own upload gives them; a test then
 * signs in as another user, opens the screen and finds rows by the class of their pager page.
 * Actions are checked by polling Firestore documents and Realtime Database paths until the
 * expected values appear, and screen changes are checked by reading started intents. The video
 * test uploads WAV clips and thumbnails and drives ExoPlayer by stepping the main looper. The
 * nearby test pins post locations with GeoFirestore and sets the device's last known location. The
 * buddy-id tests pre-claim registry ids so that the app must pick later ones.
 */
package xyz.evdezo.hibuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.evdezo.hibuddy.Screens.next;
import static xyz.evdezo.hibuddy.Screens.row;
import static xyz.evdezo.hibuddy.Screens.target;
import static xyz.evdezo.hibuddy.Stores.doc;
import static xyz.evdezo.hibuddy.Stores.result;
import static xyz.evdezo.hibuddy.Stores.rtdb;
import static xyz.evdezo.hibuddy.Stores.waitFor;

import android.app.Application;
import android.content.Intent;
import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.GeoPoint;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.ShadowToast;
import org.imperiumlabs.geofirestore.GeoFirestore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Jobs 8-11: the main screen's feeds, video trends and buddy ids. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {
    /**
     * The application whose preferences, files dir and started intents the tests inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final Screens screens = new Screens();

    /** A post as the poster's Xpression_add stores it (PostUploadTask's fields). */
    private static String post(String uid, String buddyId, String msg, String video, String thumbnail, long vidSize, String... tags) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // A fresh document id serves as the key and is also stored as postkey, so rows and actions
        // can refer back to the post.
        String key = db.collection("xpression").document().getId();
        Map<String, Object> p = new HashMap<>();
        p.put("msg", msg);
        p.put("image", "");
        p.put("video", video);
        p.put("buddyid", buddyId);
        p.put("time", System.currentTimeMillis());
        p.put("postkey", key);
        p.put("thumbnail", thumbnail);
        p.put("vid_size", vidSize);
        p.put("uid", uid);
        p.put("comments", 0);
        p.put("likes", 0);
        p.put("views", 1);
        // The first tag becomes the category and all tags go to htags; with no tags the category
        // is empty.
        p.put("cat", tags.length > 0 ? tags[0] : "");
        p.put("langg", "en");
        p.put("wacount", 0);
        p.put("repostno", 0);
        p.put("visibleto", "all");
        // The poster's name is set to the buddy id.
        p.put("name", buddyId);
        p.put("rank", 1);
        p.put("prof_pic", "");
        p.put("htags", Arrays.asList(tags));
        result(db.collection("xpression").document(key).set(p));
        return key;
    }

    @Test
    public void job8FollowingsPageListsTheWallAndItsRowActionsAndTheBottomBarWork() {
        String posterUid = SignIn.throughEmailLink("feeds poster", "feeds8a@gmail.com");
        // Sign-in stores the buddy id asynchronously, so the test waits for it before using it in
        // the post.
        waitFor(() -> app.getSharedPreferences("basicinfo", 0).getString("buddyid", null) != null);
        String posterId = app.getSharedPreferences("basicinfo", 0).getString("buddyid", null);
        String key = post(posterUid, posterId, "hello from the hills", "", "", 0, "travel");

        String me = SignIn.throughEmailLink("feeds reader", "feeds8b@gmail.com");
        // the wall key a follow of the poster writes (XpressionService.copyPostsToWall)
        Map<String, Object> wall = new HashMap<>();
        // A users_wall/<reader> document whose postkey list holds this one key is what puts the
        // post on the reader's wall.
        wall.put("postkey", Collections.singletonList(key));
        result(FirebaseFirestore.getInstance().collection("users_wall").document(me).set(wall));

        Tab_xpressions_main main = screens.open(Tab_xpressions_main.class, null);
        SignIn.settle();
        // Each call takes one queued intent, so the loop drains whatever opening the screen
        // started; later next(main) calls then see only the intents the clicks start.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the main screen's permission request
        }
        // The wall page's first row is the only post on this wall.
        View row = row(page(main, frag_tab_xpressions_main.class), 0);
        assertEquals("hello from the hills", ((TextView) row.findViewById(R.id.txt_xpress_text)).getText().toString());

        row.findViewById(R.id.btn_xpress_like).performClick();
        // A like is recorded at xpress_likes/<post>/<reader> with the reader's uid as value, and
        // the post's likes count becomes 1.
        waitFor(() -> me.equals(rtdb(null, "xpress_likes/" + key + "/" + me)));
        waitFor(() -> Long.valueOf(1).equals(doc("xpression/" + key).getLong("likes")));

        row.findViewById(R.id.txt_all_comments).performClick();
        Intent comments = next(main);
        assertEquals(Xpress_comment.class.getName(), target(comments));
        // The comment screen gets the post key as its "key" extra.
        assertEquals(key, comments.getStringExtra("key"));
        row.findViewById(R.id.img_prof_pic).performClick();
        Intent profile = next(main);
        assertEquals(Xpress_buddy_info.class.getName(), target(profile));
        // The poster's profile is opened with the poster's uid as "buddy_uid".
        assertEquals(posterUid, profile.getStringExtra("buddy_uid"));

        row.findViewById(R.id.btn_follow).performClick();
        // Following writes both sides: the poster's followers list and the reader's followings
        // list.
        waitFor(() -> doc("followers/" + posterUid + "/user_followers/" + me).exists());
        assertTrue(doc("followings/" + me + "/user_followings/" + posterUid).exists());

        main.findViewById(R.id.btn_home).performClick();
        // Home is the screen already shown, so it starts nothing.
        assertNull(next(main));
        // Parallel arrays of bottom-bar buttons and the screens they start; the local array named
        // screens hides the rule field within this test.
        int[] buttons = {R.id.txt_videos, R.id.btn_express, R.id.btn_chatting, R.id.btn_profile};
        Class<?>[] screens = {frag_tab_xpression_main_videos.class, Xpression_add.class, Chatscreen.class, Xpress_buddy_info.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent started = next(main);
            assertEquals(screens[i].getName(), target(started));
        }
    }

    /** The next number the buddy-id counter of this name prefix gives (CounterTransaction's rule). */
    private static long nextCount(String prefix) {
        // When the counter for this prefix has no "last" value the next number is 12; otherwise it
        // is last + 1. For last = 20 it gives 21.
        Long last = doc("username/" + prefix).getLong("last");
        return last == null ? 12 : last + 1;
    }

    /** Someone else's id in the registry, as a claim writes it: buddyid/<id>/{<id>: uid, id}. */
    private static void taken(String id) {
        // The registry entry maps the id to another uid and repeats the id, at buddyid/<id> in the
        // IDS database.
        Map<String, Object> entry = new HashMap<>();
        entry.put(id, "someone-else");
        entry.put("id", id);
        result(FirebaseDatabase.getInstance(IDS).getReference("buddyid").child(id).setValue(entry));
    }

    /**
     * The database holding the buddy-id registry, as read by taken and by the checks.
     */
    private static final String IDS = "https://ids-db.example/";

    @Test
    public void job11MainScreenGivesANewUserWithoutAnIdTheNextFreeOne() {
        // the sign-in's own candidate (the counter's next number plus one) is someone else's
        long n = nextCount("fdcha");
        // Worked through: if the counter's last is 20, n is 21 and the id with 22 is pre-claimed.
        // The counter then reaches 21 with no id stored, and the main screen is expected to claim
        // the id with 23.
        taken("fdcha" + (n + 1));
        String uid = SignIn.throughEmailLink("fdchain kim", "feeds11a@gmail.com");
        // The counter reaching n shows that sign-in tried its candidate.
        waitFor(() -> Long.valueOf(n).equals(doc("username/fdcha").getLong("last")));
        // That candidate was taken, so the user is left without a buddyid.
        assertNull(doc("users/" + uid).get("buddyid"));

        screens.open(Tab_xpressions_main.class, null);
        String id = "fdcha" + (n + 2);
        // The main screen's claim of n + 2 shows first in basicinfo and then in the user document.
        waitFor(() -> id.equals(app.getSharedPreferences("basicinfo", 0).getString("buddyid", null)));
        assertEquals(id, doc("users/" + uid).getString("buddyid"));
        Map<String, Object> entry = new HashMap<>();
        entry.put(id, uid);
        entry.put("id", id);
        // The registry entry has the same shape taken writes, but maps to this user.
        waitFor(() -> entry.equals(rtdb(IDS, "buddyid/" + id)));
        // The id is also written under the user in the accounts database.
        assertEquals(id, rtdb("https://accounts-db.example/", "users/" + uid + "/buddyid"));
        // A new id makes the user follow themselves, both in xfollowers/<id> and in followers.
        assertEquals(uid, rtdb(null, "xfollowers/" + id + "/" + uid));
        assertTrue(doc("followers/" + uid + "/user_followers/" + uid).exists());
    }

    @Test
    public void job11PostButtonWithoutAnIdClaimsOneOnGetBuddyid() {
        // both automatic candidates (sign-in's and the main screen's) are someone else's
        long n = nextCount("fdman");
        // With both n + 1 and n + 2 taken, neither automatic claim can succeed.
        taken("fdman" + (n + 1));
        taken("fdman" + (n + 2));
        String uid = SignIn.throughEmailLink("fdmanual kim", "feeds11b@gmail.com");
        // a new process holds no buddy id yet (the field is static)
        Tab_xpressions_main.buddyId = null;
        // The counter reaching n + 1 shows that the main screen made and lost its attempt.
        Tab_xpressions_main main = screens.open(Tab_xpressions_main.class, null);
        waitFor(() -> Long.valueOf(n + 1).equals(doc("username/fdman").getLong("last")));
        SignIn.settle();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the main screen's permission request
        }

        // Posting without an id has to go through Get_buddyid first.
        main.findViewById(R.id.btn_express).performClick();
        Intent claim = next(main);
        assertEquals(Get_buddyid.class.getName(), target(claim));
        Get_buddyid screen = screens.open(Get_buddyid.class, claim);
        ((TextView) screen.findViewById(R.id.txt_checkid)).setText("Feeds Pal");
        // "Feeds Pal" is offered as the lowercase, spaceless "feedspal".
        screen.findViewById(R.id.btn_Check_availability).performClick();
        waitFor(() -> "feedspal".contentEquals(((TextView) screen.findViewById(R.id.txt_buddyid_final)).getText()));
        screen.findViewById(R.id.btn_getid).performClick();
        waitFor(() -> "feedspal".equals(doc("users/" + uid).getString("buddyid")));
        Map<String, Object> entry = new HashMap<>();
        entry.put("feedspal", uid);
        entry.put("id", "feedspal");
        // A manual claim goes to the registry at this URL.
        waitFor(() -> entry.equals(rtdb("https://name-registry.example/", "buddyid/feedspal")));
        // Once the id is claimed, the claim screen goes on to Xpression_add.
        assertEquals(Xpression_add.class.getName(), target(next(screen)));
    }

    /** An upload to the stand-in storage, as the app's uploads go; returns its download URL. */
    private String upload(String bucket, String path, byte[] bytes) {
        // The cache file is named after the storage path with '/' replaced by '_', so different
        // paths get different files.
        File file = new File(app.getCacheDir(), path.replace('/', '_'));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        StorageReference ref = FirebaseStorage.getInstance(bucket).getReference().child(path);
        // The upload finishes before its download URL is asked for.
        result(ref.putFile(Uri.fromFile(file)));
        return result(ref.getDownloadUrl()).toString();
    }

    /**
     * A clip of the given length. The host has no video decoder, so the clip is sound only (8-bit
     * PCM in a WAV file); ExoPlayer plays it through the same states as a video.
     */
    private static byte[] clip(int seconds) {
        // Mono 8-bit samples at 4000 per second, so each second is 4000 data bytes. A 600 s clip
        // gives n = 2,400,000, plus a 44-byte header.
        int rate = 4000, n = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its first 8 bytes, which is 36 header bytes plus n
        // data bytes.
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVE".getBytes());
        // The 16-byte fmt chunk holds PCM format 1, one channel, the sample rate, a byte rate
        // equal to the rate (1 byte per frame), block align 1 and 8 bits per sample.
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate)
                .putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes()).putInt(n);
        // An unsigned 8-bit square wave around 128: 20 samples at 158 and 20 at 98, so one period
        // is 40 samples, which is 100 Hz at 4000 samples per second.
        for (int i = 0; i < n; i++) b.put((byte) (128 + (i % 40 < 20 ? 30 : -30)));
        return b.array();
    }

    private static byte[] png() {
        // An 8 × 8 blank PNG used as thumbnail and post image.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void swipeUp(View view) {
        // Four events share the down time t and are 20 ms apart at x = 500. They are DOWN at y
        // 1200, MOVE at 900 and 600, and UP at 300: an upward drag of 900 px.
        long t = SystemClock.uptimeMillis();
        float[] ys = {1200, 900, 600, 300};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * i, action, 500, ys[i], 0));
        }
    }

    /**
     * Runs the main looper in small steps until a clip is ready (its player listener then puts a
     * new swipe listener on the player view), then lets the tag search its playVideo started land.
     */
    private static void ready(View playerView, View.OnTouchListener before) {
        // Up to 2000 rounds of 10 ms looper time and a 5 ms real sleep, since the player works on
        // its own threads; the loop stops once the view's touch listener is no longer `before`.
        for (int i = 0; i < 2000 && shadowOf((View) playerView).getOnTouchListener() == before; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            sleep(5);
        }
        // If the listener never changed, the clip never became ready.
        assertTrue(shadowOf((View) playerView).getOnTouchListener() != before);
        // A real pause, then one more looper step, delivers the results of work started off the
        // main thread.
        sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static String playing(Player player) {
        // The URI of the media item the player holds now, matched against the uploaded clip URLs.
        return player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    @Test
    public void job10VideoTrendsListPlaySwipeLikeFollowShare() {
        String posterUid = SignIn.throughEmailLink("feeds clipper", "feeds10a@gmail.com");
        waitFor(() -> app.getSharedPreferences("basicinfo", 0).getString("buddyid", null) != null);
        String bid = app.getSharedPreferences("basicinfo", 0).getString("buddyid", null);
        String[] video = new String[2], key = new String[2];
        for (int i = 0; i < 2; i++) {
            // Two 600 s clips, each with a thumbnail and a post tagged feedsclips with vid_size
            // 9000.
            video[i] = upload("gs://xvideos-bucket.example", "xpress_video/" + bid + "/" + bid + "clip" + i, clip(600));
            String thumb = upload("gs://ximages-bucket.example", "xthumbnail/" + bid + "clip" + i, png());
            key[i] = post(posterUid, bid, "clip " + i, video[i], thumb, 9000, "feedsclips");
        }

        String me = SignIn.throughEmailLink("feeds watcher", "feeds10b@gmail.com");
        Tab_xpressions_main main = screens.open(Tab_xpressions_main.class, null);
        SignIn.settle();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the main screen's permission request
        }
        main.findViewById(R.id.txt_videos).performClick();
        // The videos screen is opened with the intent the Videos button started.
        frag_tab_xpression_main_videos videos = screens.open(frag_tab_xpression_main_videos.class, next(main));
        RecyclerView list = videos.findViewById(R.id.recycle_xpression);
        View row = null;
        // The trend list may hold other posts, so rows are scanned until one shows the
        // "#feedsclips" tag.
        for (int i = 0; row == null; i++) {
            View r = row(list, i);
            if ("#feedsclips".contentEquals(((TextView) r.findViewById(R.id.txt_cat)).getText())) row = r;
        }
        View playerView = videos.findViewById(R.id.videoview);
        // The listener present before playback; a change from it shows that a clip became ready.
        View.OnTouchListener swipe = shadowOf((View) playerView).getOnTouchListener();
        row.findViewById(R.id.img_xpress_image).performClick();
        Player player = ((PlayerView) playerView).getPlayer();
        // The tapped row starts one of the two uploaded clips.
        assertTrue(Arrays.asList(video).contains(playing(player)));
        ready(playerView, swipe);

        // a swipe plays the tag cache's pick; when that is the clip on screen (the cache keeps it),
        // the cache moves on to the other clip 2 s after the replay is ready
        List<String> clips = Arrays.asList(video);
        int from = -1, to = -1;
        // Up to three tries until a swipe changes the clip. Every retry first waits for the replay
        // to be ready, then 2050 ms for the cache to move on.
        for (int i = 0; i < 3 && from == to; i++) {
            if (i > 0) {
                ready(playerView, swipe);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2050));
            }
            swipe = shadowOf((View) playerView).getOnTouchListener();
            from = clips.indexOf(playing(player));
            swipeUp(playerView);
            to = clips.indexOf(playing(player));
        }
        // With two clips, a changed index must be the other one: 0 goes to 1 and 1 goes to 0.
        assertEquals(1 - from, to);

        // the buttons act on the clip on screen (the app moves on by itself when one ends)
        int liked = clips.indexOf(playing(player));
        videos.findViewById(R.id.btn_likes).performClick();
        waitFor(() -> me.equals(rtdb(null, "xpress_likes/" + key[liked] + "/" + me)));
        waitFor(() -> Long.valueOf(1).equals(doc("xpression/" + key[liked]).getLong("likes")));
        videos.findViewById(R.id.btn_follow).performClick();
        waitFor(() -> doc("followers/" + posterUid + "/user_followers/" + me).exists());
        int shared = clips.indexOf(playing(player));
        videos.findViewById(R.id.btn_share1).performClick();
        SignIn.settle();
        Intent chooser = next(videos);
        // The share chooser wraps the send intent, whose EXTRA_TEXT holds the link.
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The link is resolved through Dynamic Links; its target must end in /onepost/<key> of the
        // clip that was shown.
        PendingDynamicLinkData opened = result(FirebaseDynamicLinks.getInstance().getDynamicLink(new Intent(Intent.ACTION_VIEW, Uri.parse(link))));
        assertTrue(opened.getLink().toString().endsWith("/onepost/" + key[shared]));
    }

    /** Robolectric's StorageManager has no volumes service: the app's files dir is on internal storage with 1 GiB free. */
    @Implements(StorageManager.class)
    public static class InternalStorage extends ShadowStorageManager {
        @Implementation
        protected UUID getUuidForPath(File path) {
            // Every path is reported on the default volume.
            return StorageManager.UUID_DEFAULT;
        }

        @Implementation
        protected long getAllocatableBytes(UUID storageUuid) {
            // 1 << 30 bytes is 1 GiB of allocatable space.
            return 1L << 30;
        }
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The time is set to now so the location is current.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static List<String> keys(RecyclerView list) {
        FirestoreRecyclerAdapter<?, ?> adapter = (FirestoreRecyclerAdapter<?, ?>) list.getAdapter();
        List<String> keys = new ArrayList<>();
        // Keys come from the adapter's items, not from views, so posts not yet laid out still
        // count; a missing adapter gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) keys.add(((xpression_main_java) adapter.getItem(i)).getPostkey());
        return keys;
    }

    @Test
    @Config(shadows = InternalStorage.class)
    public void job9NearbyPageShowsPostsWithinReachOrNewsWhenLocationIsOff() {
        String posterUid = SignIn.throughEmailLink("feeds local", "feeds9a@gmail.com");
        waitFor(() -> app.getSharedPreferences("basicinfo", 0).getString("buddyid", null) != null);
        String bid = app.getSharedPreferences("basicinfo", 0).getString("buddyid", null);
        // Only the near post gets an image, whose download URL replaces the empty image field.
        String near = post(posterUid, bid, "harbour fair today", "", "", 0, "fair");
        result(FirebaseFirestore.getInstance().collection("xpression").document(near)
                .update("image", upload("gs://ximages-bucket.example", "xpress_image/" + near + ".jpeg", png())));
        String far = post(posterUid, bid, "far away", "", "", 0, "fair");
        String news = post(posterUid, bid, "storm warning", "", "", 0, "news");
        GeoFirestore geo = new GeoFirestore(FirebaseFirestore.getInstance().collection("xpression"));
        // The near point is 0.1 degree of latitude and longitude from the device, while the far
        // one is about 5.5 degrees of latitude away.
        geo.setLocation(near, new GeoPoint(-45.6, -20.4));
        geo.setLocation(far, new GeoPoint(-40.0, -20.0));

        // the device: location granted and on, its last fix about 14 km from the near post
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The last known GPS location the nearby search starts from.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(-45.5, -20.3));
        SignIn.throughEmailLink("feeds nearby", "feeds9b@gmail.com");

        // the sign-in screen starts the prefetch service (action nearby)
        Intent service = shadowOf(app).getNextStartedService();
        while (!"nearby".equals(service.getAction())) service = shadowOf(app).getNextStartedService();
        // The nearby prefetch targets Service_LoadDataAdvance1.
        assertEquals(Service_LoadDataAdvance1.class.getName(), target(service));
        // The service is run by hand with that intent: it is created, then started with flags 0
        // and start id 1.
        Robolectric.buildService(Service_LoadDataAdvance1.class, service).create().startCommand(0, 1);
        // The prefetch saves the near post's image under ximages, named by the post key.
        waitFor(() -> new File(app.getFilesDir(), "ximages/" + near + ".jpeg").length() > 0);
        // Only the near post is kept in the nearbylist set.
        assertEquals(Collections.singleton(near), app.getSharedPreferences("basicinfo", 0).getStringSet("nearbylist", null));

        Tab_xpressions_main main = screens.open(Tab_xpressions_main.class, null);
        RecyclerView list = page(main, frag_tab_xpressions_nearby.class);
        // The nearby page's list holds only the near post.
        waitFor(() -> keys(list).equals(Collections.singletonList(near)));

        // With both providers off, a freshly opened main screen must ask for location and show
        // other posts.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        RecyclerView fallback = page(screens.open(Tab_xpressions_main.class, null), frag_tab_xpressions_nearby.class);
        assertEquals("Turn on location from Phone setting to see posts from near by area.", ShadowToast.getTextOfLatestToast());
        // Without location, the page falls back to news-category posts and leaves out the located
        // ones.
        waitFor(() -> keys(fallback).contains(news));
        assertFalse(keys(fallback).contains(near));
    }

    /** The recycler list of the main screen's pager page of that class. */
    private static RecyclerView page(Tab_xpressions_main main, Class<?> cls) {
        // Each fragment is matched against the requested page class; its view must already exist
        // to find the list.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView().findViewById(R.id.recycle_xpression);
        }
        // No fragment of that class means the page was never created, and the message names it.
        throw new AssertionError("no page " + cls.getSimpleName());
    }
}
