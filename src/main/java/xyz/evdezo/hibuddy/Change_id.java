/*
 * Lets a signed-in user choose a new buddy id in two steps. A typed id is validated and
 * normalized, and its availability is looked up once in the Realtime Database under
 * buddyid/<id>/<id>. The id is then sent to the "Changeid" callable function together with the
 * current id. onCreate loads that current id asynchronously from the Firestore users document into
 * oldBuddyId. The call therefore carries whatever that read has set by the time the user submits,
 * or null if it has not completed or the field is absent. The id is written to the "basicinfo"
 * preferences only after the callable succeeds.
 */
package xyz.evdezo.hibuddy;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.FirebaseFunctionsException;
import com.google.firebase.functions.HttpsCallableResult;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Both click stages share this activity's fields. The check stage leaves a free id in buddyIdText,
 * and the get-id stage submits whatever that view holds.
 */
public class Change_id extends AppCompatActivity implements View.OnClickListener {
    Button checkButton;
    EditText idEditText;
    TextView availableText;
    Button getIdButton;
    TextView buddyIdText;
    SharedPreferences prefs;
    String userId;
    FirebaseFirestore firestore;
    private DatabaseReference rootRef;
    private DatabaseReference buddyIdRef;
    private FirebaseAuth auth;
    /**
     * Set only when the Firestore users document has a non-null, non-empty buddyid field;
     * otherwise it stays null and is sent as "oldid" that way.
     */
    String oldBuddyId;
    private FirebaseFunctions functions;
    private ProgressDialog progressDialog;

    /**
     * Returns true only when an active network exists and its type is Wi-Fi or mobile. A missing
     * ConnectivityManager, no active network or any other network type all give false.
     */
    private boolean isConnectedtoInternet(Context context) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    result = true;
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Sends the new id as "newid" and the current id as "oldid". The continuation casts the
     * returned data to String, so a non-string result fails the task with a ClassCastException.
     */
    private Task<String> callChangeIdFunction(String id) {
        // Create the arguments to the callable function.
        Map<String, Object> data = new HashMap<>();
        data.put("newid", id);
        data.put("oldid", oldBuddyId);

        return functions.getHttpsCallable("Changeid").call(data).continueWith(new Continuation<HttpsCallableResult, String>() {
            @Override
            public String then(Task<HttpsCallableResult> task) throws Exception {
                // This continuation runs on either success or failure, but if the task
                // has failed then {@code task.getResult()} will throw an Exception which will be
                // propagated down.
                String result = (String) task.getResult().getData();
                return result;
            }
        });
    }

    @Override
    public void onClick(View v) {

        // The checks run in order and stop at the first failure: connectivity, empty field,
        // length, forbidden characters, forbidden words. Only then is the database queried.
        if (v == checkButton) {

            if (!isConnectedtoInternet(Change_id.this)) {

                Toast.makeText(this, getResources().getString(R.string.internet), Toast.LENGTH_SHORT).show();

            } else {
                if (TextUtils.isEmpty(idEditText.getText())) {

                    // Empty input is caught first, so the later checks can assume the field holds
                    // text.
                    idEditText.setError(getResources().getString(R.string.gbi));

                } else if (idEditText.getText().toString().replaceAll(" ", "").length() < 5) {

                    // Length is counted after removing spaces only. For example, "ab c d" becomes
                    // "abcd", whose length 4 is below 5 and is rejected.
                    idEditText.setError(getResources().getString(R.string.chaar));

                } else if (idEditText.getText().toString().contains(".") || idEditText.getText().toString().contains("$") || idEditText.getText().toString().contains("#")
                        || idEditText.getText().toString().contains("[") || idEditText.getText().toString().contains("]") || idEditText.getText().toString().contains("@")) {
                    // These characters (apart from @) are ones that Realtime Database keys cannot
                    // contain. Rejecting them keeps the id usable as a child key in the lookup
                    // below.
                    idEditText.setError("Special characters are not allowed !");
                } else if (idEditText.getText().toString().contains("bandh") || idEditText.getText().toString().contains("ndhoo") || idEditText.getText().toString().contains("sex") ||
                        idEditText.getText().toString().contains("vagina") || idEditText.getText().toString().contains("penis") || idEditText.getText().toString().contains("fuck")) {
                    // This word check is case-sensitive on the raw text, so mixed-case variants
                    // get past it and are caught after normalization below.
                    idEditText.setError("Such words are not allowed !");
                } else {

                    // Normalization trims, lowercases and strips every space, so "My Id " becomes
                    // "myid". The same form is used for the lookup and for submission.
                    final String buddyId = idEditText.getText().toString().trim().toLowerCase().replaceAll(" ", "");

                    // Repeats the word and character checks on the normalized id. This catches
                    // uppercase or spaced-out variants that passed the raw-text checks above.
                    if (buddyId.contains("bandh") || buddyId.contains("ndhoo") || buddyId.contains("sex") || buddyId.contains("fuck") || buddyId.contains("#") || buddyId.contains("@") ||
                            buddyId.contains(".") || buddyId.contains("[") || buddyId.contains("]")) {
                        availableText.setText(getResources().getString(R.string.gbi1));
                        availableText.setTextColor(Color.parseColor("#fc3468"));
                        buddyIdText.setText("");
                    } else {
                        availableText.setText(getResources().getString(R.string.wait));
                        // A single-event read at buddyid/<id>/<id>. Any existing value there means
                        // the id is taken.
                        buddyIdRef.child(buddyId).child(buddyId).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                // When the id is free, it is copied into buddyIdText and
                                // getIdButton is shown. That text is exactly what the get-id stage
                                // submits.
                                if (!snapshot.exists()) {
                                    availableText.setText(getResources().getString(R.string.gbi2));
                                    availableText.setTextColor(Color.parseColor("#068806"));
                                    buddyIdText.setText(buddyId);
                                    getIdButton.setVisibility(View.VISIBLE);
                                } else {
                                    availableText.setText(getResources().getString(R.string.gbi3));
                                    availableText.setTextColor(Color.parseColor("#fc3468"));
                                    buddyIdText.setText("");
                                    getIdButton.setVisibility(View.INVISIBLE);
                                }
                            }

                            // On a cancelled read, availableText keeps the wait message and
                            // nothing else changes.
                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                    }
                }
            }
        }


