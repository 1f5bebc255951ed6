/*
 * Second step of phone sign-in: the typed SMS code is combined with the verification id from the
 * intent extras into a credential, and SignInListener handles the FirebaseAuth result. A
 * sixty-second countdown keeps the resend button disabled. A resend replaces the verification id
 * and token through verificationCallbacks. After sign-in, the helper classes read the
 * package-visible fields (name, language, prefs, firestore, usersRef, mobileNoRef, codeInput,
 * progressDialog) and call saveReferral and createBuddyId, so onCreate must set these fields
 * before any code is verified.
 */
package xyz.evdezo.hibuddy;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Transaction;

import com.google.firebase.database.ValueEventListener;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Login_mobile_entercode extends AppCompatActivity implements View.OnClickListener {
    EditText codeInput;
    private PhoneAuthProvider.ForceResendingToken resendToken;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    private String mId;
    private TextView timerText;
    private String phoneNo;
    SharedPreferences prefs;
    FirebaseFirestore firestore;
    private Button resendButton;
    private Button verifyButton;
    ProgressDialog progressDialog;
    private FirebaseAuth auth;
    String name;
    /**
     * Starts as "en", but onCreate overwrites it with the stored preference, which is null when
     * none was saved. UserProfileSaver later writes this value to the new profile as langg.
     */
    String language = "en";
    private DatabaseReference defaultDatabaseRef;
    /**
     * Realtime database holding buddyid/<id> nodes, used to check whether a generated buddy id is
     * taken and to map it to its uid.
     */
    private DatabaseReference buddyIdRef;
    /**
     * users node of a separate realtime database. The profile map and the buddy id are mirrored
     * here after the Firestore writes succeed.
     */
    DatabaseReference usersRef;
    /**
     * Receives referred/<uid> records in saveReferral.
     */
    private DatabaseReference referDetailsRef;
    /**
     * Maps a phone number to its uid. SaveSuccessListener writes this mapping.
     */
    DatabaseReference mobileNoRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_mobile_entercode);
        // The basicinfo preferences also hold refer_by and name, which are read later in this
        // flow, and buddyid, which createBuddyId writes.
        prefs = getSharedPreferences("basicinfo", Context.MODE_PRIVATE);
        language = prefs.getString("language", null);
        // A saved language replaces the resource locale for every resource read from here on. With
        // no saved value the device locale stays.
        if (language != null) {
            Locale locale = new Locale(language);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = locale;
            res.updateConfiguration(conf, dm);
        }
        codeInput = (EditText) findViewById(R.id.txt_code);

        resendButton = findViewById(R.id.btnresend);
        resendButton.setOnClickListener(this);
        // Resend stays disabled until the countdown's onFinish enables it.
        resendButton.setEnabled(false);
        verifyButton = findViewById(R.id.btn_varify);
        verifyButton.setOnClickListener(this);


        auth = FirebaseAuth.getInstance();
        progressDialog = new ProgressDialog(this);
        defaultDatabaseRef = FirebaseDatabase.getInstance().getReference();
        timerText = (TextView) findViewById(R.id.timeshow);
        buddyIdRef = FirebaseDatabase.getInstance("https://idstore.example/").getReference();
        usersRef = FirebaseDatabase.getInstance("https://accounts.example/").getReference().child("users");
        mobileNoRef = FirebaseDatabase.getInstance("https://phonemap.example/").getReference();
        referDetailsRef = FirebaseDatabase.getInstance("https://invites.example/").getReference();
        firestore = FirebaseFirestore.getInstance();
        // Each extra is read only when its key is present; a missing key leaves its field null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("mId")) {
                mId = getIntent().getExtras().getString("mId");
            }
            if (extras.containsKey("name")) {
                name = getIntent().getExtras().getString("name");
            }
            if (extras.containsKey("phoneno")) {
                phoneNo = getIntent().getExtras().getString("phoneno");
            }
            if (extras.containsKey("tokenresend")) {
                // The token is cast back from the extra and is only used when the user asks for a
                // resend.
                resendToken = (PhoneAuthProvider.ForceResendingToken) getIntent().getExtras().get("tokenresend");
            }

        }

        // These callbacks are passed only to resendVerificationCode. The typed code is checked
        // against mId, from the extras until a resent code brings a new one.
        verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                mId = verificationId;
                // The token is replaced too, so a later resend uses the newest token.
                resendToken = token;
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The add_gp2 toast always shows. A FirebaseTooManyRequestsException queues the same text a second time,
                // and a FirebaseAuthInvalidCredentialsException adds the lmn text.
                Toast.makeText(Login_mobile_entercode.this, getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    Toast.makeText(Login_mobile_entercode.this, getResources().getString(R.string.lmn), Toast.LENGTH_SHORT).show();
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    Toast.makeText(Login_mobile_entercode.this, getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                // Automatic verification, where no code is typed, takes the same sign-in path as a
                // typed code.
                signInWithCredential(phoneAuthCredential);
            }

        };
        // The first sixty-second wait starts as soon as the screen opens.
        startResendCountdown();
    }

    private void startResendCountdown() {
        new CountDownTimer(60000, 1000) { // adjust the milli seconds here

            public void onTick(long millisUntilFinished) {
                // Shows the whole seconds left. At millisUntilFinished 59500, (60000 - 59500) /
                // 1000 is 0, so the text is "00 : 60". At 4200 the result is 55, so the text is
                // "00 : 5", with no zero padding.
                timerText.setText("00 : " + (60 - ((60000 - millisUntilFinished) / 1000)));
            }

            public void onFinish() {
                timerText.setText("00 : 00");
                // Resend is only re-enabled here, so each click must wait out a full countdown.
                resendButton.setTextColor(getResources().getColor(R.color.black));
                resendButton.setEnabled(true);
            }

        }.start();
    }

    private void resendVerificationCode(String phoneNo,
                                        PhoneAuthProvider.ForceResendingToken token) {
        // The sixty-second timeout matches the countdown. Results reach verificationCallbacks,
        // which are bound to this activity and update mId and resendToken.
        PhoneAuthProvider.getInstance()
                .verifyPhoneNumber(
                        phoneNo, // Phone number to verify
                        60, // Timeout duration
                        TimeUnit.SECONDS, // Unit of timeout
                        this, // Activity (for callback binding)
                        verificationCallbacks, // OnVerificationStateChangedCallbacks
                        token);             // ForceResendingToken from callbacks
    }

    @Override
    protected void onDestroy() {
        // Dismissing before destruction keeps the dialog's window from outliving the activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void verifyOtp(String mId, String smsCode) {
        // mId comes from the intent extras or the last resend, and is null when neither gave one.
        signInWithCredential(PhoneAuthProvider.getCredential(mId, smsCode));

    }


    private void signInWithCredential(@NonNull PhoneAuthCredential credential) {

        // Passing the activity scopes the listener to its lifecycle, so the listener is removed if
        // the activity stops before sign-in completes.
        auth.signInWithCredential(credential).addOnCompleteListener(this, new SignInListener(this));
    }

    @Override
    public void onClick(View v) {
        if (v == verifyButton) {
            // An empty code is flagged on the field itself, with no network check and no dialog.
            if (TextUtils.isEmpty(codeInput.getText())) {
                codeInput.setError(getResources().getString(R.string.gbi));
            } else {
                if (isConnectedtoInternet(Login_mobile_entercode.this)) {
                    progressDialog.setMessage(getResources().getString(R.string.lme1));
                    // The dialog stays up until SignInListener or onVerificationFailed dismisses
                    // it.
                    progressDialog.show();
                    verifyOtp(mId, codeInput.getText().toString());
                } else {
                    Toast.makeText(Login_mobile_entercode.this, getResources().getString(R.string.internet), Toast.LENGTH_SHORT).show();

                }
            }
        }
        if (v == resendButton) {
            // The button is disabled and recoloured at once, so repeated taps cannot request
            // several codes within one countdown.
            resendButton.setEnabled(false);
            resendButton.setTextColor(getResources().getColor(R.color.blue_light));
            resendVerificationCode(phoneNo, resendToken);
            Toast.makeText(this, "OTP  sent", Toast.LENGTH_SHORT).show();
            startResendCountdown();
        }
    }

    private boolean isConnectedtoInternet(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                // Only Wi-Fi and mobile networks count as connected. Any other active network
                // type, or no network, returns false.
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                    return true;
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                    return true;
            }
        }
        return false;
    }

    final void saveReferral(String uid) {
        // Without a stored refer_by, nothing is written.
        prefs = getSharedPreferences("basicinfo", MODE_PRIVATE);
        String refer_by = prefs.getString("refer_by", null);
        if (refer_by != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("referby", refer_by);
            // The realtime database fills in the server timestamp on write. timespent starts at 0.
            map.put("time", com.google.firebase.database.ServerValue.TIMESTAMP);
            map.put("timespent", 0);
            referDetailsRef.child("referred").child(uid).setValue(map);
        }
    }

    /**
     * Builds a buddy id from the first five characters of name, after spaces are removed, plus a
     * counter kept per prefix. That needs at least five characters, which is why
     * SaveSuccessListener pads the name: "a b" becomes "a bhhhhh", and the prefix becomes "abhhh".
     */
    final void createBuddyId(final String name, final String uid) {
        // The transaction starts on this worker thread, but its listeners still run on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final DocumentReference ref = firestore.collection("username").document(name.replaceAll(" ", "").substring(0, 5));
                // counter per five-letter name prefix, incremented inside a transaction
                firestore.runTransaction(new Transaction.Function<Long>() {
                    @Override
                    public Long apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {
                        DocumentSnapshot snapshot = transaction.get(ref);
                        // Seed for a prefix with no counter yet: the first transaction stores 12
                        // and returns 12.
                        Long last = 11l;
                        if (!snapshot.contains("last")) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("last", last + 1L);
                            transaction.set(ref, map);
                        } else {
                            last = snapshot.getLong("last");
                            // The read and the increment happen inside one transaction, which
                            // Firestore retries on conflict, so concurrent sign-ins with the same
                            // prefix get different values.
                            transaction.update(ref, "last", last + 1L);
                        }
                        return last + 1L;
                    }
                }).addOnSuccessListener(new OnSuccessListener<Long>() {
                    @Override
                    public void onSuccess(Long aLong) {
                        // The suffix is the transaction result plus one, so it runs one ahead of
                        // the stored counter. A new prefix alhhh stores 12 and yields alhhh13; the
                        // next sign-in stores 13 and yields alhhh14.
                        final String buddyId = name.replaceAll(" ", "").substring(0, 5) + (aLong + 1L);
                        // An id already present at buddyid/<id>/<id> counts as taken, and nothing
                        // further is written for this user.
                        buddyIdRef.child("buddyid").child(buddyId).child(buddyId).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if (!dataSnapshot.exists()) {
                                    // The Firestore user document is updated first. The realtime
                                    // copies, the preference and the follow entries are written
                                    // only after that update succeeds.
                                    firestore.collection("users").document(uid).update("buddyid", buddyId).addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            usersRef.child(uid).child("buddyid").setValue(buddyId);
                                            // This is the same path checked above for collisions,
                                            // now holding the owning uid, while id holds the buddy
                                            // id itself.
                                            buddyIdRef.child("buddyid").child(buddyId).child(buddyId).setValue(uid);
                                            buddyIdRef.child("buddyid").child(buddyId).child("id").setValue(buddyId);
                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.putString("buddyid", buddyId);
                                            editor.commit();
                                            long date = Calendar.getInstance().getTimeInMillis();
                                            Map<String, Object> map = new HashMap<>();
                                            map.put("buddyid", buddyId);
                                            map.put("pro_pic", "");
                                            map.put("uid", uid);
                                            map.put("time", date);
                                            map.put("name", name);

                                            // The user becomes their own following and follower,
                                            // with the same map in both collections. This matches
                                            // the followers_count of 1 in a new profile.
                                            firestore.collection("followings").document(uid).collection("user_followings").document(uid).set(map);
                                            firestore.collection("followers").document(uid).collection("user_followers").document(uid).set(map);
                                        }
                                    });


                                }

                            }

                            @Override
                            public void onCancelled(@NonNull com.google.firebase.database.DatabaseError databaseError) {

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
}
