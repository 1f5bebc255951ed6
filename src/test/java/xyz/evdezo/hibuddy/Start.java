package xyz.evdezo.hibuddy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start command (README): launches the manifest's MAIN/LAUNCHER activity in Robolectric, runs
 * the main looper past the splash, follows each activity that gets started, prints each screen's
 * class name and writes a screenshot of each under target/screens/.
 * Run: mvn -q test -Dtest=Start [-Dstart.email=ADDRESS [-Dstart.key=POSTKEY | -Dstart.uid=UID]] [-Dstart.screens=6]
 * start.email signs in first through the app's own email-link screen; key / uid are the extras a
 * notification tap gives the launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (System.getProperty("start.email") != null) signIn(app, System.getProperty("start.email"));
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (System.getProperty("start.key") != null) intent.putExtra("key", System.getProperty("start.key"));
        if (System.getProperty("start.uid") != null) intent.putExtra("uid", System.getProperty("start.uid"));
        File dir = new File("target/screens");
        dir.mkdirs();
        int screens = Integer.getInteger("start.screens", 6);
        for (int n = 1; intent != null && n <= screens; n++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            System.out.println("screen " + n + ": " + cls.getSimpleName());
            screenshot(activity, new File(dir, n + "-" + cls.getSimpleName() + ".png"));
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) intent = shadowOf(app).getNextStartedActivity();
            while (intent != null && intent.getComponent() == null) {
                System.out.println("  outside intent: " + intent);
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
    }

    /** As a new user does: a language first, then Login_email_link mails (logs) a link; opening it signs in. */
    private static void signIn(Application app, String email) {
        Robolectric.buildActivity(Language_select.class).setup().get().findViewById(R.id.img_en).performClick();
        Login_email_link screen = Robolectric.buildActivity(Login_email_link.class).setup().get();
        ((TextView) screen.findViewById(R.id.txtname)).setText("start user");
        ((TextView) screen.findViewById(R.id.txtmail)).setText(email);
        screen.findViewById(R.id.sendlink).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        String link = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            Matcher m = Pattern.compile("sign in with this link: (\\S+)").matcher(item.msg);
            if (m.find()) link = m.group(1);
        }
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, Login_email_link.class);
        Robolectric.buildActivity(Login_email_link.class, open).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the sign-in screens' own starts are not part of the start
        }
        System.out.println("signed in as " + email);
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
