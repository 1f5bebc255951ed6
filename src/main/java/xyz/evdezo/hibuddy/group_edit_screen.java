/*
 * Lets the user rename a group and change its photo. onCreate reads the group id from the
 * launching intent's groupid extra and fills the name and photo from Firestore groups/<id>.
 * Picking an image goes through the system picker and a 1:1 crop; a background thread then shrinks
 * and stores the crop and updates imageUri. Save writes the name, and when imageUri is set also
 * the uploaded photo's download URL, to the group record and to the current user's membership
 * entry in both Firestore and Realtime Database. It then returns to Chatscreen without waiting for
 * the upload.
 */
package xyz.evdezo.hibuddy;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Random;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class group_edit_screen extends AppCompatActivity implements View.OnClickListener {

    Button saveButton;
    EditText nameEditText;
    ImageButton pickImageButton;
    ImageView imageView;
    private StorageReference storageRef;
    private ProgressDialog progressDialog;
    FirebaseFirestore firestore;
    DatabaseReference realtimeDatabase;
    /**
     * Replaced by the intent extra in onCreate; every database and Storage path on this screen is
     * keyed by it.
     */
    String groupId="";
    private String currentUserId;  //user id of current user

    /**
     * Returns true only when there is an active network of type Wi-Fi or mobile; any other type,
     * or no active network, counts as offline. It checks for a link, not whether a server is
     * reachable.
     */
    private boolean isConnectedtoInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();

            if (networkInfo != null) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                    return true;

                else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                    return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_edit_screen);
        imageView=findViewById(R.id.gp_edit_image_view);
        pickImageButton=findViewById(R.id.gp_edit_image_btn);
        saveButton=findViewById(R.id.gp_edit_save);
        nameEditText=findViewById(R.id.gp_edit_name);
        progressDialog=new ProgressDialog(this);
        realtimeDatabase= FirebaseDatabase.getInstance().getReference();
        storageRef= FirebaseStorage.getInstance().getReference();

        //get group id from previous activity
        Intent  i=getIntent();
        Bundle b = i.getExtras();
        // The launching activity must put the group id under the key groupid; all reads and writes
        // below depend on it.
        groupId = b.getString("groupid");

        //get current user id
        currentUserId= FirebaseAuth.getInstance().getCurrentUser().getUid();

        saveButton.setOnClickListener(this);
        pickImageButton.setOnClickListener(this);

        // Asks the Realtime Database client to keep this group's node synced locally even while no
        // listener is attached.
        realtimeDatabase.child("groups").child(groupId).keepSynced(true);

        //get group name and photo from firestore
        firestore = FirebaseFirestore.getInstance();

        firestore.collection("groups").document(groupId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    if (task.getResult() != null) {

                        DocumentSnapshot d = task.getResult();
                        // toString is called on both values directly, so the document is expected
                        // to hold group_name and group_foto.
                        String gpName = d.get("group_name").toString();

                        String gpFoto = d.get("group_foto").toString();


                        //set name
                        if (gpName != null) {
                            nameEditText.setText(gpName);
                        }


                        // An empty photo URL shows the placeholder. Otherwise Glide loads it
                        // fitted into 150x150, unless the activity is already finishing.
                        if (!gpFoto.isEmpty()) {

                            if(!group_edit_screen.this.isFinishing()) {
                                com.bumptech.glide.request.RequestOptions options = com.bumptech.glide.request.RequestOptions.overrideOf(150, 150).fitCenter().clone();
                                Glide.with(group_edit_screen.this).load(gpFoto).apply(options.diskCacheStrategy(DiskCacheStrategy.ALL)).thumbnail((float) 0.01).into(imageView);
                            }
                        }
                        else
                        {
                            imageView.setImageResource(R.mipmap.placeholder);
                        }


                    }
                }
            }
        });

    }


    /**
     * Image to upload on save. It is set to the picked URI, then to the cropped URI, then to the
     * stored copy once the background thread saves it; it stays null until something is picked.
     */
    private Uri imageUri=null;
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 matches the picker launched in onClick; the picked image is then cropped
        // to a square with guidelines shown.
        if ((requestCode == 2) && (resultCode == RESULT_OK) && (data != null)) {

            // user has picked the image
            imageUri = data.getData();
            //start cropping the image
            CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(1, 1).start(this);

        }


        // The crop library reports back under its own request code, separate from the picker's 2.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {

                // The field gets the cropped URI right away, so if storing a copy fails below, the
                // crop itself is what gets previewed and uploaded.
                final Uri croppedUri = imageUri = result.getUri();
                // Decoding and saving run off the main thread; the finally block posts the preview
                // update back to it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // The first pass reads only the image's width and height, without
                            // allocating pixels.
                            options.inJustDecodeBounds = true;
                            options.inSampleSize = 6;

                            BitmapFactory.decodeStream(getContentResolver()
                                    .openInputStream(croppedUri), null, options);

                            int MAX_IMAGE_DIMENSION = 100;  //set the dimension you want the bitmap to be in pixel

                            int img_height = options.outHeight;
                            int img_width = options.outWidth;
                            int scaleFactor = 1;
                            // Doubles the factor while both halved dimensions stay at least 100
                            // pixels. A 1000x800 crop goes 1, 2, 4, 8 and stops when 1000/8/2 = 62
                            // falls below 100, so the decode is about 125x100.
                            while (img_width / scaleFactor / 2 >= MAX_IMAGE_DIMENSION && img_height / scaleFactor / 2 >= MAX_IMAGE_DIMENSION) {
                                scaleFactor *= 2;
                            }
                            // Decode with inSampleSize
                            BitmapFactory.Options option2 = new BitmapFactory.Options();
                            // The second pass decodes the actual pixels at that power-of-two
                            // reduction.
                            option2.inSampleSize = scaleFactor;
                            final Bitmap bm = BitmapFactory.decodeStream(getContentResolver()
                                    .openInputStream(croppedUri), null, option2);

                            ByteArrayOutputStream baos = new ByteArrayOutputStream();

                            bm.compress(Bitmap.CompressFormat.PNG, 85, baos);


                            //save the image to the media store
                            String savedImageURL = MediaStore.Images.Media.insertImage(
                                    getContentResolver(),
                                    bm,
                                    "title",
                                    null
                            );
                            // insertImage returns the new entry's content URI as a string, or null
                            // when the insert fails; in that case the bitmap is written to a file
                            // instead.
                            if (savedImageURL != null) {
                                imageUri = Uri.parse(savedImageURL);
                            } else {
                                try {

                                    //save image to folder
                                    String filename = "/Hibuddy/Images/profile";
                                    // Writes into Hibuddy/Images/profile under external storage
                                    // and creates the folder if needed. The file name is group
                                    // plus a random number from 0 to 9999 plus .jpeg, saved at
                                    // JPEG quality 100.
                                    File dir = new File(Environment.getExternalStorageDirectory().getPath(), filename);
                                    if (!dir.exists()) {
                                        dir.mkdirs();
                                    }
                                    Random random2 = new Random();  //random number for the file name
                                    int number2 = random2.nextInt(10000);//generates number below 10000

                                    File file = new File(dir.getAbsolutePath(), "group" + number2 + ".jpeg");
                                    FileOutputStream outputStream = new FileOutputStream(file);
                                    bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                    outputStream.flush();
                                    outputStream.close();

                                    // The file's URI replaces the cropped URI as the image to
                                    // upload.
                                    imageUri = Uri.fromFile(new File(file.getAbsolutePath()));


                                } catch (Exception e) {
                                    e.getStackTrace();
                                }
                            }

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {

                            // Runs even if opening the stream failed, so the preview shows
                            // whatever imageUri holds at that point.
                            runOnUiThread(new Runnable() {

                                public void run() {

                                    imageView.setImageURI(imageUri);

                                }
                            });

                        }
                    }
                }).start();

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }
    }
    @Override
    public void onClick(View v) {


        // Opens the system picker for any image type; the result arrives in onActivityResult with
        // request code 2.
        if(v==pickImageButton){
            //img
            Intent intent = new Intent(Intent.ACTION_PICK);
            // Setting intent type as image to select image from phone storage
            intent.setType("image/*");

            startActivityForResult(intent, 2);
        }

        if(v==saveButton)
        {
            //upload image to firebase storage
            if (!isConnectedtoInternet(group_edit_screen.this)) {
                // When offline nothing is written and the screen stays open.
                Toast.makeText(group_edit_screen.this, getResources().getString(R.string.internet), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
            else {
                String name = nameEditText.getText().toString().trim();

                // A blank or whitespace-only name stops the save before any write.
                if (TextUtils.isEmpty(name))
                {
                    Toast.makeText(this, getResources().getString(R.string.ges), Toast.LENGTH_SHORT).show();
                    return;
                }

                //update group name
                firestore.collection("groups").document(groupId).update("group_name", name);
                realtimeDatabase.child("groups").child(groupId).child("group_name").setValue(name);
                // In each database only the current user's own membership entry is renamed; the
                // other write goes to the group record.
                firestore.collection("users").document(currentUserId).collection("groups_member_of").document(groupId).update("group_name", name);
                realtimeDatabase.child("users").child(currentUserId).child("groups_member_of").child(groupId).child("group_name").setValue(name);



                //upload to server
                if(imageUri!=null)
                {
                    // Each group has one fixed object name, so a new photo replaces the previous
                    // one at the same Storage path.
                    final StorageReference photoRef = storageRef.child("photos").child("group_photo").child(groupId).child("group_image");

                    photoRef.putFile(imageUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                            // The download URL is requested only after the upload succeeds, and it
                            // is written to the same four places as the name.
                            photoRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri downloadUri)
                                {
                                    String gpphotourl = downloadUri.toString();

                                    //firestore update
                                    firestore.collection("groups").document(groupId).update("group_foto", gpphotourl);
                                    realtimeDatabase.child("groups").child(groupId).child("group_foto").setValue(gpphotourl);
                                    firestore.collection("users").document(currentUserId).collection("groups_member_of").document(groupId).update("group_foto", gpphotourl);
                                    realtimeDatabase.child("users").child(currentUserId).child("groups_member_of").child(groupId).child("group_foto").setValue(gpphotourl);
                                    Toast.makeText(group_edit_screen.this, getResources().getString(R.string.ges1), Toast.LENGTH_SHORT).show();

                                }
                            });

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            // When the upload fails only a toast is shown; the name writes above
                            // have already been sent.
                            Toast.makeText(group_edit_screen.this, getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
                        }
                    });


                }
                else
                {
                    // With no image chosen the name update still goes through, and this toast is
                    // shown.
                    Toast.makeText(this, getResources().getString(R.string.ges2), Toast.LENGTH_SHORT).show();
                }


                //start new activity
                startActivity(new Intent(group_edit_screen.this,Chatscreen.class));
                // The activity finishes right after starting the writes, so the upload callbacks
                // above may run after it has finished.
                finish();

            }
        }

    }


}
