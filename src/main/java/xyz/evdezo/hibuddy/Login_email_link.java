/*
 * Runs passwordless email-link sign-in with Firebase Authentication and sets up the user's records
 * afterwards. onClick validates the typed name and email, stores both in the "basicinfo"
 * SharedPreferences and sends a sign-in link using the ActionCodeSettings that onStart builds.
 * When the activity is opened from that link, onCreate passes the intent data to
 * signInWithEmailLink, which reads the stored email back and signs in. A new user gets a Firestore
 * user document, a mirror in the Realtime Database, a generated buddy id, self-follow entries and
 * an optional referral record. A returning user only has the name refreshed everywhere, including
 * in each buddy's copy. Both paths then clear the task and open Tellusaboutyou.
 */
package xyz.evdezo.hibuddy;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.Transaction;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The same activity both starts the flow (the send-link button) and finishes it (when relaunched
 * with the link as intent data). The two launches share nothing but the SharedPreferences file.
 */
public class Login_email_link extends AppCompatActivity
        implements View.OnClickListener {
    public Login_email_link() {

    }

    /**
     * Handles to separate Realtime Database instances: buddyIdRef holds the buddyid index,
     * usersRef points at the "users" node, and referRef stores referrals.
     */
    private DatabaseReference rootRef;
    private DatabaseReference buddyIdRef;
    private DatabaseReference usersRef;
    private DatabaseReference referRef;
    FirebaseFirestore firestore;
    TextInputLayout usernameLayout;
    String username;

    private String emailLink = "";
    TextView usernameInput;
    TextView emailInput;
    private FirebaseAuth auth;
    FirebaseUser currentUser;
    private FirebaseAuth.AuthStateListener authListener;

    private Button sendLinkButton;

    ActionCodeSettings actionCodeSettings;
    private ProgressBar progressBar;

    /**
     * The "basicinfo" preferences file; the keys used here are email, name, language, refer_by and
     * buddyid.
     */
    SharedPreferences prefs;

    /**
     * Request code for permission prompts; onRequestPermissionsResult acts only when the callback
     * carries this same value.
     */
    private final int permissionRequestCode = 1;

    private Long lastRequestTime = Calendar.getInstance().getTimeInMillis() - 2_000_000;

    /**
     * onCreate overwrites this with the stored language preference, so it is null when none was
     * saved, and that value is later written as "langg".
     */
    String language = "en";

    /**
     * Counts only Wi-Fi and mobile as online, judged by the active network's type; any other type,
     * or no active network, yields false.
     */
    private boolean isConnectedtoInternet(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getSystemService can return null for this service, so a missing manager is treated as
        // offline.
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Records who referred the new user, only when a "refer_by" code was stored earlier; otherwise
     * nothing is written.
     */
    private void saveReferral(String uid) {
        prefs = getSharedPreferences("basicinfo", Context.MODE_PRIVATE);
        String referCode = prefs.getString("refer_by", null);
        if (referCode != null) {
            Map<String, Object> referral = new HashMap<>();
            referral.put("referby", referCode);
            // ServerValue.TIMESTAMP is replaced by the database server's clock when the write
            // lands, so the time does not depend on the device clock.
            referral.put("time", ServerValue.TIMESTAMP);
            referral.put("timespent", 0);
            referRef.child("referred").child(uid).setValue(referral);
        }
    }

    /**
     * Builds a buddy id from the first five non-space characters of the name plus a per-prefix
     * counter kept in Firestore under username/<prefix>. The caller must pass a name with at least
     * five non-space characters, which onClick enforces, or substring throws.
     */
    private void createBuddyId(String name, String uid) {
        // The work is started on a new thread, but the Task listeners attached without an executor
        // are delivered on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Spaces are stripped before taking the prefix: "john smith" becomes "johnsmith",
                // so the prefix document is "johns".
                DocumentReference userRef =
                        Login_email_link.this.firestore.collection("username")
                                .document(name.replaceAll(" ", "").substring(0, 5));
                // The transaction makes the read and increment of "last" atomic across clients.
                // Firestore may re-run this function on contention, which is why it only reads and
                // writes through the transaction.
                Login_email_link.this.firestore.runTransaction(new Transaction.Function<Long>() {
                    @Override
                    public Long apply(@NonNull Transaction transaction)
                            throws FirebaseFirestoreException {
                        Long last;
                        // Firestore transactions require every read to happen before any write, so
                        // the get comes first.
                        DocumentSnapshot snapshot = transaction.get(userRef);
                        // A missing document also lacks the field, so transaction.set creates the
                        // document in that case.
                        if (!snapshot.contains("last")) {
                            // doesn't exist, so create and initialize counter variable
                            last = 11L;
                            Map<String, Object> updatedValue = new HashMap<>();
                            updatedValue.put("last", last + 1L);
                            transaction.set(userRef, updatedValue);
                        } else {
                            last = snapshot.getLong("last");
                            // already has counter variable, so increment it
                            transaction.update(userRef, "last", last + 1L);
                        }
                        // The returned value is the newly stored counter. A first call stores and
                        // returns 12; a call on a stored 12 writes 13 and returns 13.
                        return last + 1L;
                    }
                }).addOnSuccessListener(new OnSuccessListener<Long>() {
                    @Override
                    public void onSuccess(Long i) {
                        // One more is added to the transaction result, so the first id for prefix
                        // "johns" is "johns13", and the next is "johns14".
                        final String buddyId = name.replaceAll(" ", "").substring(0, 5) + (i + 1);
                        // Checks the index entry buddyid/<id>/<id> in the buddy-id database before
                        // claiming the id.
                        buddyIdRef.child("buddyid").child(buddyId).child(buddyId).addListenerForSingleValueEvent(new ValueEventListener() {

                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // The id is claimed only when the index entry is absent. If it
                                // already exists, nothing further happens and the user is left
                                // without a buddy id.
                                if (!dataSnapshot.exists()) {
                                    // buddyId not exists, proceed further
                                    firestore.collection("users").document(uid).update("buddyid", buddyId)
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    // The Realtime Database writes run only after the
                                                    // Firestore update succeeds. Under buddyid/<id>, one
                                                    // child keyed by the id maps to the uid, and "id"
                                                    // repeats the id.
                                                    usersRef.child(uid).child("buddyid").setValue(buddyId);
                                                    buddyIdRef.child("buddyid").child(buddyId).child(buddyId)
                                                            .setValue(uid);
                                                    buddyIdRef.child("buddyid").child(buddyId).child("id")
                                                            .setValue(buddyId);
                                                    // prefs was set by signInWithEmailLink's caller
                                                    // chain (onCreate and saveReferral), so it is
                                                    // non-null here. commit writes synchronously, unlike
                                                    // the apply used in onClick.
                                                    SharedPreferences.Editor editor = prefs.edit();
                                                    editor.putString("buddyid", buddyId);
                                                    editor.commit();
                                                    long t = Calendar.getInstance()
                                                            .getTimeInMillis();
                                                    // The same map is written as the user's own entry in
                                                    // both followings and followers. This matches the
                                                    // followers_count of 1 set when the user document is
                                                    // created.
                                                    Map<String, Object> following = new HashMap<>();
                                                    following.put("buddyid", buddyId);
                                                    following.put("pro_pic", "");
                                                    following.put("uid", uid);
                                                    following.put("time", t);
                                                    following.put("name", name);
                                                    firestore.collection("followings").document(uid)
                                                            .collection("user_followings").document(uid)
                                                            .set(following);
                                                    firestore.collection("followers").document(uid)
                                                            .collection("user_followers").document(uid)
                                                            .set(following);
                                                }
                                            });
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });
            }
        }).start();
    }

    /**
     * Returns true when the needed permissions are already held or the API is below 23, and false
     * after it has just asked for them. onStart ignores the result.
     */
    private boolean checkPermissions() {
        // Below API 23 permissions are granted at install time.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }

        // API 23–28 also asks for WRITE_EXTERNAL_STORAGE, while API 29 and up asks only for the
        // two location permissions.
        int sdkVer = Build.VERSION.SDK_INT;
        if (sdkVer >= 23 && sdkVer <= 28) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED) {
                //already permission granted
                startLocationService();
                return true;
            } else {
                //permission not granted
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION},
                        permissionRequestCode);
                return false;
            }
        } else if (sdkVer >= 29) {
            // On API 29+, the granted path starts the service and falls through to the final
            // return true.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED) {
                //already permission granted
                startLocationService();
            } else {
                //permission not granted
                ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION},
                        permissionRequestCode);
                return false;
            }
        }
        return true;
    }

    /**
     * Starts Service_LoadDataAdvance1 with the action "nearby". It is called when location
     * permission is already held and again from the permission callback.
     */
    private void startLocationService() {
        Intent serviceIntent = new Intent(this, Service_LoadDataAdvance1.class);
        serviceIntent.setAction("nearby");
        startService(serviceIntent);
    }

    /**
     * Completes sign-in from the link in the launching intent. It depends on onClick having stored
     * the email under "email" in this app's preferences; without it nothing is attempted.
     */
    private void signInWithEmailLink(String link) {
        // Links that Firebase does not recognise as sign-in links are ignored silently.
        if (auth.isSignInWithEmailLink(link)) {
            progressBar.setVisibility(View.VISIBLE);
            // Reads the address saved in onClick, because signInWithEmailLink needs both the email
            // and the link.
            final String email = prefs.getString("email", null);
            if (!TextUtils.isEmpty(email)) {
                auth.signInWithEmailLink(email, link).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            AuthResult user = task.getResult();
                            if (user != null) {
                                // The uid keys every record written below: the users documents,
                                // the Realtime Database nodes, the referral and the buddy id
                                // entries.
                                final String uid = user.getUser().getUid();
                                // New user: store the profile
                                if (user.getAdditionalUserInfo().isNewUser()) {
                                    // The name comes from preferences saved with the email when
                                    // the link was requested, not from the account.
                                    String name = prefs.getString("name", null);
                                    long t = Calendar.getInstance().getTimeInMillis();
                                    UserProfileChangeRequest profileUpdates =
                                            new UserProfileChangeRequest.Builder().setDisplayName(name).build();
                                    user.getUser().updateProfile(profileUpdates);
                                    Map<String, Object> userData = new HashMap<>();
                                    userData.put("name", name);
                                    userData.put("email", email);
                                    userData.put("mobileno", "");
                                    userData.put("image", "");
                                    userData.put("user_uid", uid);
                                    userData.put("status", "");
                                    userData.put("last_online", 1);
                                    userData.put("hobby", "");
                                    // Starts at 1 rather than 0 because createBuddyId adds the
                                    // user as their own follower.
                                    userData.put("followers_count", 1);
                                    userData.put("hidemobile", true);
                                    userData.put("posts_count", 0);
                                    userData.put("time", t);
                                    userData.put("langg", language);
                                    // Everything else for a new user waits for this Firestore
                                    // document. A failure here stops the flow with a toast, and no
                                    // buddy id or referral is created.
                                    firestore.collection("users").document(uid).set(userData)
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    // The name is trimmed and lower-cased first.
                                                    // createBuddyId's prefix is therefore lower case,
                                                    // and its index writes continue after this activity
                                                    // has finished.
                                                    createBuddyId(name.trim().toLowerCase(), uid);
                                                    usersRef.child(uid).updateChildren(userData);
                                                    saveReferral(uid);
                                                    // CLEAR_TASK together with NEW_TASK removes this
                                                    // activity and everything beneath it, so back does
                                                    // not return to the login screen.
                                                    finish();
                                                    Intent intent = new
                                                            Intent(getApplicationContext(),
                                                            Tellusaboutyou.class);
                                                    intent.putExtra("userid", uid);
                                                    intent.addFlags(
                                                            Intent.FLAG_ACTIVITY_NEW_TASK |
                                                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    startActivity(intent);
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            // Hides the spinner that was shown before sign-in
                                            // started, so the user can retry.
                                            progressBar.setVisibility(View.GONE);
                                            Toast.makeText(Login_email_link.this,
                                                    getResources().getString(R.string.reg2) + "\n" +
                                                            e.getMessage(),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    // For returning users, the name typed this time replaces the
                                    // stored one. The Firestore write uses merge so the other
                                    // profile fields are kept.
                                    String name = prefs.getString("name", null);
                                    Map<String, Object> userData = new HashMap<>();
                                    userData.put("name", name);
                                    firestore.collection("users").document(uid).set(userData,
                                            SetOptions.merge());
                                    UserProfileChangeRequest profileUpdates =
                                            new UserProfileChangeRequest.Builder().setDisplayName(name).build();
                                    user.getUser().updateProfile(profileUpdates);
                                    usersRef.child(uid).child("name").setValue(name);
                                    // Each document in the user's "buddies" subcollection is
                                    // another user's uid. The new name is merged into that user's
                                    // buddies/<this uid> entry so their copy stays current.
                                    firestore.collection("users").document(uid).collection("buddies").get()
                                            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                                @Override
                                                public void onComplete(
                                                        @NonNull Task<QuerySnapshot> task) {
                                                    if (task.isSuccessful()) {
                                                        QuerySnapshot querySnapshot = task.getResult();
                                                        if (querySnapshot != null) {
                                                            Map<String, Object> chatdat =
                                                                    new HashMap<>();
                                                            chatdat.put("name", name);
                                                            // The loop runs only after the query completes. That
                                                            // may happen after the activity has finished, since
                                                            // navigation below does not wait for it.
                                                            for (DocumentSnapshot snapshot1 :
                                                                    querySnapshot) {
                                                                firestore.collection("users")
                                                                        .document(snapshot1.getId())
                                                                        .collection("buddies")
                                                                        .document(uid)
                                                                        .set(chatdat,
                                                                                SetOptions.merge());
                                                            }
                                                        }
                                                    }
                                                }
                                            });
                                    // Navigation happens immediately for returning users, without
                                    // waiting for any of the writes above.
                                    progressBar.setVisibility(View.GONE);
                                    finish();
                                    Intent intent = new Intent(getApplicationContext(),
                                            Tellusaboutyou.class);
                                    intent.putExtra("userid", uid);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                            }
                        } else {
                            // Failed sign-in, for example an expired or already used link, shows
                            // the exception message after the generic text.
                            Toast.makeText(Login_email_link.this,
                                    getResources().getString(R.string.reg2) + "\n" +
                                            task.getException().getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Validation runs in a fixed order, and only the first failing check is reported: empty
        // name, fewer than five non-space characters, empty email, then email format and provider.
        if (v == sendLinkButton) {
            // The email must match the platform's address pattern and end with "gmail.com" or
            // "yahoo.com". Otherwise the same message as for an empty email is shown.
            if (TextUtils.isEmpty(usernameInput.getText())) {
                Toast.makeText(this, getResources().getString(R.string.reg),
                        Toast.LENGTH_SHORT).show();
            } else if (usernameInput.getText().toString().replaceAll(" ", "").length() < 5) {
                // The five-character minimum guarantees the name prefix that createBuddyId cuts
                // with substring(0, 5).
                usernameInput.setError(getResources().getString(R.string.chaar));
                Toast.makeText(this, getResources().getString(R.string.chaar),
                        Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(emailInput.getText())) {
                Toast.makeText(this, getResources().getString(R.string.ma),
                        Toast.LENGTH_SHORT).show();
            } else if (Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString()).matches() && (emailInput.getText().toString().endsWith("gmail.com") || emailInput.getText().toString().endsWith("yahoo.com"))) {

                // The network check comes after format validation, so an offline user still sees
                // format errors first.
                if (!isConnectedtoInternet(this)) {
                    Toast.makeText(this, getResources().getString(R.string.internet),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // These characters include ones that Realtime Database keys reject. The start
                    // of the name becomes part of a key under buddyid.
                    if (usernameInput.getText().toString().contains(".") ||
                            usernameInput.getText().toString().contains("$") ||
                            usernameInput.getText().toString().contains("#") ||
                            usernameInput.getText().toString().contains("[") ||
                            usernameInput.getText().toString().contains("]") ||
                            usernameInput.getText().toString().contains("@")) {
                        usernameInput.setError("Special characters are not allowed !");
                    } else if (usernameInput.getText().toString().contains("bandh") ||
                            usernameInput.getText().toString().contains("ndhoo") ||
                            usernameInput.getText().toString().contains("sex") ||
                            usernameInput.getText().toString().contains("vagina") ||
                            usernameInput.getText().toString().contains("penis") ||
                            usernameInput.getText().toString().contains("fuck")) {
                        // Reached only when the name contains one of the listed words. The test is
                        // a case-sensitive substring match on the raw text.
                        usernameInput.setError("Such words are not allowed !");
                    } else {
                        // The trimmed name is what gets stored and later used for the profile and
                        // the buddy id.
                        username = usernameInput.getText().toString().trim();
                        //all checks are over till now, send mail link
                        sendSignInLink(emailInput.getText().toString(), actionCodeSettings);
                        // The email and name are stored for signInWithEmailLink, which runs in a
                        // later launch of this activity. apply writes in the background, well
                        // before the link can be tapped.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("email", emailInput.getText().toString());
                        editor.putString("name", username);
                        editor.apply();
                    }
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.ma),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Sets up the views, Firebase handles and locale, then tries to finish an email-link sign-in
     * if the activity was opened with a link as its data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_email_link);
        usernameInput = findViewById(R.id.txtname);
        emailInput = findViewById(R.id.txtmail);
        sendLinkButton = findViewById(R.id.sendlink);
        sendLinkButton.setOnClickListener(this);

        usernameLayout = findViewById(R.id.username_text_input_layout);
        progressBar = findViewById(R.id.pbar);
        auth = FirebaseAuth.getInstance();
        currentUser = auth.getCurrentUser();
        firestore = FirebaseFirestore.getInstance();

        // The listener only reads the current user and does nothing with it. It is added in
        // onStart and removed in onStop.
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                firebaseAuth.getCurrentUser();
            }
        };
        //detect language
        prefs = getSharedPreferences("basicinfo",
                Context.MODE_PRIVATE);
        // A stored language replaces the resources' locale for this activity's later string
        // lookups. Without one, the device locale stays in effect.
        language = prefs.getString("language", null);
        if (language != null) {
            Locale myLocale = new Locale(language);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);
        }
        // Live feedback while typing: the error shows when there are 1 to 4 non-space characters.
        // For example, "ab c" strips to "abc" (3), so the error is shown, while empty text clears
        // it.
        usernameLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && s.toString().replaceAll(" ", "").length() <= 4) {
                    usernameLayout.setError(getResources().getString(R.string.chaar));
                    usernameLayout.setErrorEnabled(true);
                } else {
                    usernameLayout.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The database handles must exist before signInWithEmailLink runs at the end of this
        // method, because its callbacks write through usersRef, buddyIdRef and referRef.
        rootRef =
                FirebaseDatabase.getInstance().getReference();

        buddyIdRef =
                FirebaseDatabase.getInstance("https://ids-db.example/").getReference();
        usersRef =
                FirebaseDatabase.getInstance("https://people-db.example/").getReference().child("users");

        referRef =
                FirebaseDatabase.getInstance("https://invites-db.example/").getReference();

        // Confirm the link isn't null or empty before attempting query link.
        Intent intent = getIntent();
        // The link arrives as the intent's data URI when the app is opened from the email. A
        // normal launch has no data and skips sign-in.
        if (intent != null) {
            if (intent.getData() != null) {
                String emailLink = intent.getData().toString();
                if (!TextUtils.isEmpty(emailLink)) {
                    signInWithEmailLink(emailLink);
                }
            }
        }
    }

    /**
     * Only the first result is checked: WRITE_EXTERNAL_STORAGE on API 23–28, or coarse location on
     * API 29 and up.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case permissionRequestCode: {
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    startLocationService();
                }
                break;
            }
        }
    }

    /**
     * Runs on every start, so permissions are rechecked each time the screen becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();

        checkPermissions();

        auth.addAuthStateListener(authListener);

        // Builds the settings before the user can tap the button, so onClick never passes null to
        // sendSignInLink.
        buildActionCodeSettings();
    }

    /**
     * Removes the listener added in onStart so the two calls stay paired across start and stop
     * cycles.
     */
    @Override
    public void onStop() {
        super.onStop();
        auth.removeAuthStateListener(authListener);
    }

    /**
     * Describes the link Firebase emails. handleCodeInApp must be true for email-link sign-in, so
     * the link opens the app instead of a web page.
     */
    public void buildActionCodeSettings() {
        // The package-name call passes false for installIfNotAvailable and "16" as the minimum
        // version that may handle the link.
        actionCodeSettings = ActionCodeSettings.newBuilder()
                        .setUrl("https://homepage.example")
                        .setDynamicLinkDomain("signin-links.example")
                        .setHandleCodeInApp(true)
                        .setAndroidPackageName("xyz.evdezo.hibuddy", false, "16")
                        .build();
    }

    /**
     * Asks Firebase to email a sign-in link and reports the outcome in a toast. Success here only
     * means the mail was sent; sign-in happens when the link is opened.
     */
    public void sendSignInLink(String email, ActionCodeSettings actionCodeSettings) {
        auth.sendSignInLinkToEmail(email, actionCodeSettings)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // A long toast is used for success, presumably so the user has time to
                        // read it, and a short one for failure.
                        if (task.isSuccessful()) {
                            // Sign in email sent

                            Toast msg = Toast.makeText(Login_email_link.this,
                                    getResources().getString(R.string.lel4),
                                    Toast.LENGTH_LONG);
                            msg.show();
                        } else {
                            Toast msg = Toast.makeText(Login_email_link.this, getResources().getString(R.string.add_gp2),
                                    Toast.LENGTH_SHORT);
                            msg.show();
                        }
                    }
                });
    }
}
