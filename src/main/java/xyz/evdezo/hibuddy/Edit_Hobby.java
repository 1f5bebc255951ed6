/*
 * Lets the signed-in user pick a hobby from a spinner filled from the hobbies string array, and
 * saves it in three places: the basicinfo shared preferences, the user's Firestore document and,
 * once that write succeeds, the users node of a separate Realtime Database instance.
 * onItemSelected keeps the chosen text in the hobby field and onClick reads it, so the save uses
 * whatever the spinner last reported. A progress dialog covers the save and is dismissed by the
 * completion callbacks or in onDestroy. The activity finishes itself whenever it is paused or Back
 * is pressed.
 */
package xyz.evdezo.hibuddy;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Edit_Hobby extends AppCompatActivity  implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    Button setHobbyButton;
    Spinner hobbySpinner;

    /**
     * Current selection. The empty string stands for the first spinner entry or for no selection.
     */
    private String hobby = "";
    DatabaseReference rootDatabase,usersDatabase;
    FirebaseFirestore firestore;
    FirebaseAuth auth;
    String buddyId;
    SharedPreferences prefs;
    private ProgressDialog progressDialog;
    String userId;

    /**
     * Returns true only for an active Wi-Fi or mobile network. No ConnectivityManager, no active
     * network or any other type gives false.
     */
    private boolean isConnectedtoInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo != null) {
                if (netInfo.getType() == ConnectivityManager.TYPE_WIFI)
                    return true;
                else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                    return true;
            }
        }
        return false;    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        boolean b = isConnectedtoInternet(this);
        if (!b){
            Toast.makeText(this, getResources().getString(R.string.internet), Toast.LENGTH_SHORT).show();

        }
        else{

            progressDialog.setMessage(getResources().getString(R.string.wait));
            progressDialog.show();

            // The preference is written with apply before the network call, so it changes on the
            // device even if the remote write later fails.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("hobby",hobby);
            editor.apply();

            // Declared final so the completion callback can reuse the same map for the Realtime
            // Database update.
            final Map<String,Object> data=new HashMap<>();
            data.put("hobby",hobby);

            // SetOptions.merge writes only the hobby field and keeps the rest of the user
            // document.
            firestore.collection("users").document(userId).set(data, SetOptions.merge()).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete( Task<Void> task) {
                    if (task.isSuccessful()){
                        // The mirror update runs only after Firestore reports success, and its own
                        // result is not awaited.
                        usersDatabase.child(userId).updateChildren(data);
                        if (progressDialog!=null){
                            if (progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                        }
                        Toast.makeText(Edit_Hobby.this, getResources().getString(R.string.eh), Toast.LENGTH_SHORT).show();

                    }
                    else{
                        // A failed task also reaches the failure listener, which is where the
                        // dialog gets dismissed.
                        Toast.makeText(Edit_Hobby.this, "Plz try again", Toast.LENGTH_SHORT).show();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure( Exception e) {
                    if (progressDialog!=null){
                        if (progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }
                    Toast.makeText(Edit_Hobby.this, "Plz try again", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit__hobby);
        setHobbyButton = (Button) findViewById(R.id.btn_sethobby);
        setHobbyButton.setOnClickListener(this);

        hobbySpinner = (Spinner) findViewById(R.id.spin_hobby);
        hobbySpinner.setOnItemSelectedListener(this);

        rootDatabase = FirebaseDatabase.getInstance().getReference();
        auth = FirebaseAuth.getInstance();
        // A signed-in user is required here: getCurrentUser is dereferenced directly, so with no
        // user this line throws.
        userId = auth.getCurrentUser().getUid();


        usersDatabase = FirebaseDatabase.getInstance("https://users-db.example/").getReference().child("users");
        firestore = FirebaseFirestore.getInstance();

        // The same basicinfo preferences file that Edit_lang writes the language code into.
        prefs = getSharedPreferences("basicinfo", Context.MODE_PRIVATE);
        buddyId = prefs.getString("buddyid", null);

        // One dialog is created per activity and reused for every save.
        progressDialog = new ProgressDialog(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a showing dialog from staying attached to the destroyed activity's
        // window.
        if (progressDialog!=null){
            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reads the spinner's selected position rather than the position argument. Index 0 maps to
        // no hobby, and any other index maps to its trimmed label.
        int i = hobbySpinner.getSelectedItemPosition();
        if (i==0){
            hobby="";
        }
        else {
            hobby = hobbySpinner.getItemAtPosition(i).toString().trim();
        }
    }

    @Override
    public void onPause() {
        // Any pause, including switching to another app, ends this screen.
        super.onPause();
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter is rebuilt from the resource array on every start, so the entries come from
        // the current locale's resources.
        String[] stringArray=getResources().getStringArray(R.array.hobbies);
        List<String> temp = new ArrayList<String>(Arrays.asList(stringArray));
        ArrayAdapter<String> hobbyAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, temp);
        hobbyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        hobbySpinner.setAdapter(hobbyAdapter);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Clears the hobby so a later save stores the empty string.
        hobby = "";
    }


}
