/*
 * Exercises library code through its public entry points under Robolectric, without any app
 * screens. The first test parses attestation JSON, then builds a user from two provider entries
 * and a hand-made JWT, writes it to a Parcel and reads it back through AuthUserCreator. It checks
 * that every field survives the round trip. The second test routes two logger calls into
 * ShadowLog. The third drives scalar, deferred and arbitered subscriptions through a recording
 * Subscriber, checking what each request, emit and cancel delivers.
 */
package xyz.evdezo.hibuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Parcel;
import android.util.Base64;
import android.util.Log;

import app.auth.AccountMetadata;
import app.auth.AttestationResult;
import app.auth.AuthUser;
import app.auth.AuthUserCreator;
import app.auth.ProviderUserInfo;
import app.logging.LoggerHolder;

import com.google.android.gms.internal.firebase_auth_api.fs;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.MultiFactorInfo;
import com.google.firebase.auth.PhoneMultiFactorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import subscription.internal.DeferredScalarSubscription;
import subscription.internal.ScalarSubscription;
import subscription.internal.SubscriptionArbiter;

/** Job 26: the packages nothing in the app calls, used as a library's caller uses them. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPackagesTest {

    /**
     * Builds a three-part token: a fixed RS256 header, the given claims, and the literal text sig,
     * joined by dots. Both encoded parts use URL-safe Base64 with no padding and no line breaks,
     * as JWT segments require; the claims JSON is passed through unchanged.
     */
    private static String jwt(String claimsJson) {
        int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
        return Base64.encodeToString("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                + Base64.encodeToString(claimsJson.getBytes(StandardCharsets.UTF_8), flags) + ".sig";
    }

    @Test
    public void authParsesAttestationsAndCarriesAUserThroughAParcel() {
        // Present fields are read as given; missing ones default to false and the empty string. A
        // basicIntegrity that is not a boolean, or empty input, makes parse return null rather
        // than throw.
        AttestationResult passed = AttestationResult.parse("{\"basicIntegrity\":true,\"advice\":\"LOCK_BOOTLOADER\"}");
        assertTrue(passed.isBasicIntegrity());
        assertEquals("LOCK_BOOTLOADER", passed.getAdvice());
        AttestationResult bare = AttestationResult.parse("{}");
        assertFalse(bare.isBasicIntegrity());
        assertEquals("", bare.getAdvice());
        assertNull(AttestationResult.parse("{\"basicIntegrity\":\"yes\"}"));
        assertNull(AttestationResult.parse(""));

        // The default FirebaseApp must exist before FirebaseApp.getInstance() is called below.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        ProviderUserInfo own = new ProviderUserInfo("challenges26", "firebase", "Ann Lee", "https://pics.example/ann.png", "challenges26@gmail.com", "+15550100");
        ProviderUserInfo google = new ProviderUserInfo("g-26", "google.com", "Ann Lee", null, "challenges26@gmail.com", null);
        // The firebase entry is listed second, yet the uid, name, email, phone and photo asserted
        // after the round trip are its values.
        AuthUser user = new AuthUser(FirebaseApp.getInstance(), Arrays.asList(google, own));
        user.L1(new fs(jwt("{\"firebase\":{\"tenant\":\"team-26\",\"sign_in_provider\":\"custom\"}}"), "access-26"));
        user.setMetadata(new AccountMetadata(2000L, 1000L));
        user.setNewUser(true);
        user.M1(Arrays.asList(new PhoneMultiFactorInfo("f1", "phone", 1500L, "+15550101")));

        Parcel parcel = Parcel.obtain();
        // After writing, the parcel's position sits at the end, so it is rewound to 0 before the
        // creator reads. It is recycled only once reading is done.
        user.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AuthUser back = (AuthUser) new AuthUserCreator().createFromParcel(parcel);
        parcel.recycle();

        assertEquals("challenges26", back.getUid());
        assertEquals("firebase", back.getProviderId());
        assertEquals("Ann Lee", back.getDisplayName());
        assertEquals("challenges26@gmail.com", back.getEmail());
        assertEquals("+15550100", back.getPhoneNumber());
        // The photo URL goes in as a String and comes back as a Uri, so the two are compared as
        // parsed Uris.
        assertEquals(Uri.parse("https://pics.example/ann.png"), back.getPhotoUrl());
        assertEquals(2, back.getProviderData().size());
        assertEquals(Arrays.asList("google.com"), back.K1());
        assertEquals("access-26", back.J1());
        assertEquals(1000L, back.getMetadata().getCreationTimestamp());
        assertEquals(2000L, back.getMetadata().getLastSignInTimestamp());
        assertTrue(back.isNewUser());
        // The app reference is restored by name, and it resolves to the default app set up above.
        assertEquals(FirebaseApp.DEFAULT_APP_NAME, back.E1().getName());
        List<MultiFactorInfo> factors = back.getMultiFactor().getEnrolledFactors();
        assertEquals("+15550101", ((PhoneMultiFactorInfo) factors.get(0)).getPhoneNumber());
        // the token's claims: tenant, and a custom-token sign-in is not anonymous
        assertEquals("team-26", back.getTenantId());
        assertFalse(back.isAnonymous());

        // The sign-in provider claim alone decides isAnonymous. With no tenant claim, getTenantId
        // is null.
        AuthUser guest = new AuthUser(FirebaseApp.getInstance(), Arrays.asList(own));
        guest.L1(new fs(jwt("{\"firebase\":{\"sign_in_provider\":\"anonymous\"}}"), "access-g"));
        assertTrue(guest.isAnonymous());
        assertNull(guest.getTenantId());
        AuthUser custom = new AuthUser(FirebaseApp.getInstance(), Arrays.asList(own));
        custom.L1(new fs(jwt("{\"firebase\":{\"sign_in_provider\":\"custom\"}}"), "access-c"));
        assertFalse(custom.isAnonymous());
    }

    @Test
    public void loggingWritesToTheAndroidLog() {
        LoggerHolder.getLogger().debug("challenges26", "debug line");
        LoggerHolder.getLogger().info("challenges26", "info line");
        // ShadowLog keeps every Log call, so filtering by this tag drops whatever else the run
        // logged. The items come back in call order.
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("challenges26");
        assertEquals(2, items.size());
        assertEquals(Log.DEBUG, items.get(0).type);
        assertEquals("debug line", items.get(0).msg);
        assertEquals(Log.INFO, items.get(1).type);
        assertEquals("info line", items.get(1).msg);
    }

    /** A reactive-streams Subscriber that requests `initial` on subscribe and records what it gets. */
    private static final class Recorder implements Subscriber<String> {
        /**
         * Every callback appends to this list, with "error" and "done" as markers, so one list
         * comparison checks both order and termination.
         */
        final List<String> events = new ArrayList<>();
        final long initial;
        Subscription subscription;

        Recorder(long initial) {
            this.initial = initial;
        }

        @Override
        public void onSubscribe(Subscription s) {
            subscription = s;
            // A zero initial count subscribes without requesting, which leaves emission to a later
            // explicit request.
            if (initial > 0) s.request(initial);
        }

        @Override
        public void onNext(String value) {
            events.add(value);
        }

        @Override
        public void onError(Throwable t) {
            events.add("error");
        }

        @Override
        public void onComplete() {
            events.add("done");
        }
    }

    @Test
    public void subscriptionsEmitOnRequestAndStopOnCancel() {
        // Recorder(1) already requested 1 on subscribe, so "a" and "done" arrive then. The second
        // request adds nothing, because a scalar emits at most once.
        Recorder scalar = new Recorder(1);
        scalar.onSubscribe(new ScalarSubscription<>(scalar, "a"));
        scalar.subscription.request(1);
        assertEquals(Arrays.asList("a", "done"), scalar.events);
        Recorder cancelled = new Recorder(0);
        cancelled.onSubscribe(new ScalarSubscription<>(cancelled, "a"));
        cancelled.subscription.cancel();
        // After cancel, even a valid request emits nothing.
        cancelled.subscription.request(1);
        assertEquals(Arrays.asList(), cancelled.events);

        Recorder deferred = new Recorder(0);
        DeferredScalarSubscription<String> later = new DeferredScalarSubscription<>(deferred);
        deferred.onSubscribe(later);
        // Emitting before any request holds the value back. The first request(1) delivers it with
        // completion; the second delivers nothing more.
        later.emit("b");
        assertEquals(Arrays.asList(), deferred.events);
        later.request(1);
        later.request(1);
        assertEquals(Arrays.asList("b", "done"), deferred.events);
        Recorder early = new Recorder(1);
        DeferredScalarSubscription<String> requested = new DeferredScalarSubscription<>(early);
        early.onSubscribe(requested);
        // With the request already made, emit delivers straight away.
        requested.emit("c");
        assertEquals(Arrays.asList("c", "done"), early.events);

        // the arbiter keeps the outstanding request across its subscriptions
        Recorder down = new Recorder(2);
        // The downstream subscribes to the arbiter and requests 2. Each subscription set on the
        // arbiter receives the outstanding count.
        SubscriptionArbiter arbiter = new SubscriptionArbiter();
        down.onSubscribe(arbiter);
        ScalarSubscription<String> first = new ScalarSubscription<>(down, "d");
        arbiter.setSubscription(first);
        // produced(1) takes the one delivered item off the outstanding 2, leaving 1 for the next
        // subscription. That 1 is what lets "e" through on emit.
        arbiter.produced(1);
        DeferredScalarSubscription<String> second = new DeferredScalarSubscription<>(down);
        arbiter.setSubscription(second);
        second.emit("e");
        assertEquals(Arrays.asList("d", "done", "e", "done"), down.events);
        DeferredScalarSubscription<String> third = new DeferredScalarSubscription<>(down);
        arbiter.setSubscription(third);
        // Cancelling the arbiter reaches the current subscription and any set later, so neither
        // "f" nor "g" is delivered.
        arbiter.cancel();
        third.emit("f");
        ScalarSubscription<String> fourth = new ScalarSubscription<>(down, "g");
        arbiter.setSubscription(fourth);
        fourth.request(1);
        assertEquals(Arrays.asList("d", "done", "e", "done"), down.events);

        // a request of 0 goes to the error hook, and nothing is emitted
        ByteArrayOutputStream hook = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // The error hook prints to System.err, so stderr is swapped for a buffer. The finally
        // block restores it even if a call throws, so later tests keep the real stream.
        System.setErr(new PrintStream(hook, true));
        Recorder zero = new Recorder(0);
        try {
            zero.onSubscribe(new ScalarSubscription<>(zero, "z"));
            zero.subscription.request(0);
            new SubscriptionArbiter().request(0);
        } finally {
            System.setErr(err);
        }
        assertEquals(Arrays.asList(), zero.events);
        String reported = hook.toString();
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one equals
        // the number of matches. Text with the message twice splits into 3 pieces, which gives 2:
        // one report from the scalar and one from the arbiter.
        assertEquals(2, reported.split("n > 0 required but it was 0", -1).length - 1);
    }
}
