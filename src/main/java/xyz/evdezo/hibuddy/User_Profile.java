/*
 * Lets a signed-in user view and pick a profile picture. onCreate first shows the auth photo URL,
 * then listens to the user's Firestore document, whose "image" field replaces the picture each
 * time the document changes. Tapping the picture opens the gallery; the pick is previewed, sent to
 * the cropper, and onActivityResult shows the cropped result on the same button. With no signed-in
 * user the activity signs out and hands over to Language_select. Every image load uses the same
 * 240-pixel fit-center Glide options.
 */
package xyz.evdezo.hibuddy;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class User_Profile extends AppCompatActivity implements View.OnClickListener
{


    /**
     * Latest local image: first the gallery pick, then the cropped file's URI once cropping
     * succeeds.
     */
    private Uri imageUri=null;
    /**
     * Request code that tells the gallery result apart from the cropper's own request code in
     * onActivityResult.
     */
    private static final int IMAGEPICK_GALLERY_REQUEST=2;
    private ImageButton profilePicButton;

    /**
     * Filled in onCreate from the current auth user; stays empty when no user is signed in.
     */
    private String userId="";
    private String imageUrl="";
    /**
     * Holds the account's phone number, as read in onCreate.
     */
    private String email="";
    /**
     * Holds the account's email address, as read in onCreate.
     */
    private String displayName="";

    private DatabaseReference userRef;
    private FirebaseAuth auth;
    FirebaseFirestore db;
    private ProgressDialog progressDialog;
    private Button submitButton;
    private StorageReference storageRef;




    Uri pendingImageUri=null;

/**
 * Set by the Firestore listener from the "name" field, or from the auth display name when that
 * field is absent.
 */
private String name="";


    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);


        // A cancelled pick returns a non-OK code and data may be null, so getData() is only read
        // for a real pick.
        if(requestCode==IMAGEPICK_GALLERY_REQUEST && resultCode==RESULT_OK && data!=null)
        {
            imageUri=data.getData();
            if(!isFinishing()) {
                // Previews the raw pick at once; thumbnail(0.01f) first shows a copy at 1% of the
                // size while the 240x240 image loads, and the isFinishing guard keeps Glide from
                // binding to an activity on its way out.
                Glide.with(this)
                        .load(imageUri)
                        .apply(com.bumptech.glide.request.RequestOptions
                                .overrideOf(240, 240)
                                .fitCenter()
                                .clone()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.mipmap.placeholder)
                        )
                        .thumbnail(0.01f)
                        .into(profilePicButton);
            }
            // Hands the pick to the cropper with a 240x240 output size; its result returns to this
            // method under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            CropImage.activity(imageUri)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setRequestedSize(240,240)
                    .start(this);


        }



        // result of the crop activity
        if(requestCode==CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        {

            // Read before resultCode is checked, so the success and error branches share one
            // result.
            CropImageView.CropResult result=CropImage.getActivityResult(data);

            if(resultCode==RESULT_OK)
            {
                // Replaces the gallery URI, so imageUri now points at the cropped file.
                imageUri=result.getUri();
                if(!isFinishing()) {
                    Glide.with(this)
                            .load(imageUri)
                            .apply(com.bumptech.glide.request.RequestOptions
                                            .overrideOf(240, 240)
                                            .fitCenter()
                                            .clone()
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .placeholder(R.mipmap.placeholder)
                                     )
                            .thumbnail(0.01f)
                            .into(profilePicButton);
                }
            }
            // crop error
            else if(resultCode==CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
            {
                // The error is read but nothing is shown, and the preview stays on the uncropped
                // pick.
                Exception error=result.getError();

            }

        }


    }


    @Override
    public void onClick(View view)
    {


        if(view==profilePicButton)
        {


            Intent intent=new Intent(Intent.ACTION_PICK);

            intent.setType("image/*");

            startActivityForResult(intent,IMAGEPICK_GALLERY_REQUEST);


            // The submit button appears as soon as the picker opens, before any image is chosen.
            submitButton.setVisibility(View.VISIBLE);
        }



        if(view==submitButton)
        {

            // Submitting only hides the button again.
            submitButton.setVisibility(View.GONE);

        }

    }



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);



        setContentView(R.layout.activity_user__profile);

        profilePicButton=findViewById(R.id.btn_profile_pic_edit);
        submitButton=findViewById(R.id.btnset);
        submitButton.setOnClickListener(this);
        progressDialog=new ProgressDialog(this);
        // Profile fields in this activity are read from Firestore, not from this node.
        userRef= FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference().child("users");
        db=FirebaseFirestore.getInstance();


        storageRef= FirebaseStorage.getInstance().getReference();

        auth=FirebaseAuth.getInstance();


        //on edit-user-profile
        profilePicButton.setOnClickListener(this);



        // If auth.getCurrentUser() has no value, the user is sent to Language_select in a cleared task and this
        // activity finishes.
        if(auth.getCurrentUser() != null) {
            // getCurrentUser() is called again for each field; it is non-null here because of the
            // enclosing check.
            userId=auth.getCurrentUser().getUid();
            if(auth.getCurrentUser().getPhotoUrl() !=null){
                imageUrl=auth.getCurrentUser().getPhotoUrl().toString();}
            else{
                imageUrl="";
            }
            email=auth.getCurrentUser().getPhoneNumber();
            displayName=auth.getCurrentUser().getEmail();


            DocumentReference docRef = db.collection("users").document(userId);
            // The listener runs later, so an "image" value it writes into imageUrl is loaded by the
            // listener itself rather than by the load below, which runs right after registration.
            docRef.addSnapshotListener(new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(@Nullable DocumentSnapshot snapshot,
                                    @Nullable FirebaseFirestoreException e) {


                    // The listener fires on each change to the document; a null snapshot on error
                    // or a missing document leaves the current fields and picture as they are.
                    if (snapshot != null && snapshot.exists()) {


                        // A missing "name" field falls back to a value from auth.getCurrentUser().
                        if (snapshot.get("name")!=null) {
                            // The cast expects "name" to be stored as a string; any other type
                            // throws a ClassCastException.
                            String temp = (String) snapshot.get("name");
                            name = temp;
                        }else{
                            name=auth.getCurrentUser().getDisplayName();
                        }

                        String buddyId;
                        if (snapshot.get("buddyid")!=null) {
                            buddyId = (String) snapshot.get("buddyid");
                        }

                        if (snapshot.get("image")!=null) {
                            imageUrl = (String) snapshot.get("image");
                            // isDestroyed is checked because this callback can arrive after the
                            // activity is gone; an empty "image" string keeps the picture already
                            // shown.
                            if(!isDestroyed() && !TextUtils.isEmpty(imageUrl)) {
                                Glide.with(User_Profile.this)
                                        .load(imageUrl)
                                        .apply(com.bumptech.glide.request.RequestOptions
                                                .overrideOf(240, 240)
                                                .fitCenter()
                                                .clone()
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .placeholder(R.mipmap.placeholder))
                                        .thumbnail(0.01f)
                                        .into(profilePicButton);
                            }
                        }





                    }

                }
            });



        }else{
            FirebaseAuth.getInstance().signOut();

            Intent intent=new Intent(User_Profile.this,Language_select.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();

        }





        // Reached in both branches: with no user imageUrl is still empty, so the placeholder is
        // set even though the activity is finishing.
        if(!TextUtils.isEmpty(imageUrl))
        {
            if(!isFinishing())
            {
                // Shows the auth photo URL; if the Firestore listener later finds an "image"
                // field, that load overwrites this picture.
                Glide
                        .with(this)
                        .load(imageUrl)
                        .apply(com.bumptech.glide.request.RequestOptions
                                .overrideOf(240, 240)
                                .fitCenter()
                                .clone()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.mipmap.placeholder))
                        .thumbnail(0.01f)
                        .into(profilePicButton);

            }
        }
        else
        {

            profilePicButton.setImageResource(R.mipmap.placeholder);

        }




    }




    @Override
    protected void onDestroy()
    {

        super.onDestroy();
        // Dismissing a still-showing dialog before the activity goes avoids Android's
        // leaked-window error.
        if(progressDialog!=null && progressDialog.isShowing())
        {

            progressDialog.dismiss();
        }
    }

}
