/*
 * Edits the signed-in user's display name. onCreate registers a Firestore snapshot listener on the
 * user document that fills the input with the stored name, or with the auth profile name when the
 * document has none. With no user, it signs out and jumps to Language_select instead. onClick
 * validates the text, then updates the auth profile, the Firestore document and, after Firestore
 * succeeds, the users node of a separate Realtime Database instance, keeping the save button
 * disabled and a progress dialog shown while the Firestore write is pending. onDestroy removes the
 * listener and dismisses the dialog.
 */
package xyz.evdezo.hibuddy;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.Map;

public class Edit_name extends AppCompatActivity implements View.OnClickListener {

    EditText nameInput;
    Button saveButton;
    DatabaseReference rootDatabase,usersDatabase;
    FirebaseFirestore firestore;
    FirebaseAuth auth;
    String userId;
    FirebaseUser currentUser;
    private ProgressDialog progressDialog;
    /**
     * Kept so onDestroy can stop the live listener. It stays null when no user was signed in.
     */
    private ListenerRegistration nameListener;

    /**
     * Returns true only for an active Wi-Fi or mobile network. Every other case gives false.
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
    public void onClick(View v) {
        if (v==saveButton){
            // Checks run in this order: blank after trimming, then connectivity, then length.
            if (TextUtils.isEmpty(nameInput.getText().toString().trim())){

                Toast.makeText(this, getResources().getString(R.string.en), Toast.LENGTH_SHORT).show();
                return;
            }
            boolean b = isConnectedtoInternet(this);
            if (!b){
                Toast.makeText(this, getResources().getString(R.string.internet), Toast.LENGTH_SHORT).show();
                return;
            }
            // Spaces anywhere are removed before counting, so "ab cd" counts as 4 and is rejected,
            // while "abcde" passes.
            if (nameInput.getText().toString().replaceAll(" ","").length()<5){
                nameInput.setError(getResources().getString(R.string.chaar));
                return;
            }
            // The saved name is lowercased and trimmed: "Ab Cde " becomes "ab cde".
            final String newName = nameInput.getText().toString().toLowerCase().trim();

            progressDialog.setMessage(getResources().getString(R.string.wait));
            progressDialog.show();
            // The disabled button blocks a second submit while the write is pending. The success
            // and failure callbacks enable it again.
            saveButton.setEnabled(false);

            UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                    .setDisplayName(newName)
                    .build();
            // The profile update is started without waiting for its result, so it can fail while
            // the database writes succeed.
            currentUser.updateProfile(profileUpdates);
            // The field is cleared at once. The snapshot listener fills it again when the user
            // document changes.
            nameInput.setText("");

            final Map<String,Object> data = new HashMap<>();
            data.put("name", newName);

            firestore.collection("users").document(userId).set(data, SetOptions.merge()).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    // An unsuccessful task leaves the button and dialog to the failure listener,
                    // which also runs for it.
                    if (task.isSuccessful()){
                        Toast.makeText(Edit_name.this, getResources().getString(R.string.en1), Toast.LENGTH_SHORT).show();
                        saveButton.setEnabled(true);
                        usersDatabase.child(userId).updateChildren(data);
                        if (progressDialog!=null){
                            if (progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                        }
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure( Exception e) {
                    Toast.makeText(Edit_name.this, getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
                    saveButton.setEnabled(true);
                    if (progressDialog!=null){
                        if (progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }
                }
            });

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_name);
        saveButton=(Button)findViewById(R.id.btnsave);
        nameInput=(EditText)findViewById(R.id.txt_editname);
        saveButton.setOnClickListener(this);
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        rootDatabase= FirebaseDatabase.getInstance().getReference();
        usersDatabase= FirebaseDatabase.getInstance("https://users-db.example/").getReference().child("users");
        firestore=FirebaseFirestore.getInstance();
        auth= FirebaseAuth.getInstance();
        progressDialog = new ProgressDialog(this);

        if (auth.getCurrentUser()!=null){
            userId=auth.getCurrentUser().getUid();
            // Fires on the first load and on every later change to the document, until it is
            // removed in onDestroy.
            nameListener = firestore.collection("users").document(userId).addSnapshotListener(new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(DocumentSnapshot documentSnapshot, FirebaseFirestoreException e) {
                    if (documentSnapshot!=null){
                        if (documentSnapshot.exists()){
                            if (documentSnapshot.get("name")!=null){
                                String get_name = (String) documentSnapshot.get("name");
                                nameInput.setText(get_name);
                            }
                            else{
                                // Fallback for a document that exists but has no name field. A
                                // missing document leaves the input untouched.
                                String get_name = auth.getCurrentUser().getDisplayName();
                                nameInput.setText(get_name);
                            }
                        }
                    }
                }
            });
        }

        else{
            // No signed-in user: sign out, open Language_select with the task cleared, and end
            // this screen.
            FirebaseAuth.getInstance().signOut();

        Intent setupIntent = new Intent(this, Language_select.class);
        setupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(setupIntent);
        finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the registration stops callbacks from writing into the views of a destroyed
        // activity.
        if (nameListener!=null){
            nameListener.remove();
            nameListener = null;
        }
        if (progressDialog!=null){
            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }


}
