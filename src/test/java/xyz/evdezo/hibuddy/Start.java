/*
 * One Robolectric test walks the app screen by screen. Each pass builds the activity named by the
 * current intent, runs the main looper so timed work fires, then prints the screen and saves a
 * screenshot of it. The next intent is whatever that activity or the application started. Intents
 * without a component are reported and skipped, and the walk ends when no intent is left or
 * start.screens passes have run. The key store and the optional sign-in are set up once, before
 * the first intent is made, so every screen sees that state.
 */
package xyz.evdezo.hibuddy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import device.keystore.AndroidKeyStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): launches the manifest's MAIN/LAUNCHER activity in Robolectric, runs
 * the main looper past the splash, follows each activity that gets started, prints each screen's
 * class name and writes a screenshot of each under target/screens/.
 * Run: mvn -q test -Dtest=Start [-Dstart.email=ADDRESS [-Dstart.key=POSTKEY | -Dstart.uid=UID]]
 *     [-Dstart.activity=NAME] [-Dstart.screens=6]
 * start.email signs in first through the app's own email-link screen; key / uid are the extras a
 * notification tap gives the launcher; start.activity launches that activity of the app instead of
 * the launcher, as a device's activity manager does. Like a device, the host provides the
 * AndroidKeyStore key store (the stand-in in stubs/device/keystore) before the app starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // Installed ahead of the optional sign-in, because that sign-in already runs the app's own
        // screens.
        AndroidKeyStoreProvider.install();
        Application app = RuntimeEnvironment.getApplication();
        if (System.getProperty("start.email") != null) {
            SignIn.throughEmailLink("start user", System.getProperty("start.email"));
            System.out.println("signed in as " + System.getProperty("start.email"));
        }
        String named = System.getProperty("start.activity");
        // start.activity is joined to the application's package name, so it must name a class
        // directly in that package; without it, the package manager supplies the launcher intent.
        Intent intent = named != null ? new Intent().setClassName(app, app.getPackageName() + "." + named)
                : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The extras go only on the first intent; later screens get whatever intents the app
        // itself builds.
        if (System.getProperty("start.key") != null) intent.putExtra("key", System.getProperty("start.key"));
        if (System.getProperty("start.uid") != null) intent.putExtra("uid", System.getProperty("start.uid"));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Integer.getInteger reads a system property, not an environment variable; a missing or
        // non-numeric value gives 6 screens.
        int screens = Integer.getInteger("start.screens", 6);
        // A null intent, at the start or after any screen, ends the walk before the screen limit.
        for (int n = 1; intent != null && n <= screens; n++) {
            // The component's class is loaded by name and must be an Activity; asSubclass throws
            // ClassCastException otherwise.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // 2.5 s of looper time carries a screen past timed work such as the splash's delay,
            // which StartPathTest pins between 1.9 s and 2.1 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            System.out.println("screen " + n + ": " + cls.getSimpleName());
            screenshot(activity, new File(dir, n + "-" + cls.getSimpleName() + ".png"));
            // The activity's own starts are read first, then the application's, since a start can
            // be recorded on either.
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) intent = shadowOf(app).getNextStartedActivity();
            // An implicit intent, such as a VIEW of a link, names no class to build, so it is
            // printed and the queue is read again.
            while (intent != null && intent.getComponent() == null) {
                System.out.println("  outside intent: " + intent);
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Before layout the decor view can measure 0 by 0, and a 0-sized bitmap cannot be created,
        // so 480 by 800 is used then.
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The class's NATIVE graphics mode is what lets this drawing produce real pixels in the
        // bitmap.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
