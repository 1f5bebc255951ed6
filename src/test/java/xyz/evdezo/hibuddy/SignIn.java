/*
 * Reaches a signed-in state through the app's real screens rather than by calling Firebase
 * directly. English is picked first, then a name and address go into the email-link screen. The
 * link the app writes to the log is read back and opened as a VIEW intent on that same screen, and
 * the current Firebase user's uid is returned. settle, which other tests also use, advances the
 * main looper between steps so posted work finishes.
 */
package xyz.evdezo.hibuddy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Test helper: signs in as a user does, through the app's own screens. */
final class SignIn {
    private SignIn() {
    }

    /**
     * Picks English on Language_select, then Login_email_link mails (logs) a link and opening it
     * signs in. Returns the signed-in uid; the screens the sign-in starts are drained.
     */
    static String throughEmailLink(String name, String email) {
        Application app = RuntimeEnvironment.getApplication();
        // Signing out first means the uid returned at the end is the one this link signs in, not a
        // user left from an earlier call.
        FirebaseAuth.getInstance().signOut();
        Robolectric.buildActivity(Language_select.class).setup().get().findViewById(R.id.img_en).performClick();
        Login_email_link screen = Robolectric.buildActivity(Login_email_link.class).setup().get();
        ((TextView) screen.findViewById(R.id.txtname)).setText(name);
        ((TextView) screen.findViewById(R.id.txtmail)).setText(email);
        screen.findViewById(R.id.sendlink).performClick();
        settle();
        String link = null;
        // The address is quoted, so characters such as dots or plus signs in it match literally.
        Pattern mail = Pattern.compile("Mail to " + Pattern.quote(email) + ": sign in with this link: (\\S+)");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            Matcher m = mail.matcher(item.msg);
            // Every log line is scanned and the last match wins, so if the same address was mailed
            // more than once, the newest link is opened.
            if (m.find()) link = m.group(1);
        }
        // setClass delivers the link to Login_email_link itself instead of resolving it through
        // intent filters.
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, Login_email_link.class);
        Robolectric.buildActivity(Login_email_link.class, open).setup();
        settle();
        // Empties the application's started-activity queue so later checks see only starts made
        // after sign-in.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the sign-in screens' own starts
        }
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Runs the main looper on, so that stand-in callbacks and posted work land. */
    static void settle() {
        // Advances the paused looper's clock by 100 ms and runs whatever is due by then; it does
        // not wait in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
