/*
 * Lets a user choose whether their mobile number is hidden, stored as the boolean "hidemobile" on
 * their document in the Firestore "users" collection. onCreate resolves the target uid from the
 * "uid" intent extra, or else from the signed-in user. Only when the extra is present does it
 * attach a snapshot listener that shows the stored "mobileno", or hides both text views when that
 * field is missing or empty. Picking a radio button writes the flag at once and closes the screen
 * on success, while the set button only closes it. onDestroy detaches the listener so updates stop
 * reaching a finished activity.
 */
package xyz.evdezo.hibuddy;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;

public class Hide_mobile extends AppCompatActivity {
    Button setButton;
    private RadioGroup radioGroup;
    FirebaseFirestore firestore;
    FirebaseAuth auth;
    /**
     * Document id in "users" that both the listener and the radio writes target; it is assigned
     * once in onCreate.
     */
    String uid;
    /**
     * Kept so onDestroy can remove the Firestore listener; it stays null when no "uid" extra was
     * passed.
     */
    private ListenerRegistration mobileListener;
    TextView mobileText,mobileHint;

    /**
     * Returns true only when an active network exists and its type is Wi-Fi or mobile data; any
     * other type, or no active network, gives false. This checks for a connection, not whether the
     * server can actually be reached.
     */
    private boolean isConnectedtoInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return true;
                }
            }
        }
        return false;

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hide_mobile);
        setButton = (Button) findViewById(R.id.btn_set);
        radioGroup=findViewById(R.id.radiogp);
        firestore = FirebaseFirestore.getInstance();
        auth=FirebaseAuth.getInstance();
        mobileText=(TextView) findViewById(R.id.txt_mobile);
        mobileHint=(TextView)findViewById(R.id.a11);
        if(getIntent()!=null&&getIntent().hasExtra("uid"))
        {
            uid=getIntent().getExtras().getString("uid");
            // Firestore calls this once with the current document and again on every later change,
            // so the number shown stays current while the screen is open.
            mobileListener = firestore.collection("users").document(uid).addSnapshotListener(new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(DocumentSnapshot documentSnapshot, FirebaseFirestoreException e) {
                    if (documentSnapshot != null && documentSnapshot.exists()) {
                        // A null or empty "mobileno" counts as having no number, so the number and
                        // its hint are both hidden rather than shown blank.
                        if (documentSnapshot.get("mobileno") != null && !"".equals(documentSnapshot.get("mobileno"))) {
                            String num = (String) documentSnapshot.get("mobileno");

                            mobileText.setText(num);
                        }
                        else
                        {
                            mobileText.setVisibility(View.INVISIBLE);
                            mobileHint.setVisibility(View.INVISIBLE);
                        }

                    }
                }
            });
        }
        else
        {
            // Needs a signed-in user, since getCurrentUser() is dereferenced directly; on this
            // path no listener is attached, so the number view keeps its layout default.
            uid = auth.getCurrentUser().getUid();
        }
        // Clearing happens before the change listener is attached, so it triggers no write, and no
        // button starts checked: any choice the user makes fires the listener.
        radioGroup.clearCheck();

        // Saves the chosen visibility of the mobile number, then closes the screen
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // radio_no stores false and radio_yes stores true. update() only changes an
                // existing document, so if the user document is missing the write fails, the "Try
                // again" toast appears, and the screen stays open for another try.
                if(checkedId==R.id.radio_no) {
                    firestore.collection("users")
                            .document(uid)
                            .update("hidemobile", false)
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    onBackPressed();
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    Toast.makeText(Hide_mobile.this, "Try again", Toast.LENGTH_SHORT).show();

                                }
                            });
                }
                else if(checkedId==R.id.radio_yes){
                    firestore.collection("users")
                            .document(uid)
                            .update("hidemobile", true)
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    onBackPressed();
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    Toast.makeText(Hide_mobile.this, "Try again", Toast.LENGTH_SHORT).show();

                                }
                            });
                }

            }
        });

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, the internet message is shown before closing; either way this
                // button writes nothing, because saving already happened on radio selection.
                if (!isConnectedtoInternet(Hide_mobile.this)) {
                    Toast.makeText(Hide_mobile.this, getResources().getString(R.string.internet), Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }
                onBackPressed();
            }
        });

    }
    @Override
    protected void onDestroy() {
        // Removing the registration stops snapshot callbacks after the activity is gone, and
        // setting it to null makes a repeated pass through here do nothing.
        if (mobileListener != null) {
            mobileListener.remove();
            mobileListener = null;
        }
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        // Back just finishes this activity; the Firestore success callbacks call this too, to
        // close the screen after a save.
        finish();
    }
}
