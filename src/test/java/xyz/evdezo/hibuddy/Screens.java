/*
 * A JUnit rule that keeps a controller for every screen a test opens and, after the test, pauses,
 * stops and destroys those not yet destroyed, then settles pending work, and signs out too if
 * signingOut was set. The static helpers read the intents that screens started, whether from the
 * activity's queue or from the application's, read text views, and force a RecyclerView layout so
 * that a row exists.
 */
package xyz.evdezo.hibuddy;

import static org.robolectric.Shadows.shadowOf;
import static xyz.evdezo.hibuddy.Stores.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the screens a test opens, destroyed after it (their store and auth listeners
 * would act on the next test's data). Use: {@code @Rule public final Screens screens = new Screens();}
 */
final class Screens extends ExternalResource {
    /**
     * Every controller built by open, in opening order; cleared only in after.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private boolean signOut;

    /** Signs out after the test, once its screens are destroyed. */
    Screens signingOut() {
        signOut = true;
        return this;
    }

    @Override
    protected void after() {
        for (ActivityController<?> c : opened) {
            try {
                // Screens that were already destroyed are skipped; controllers that throw are
                // ignored.
                if (!c.get().isDestroyed()) c.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished screens
            }
        }
        // Settling after the destroys lets pending callbacks run before any sign-out.
        opened.clear();
        SignIn.settle();
        if (signOut) {
            FirebaseAuth.getInstance().signOut();
            SignIn.settle();
        }
    }

    /** Opens the screen with the intent (created, started, resumed) and lets its first work land. */
    <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        // Recorded before setup, so even a screen whose setup throws is torn down by after.
        opened.add(c);
        c.setup();
        SignIn.settle();
        return c.get();
    }

    /** Destroys a screen opened here, so that its lists bind no more (before a user switch). */
    void close(Activity screen) {
        for (ActivityController<?> c : opened) {
            // Does nothing for a screen that was not opened here or is already destroyed.
            if (c.get() == screen && !screen.isDestroyed()) c.pause().stop().destroy();
        }
        SignIn.settle();
    }

    /** The screens opened so far. */
    List<Activity> opened() {
        List<Activity> screens = new ArrayList<>();
        for (ActivityController<?> c : opened) screens.add(c.get());
        return screens;
    }

    /** The next screen the activity (or the application, for NEW_TASK starts) started, or null. */
    static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Falls back to the application's queue when the activity has none; reading either one
        // consumes the intent.
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Skips started screens until one of the class, waiting for it a while; fails if there is none. */
    static Intent next(Activity activity, Class<?> cls) {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] found = {null};
        waitFor(() -> {
            Intent intent;
            // Each non-matching intent is read and dropped; polling repeats until a match appears
            // or waitFor gives up.
            while (found[0] == null && (intent = next(activity)) != null) {
                if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) found[0] = intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The list's row at the position, once the adapter has it (laid out on a 1080-wide screen). */
    static View row(RecyclerView list, int position) {
        // Waits until the adapter exists and has more than position items.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        // Measures with an exact 1080 width and up to 20000 of height, so that rows get laid out;
        // a row below that height would still give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.getLayoutManager().findViewByPosition(position);
    }
}
