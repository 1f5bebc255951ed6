// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase is not served here): a sign-in service
// with its users in memory for the process (email link, phone code, email and password).
package com.google.firebase.auth;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class FirebaseAuth {
    static final String TAG = "FirebaseAuth";
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final Map<String, StandInUser> users = new HashMap<>();
    /** Issued email-link codes -> the address the link was mailed to. */
    private final Map<String, String> linkCodes = new HashMap<>();
    /** Verification ids -> {phone number, SMS code}. */
    final Map<String, String[]> verifications = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    /**
     * Kept only in memory, so a new process starts signed out, unlike the real FirebaseAuth, which
     * restores the signed-in user after a restart.
     */
    private StandInUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    /** The listener is called at once (on the main looper) and on each sign-in and sign-out. */
    public void addAuthStateListener(final AuthStateListener listener) {
        synchronized (this) {
            listeners.add(listener);
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    /** Mails (logs) a link made of the settings' url and a one-time code, wrapped in the link domain if set. */
    public Task<Void> sendSignInLinkToEmail(final String email, final ActionCodeSettings settings) {
        return run(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                checkEmail(email);
                String code = randomString(32);
                Uri target = Uri.parse(settings.url);
                String link = new Uri.Builder().scheme(target.getScheme()).authority(target.getAuthority())
                        .path("/__/auth/action").appendQueryParameter("mode", "signIn")
                        .appendQueryParameter("oobCode", code).appendQueryParameter("continueUrl", settings.url)
                        .build().toString();
                if (settings.dynamicLinkDomain != null) {
                    Uri.Builder wrapped = new Uri.Builder().scheme("https").authority(settings.dynamicLinkDomain)
                            .path("/").appendQueryParameter("link", link);
                    if (settings.androidPackageName != null) {
                        wrapped.appendQueryParameter("apn", settings.androidPackageName);
                    }
                    if (settings.androidMinimumVersion != null) {
                        wrapped.appendQueryParameter("amv", settings.androidMinimumVersion);
                    }
                    link = wrapped.build().toString();
                }
                synchronized (FirebaseAuth.this) {
                    linkCodes.put(code, email);
                }
                Log.i(TAG, "Mail to " + email + ": sign in with this link: " + link);
                return null;
            }
        });
    }

    public synchronized boolean isSignInWithEmailLink(String link) {
        String code = linkCode(link);
        // Only codes issued by this process and not yet used count here, while the real method
        // checks just the form of the link, locally.
        return code != null && linkCodes.containsKey(code);
    }

    /** Signs in with a link this service mailed to that address, creating the user on first use. */
    public Task<AuthResult> signInWithEmailLink(final String email, final String link) {
        return run(new Callable<AuthResult>() {
            @Override
            public AuthResult call() throws Exception {
                String code = linkCode(link);
                synchronized (FirebaseAuth.this) {
                    String mailedTo = code == null ? null : linkCodes.get(code);
                    if (mailedTo == null) {
                        // Used codes are removed below, but unused ones never expire here, unlike
                        // real action codes.
                        throw new FirebaseAuthException("ERROR_INVALID_ACTION_CODE", "The action code is invalid. This can happen if the code is malformed, expired, or has already been used.");
                    }
                    if (email == null || !email.equalsIgnoreCase(mailedTo)) {
                        throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email provided does not match the sign-in email address.");
                    }
                    linkCodes.remove(code);
                    StandInUser user = findUser(email, null);
                    boolean isNew = user == null;
                    if (isNew) {
                        user = newUser("password");
                        user.email = mailedTo;
                    }
                    return signIn(user, isNew);
                }
            }
        });
    }

    /** Signs in with a phone credential whose code matches the one sent, creating the user on first use. */
    public Task<AuthResult> signInWithCredential(final AuthCredential credential) {
        return run(new Callable<AuthResult>() {
            @Override
            public AuthResult call() throws Exception {
                // Any credential other than PhoneAuthCredential fails the task with
                // ClassCastException here, while the real method also accepts other providers'
                // credentials.
                PhoneAuthCredential phone = (PhoneAuthCredential) credential;
                synchronized (FirebaseAuth.this) {
                    String[] sent = phone.verificationId == null ? null : verifications.get(phone.verificationId);
                    if (sent == null || !sent[1].equals(phone.getSmsCode())) {
                        throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE", "The sms verification code used to create the phone auth credential is invalid. Please resend the verification code sms and be sure to use the verification code provided by the user.");
                    }
                    verifications.remove(phone.verificationId);
                    StandInUser user = findUser(null, sent[0]);
                    boolean isNew = user == null;
                    if (isNew) {
                        user = newUser("phone");
                        user.phoneNumber = sent[0];
                    }
                    return signIn(user, isNew);
                }
            }
        });
    }

    public Task<AuthResult> signInWithEmailAndPassword(final String email, final String password) {
        return run(new Callable<AuthResult>() {
            @Override
            public AuthResult call() throws Exception {
                checkEmail(email);
                synchronized (FirebaseAuth.this) {
                    StandInUser user = existingUser(email);
                    if (user.password == null || !user.password.equals(password)) {
                        throw new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password.");
                    }
                    return signIn(user, false);
                }
            }
        });
    }

    /** Mails (logs) a new password for the account, which signInWithEmailAndPassword then accepts. */
    public Task<Void> sendPasswordResetEmail(final String email) {
        return run(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                checkEmail(email);
                String password;
                synchronized (FirebaseAuth.this) {
                    password = randomString(10);
                    // The real service mails a reset link and keeps the old password until the
                    // user sets a new one; this stub picks the new password itself at once.
                    existingUser(email).password = password;
                }
                Log.i(TAG, "Mail to " + email + ": your password has been reset to: " + password);
                return null;
            }
        });
    }

    public void signOut() {
        setCurrentUser(null);
    }

    Task<Void> deleteUser(final String uid) {
        return run(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                synchronized (FirebaseAuth.this) {
                    // Deletion never asks for a recent sign-in here, while the real service can
                    // fail it with FirebaseAuthRecentLoginRequiredException.
                    if (users.remove(uid) == null) {
                        throw new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted.");
                    }
                    if (currentUser != null && currentUser.getUid().equals(uid)) {
                        setCurrentUser(null);
                    }
                }
                return null;
            }
        });
    }

    Task<Void> updateProfile(final String uid, final UserProfileChangeRequest request) {
        return run(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                synchronized (FirebaseAuth.this) {
                    StandInUser user = users.get(uid);
                    if (user == null) {
                        throw new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted.");
                    }
                    if (request.setsDisplayName) {
                        user.displayName = request.getDisplayName();
                    }
                    if (request.setsPhotoUri) {
                        user.photoUrl = request.getPhotoUri();
                    }
                }
                return null;
            }
        });
    }

    synchronized StandInUser userById(String uid) {
        return users.get(uid);
    }

    private StandInUser newUser(String providerId) {
        String uid;
        do {
            uid = randomString(28);
        } while (users.containsKey(uid));
        StandInUser user = new StandInUser(uid, providerId, System.currentTimeMillis());
        users.put(uid, user);
        return user;
    }

    private StandInUser findUser(String email, String phoneNumber) {
        for (StandInUser user : users.values()) {
            if ((email != null && email.equalsIgnoreCase(user.email))
                    || (phoneNumber != null && phoneNumber.equals(user.phoneNumber))) {
                return user;
            }
        }
        return null;
    }

    private StandInUser existingUser(String email) throws FirebaseAuthException {
        StandInUser user = findUser(email, null);
        if (user == null) {
            // The real class throws FirebaseAuthInvalidUserException for a missing account; this
            // stub throws plain FirebaseAuthException with the same code.
            throw new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted.");
        }
        return user;
    }

    /** Makes the user current and reports the result. */
    private AuthResult signIn(final StandInUser user, final boolean isNew) {
        user.signedIn(System.currentTimeMillis(), randomString(64));
        setCurrentUser(user);
        return new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }

            @Override
            public AdditionalUserInfo getAdditionalUserInfo() {
                return new AdditionalUserInfo() {
                    @Override
                    public boolean isNewUser() {
                        return isNew;
                    }
                };
            }
        };
    }

    /** Changes the current user at once; the listeners hear of a change on the main looper. */
    private synchronized void setCurrentUser(StandInUser user) {
        if (currentUser == user) {
            return;
        }
        currentUser = user;
        for (final AuthStateListener listener : listeners) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            });
        }
    }

    private static void checkEmail(String email) throws FirebaseAuthInvalidCredentialsException {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        }
    }

    /** The one-time code of an email sign-in link (possibly wrapped in a link domain), or null. */
    private static String linkCode(String link) {
        if (link == null) {
            return null;
        }
        Uri uri = Uri.parse(link);
        if (!uri.isHierarchical()) {
            return null;
        }
        String inner = uri.getQueryParameter("link");
        if (inner != null) {
            uri = Uri.parse(inner);
            if (!uri.isHierarchical()) {
                return null;
            }
        }
        return "signIn".equals(uri.getQueryParameter("mode")) ? uri.getQueryParameter("oobCode") : null;
    }

    static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Runs the work on the main looper and completes the task with its result or exception. */
    static <T> Task<T> run(final Callable<T> work) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        onMain(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(work.call());
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }
}
