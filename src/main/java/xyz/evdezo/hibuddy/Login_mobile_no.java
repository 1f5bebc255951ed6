/*
 * Collects a display name, country code and phone number, validates them and starts Firebase phone
 * verification. When the code is sent it opens the code-entry screen; when verification completes
 * at once it signs in here and hands the result to MobileSignInListener. The activity also holds
 * the Firestore and Realtime Database handles, the chosen language and the captured name that
 * AccountCreator and its listeners read after sign-in, and it provides createBuddyId and
 * saveReferral to them. On each start it checks location permissions, plus storage on older
 * releases, and starts the nearby data service once they are held.
 */
package xyz.evdezo.hibuddy;

import android.Manifest;
import android.app.ProgressDialog;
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Transaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The type Login mobile no.
 */
public class Login_mobile_no extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Request code matched in onRequestPermissionsResult; checkPermissions also passes the literal
     * 1, which equals it.
     */
    private static final int STORAGE_PERMISSION_CODE = 1;
    com.google.android.gms.location.FusedLocationProviderClient updateManager;
    SharedPreferences prefs;
    private FirebaseAuth mAuth;
    EditText mPhoneNumber;
    private EditText mCountryCode;
    private Button startButton;
    private String mVerificationId;
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    /**
     * Shown from the start tap until the code is sent or verification fails; also dismissed in
     * onDestroy.
     */
    ProgressDialog progressDialog;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallback;
    /**
     * Set as soon as an OTP request is made and cleared when the code is sent or verification
     * completes or fails. While it is set, onStart sends the request again.
     */
    private boolean otpSend = false;
    TextInputLayout usernameInputLayout;
    FirebaseFirestore firestore;
    private Spinner country;
    private DatabaseReference defaultDatabase, dbBuddy;
    /**
     * userRef is the users node of a separate database instance and mobileSyncRef the root of
     * another; both are package-visible so the post-sign-in listeners can write profiles and phone
     * mappings through them.
     */
    DatabaseReference userRef, mobileSyncRef;
    EditText edtName;
    /**
     * fname is the trimmed name captured on the start tap and used when a new account is created,
     * while edtName is read again for returning users.
     */
    String fname;
    private RecyclerView xressionRecyclerView;
    private LinearLayoutManager xressionLayoutManager;
    org.imperiumlabs.geofirestore.GeoFirestore xressionAdapter;
    private final int permissionRequestCode = 1;
    private DatabaseReference referbyRef;

    /**
     * Create buddy id.
     *
     * @param name the name
     * @param uid  the uid
     */
    final void createBuddyId(final String name, final String uid) {

        // Builds a buddy id from the first five non-space characters of the name plus a per-prefix
        // counter kept in Firestore, and claims it only if the buddy database has no entry for it.
        // The name must have at least five non-space characters, which validateInputs enforces, or
        // substring throws.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // For the name "john smith" the counter document is username/johns.
                final DocumentReference usernameRef = firestore.collection("username").document(name.replaceAll(" ", "").substring(0, 5));

                // The transaction reads and bumps the counter atomically, so two sign-ups with the
                // same prefix get different values; Firestore may run apply more than once if the
                // document changes meanwhile.
                firestore.runTransaction(new Transaction.Function<Long>() {
                    @Override
                    public Long apply(Transaction transaction) throws FirebaseFirestoreException {

                        DocumentSnapshot documentSnapshot = transaction.get(usernameRef);
                        long last;
                        // The first use of a prefix starts from 11 and stores 12.
                        if (!documentSnapshot.contains("last")) {
                            last = 11;

                            Map<String, Object> newCount = new HashMap<>();
                            newCount.put("last", last + 1);

                            transaction.set(usernameRef, newCount);

                        } else {
                            // Later uses store the previous value plus one and return that.
                            last = documentSnapshot.getLong("last");
                            transaction.update(usernameRef, "last", last + 1);

                        }
                        return last + 1;
                    }
                }).addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Long>() {
                    @Override
                    public void onSuccess(Long aLong) {

                        // The suffix is the transaction result plus one: the first "johns" user
                        // gets "johns13" with 12 stored, the next gets "johns14" with 13 stored.
                        final String username = name.replaceAll(" ", "").substring(0, 5) + (aLong + 1);

                        // Reads buddyid/<id>/<id> once; if it already holds a value the id is
                        // taken and nothing more is written for this user.
                        dbBuddy.child("buddyid").child(username).child(username).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (!dataSnapshot.exists()) {
                                    // The Firestore profile gets the id first; the remaining
                                    // writes happen only after that update succeeds.
                                    firestore.collection("users").document(uid).update("buddyid", username).addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {

                                            userRef.child(uid).child("buddyid").setValue(username);
                                            // The buddy database entry stores the owner's uid
                                            // under a key equal to the id, plus the id itself
                                            // under id.
                                            dbBuddy.child("buddyid").child(username).child(username).setValue(uid);
                                            dbBuddy.child("buddyid").child(username).child("id").setValue(username);

                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.putString("buddyid", username);
                                            editor.commit();

                                            long time = Calendar.getInstance().getTimeInMillis();

                                            Map<String, Object> map1 = new HashMap<>();
                                            map1.put("buddyid", username);
                                            map1.put("pro_pic", "");
                                            map1.put("uid", uid);
                                            map1.put("time", time);
                                            map1.put("name", name);

                                            // The user is entered as their own following and
                                            // follower, with the same record in both collections.
                                            DocumentReference followReference = firestore.collection("followings").document(uid).collection("user_followings").document(uid);
                                            followReference.set(map1);

                                            DocumentReference followerReference = firestore.collection("followers").document(uid).collection("user_followers").document(uid);
                                            followerReference.set(map1);

                                        }
                                    });

                                }

                            }

                            @Override
                            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

                            }
                        });

                    }
                }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                    }
                });
            }
        });

        thread.start();
    }

    /**
     * Request permission for nearby devices.
     *
     * @return the boolean
     */
    private boolean checkPermissions() {

        // API 23 to 28 need storage and both location permissions, API 29 and later only location;
        // below 23 permissions are granted at install, so it returns true without starting the
        // service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= 28) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                // Returning false leaves the service start to onRequestPermissionsResult once the
                // user answers.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                return false;
            } else {

                startNearbyService();
                return true;
            }
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            if( ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, STORAGE_PERMISSION_CODE);
                return false;
            } else {

                startNearbyService();
                return true;
            }
        } else {
            return true;
        }
    }

    private void startNearbyService() {
        Intent intent = new Intent(this, Service_LoadDataAdvance1.class);
        intent.setAction("nearby");
        startService(intent);
    }

    @Override
    public void onClick(View v) {
        //we will start the verification
        if (v == startButton) {
            // Validation shows its own field error; the connectivity check then stops the request
            // with a toast when no Wi-Fi or mobile network is active.
            if (!validateInputs()) {
                return;
            } else if (!isConnectedtoInternet(this)) {
                Toast.makeText(this, getResources().getString(R.string.internet), Toast.LENGTH_SHORT).show();
                return;


            } else {

                // Captured here so the callbacks and the account creation that follow use the name
                // as it was when verification started.
                fname = edtName.getText().toString().trim();
                progressDialog.setMessage(getResources().getString(R.string.lme1));
                progressDialog.show();
                String countrycode = mCountryCode.getText().toString().trim();
                String mobilenumber = mPhoneNumber.getText().toString().trim();

                //formatting the phone number by taking county code and number
                String phoneNumber = countrycode + mobilenumber;

                //we are using the helper function for varification of OTP
                startPhoneVerification(phoneNumber);
            }
        }

    }

    //we are using a function to send the otp
    private void startPhoneVerification(String mobile) {

        // Firebase gives up automatic code retrieval after 60 seconds and ties the callbacks to
        // this activity; otpSend is raised after the request is issued, and each callback clears
        // it.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(mobile, 60L, TimeUnit.SECONDS, this, mCallback);
        otpSend = true;

    }

    /**
     * Validate Inputs.
     *
     * @return the boolean
     */

    private boolean validateInputs() {

        // Checks run in order and stop at the first failure, so only one error is shown at a time.
        if (TextUtils.isEmpty(mPhoneNumber.getText())) {
            mPhoneNumber.setError(getResources().getString(R.string.lmn));
            return false;

        } else if (TextUtils.isEmpty(mCountryCode.getText())) {
            // A missing country code is reported on the phone field.
            mPhoneNumber.setError(getResources().getString(R.string.lmn1));// this is country code
            return false;
        } else if (TextUtils.isEmpty(edtName.getText())) {
            edtName.setError(getResources().getString(R.string.edit_name_msg));
            return false;
        } else if (TextUtils.isEmpty(edtName.getText().toString().trim())) {
            // A name of only spaces is not empty text, but it trims to empty.
            edtName.setError(getResources().getString(R.string.edit_name_msg));
            return false;

        } else if (edtName.getText().toString().replaceAll(" ", "").length() < 5) {
            // At least five characters must remain once spaces are removed, because createBuddyId
            // takes a five-character prefix: "ab cd" passes, "ab c" fails.
            edtName.setError(getResources().getString(R.string.chaar));
            return false;
        } else if ((edtName.getText().toString().contains(".")) || (edtName.getText().toString().contains("$"))
                || (edtName.getText().toString().contains("#")) || (edtName.getText().toString().contains("[")) ||
                (edtName.getText().toString().contains("]")) || (edtName.getText().toString().contains("@"))) {

            // Dot, dollar, hash and square brackets cannot appear in Realtime Database keys, and
            // the buddy id built from the name is used as one; @ is rejected as well.
            edtName.setError("Special characters are not allowed !");
            return false;
        } else if ((edtName.getText().toString().contains("bandh")) || (edtName.getText().toString().contains("ndhoo")) || (edtName.getText().toString().contains("sex"))
                || (edtName.getText().toString().contains("vagina")) || (edtName.getText().toString().contains("penis")) || (edtName.getText().toString().contains("fuck"))) {

            // The word check is a case-sensitive substring match on the raw text.
            edtName.setError("Such words are not allowed !");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Instantiates a new Login mobile no.
     */
    public Login_mobile_no() {

    }

    /**
     * Defaults to English; onCreate replaces it with the stored language, and AccountCreator
     * stores it in a new profile.
     */
    String lang = "en";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_mobile_no);

        mPhoneNumber = findViewById(R.id.txt_mobileno);


        mPhoneNumber.requestFocus();
        mCountryCode = findViewById(R.id.txt_country_code);
        edtName = findViewById(R.id.txt_give_name);
        country = findViewById(R.id.spin_country);
        country.setOnItemSelectedListener(this);

        firestore = FirebaseFirestore.getInstance();
        usernameInputLayout = findViewById(R.id.username_text_input_layout);
        xressionRecyclerView = findViewById(R.id.recycle_xpression);
        xressionRecyclerView.setHasFixedSize(true);
        xressionLayoutManager = new LinearLayoutManager(this);
        xressionLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xressionRecyclerView.setLayoutManager(xressionLayoutManager);
        xressionAdapter = new org.imperiumlabs.geofirestore.GeoFirestore(firestore.collection("xpression"));
        updateManager = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(this);


        // The basicinfo preferences hold the language, name, country code, buddy id and any
        // referrer shared across screens.
        prefs = getSharedPreferences("basicinfo", MODE_PRIVATE);

        lang = prefs.getString("language", "en");

        // Applies the saved language to the app resources, so strings fetched later, such as error
        // messages, use it.
        if (lang != null) {
            Locale myLocale = new Locale(lang);
            Resources res = getBaseContext().getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);
        }


        mAuth = FirebaseAuth.getInstance();

        startButton = findViewById(R.id.btn_startvarification);
        startButton.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);


        FirebaseDatabase fd = FirebaseDatabase.getInstance();

        defaultDatabase = fd.getReference();

        // Besides the default database, four more instances are opened by URL: one for buddy ids,
        // one holding the users node, one for phone-to-uid sync and one for referrals.
        FirebaseDatabase dbuddy = FirebaseDatabase.getInstance("https://db-one.example/");

        dbBuddy = dbuddy.getReference();
        FirebaseDatabase dbDatabase = FirebaseDatabase.getInstance("https://db-two.example/");

        userRef = dbDatabase.getReference().child("users");


        FirebaseDatabase fd5 = FirebaseDatabase.getInstance("https://db-three.example/");
        mobileSyncRef = fd5.getReference();

        FirebaseDatabase mobilerefer = FirebaseDatabase.getInstance("https://db-four.example/");
        referbyRef = mobilerefer.getReference();


        usernameInputLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Live hint for the same five-character rule as validateInputs: "ab c" has three
                // non-space characters and shows the error, while empty text clears it.
                if (s.length() > 0 && s.toString().replaceAll(" ", "").length() <= 4) {
                    usernameInputLayout.setError(getResources().getString(R.string.chaar));
                    usernameInputLayout.setErrorEnabled(true);
                } else {
                    usernameInputLayout.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //initializing our callbacks for on verification callbacks method

        mCallback = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            //called when the verification code has been sent to our mobile number

            @Override
            public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                //storing the VerificationId sent by our firebase
                mVerificationId = s;
                //storing the token to resend the message in case of network failed or delayed
                mResendToken = forceResendingToken;
                // The request has been answered, so onStart must not send it again.
                otpSend = false;

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // apply saves in the background, keeping the name and country code for later
                // screens.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("name", fname);
                editor.putString("countrycode", mCountryCode.getText().toString().trim());
                editor.apply();

                //once we got the OTP then we are ready to go to the next activity along with all the details
                String phoneNumber = mCountryCode.getText().toString().trim() + mPhoneNumber.getText().toString().trim();
                // The verification id and resend token let the next screen check the typed code
                // and ask for another one; this activity stays open behind it.
                Intent mIntent = new Intent(Login_mobile_no.this, Login_mobile_entercode.class);
                mIntent.putExtra("mId", mVerificationId);
                mIntent.putExtra("name", fname);
                mIntent.putExtra("phoneno", phoneNumber);
                mIntent.putExtra("tokenresend", mResendToken);

                startActivity(mIntent);
            }

            //this method is called with the credential once the verification is completed
            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                // Fires when Firebase verifies the number without the user typing a code, so
                // sign-in starts from here.
                otpSend = false;
                signInWithCredential(phoneAuthCredential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                otpSend = false;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                Toast.makeText(Login_mobile_no.this, getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
                // Every failure shows the toast; invalid credentials and rate limiting also mark
                // the phone field.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    mPhoneNumber.setError(getResources().getString(R.string.lmn));
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    mPhoneNumber.setError(getResources().getString(R.string.add_gp2));
                }
            }
        };

    }

    @Override
    protected void onDestroy() {

        // Dismissing the dialog first keeps its window from outliving the activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onDestroy();

    }

    /**
     * Is connectedto internet.
     *
     * @param context the context
     * @return the boolean
     */
    private boolean isConnectedtoInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context
                .CONNECTIVITY_SERVICE);

        // Only an active Wi-Fi or mobile network counts as connected; any other type, or no
        // network, returns false.
        if (connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {

                    return true;
                } else return activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
            }
        }

        return false;
    }

    /**
     * Save referral.
     */
    final void saveReferral(String uid) {
        // A referrer uid stored under refer_by leads to a record at referred/<uid> in the referral
        // database; without one nothing is written.
        prefs = getSharedPreferences("basicinfo", MODE_PRIVATE);
        String uidReferBy = prefs.getString("refer_by", null);

        if (uidReferBy != null) {

            Map<String, Object> referralMap = new HashMap<>();
            referralMap.put("referby", uidReferBy);
            // ServerValue.TIMESTAMP is replaced by the server's clock when written; timespent
            // starts at 0.
            referralMap.put("time", com.google.firebase.database.ServerValue.TIMESTAMP);
            referralMap.put("timespent", 0);

            referbyRef.child("referred").child(uid).setValue(referralMap);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spin_country:
                // The spinner position also indexes the CountryCodes array, so that array must
                // list codes in the same order as the countryname array shown in the spinner.
                int pos = country.getSelectedItemPosition();
                ArrayList<String> countryCodes = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.CountryCodes)));

                String cCode = countryCodes.get(pos);
                mCountryCode.setText(cCode);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == STORAGE_PERMISSION_CODE) {

            // Only the first result is checked: storage on API 23 to 28, coarse location from API
            // 29.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//if the request is granted

                startNearbyService();

            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so a permission granted in system settings starts the service on
        // return.
        checkPermissions();

        // The adapter is built once; later starts keep it and its selection.
        if (country.getAdapter() == null) {
            List<String> countryList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.countryname)));

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, countryList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
            country.setAdapter(dataAdapter);
        }

        //if an OTP request is still pending, the verification is requested again

        if (this.otpSend) {
            // A request still pending when the activity restarts is sent again from the current
            // fields, but only if they still validate.
            if (validateInputs()) {
                String phoneNum = this.mCountryCode.getText().toString().trim() + this.mPhoneNumber.getText().toString();
                startPhoneVerification(phoneNum);
            }

        }
    }


    /**
     * Sign in with credential.
     *
     * @param credential the credential
     */
    private void signInWithCredential(PhoneAuthCredential credential) {
        // MobileSignInListener keeps this activity and finishes it once account setup moves on.
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, new MobileSignInListener(this));
    }


    @Override
    public void onStop() {


        super.onStop();
    }
}
