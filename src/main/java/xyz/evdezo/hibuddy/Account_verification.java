/*
 * Collects an account verification request: name, "famous name", an about-you choice from a
 * spinner, a mobile number and a picked photo of an ID. onCreate binds the views and Firebase
 * handles, onStart fills the spinner, onItemSelected keeps aboutText in step with it, and
 * onActivityResult stores and previews the picked photo in photoUri. On submit, onClick checks
 * every field and the connection, then submitVerification uploads the photo to Storage, gets its
 * download URL and writes the fields plus that URL to Firestore under the account id. The activity
 * finishes as soon as the upload has been started.
 */
package xyz.evdezo.hibuddy;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Account_verification extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    Spinner aboutSpinner;
    /**
     * Set only in onActivityResult; stays null until the user picks a photo, and onClick refuses
     * to submit while it is null.
     */
    private Uri photoUri;
    /**
     * Matched in onActivityResult so that only the photo picker's result is taken as the ID photo.
     */
    private final int pickRequestCode = 2;
    ImageView photoView;
    TextView pickPhotoView;
    private StorageReference storageRef;
    EditText nameInput, nicknameInput, mobileInput;
    /**
     * aboutText is null before any spinner selection and "" when entry 0 is selected, and onClick
     * rejects both; accountId is the signed-in user's uid from onCreate, null when nobody is
     * signed in.
     */
    String aboutText, accountId;
    Button submitButton;
    FirebaseFirestore db;

    /**
     * Returns true only when the active network is Wi-Fi or mobile data; a missing connectivity
     * service, no active network or any other network type gives false.
     */
    private boolean isConnectedtoInternet(Context context){
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        }

        if(activeNetwork != null){
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI){
                return true;
            }
            else if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE){
                return true;
            }
        }
        return  false;
    }

    /**
     * Chains three asynchronous steps, each started only after the one before succeeds: upload the
     * file, fetch its download URL, write the Firestore document. The input fields are read when
     * the URL arrives, not when submit was pressed.
     */
    private void submitVerification(final Uri imageUri){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The path is fixed per account, verification/ids/<accountId>/id, so a later
                // request uploads to the same object as an earlier one.
                final StorageReference ref = storageRef.child("verification").child("ids").child(accountId).child("id");
                ref.putFile(imageUri).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                        if(task.isSuccessful()){
                            ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    Map<String, Object> verInfo = new HashMap<>();
                                    verInfo.put("name", nameInput.getText().toString().trim());
                                    verInfo.put("famous_name", nicknameInput.getText().toString().trim());
                                    verInfo.put("aboutu", aboutText.trim());
                                    verInfo.put("mobileno", mobileInput.getText().toString().trim());
                                    verInfo.put("id", uri.toString());
                                    // set() replaces the whole document verification/<accountId>,
                                    // so a resubmission overwrites the fields of the previous
                                    // request.
                                    db.collection("verification").document(accountId).set(verInfo).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if(task.isSuccessful()){
                                                Toast.makeText(Account_verification.this, "Request for account verification submitted successfully.", Toast.LENGTH_SHORT).show();
                                            }
                                            else{
                                                Toast.makeText(Account_verification.this, "Request for account verification could not be submitted. Please try again.", Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    });
                                }
                            });
                        }
                        else{
                            // Reached when the upload itself fails; a failed download URL lookup
                            // has no listener here and shows nothing.
                            Toast.makeText(Account_verification.this, "Request for account verification could not be submitted. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
        // Runs right after the thread starts, so the screen closes while the upload is still in
        // progress and the callbacks' toasts appear after it has gone.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // Only a successful result from the picker started with pickRequestCode that carries data
        // is used; a cancelled pick keeps the earlier photoUri.
        if(requestCode == pickRequestCode && resultCode == RESULT_OK && intent != null){
            photoUri = intent.getData();
            // The preview is skipped once the activity is finishing; otherwise the photo is loaded
            // resized to 400x300, with a 1% size thumbnail first and the placeholder while loading
            // or on error.
            if (!isFinishing()) {
                com.bumptech.glide.Glide.with(getApplicationContext())
                        .load(photoUri)
                        .apply(com.bumptech.glide.request.RequestOptions.overrideOf(400,300)
                                .placeholder(R.mipmap.placeholder)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .error(R.mipmap.placeholder))
                        .thumbnail(0.01f)
                        .into(photoView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v == pickPhotoView){
            // ACTION_PICK with an image type opens the gallery; the chosen image returns through
            // onActivityResult with pickRequestCode.
            Intent getIntent = new Intent(Intent.ACTION_PICK);
            getIntent.setType("image/*");
            startActivityForResult(getIntent, pickRequestCode);

        }
        if(v == submitButton){
            // Fields are checked in screen order and the first failing one shows its own toast and
            // stops the submit.
            if(TextUtils.isEmpty(nameInput.getText())){
                Toast.makeText(this, "Please enter valid name", Toast.LENGTH_SHORT).show();
                return;
            }
            else if(TextUtils.isEmpty(nicknameInput.getText())){
                Toast.makeText(this, "Please enter valid famous name", Toast.LENGTH_SHORT).show();
                return;
            }
            else if(TextUtils.isEmpty(aboutText)){
                Toast.makeText(this, "Please select something to tell us about you", Toast.LENGTH_SHORT).show();
                return;
            }
            else if(TextUtils.isEmpty(mobileInput.getText()) || mobileInput.getText().length() < 11) {
                Toast.makeText(this, "Please enter valid mobile number", Toast.LENGTH_SHORT).show();
                return;
            }
            else if(photoUri == null || TextUtils.isEmpty(photoUri.toString())){
                Toast.makeText(this, "Please select photo of valid Government ID", Toast.LENGTH_SHORT).show();
                return;
            }
            else {
                // The network check comes after the field checks, so the user first sees any field
                // error.
                if (!isConnectedtoInternet(Account_verification.this)) {
                    Toast.makeText(Account_verification.this, getResources().getString(R.string.internet), Toast.LENGTH_SHORT).show();
                    return;
                }
                else{
                    // With no signed-in user accountId is null and the click does nothing, with no
                    // message.
                    if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(photoUri.toString())) {
                        return;
                    }
                    else{
                            submitVerification(photoUri);
                            Toast.makeText(this, "Please select photo of valid Government ID", Toast.LENGTH_SHORT).show();
                        }
                }

            }
        }
    }

    //    ============================================================================================================================================================
//    Method  -   when activity first created
//    ============================================================================================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_verification);
        nameInput = (EditText)findViewById(R.id.name);
        nicknameInput = (EditText)findViewById(R.id.nickname);
        mobileInput = (EditText)findViewById(R.id.mobile);
        pickPhotoView = (TextView) findViewById(R.id.btnid);
        pickPhotoView.setOnClickListener(this);
        aboutSpinner = (Spinner) findViewById(R.id.spin_about);
        aboutSpinner.setOnItemSelectedListener(this);
        photoView = (ImageView) findViewById(R.id.imgid);
        submitButton = (Button)findViewById(R.id.btnsubmit);
        submitButton.setOnClickListener(this);
        storageRef = FirebaseStorage.getInstance().getReference();
        accountId = FirebaseAuth.getInstance().getUid();
        db = FirebaseFirestore.getInstance();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Entry 0 counts as no choice and clears aboutText; any other entry's text, trimmed,
        // becomes aboutText.
        int pos = aboutSpinner.getSelectedItemPosition();

        if(pos == 0)
        {
            aboutText = "";
        }
        else {
            aboutText = aboutSpinner.getItemAtPosition(pos).toString().trim();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Fills the spinner from the R.array.Types string array.
     */
    @Override
    public void onStart() {
        super.onStart();
        //fill the spinner with the "about you" options
        final List<String> dTypes = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.Types)));
        ArrayAdapter theAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dTypes);
        theAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        // onStart runs each time the activity becomes visible; the adapter is set only the first
        // time, so the user's selection survives a return to the screen.
        if (aboutSpinner.getAdapter() == null) {
            aboutSpinner.setAdapter(theAdapter);
        }
    }
}
