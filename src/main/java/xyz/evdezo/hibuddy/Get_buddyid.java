/*
 * Lets a signed-in user pick and claim a unique id. A check tap validates the typed text,
 * normalizes it and reads the registry node buddyid/<id>/<id>; when that node is absent, the id is
 * shown and the get button appears. A get tap re-reads the node through BuddyIdCheckListener,
 * which with BuddyIdSaveListener and BuddyIdSaveRunnable writes the claim and calls back into
 * saveBuddyId. Those listeners reach this activity through its package-private fields. Users whose
 * Firestore document already holds an id go straight to Xpression_add.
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

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Get_buddyid extends AppCompatActivity implements View.OnClickListener {

    private FirebaseAuth auth;
    private DatabaseReference rootRef;
    /**
     * Package-private, like the buttons, userId, firestore, progressDialog and prefs, because the
     * claim listeners read them directly.
     */
    DatabaseReference buddyIdRef;
    private DatabaseReference buddyIdDatabase;
    private DatabaseReference usersRef;
    Button checkButton,getIdButton;
    EditText idInput;
    TextView buddyIdText,availableText;
    String userId,userName,userEmail,hobby;
    FirebaseFirestore firestore;
    ProgressDialog progressDialog;
    SharedPreferences prefs;
    /**
     * Returns true only when the active network is Wi-Fi or mobile; no active network, or any
     * other type, yields false.
     */
    private boolean isConnectedtoInternet(Context context){
        ConnectivityManager manager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != manager)
        {
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

            if (null != activeNetwork)
            {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                    return true;

                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                    return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v==checkButton){
            if (!isConnectedtoInternet(this)){
                Toast.makeText(this,getResources().getString(R.string.internet),Toast.LENGTH_SHORT).show();
            }else if (TextUtils.isEmpty(idInput.getText())){
                idInput.setError(getResources().getString(R.string.gbi));
            }else if (idInput.getText().toString().replaceAll(" ","").length()<=4){
                idInput.setError(getResources().getString(R.string.chaar));
            }else if (idInput.getText().toString().contains(".") || idInput.getText().toString().contains("$") ||
            idInput.getText().toString().contains("#") || idInput.getText().toString().contains("[") ||
            idInput.getText().toString().contains("]") || idInput.getText().toString().contains("@")){
                // Apart from '@', these are characters a Realtime Database key cannot contain, and
                // the id becomes a child key under buddyIdRef.
                idInput.setError("Special characters are not allowed !");
            } else if (idInput.getText().toString().contains("bandh")||idInput.getText().toString().contains("ndhoo")||
                idInput.getText().toString().contains("sex")||idInput.getText().toString().contains("vagina")||
                idInput.getText().toString().contains("penis")|| idInput.getText().toString().contains("fuck")){
                idInput.setError("Such words are not allowed !");
            }else {
                // The id is trimmed, lower-cased and stripped of spaces before a second filter.
                // That filter catches forms the case-sensitive raw checks miss: "My Sex" passes
                // them but becomes "mysex" here and is refused.
                final String buddyIdToCheck=idInput.getText().toString().trim().toLowerCase().replaceAll(" ","");
                if (buddyIdToCheck.contains("bandh")|| buddyIdToCheck.contains("ndhoo")||buddyIdToCheck.contains("sex")||buddyIdToCheck.contains("fuck")||
                    buddyIdToCheck.contains("#")|| buddyIdToCheck.contains("@")||buddyIdToCheck.contains(".")||buddyIdToCheck.contains("[")
                ||buddyIdToCheck.contains("]")){
                    availableText.setText(getResources().getString(R.string.gbi1));
                    availableText.setTextColor(Color.parseColor("#fc3468"));
                    buddyIdText.setText("");

                }else {
                    availableText.setText(getResources().getString(R.string.wait));
                    // Availability is read from buddyid/<id>/<id>, the node BuddyIdSaveListener
                    // fills with the owner's uid. The single-value listener reads once and does
                    // not stay attached.
                    buddyIdRef.child(buddyIdToCheck).child(buddyIdToCheck).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (!snapshot.exists()){
                                availableText.setText(getResources().getString(R.string.gbi2));
                                availableText.setTextColor(Color.parseColor("#068806"));
                                buddyIdText.setText(buddyIdToCheck);
                                // The get button is made visible here once an id is found free,
                                // and buddyIdText then holds the normalized id the get tap claims.
                                getIdButton.setVisibility(View.VISIBLE);
                            }else {
                                availableText.setText(getResources().getString(R.string.gbi3));
                                availableText.setTextColor(Color.parseColor("#fc3468"));
                                buddyIdText.setText("");
                                getIdButton.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });

                }

            }

        }
        if (v==getIdButton){
           if (TextUtils.isEmpty(buddyIdText.getText())){
               availableText.setText(getResources().getString(R.string.gbi3));
           }else {
               progressDialog.show();
               // The shown id is normalized again and re-read, so an id claimed since the check is
               // not written over. The progress dialog shown above is dismissed by
               // BuddyIdSaveListener after a successful claim.
               final String buddyIdToCheck=buddyIdText.getText().toString().trim().toLowerCase().replaceAll(" ","");
               buddyIdRef.child(buddyIdToCheck).child(buddyIdToCheck).addListenerForSingleValueEvent(new BuddyIdCheckListener(this,buddyIdToCheck));
           }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_buddyid);
        checkButton=(Button) findViewById(R.id.btn_Check_availability);
        getIdButton=(Button) findViewById(R.id.btn_getid);
        idInput=(EditText) findViewById(R.id.txt_checkid);
        availableText=(TextView) findViewById(R.id.txt_available);
        buddyIdText=(TextView) findViewById(R.id.txt_buddyid_final);
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.wait));
        rootRef= FirebaseDatabase.getInstance().getReference();
        // Ids are registered in one separate database instance and user records in another, apart
        // from the default instance that rootRef points at.
        buddyIdDatabase= FirebaseDatabase.getInstance("https://name-registry.example/").getReference();
        usersRef= FirebaseDatabase.getInstance("https://member-records.example/").getReference().child("users");
        buddyIdRef=buddyIdDatabase.child("buddyid");
        auth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
        // Without a signed-in user the activity hands over to Language_select with a cleared task.
        // Calling finish inside onCreate skips onStart, whose read needs userId.
        if (auth.getCurrentUser() != null) {
            userId= auth.getCurrentUser().getUid();
            userEmail= auth.getCurrentUser().getPhoneNumber();
            userName= auth.getCurrentUser().getEmail();
        } else {
            FirebaseAuth.getInstance().signOut();
            Intent i = new Intent(this, Language_select.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }


        getIdButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);
        prefs=getSharedPreferences("basicinfo",MODE_PRIVATE);
        String language=prefs.getString("language",null);
        hobby=prefs.getString("hobby",null);
        if (language != null) {
            // App language is already selected
            Locale locale=new Locale(language);
            Resources resources=getResources();
            DisplayMetrics metrics= resources.getDisplayMetrics();
            Configuration configuration= resources.getConfiguration();
            configuration.locale=locale;
            // updateConfiguration switches this activity's resources to the stored language, so
            // later getString calls return its strings.
            resources.updateConfiguration(configuration,metrics);

        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start reads the user's Firestore document. A present, non-null buddyid other than
        // an empty string means an id is already claimed, so the user is sent to Xpression_add
        // with it and this screen closes.
        firestore.collection("users").document(userId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot documentSnapshot = task.getResult();
                    if (documentSnapshot.exists()) {
                        if (documentSnapshot.contains("buddyid")&& documentSnapshot.get("buddyid")!= null &&
                                !"".equals(documentSnapshot.get("buddyid"))){
                              final String buddyid=documentSnapshot.get("buddyid").toString();

                            Intent intent=new Intent(Get_buddyid.this,Xpression_add.class);
                            intent.putExtra("buddyid",buddyid);
                            startActivity(intent);
                            finish();
                        }


                    }


                }
            }


        });
    }

    /**
     * Writes the follow records for a newly claimed id; BuddyIdSaveRunnable calls it on a
     * background thread. The user is recorded as following and followed by themself, in xfollowers
     * and in both Firestore collections, under a profile map whose name is the id. Each write is
     * started without waiting for the others.
     */
    final void saveBuddyId(String id,String buddyId){
        long milli=Calendar.getInstance().getTimeInMillis();
        usersRef.child(id).child("buddyid").setValue(buddyId);
        rootRef.child("xfollowers").child(buddyId).child(id).setValue(id);
        Map<String,Object> map=new HashMap<>();
        map.put("buddyid",buddyId);
        map.put("pro_pic","");
        map.put("uid",id);
        map.put("time",milli);
        map.put("name",buddyId);
        firestore.collection("followings").document(id).collection("user_followings").document(id).set(map);
        firestore.collection("followers").document(id).collection("user_followers").document(id).set(map);
        // FieldValue.increment adds 1 on the server, so concurrent increments are not lost.
        // users/<id> exists here because this path runs only after the update in
        // BuddyIdCheckListener succeeded.
        firestore.collection("users").document(id).update("followers_count",FieldValue.increment(1L));
    }


}