        // Submits buddyIdText rather than the edit field, so editing the field after a successful
        // check does not change the id that is sent.
        if (v == getIdButton) {

            // buddyIdText is emptied whenever a check finds the id taken or invalid, so an empty
            // value here means no free id is pending.
            if (TextUtils.isEmpty(buddyIdText.getText())) {
                availableText.setText(getResources().getString(R.string.gbi3));
            } else {
                // The dialog shown here is dismissed in changeBuddyId's completion listener, on
                // success and on failure alike.
                progressDialog.show();
                final String id = buddyIdText.getText().toString().trim().toLowerCase().replaceAll(" ", "");
                changeBuddyId(id);
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_id);

        checkButton = (Button) findViewById(R.id.btn_Check_availability);
        getIdButton = (Button) findViewById(R.id.btn_getid);
        idEditText = (EditText) findViewById(R.id.txt_checkid);
        availableText = (TextView) findViewById(R.id.txt_available);
        buddyIdText = (TextView) findViewById(R.id.txt_buddyid_final);
        functions = FirebaseFunctions.getInstance();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.wait));
        // Uses an explicitly named database instance rather than the default one. Every
        // availability lookup goes through buddyIdRef beneath it.
        rootRef = FirebaseDatabase.getInstance("https://id-registry.example/").getReference();
        buddyIdRef = rootRef.child("buddyid");
        auth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();

        if (auth.getCurrentUser() != null) {
            userId = auth.getCurrentUser().getUid();

            // This read completes asynchronously, after onCreate returns. Until then, oldBuddyId
            // stays null.
            firestore.collection("users").document(userId)
                    .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot documentSnapshot = task.getResult();

                        if (documentSnapshot.exists()) {

                            if (documentSnapshot.contains("buddyid")) {
                                // Only a non-null, non-empty value is taken, and it is stored as
                                // its string form.
                                if (documentSnapshot.get("buddyid") != null && !"".equals(documentSnapshot.get("buddyid"))) {
                                    oldBuddyId = documentSnapshot.get("buddyid").toString();
                                }
                            }
                        }
                    }
                }
            });
        } else {
            // When auth.getCurrentUser() is null, the user is sent to Language_select. The flags clear the
            // task, so Back does not return to this screen.
            FirebaseAuth.getInstance().signOut();
            // When no user is signed in, the flags clear the task, so Back cannot return here.
            Intent signOutIntent = new Intent(Change_id.this, Language_select.class);
            signOutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(signOutIntent);
            finish();
        }

        getIdButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);

        prefs = this.getSharedPreferences(
                "basicinfo", Context.MODE_PRIVATE);

        // With no stored language, the device locale is left unchanged.
        String lang = prefs.getString("language", null);

        if (lang != null) {
            Locale locale = new Locale(lang);

            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            // Later getString calls, such as the errors and messages in onClick, resolve against
            // this locale.
            conf.locale = locale;
            res.updateConfiguration(conf, dm);

        }
    }

    private void changeBuddyId(String myId) {
        final String buddyId = myId;

        // buddyId is captured final so the completion listener can write it to preferences.
        callChangeIdFunction(buddyId)
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        // The dialog is dismissed before checking the outcome, so it never stays
                        // up after the call ends.
                        progressDialog.dismiss();
                        if (task.isSuccessful()) {
                            Toast.makeText(Change_id.this, "Id changed successfully ", Toast.LENGTH_SHORT).show();

                            // commit writes synchronously, so the stored buddyid is in place
                            // before the listener returns.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("buddyid", buddyId);
                            editor.commit();
                        } else {
                            Exception e = task.getException();
                            // Only a FirebaseFunctionsException produces the retry toast. Other
                            // failures show no message.
                            if (e instanceof FirebaseFunctionsException) {
                                FirebaseFunctionsException ffe = (FirebaseFunctionsException) e;
                                ffe.getCode();
                                ffe.getDetails();

                                Toast.makeText(Change_id.this, "Sorry try again", Toast.LENGTH_SHORT).show();

                            }
                        }
                    }
                });

    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

}
