/*
 * Robolectric tests drive the app's account screens end to end: sharing and opening an invite
 * link, sign-in by email link, phone code and password, profile setup, and the settings entries
 * reached from the user's own profile. Each test signs in through SignIn, then opens every
 * following screen through the Screens rule, using the intent the previous screen started as
 * returned by next. Afterwards the test checks Firestore documents, Realtime Database paths, the
 * "basicinfo" preferences, toasts and the current Auth user. settle and waitFor keep running
 * pending work until the asynchronous writes have landed. Verification codes and reset passwords
 * are read back from log lines by lastLogged.
 */
package xyz.evdezo.hibuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.evdezo.hibuddy.Screens.next;
import static xyz.evdezo.hibuddy.Screens.text;
import static xyz.evdezo.hibuddy.SignIn.settle;
import static xyz.evdezo.hibuddy.Stores.result;
import static xyz.evdezo.hibuddy.Stores.rtdb;
import static xyz.evdezo.hibuddy.Stores.topics;
import static xyz.evdezo.hibuddy.Stores.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Invite link, sign-in by email link, mobile number and password, profile setup, and the account settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {
    private Application app;
    @Rule
    public final Screens screens = new Screens().signingOut();

    /**
     * Runs before each test, so every test starts with no Auth user left over from the one before.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FirebaseAuth.getInstance().signOut();
        // Lets the sign-out's pending work finish before the first screen opens.
        settle();
    }

    // ---- helpers ----

    /** A Firestore document's data by its path segments (collection, document, ...), or null. */
    private static Map<String, Object> doc(String... path) {
        // The segments are joined into one slash path, e.g. doc("followers", uid,
        // "user_followers", uid) reads "followers/<uid>/user_followers/<uid>".
        DocumentSnapshot snapshot = Stores.doc(String.join("/", path));
        // A missing document gives null instead of an empty map, so waitFor conditions can wait
        // for a document to appear or to disappear.
        return snapshot.exists() ? snapshot.getData() : null;
    }

    /**
     * Gives null when either the document or the field is absent, which lets waitFor poll for a
     * field that has not been written yet.
     */
    private static Object field(String collection, String id, String name) {
        Map<String, Object> data = doc(collection, id);
        return data == null ? null : data.get(name);
    }

    /** The last logged line matching the pattern's group 1 (the stand-in Auth logs its mails and SMS). */
    private static String lastLogged(String regex) {
        // Stays null if no log line matches.
        String found = null;
        Pattern pattern = Pattern.compile(regex);
        // Every log item is scanned and found is overwritten on each match, so the latest match
        // wins; after a resend this returns the second code, not the first.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            Matcher m = pattern.matcher(item.msg);
            if (m.find()) found = m.group(1);
        }
        return found;
    }

    /**
     * Sets the text on the view directly, without key events; the id must name a TextView or a
     * subclass of it such as EditText.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** A picture file, as a gallery pick hands it over (the host has no gallery). */
    private Uri picture(int width, int height) throws Exception {
        // Produces a solid-colour image of the given size, so tests can check the dimensions after
        // cropping or uploading.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        // The file goes in the app's cache dir so the app can open it through the returned file
        // Uri.
        File file = File.createTempFile("picked", ".png", app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect on the result.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Account_setting's sign-out ends with System.exit(0): a SecurityManager turns the exit into an
     * exception while the action and the work it posts run. Returns whether the exit was reached.
     */
    private static boolean exits(Runnable action) {
        // The previous manager is kept and put back in finally, so the blocking manager never
        // outlasts this call.
        SecurityManager before = System.getSecurityManager();
        // The two checkPermission overrides allow every permission by doing nothing, so only the
        // exit is refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // The catch below looks for exactly this message, "exit 0", to tell a status-0
                // exit apart from other failures.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // Twenty settle rounds give work that was posted from the click a chance to reach the
            // exit; if nothing throws, the result is false.
            for (int i = 0; i < 20; i++) settle();
            return false;
        } catch (RuntimeException e) {
            // The exception may arrive wrapped while posted work is dispatched, so the whole cause
            // chain is searched for the exit.
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof SecurityException && "exit 0".equals(t.getMessage())) return true;
            }
            // Any failure other than a status-0 exit is rethrown, so it still fails the test.
            throw e;
        } finally {
            System.setSecurityManager(before);
        }
    }

    /** Own profile (as the main screen's profile button opens it) → its sheet → settings. */
    private Profile_settings openSettings(String uid) {
        // The extras give the screen the uid and the buddyid read from the user's Firestore
        // document; until that field is written the extra is null.
        Intent own = new Intent(app, Xpress_buddy_info.class).putExtra("buddy_uid", uid)
                .putExtra("buddyid", (String) field("users", uid, "buddyid"));
        Xpress_buddy_info profile = screens.open(Xpress_buddy_info.class, own);
        // btn_share opens a dialog, and btn_setting inside that latest dialog starts
        // Profile_settings.
        profile.findViewById(R.id.btn_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_setting).performClick();
        return screens.open(Profile_settings.class, next(profile, Profile_settings.class));
    }

    /** The settings screen the entry starts, opened with the intent Profile_settings gives it. */
    private <T extends Activity> T fromSettings(Profile_settings settings, int entry, Class<T> cls) {
        // next(settings, cls) yields the intent that settings started for cls, and the target
        // screen is opened with exactly that intent.
        settings.findViewById(entry).performClick();
        return screens.open(cls, next(settings, cls));
    }

    // ---- job 2: invite link ----

    @Test
    public void inviteLinkIsKeptAndCreditsTheInviterAtSignUp() {
        String inviter = SignIn.throughEmailLink("account2 inviter", "account2a@gmail.com");
        Win_contest contest = screens.open(Win_contest.class, new Intent(app, Win_contest.class));
        // The refer button starts a chooser whose EXTRA_INTENT carries the share text.
        contest.findViewById(R.id.btnrefer).performClick();
        settle();
        Intent chooser = next(contest);
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The link is taken from the last line of the shared text and trimmed.
        Uri link = Uri.parse(shared.substring(shared.lastIndexOf('\n') + 1).trim());
        // Signing out means the invited user below registers as a new account rather than as the
        // inviter.
        FirebaseAuth.getInstance().signOut();
        settle();

        // The link opened on the device goes to the screen the manifest names for it.
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        // The link is resolved through the package manager, so the manifest's intent filter is
        // what picks the screen.
        ResolveInfo handler = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(Language_select.class.getName(), handler.activityInfo.name);
        // setClassName makes the VIEW intent explicit so the Screens rule can launch that
        // activity.
        screens.open(Language_select.class, view.setClassName(app, handler.activityInfo.name));
        // Opening the link stores the inviter's uid under refer_by before any sign-in happens.
        assertEquals(inviter, app.getSharedPreferences("basicinfo", 0).getString("refer_by", null));

        String invited = SignIn.throughEmailLink("account2 invited", "account2b@gmail.com");
        // The referral record is written asynchronously after sign-up, so the test waits for it
        // before reading referby.
        waitFor(() -> rtdb("https://invites-db.example/", "referred/" + invited) != null);
        assertEquals(inviter, ((Map<?, ?>) rtdb("https://invites-db.example/", "referred/" + invited)).get("referby"));
    }

    // ---- job 4: email link ----

    @Test
    public void emailLinkMakesANewProfileAndRenamesAReturningUser() {
        String uid = SignIn.throughEmailLink("account4 first", "account4@gmail.com");
        // The profile is written asynchronously after sign-in; the buddyid field is the last thing
        // awaited before the document is read.
        waitFor(() -> field("users", uid, "buddyid") != null);
        Map<String, Object> user = doc("users", uid);
        assertEquals("account4 first", user.get("name"));
        assertEquals("account4@gmail.com", user.get("email"));
        // The count starts at 1 because a new user follows themself, as the
        // followers/<uid>/user_followers/<uid> document checked below shows.
        assertEquals(1L, ((Number) user.get("followers_count")).longValue());
        String buddyId = (String) user.get("buddyid");
        // The id is expected to be the first five letters of the name followed by digits:
        // "account4 first" gives "accou" plus a number.
        assertTrue(buddyId, buddyId.matches("accou\\d+"));
        // The id registry keys the uid twice under the id, at buddyid/<id>/<id>.
        waitFor(() -> uid.equals(rtdb("https://ids-db.example/", "buddyid/" + buddyId + "/" + buddyId)));
        assertEquals(buddyId, app.getSharedPreferences("basicinfo", 0).getString("buddyid", null));
        assertNotNull(doc("followers", uid, "user_followers", uid));

        // Signing in again with the same email returns the same uid; only the name changes, and
        // the buddyid is kept.
        String again = SignIn.throughEmailLink("account4 renamed", "account4@gmail.com");
        assertEquals(uid, again);
        waitFor(() -> "account4 renamed".equals(field("users", uid, "name")));
        assertEquals(buddyId, field("users", uid, "buddyid"));
        assertEquals("account4 renamed", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        // The new name also reaches the Auth display name and the Realtime Database copy.
        assertEquals("account4 renamed", rtdb("https://people-db.example/", "users/" + uid + "/name"));
    }

    // ---- job 5: mobile number ----

    /** Login_options → Login_mobile_no: name and number typed, the code requested; returns the code screen. */
    private Login_mobile_entercode requestCode(String name, String number) {
        // Returns the code screen opened from the intent that the verification button started.
        Login_mobile_no mobile = screens.open(Login_mobile_no.class, new Intent(app, Login_mobile_no.class));
        type(mobile, R.id.txt_give_name, name);
        type(mobile, R.id.txt_mobileno, number);
        mobile.findViewById(R.id.btn_startvarification).performClick();
        settle();
        return screens.open(Login_mobile_entercode.class, next(mobile, Login_mobile_entercode.class));
    }

    private static String sms(String phone) {
        // Pattern.quote is needed because "+" in the number is a regex metacharacter; group 1
        // captures the digits of the code.
        return lastLogged("SMS to " + Pattern.quote(phone) + ": your verification code is (\\d+)");
    }

    @Test
    public void mobileNumberSignsInWithTheSentCodeAndWithAResentOne() {
        Login_mobile_entercode code = requestCode("account5 first", "9800000051");
        // The number is typed without a country code, but the SMS is logged under the +91 form.
        type(code, R.id.txt_code, sms("+919800000051"));
        code.findViewById(R.id.btn_varify).performClick();
        // A verified code starts Tellusaboutyou with the new uid in its "userid" extra.
        Intent profile = next(code, Tellusaboutyou.class);
        String uid = FirebaseAuth.getInstance().getUid();
        assertEquals(uid, profile.getStringExtra("userid"));
        assertEquals("+919800000051", field("users", uid, "mobileno"));
        assertEquals("account5 first", field("users", uid, "name"));
        FirebaseAuth.getInstance().signOut();
        settle();

        code = requestCode("account5 second", "9800000052");
        // Idling the main looper 61 seconds lets the code screen's wait pass; the test then
        // expects resend to be enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(code.findViewById(R.id.btnresend).isEnabled());
        code.findViewById(R.id.btnresend).performClick();
        settle();
        // Because lastLogged keeps the latest match, this is the resent code rather than the first
        // one.
        String resent = sms("+919800000052");
        type(code, R.id.txt_code, resent);
        code.findViewById(R.id.btn_varify).performClick();
        next(code, Tellusaboutyou.class);
        assertEquals("+919800000052", FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
        assertEquals("account5 second", field("users", FirebaseAuth.getInstance().getUid(), "name"));
    }

    // ---- job 6: profile setup ----

    @Test
    public void profileSetupOpenedWithoutExtrasSavesForTheSignedInUser() {
        String uid = SignIn.throughEmailLink("account6 plain", "account6p@gmail.com");
        // No "userid" extra is given; the hobby must still be saved under the signed-in uid.
        Tellusaboutyou about = screens.open(Tellusaboutyou.class, new Intent(app, Tellusaboutyou.class));
        ((Spinner) about.findViewById(R.id.spin_hobby)).setSelection(3);
        // Lets the spinner's selection callback run before the continue click reads it.
        settle();
        about.findViewById(R.id.btncont).performClick();
        settle();
        next(about, Whatdoulike.class);
        assertEquals("Reading", field("users", uid, "hobby"));
    }

    @Test
    public void profileSetupSavesHobbyAndPhotoThenFollowsLikedTags() throws Exception {
        String uid = SignIn.throughEmailLink("account6 user", "account6@gmail.com");
        // A post with the liked tag, as Xpression_add stores it, for the wall to be filled from.
        Map<String, Object> post = new HashMap<>();
        // The post matches the "technology" tag chosen later and is visible to all, so following
        // that tag should put it on the user's wall.
        post.put("postkey", "account6post");
        post.put("htags", List.of("technology"));
        post.put("visibleto", "all");
        post.put("time", System.currentTimeMillis());
        // result blocks until the write completes, so the post exists before the tags are
        // followed.
        result(FirebaseFirestore.getInstance().collection("xpression").document("account6post").set(post));

        Tellusaboutyou about = screens.open(Tellusaboutyou.class, new Intent(app, Tellusaboutyou.class).putExtra("userid", uid));
        ((Spinner) about.findViewById(R.id.spin_hobby)).setSelection(3);
        settle();
        about.findViewById(R.id.addfoto).performClick();
        // addfoto starts a pick for result; answering it with RESULT_OK and a file Uri makes the
        // screen start the cropper next.
        ShadowActivity.IntentForResult pick = shadowOf(about).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(about).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture(400, 300)));
        ShadowActivity.IntentForResult crop = shadowOf(about).getNextStartedActivityForResult();
        // The crop activity actually runs, and its result code and intent are handed back to the
        // profile screen as the system would.
        CropImageActivity cropper = screens.open(CropImageActivity.class, crop.intent);
        shadowOf(about).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        about.findViewById(R.id.btncont).performClick();
        settle();
        Intent like = next(about, Whatdoulike.class);
        assertEquals("Reading", field("users", uid, "hobby"));
        // The image field reads "" until the upload finishes, so the test waits for it to change.
        waitFor(() -> !"".equals(field("users", uid, "image")));
        Uri image = Uri.parse((String) field("users", uid, "image"));
        assertEquals(image, FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl());
        Bitmap uploaded = BitmapFactory.decodeFile(image.getPath());
        // The 400 by 300 pick is expected to come out 240 by 240 after cropping and upload.
        assertEquals(240, uploaded.getWidth());
        assertEquals(240, uploaded.getHeight());

        Whatdoulike tags = screens.open(Whatdoulike.class, like);
        // cat8 and cat10 are expected to be the "technology" and "art" tags, as the waits below
        // check.
        tags.findViewById(R.id.cat8).performClick();
        tags.findViewById(R.id.cat10).performClick();
        tags.findViewById(R.id.btn_next).performClick();
        next(tags, Tab_xpressions_main.class);
        // Each tag is recorded both ways: tagfollowing/<tag>/users/<uid> and
        // followersoftag/<uid>/cats/<tag>.
        waitFor(() -> doc("tagfollowing", "technology", "users", uid) != null
                && doc("followersoftag", uid, "cats", "art") != null);
        waitFor(() -> {
            Object wall = field("users_wall", uid, "postkey");
            return wall instanceof List && ((List<?>) wall).contains("account6post");
        });
        // The tags also become messaging topic subscriptions.
        waitFor(() -> topics().contains("technology") && topics().contains("art"));
    }

    // ---- job 7: email and password ----

    @Test
    public void passwordResetThenEmailPasswordSignIn() {
        String uid = SignIn.throughEmailLink("account7 user", "account7@gmail.com");
        FirebaseAuth.getInstance().signOut();
        settle();
        // Nothing in the app starts MainActivity: it is launched as the activity manager would.
        MainActivity main = screens.open(MainActivity.class, new Intent(app, MainActivity.class));
        // The forgot-password button starts forgot_pw, which is opened with that started intent.
        main.findViewById(R.id.btn_forget_pw).performClick();
        forgot_pw forgot = screens.open(forgot_pw.class, next(main, forgot_pw.class));
        type(forgot, R.id.forgetpw_mailtext, "account7@gmail.com");
        forgot.findViewById(R.id.forgetpw_sendmailbtn).performClick();
        settle();
        // The fp1 toast confirms the reset mail was sent.
        assertEquals(app.getString(R.string.fp1), ShadowToast.getTextOfLatestToast());
        // \S+ takes the new password up to the first whitespace in the logged mail.
        String password = lastLogged("Mail to account7@gmail\\.com: your password has been reset to: (\\S+)");

        main = screens.open(MainActivity.class, next(forgot, MainActivity.class));
        type(main, R.id.txtemail, "account7@gmail.com");
        // Prefixing "not" guarantees a wrong password; login must then show add_gp2 and leave
        // nobody signed in.
        type(main, R.id.txtpw, "not" + password);
        main.findViewById(R.id.btnlogin).performClick();
        settle();
        assertEquals(app.getString(R.string.add_gp2), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        type(main, R.id.txtpw, password);
        main.findViewById(R.id.btnlogin).performClick();
        settle();
        assertEquals(uid, FirebaseAuth.getInstance().getUid());
        // A successful login starts Splash_screen.
        next(main, Splash_screen.class);
    }

    // ---- job 23: own profile → settings ----

    @Test
    public void editNameHobbyAndLanguage() {
        String uid = SignIn.throughEmailLink("account23 names", "account23b@gmail.com");
        Profile_settings settings = openSettings(uid);

        Edit_name name = fromSettings(settings, R.id.btn_edit_name, Edit_name.class);
        assertEquals("account23 names", text(name, R.id.txt_editname));
        // Capital letters and a trailing space are typed on purpose; the saved name is expected
        // lowercased and trimmed in Firestore, the Realtime Database and the Auth display name.
        type(name, R.id.txt_editname, "Account23 Renamed ");
        name.findViewById(R.id.btnsave).performClick();
        settle();
        assertEquals(app.getString(R.string.en1), ShadowToast.getTextOfLatestToast());
        assertEquals("account23 renamed", field("users", uid, "name"));
        assertEquals("account23 renamed", rtdb("https://users-db.example/", "users/" + uid + "/name"));
        assertEquals("account23 renamed", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());

        Edit_Hobby hobby = fromSettings(settings, R.id.btn_edit_hobby, Edit_Hobby.class);
        ((Spinner) hobby.findViewById(R.id.spin_hobby)).setSelection(4);
        settle();
        hobby.findViewById(R.id.btn_sethobby).performClick();
        settle();
        assertEquals(app.getString(R.string.eh), ShadowToast.getTextOfLatestToast());
        assertEquals("Travelling", field("users", uid, "hobby"));
        assertEquals("Travelling", app.getSharedPreferences("basicinfo", 0).getString("hobby", null));

        Edit_lang lang = fromSettings(settings, R.id.btn_edit_lang, Edit_lang.class);
        // Pressing set with no language checked only shows the edit_lang1 toast.
        lang.findViewById(R.id.btn_set).performClick();
        assertEquals(app.getString(R.string.edit_lang1), ShadowToast.getTextOfLatestToast());
        ((RadioGroup) lang.findViewById(R.id.radios)).check(R.id.radio_mr);
        lang.findViewById(R.id.btn_set).performClick();
        settle();
        assertEquals("mr", app.getSharedPreferences("basicinfo", 0).getString("language", null));
        assertEquals("mr", field("users", uid, "langg"));
        next(lang, Tab_xpressions_main.class);
    }

    @Test
    public void changeIdChecksAvailabilityThenTakesTheId() {
        String uid = SignIn.throughEmailLink("account23 ids", "account23c@gmail.com");
        waitFor(() -> field("users", uid, "buddyid") != null);
        String oldId = (String) field("users", uid, "buddyid");
        Profile_settings settings = openSettings(uid);
        Change_id change = fromSettings(settings, R.id.btn_change_id, Change_id.class);

        // "Account23 New" is expected to become "account23new": lowercased, with the space
        // removed.
        type(change, R.id.txt_checkid, "Account23 New");
        change.findViewById(R.id.btn_Check_availability).performClick();
        settle();
        // gbi2 is the label shown when the id is free.
        assertEquals(app.getString(R.string.gbi2), text(change, R.id.txt_available));
        change.findViewById(R.id.btn_getid).performClick();
        settle();
        // The expected toast is a literal string with a trailing space.
        assertEquals("Id changed successfully ", ShadowToast.getTextOfLatestToast());
        assertEquals("account23new", field("users", uid, "buddyid"));
        assertEquals("account23new", app.getSharedPreferences("basicinfo", 0).getString("buddyid", null));
        // The new id is registered at buddyid/<id>/<id>, and the old id's whole entry is removed.
        assertEquals(uid, rtdb("https://id-registry.example/", "buddyid/account23new/account23new"));
        assertNull(rtdb("https://id-registry.example/", "buddyid/" + oldId));

        // The id is now taken: checking it again reports so.
        change = fromSettings(settings, R.id.btn_change_id, Change_id.class);
        type(change, R.id.txt_checkid, "account23new");
        change.findViewById(R.id.btn_Check_availability).performClick();
        settle();
        // gbi3 is the label shown for an id that is already taken.
        assertEquals(app.getString(R.string.gbi3), text(change, R.id.txt_available));
    }

    @Test
    public void hideMobileSavesTheChoice() {
        // Signs up by phone so that the account has a mobile number for Hide_mobile to show.
        Login_mobile_entercode code = requestCode("account23 phone", "9800000231");
        type(code, R.id.txt_code, sms("+919800000231"));
        code.findViewById(R.id.btn_varify).performClick();
        next(code, Tellusaboutyou.class);
        String uid = FirebaseAuth.getInstance().getUid();
        waitFor(() -> field("users", uid, "buddyid") != null);
        Profile_settings settings = openSettings(uid);

        Hide_mobile hide = fromSettings(settings, R.id.btn_hide_mobile, Hide_mobile.class);
        assertEquals("+919800000231", text(hide, R.id.txt_mobile));
        ((RadioGroup) hide.findViewById(R.id.radiogp)).check(R.id.radio_no);
        settle();
        assertEquals(false, field("users", uid, "hidemobile"));
        assertTrue(hide.isFinishing());
    }

    @Test
    public void accountSignOutEndsTheSession() throws Exception {
        String uid = SignIn.throughEmailLink("account23 signout", "account23d@gmail.com");
        Account_setting account = fromSettings(openSettings(uid), R.id.btn_account_setting, Account_setting.class);
        // This cache file must be gone after sign-out, which shows the sign-out clears the cache
        // dir.
        File cached = File.createTempFile("signout", ".tmp", app.getCacheDir());
        account.findViewById(R.id.btn_signout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // True means the confirm path went on to System.exit(0), after signing out and starting
        // Language_select with signout "yes".
        assertTrue(exits(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(cached.exists());
        Intent language = next(account, Language_select.class);
        assertEquals("yes", language.getStringExtra("signout"));
    }

    @Test
    public void accountDeleteOnlyAfterSevenDays() throws Exception {
        String uid = SignIn.throughEmailLink("account23 delete", "account23e@gmail.com");
        // Waits for the self-follow document so that the test can later see deletion remove it.
        waitFor(() -> doc("followers", uid, "user_followers", uid) != null);
        Account_setting account = fromSettings(openSettings(uid), R.id.btn_account_setting, Account_setting.class);
        account.findViewById(R.id.btn_delete_account).performClick();
        Account_delete delete = screens.open(Account_delete.class, next(account, Account_delete.class));
        // A freshly made account is refused with a toast, and its user document stays.
        delete.findViewById(R.id.btndelete).performClick();
        assertEquals("Account can be deleted after 7 days of account creation.", ShadowToast.getTextOfLatestToast());
        assertNotNull(doc("users", uid));

        // The host cannot let eight days pass: the stand-in account is dated back as if made then.
        Object user = FirebaseAuth.getInstance().getCurrentUser();
        // creationTimestamp on the current user object is set through reflection to eight days
        // ago, so the age check passes.
        Field created = user.getClass().getDeclaredField("creationTimestamp");
        created.setAccessible(true);
        created.setLong(user, System.currentTimeMillis() - Duration.ofDays(8).toMillis());
        account.findViewById(R.id.btn_delete_account).performClick();
        Account_delete later = screens.open(Account_delete.class, next(account, Account_delete.class));
        later.findViewById(R.id.btndelete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The delete confirmation is expected not to reach System.exit within the settle rounds in
        // exits.
        assertFalse(exits(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("yes", next(later, Language_select.class).getStringExtra("signout"));
        // Deletion removes both the user document and the self-follow document, asynchronously.
        waitFor(() -> doc("users", uid) == null && doc("followers", uid, "user_followers", uid) == null);
    }

    @Test
    public void verificationRequestUploadsTheIdPhoto() throws Exception {
        String uid = SignIn.throughEmailLink("account23 verify", "account23f@gmail.com");
        Account_setting account = fromSettings(openSettings(uid), R.id.btn_account_setting, Account_setting.class);
        account.findViewById(R.id.btn_verify).performClick();
        Account_verification verify = screens.open(Account_verification.class, next(account, Account_verification.class));
        type(verify, R.id.name, "Account Twentythree");
        type(verify, R.id.nickname, "Acc23");
        ((Spinner) verify.findViewById(R.id.spin_about)).setSelection(2);
        settle();
        type(verify, R.id.mobile, "919800000232");
        verify.findViewById(R.id.btnid).performClick();
        // btnid starts a pick for result; it is answered with a 300 by 200 file picture.
        ShadowActivity.IntentForResult pick = shadowOf(verify).getNextStartedActivityForResult();
        shadowOf(verify).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture(300, 200)));
        verify.findViewById(R.id.btnsubmit).performClick();
        waitFor(() -> doc("verification", uid) != null);
        Map<String, Object> request = doc("verification", uid);
        assertEquals("Account Twentythree", request.get("name"));
        assertEquals("Acc23", request.get("famous_name"));
        assertEquals("Singer", request.get("aboutu"));
        assertEquals("919800000232", request.get("mobileno"));
        // The id field holds the Uri of the uploaded photo, and that file must be non-empty.
        assertTrue(new File(Uri.parse((String) request.get("id")).getPath()).length() > 0);
    }
}
