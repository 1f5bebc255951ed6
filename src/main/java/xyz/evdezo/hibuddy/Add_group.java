/*
 * Creates a chat group owned by the signed-in user. onStart copies the user's uid, display name
 * and photo URL into memberId, memberName and memberImage, which saveGroup later writes. The photo
 * button opens the gallery; the picked image is cropped square, downscaled, saved to the media
 * store or to a file on external storage, and previewed. On add, onClick takes a fresh Firestore
 * document id for the group; with a photo it uploads it and PhotoUploadListener,
 * DownloadUrlListener and SaveGroupTask carry the download URL into saveGroup, while without one
 * saveGroup runs at once with an empty URL.
 */
package xyz.evdezo.hibuddy;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Add_group extends AppCompatActivity implements View.OnClickListener{
    private Button addButton;
    /**
     * Follows the image through its stages: picked, then cropped, then saved copy; null when the
     * group is to be created without a photo.
     */
    private Uri photoUri = null;
    private ImageButton photoButton;
    private FirebaseAuth auth;
    private EditText groupNameInput;
    private FirebaseUser currentUser;
    private StorageReference storageRef;
    private DatabaseReference realtimeDb;
    /**
     * Package-visible so DownloadUrlListener can dismiss it once the photo upload chain finishes.
     */
    ProgressDialog progressDialog;
    FirebaseFirestore db;
    private String pendingPhotoPath = "";
    /**
     * Start empty and are filled in onStart; name and image stay "" when the user has no display
     * name or photo URL.
     */
    String memberId ="", memberImage ="", memberName="";

    /**
     * Writes the group document first; the member entry, the user's group entry and the Realtime
     * Database copy are written only after that write succeeds, and their own results are not
     * checked. url is "" for a group without a photo. Called from SaveGroupTask's thread or
     * directly from onClick.
     */
    @SuppressWarnings("VisibleForTests")
    final void saveGroup(final String url, final String gid, final String gname) {

        final Map<String, Object> upload = new HashMap<>();
        upload.put("member_name", memberName);
        upload.put("member_image", memberImage);
        upload.put("member_id", memberId);


        final Map<String, Object> group = new HashMap<>();
        group.put("group_name", gname);
        group.put("group_foto", url);
        group.put("added_by", memberId);
        // Creation time in milliseconds since the epoch.
        group.put("added_on", Calendar.getInstance().getTimeInMillis());
        group.put("groupid", gid);
        group.put("gp_creater", memberName);

        db.collection("groups").document(gid).set(group).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // The members subcollection is keyed by the member's uid, so the creator's entry
                // sits at groups/<gid>/members/<memberId>.
                db.collection("groups").document(gid).collection("members").document(memberId).set(upload);
                //adding group id to extended document of user
                final Map<String, Object> groupDetails = new HashMap<>();
                groupDetails.put("group_name", gname);
                groupDetails.put("groupid", gid);
                groupDetails.put("group_foto", url);
                // A new group starts with no unread posts; with an empty memberName the last
                // message reads " created this group".
                groupDetails.put("unread_post", 0);
                groupDetails.put("last_active", Calendar.getInstance().getTimeInMillis());
                groupDetails.put("last_msg", memberName + " created this group");

                db.collection("users").document(memberId).collection("groups_member_of").document(gid).set(groupDetails);
                //update real time database too
                realtimeDb.child("users").child(memberId).child("groups_member_of").child(gid).updateChildren(groupDetails);
            }
        });

    }

    //    ============================================================================================================================================================
//    Methods  -  when an image is selected and cropped, insert it into the gallery and show it on the photo button
//    ============================================================================================================================================================
    @SuppressWarnings("VisibleForTests")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        //Activity result on group photo selected
        if(requestCode == 2 && resultCode == RESULT_OK){
            photoUri = intent.getData();
            CropImage.activity(photoUri).setGuidelines(CropImageView.Guidelines.ON)
                    .setAspectRatio(1,1)
                    .start(this);
        }

        //Activity result on group photo cropped
        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            CropImageView.CropResult result = CropImage.getActivityResult(intent);
            if(resultCode == RESULT_OK){
                Uri r = result.getUri();
                Bitmap bitmap;
                // Both r and photoUri start as the cropped image's URI and keep it if the steps
                // below cannot save a copy.
                photoUri = result.getUri();

                try {

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // With inJustDecodeBounds the first decode reads only the image size into
                    // outWidth and outHeight and builds no bitmap.
                    options.inJustDecodeBounds = true;
                    options.inSampleSize = 6;
                    BitmapFactory.decodeStream(getContentResolver().openInputStream(photoUri), null, options);
                    // The new size we want to scale to
                    final int REQUIRED_SIZE = 100;

                    // Find the correct scale value. It should be the power of 2.
                    int width_tmp = options.outWidth, height_tmp = options.outHeight;
                    // Doubles scale while halving again would keep both sides at or above 100; for
                    // example 1000x800 goes 1, 2, 4, 8 and stops at 8 because 1000/16 = 62 is
                    // below 100.
                    int scale = 1;
                    while(true) {
                        if(width_tmp / scale / 2 < REQUIRED_SIZE
                                || height_tmp / scale / 2 < REQUIRED_SIZE) {
                            break;
                        }
                        scale *= 2;
                    }

                    // Decode with inSampleSize
                    BitmapFactory.Options o2 = new BitmapFactory.Options();
                    o2.inSampleSize = scale;
                    // The second decode builds the real bitmap, about width/scale by height/scale,
                    // for example 125x100 for the 1000x800 case.
                    bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(photoUri), null, o2);

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                    bitmap.compress(Bitmap.CompressFormat.PNG, 85, bytes);
                    // insertImage adds the bitmap to the media store and returns its URI as a
                    // string, or null when it cannot; the null case falls back to a file.
                    String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "title", null);
                    if (path != null) {
                        r = Uri.parse(path);
                        photoUri= r;
                    } else {
                        try {
                            File wallpaperDirectory = new File(
                                    Environment.getExternalStorageDirectory().getPath() + "/Hibuddy/Images/profile");
                            if (!wallpaperDirectory.exists()) {
                                //noinspection ResultOfMethodCallIgnored
                                wallpaperDirectory.mkdirs();
                            }
                            // Random number for the file name
                            Random rnd = new Random();
                            // The random number lies in 0 to 9999, so files are named group0.jpeg
                            // through group9999.jpeg in the Hibuddy/Images/profile folder.
                            int rndNo = rnd.nextInt(10000);
                            // Create a new file with absolute path.
                            File f = new File(wallpaperDirectory.getAbsolutePath(),
                                    "group" + rndNo + ".jpeg");
                            FileOutputStream fo = new FileOutputStream(f);
                            // The fallback copy is written as JPEG at quality 100 and then used as
                            // photoUri for the upload.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo);
                            fo.flush();
                            fo.close();
                            r = Uri.fromFile(new File(f.getAbsolutePath()));
                            photoUri= r;
                        } catch (Exception e) {
                            e.getStackTrace();
                        }


                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }finally {
                    // Runs even when opening the image stream threw, so the button still shows r,
                    // which is then the crop result's URI.
                    photoButton.setImageURI(r);

                    if (!isFinishing()) {
                        // Glide redraws the button from photoUri at 300x300 fit-center, with a 1%
                        // thumbnail first and the placeholder while loading or on error; skipped
                        // once the activity is finishing.
                        com.bumptech.glide.Glide.with(getApplicationContext())
                                .load(photoUri)
                                .apply(com.bumptech.glide.request.RequestOptions.overrideOf(300, 300)
                                        .fitCenter()
                                        .clone()
                                        .placeholder(R.mipmap.placeholder)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .error(R.mipmap.placeholder))
                                .thumbnail(0.01f)
                                .into(photoButton);
                    }
                }

            }
            else if(resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE){
                // A crop error is read but nothing is shown, so the previous photo and photoUri
                // stay in place.
                result.getError();
            }
        }
    }

//    ============================================================================================================================================================
//    Methods to do job on clicks
//    ============================================================================================================================================================

    @SuppressWarnings("VisibleForTests")
    @Override
    public void onClick(View v) {
        // The group name is required; it is trimmed before it is stored.
        if(v == addButton){
            // The name is checked after trim, so a whitespace-only name is refused too.
            if(TextUtils.isEmpty(groupNameInput.getText().toString().trim())){
                Toast.makeText(Add_group.this, getResources().getString(R.string.add_gp), Toast.LENGTH_SHORT).show();
                return;
            }
            final String grpName = groupNameInput.getText().toString().trim();

            // currentUser is captured once in onCreate; when nobody was signed in the add is
            // refused with a toast.
            if(currentUser != null){
               progressDialog.setMessage(getResources().getString(R.string.add_gp1));
               progressDialog.show();

                // document().getId() makes a random id on the device without writing anything; the
                // same id names the group document and its Storage folder.
                String newRef = db.collection("groups").document().getId();

                if(photoUri != null){
                    // The photo goes to photos/group_photo/<groupId>/group_image in Storage.
                    final StorageReference photoRef = storageRef.child("photos").child("group_photo").child(newRef).child("group_image");
                    UploadTask uploadTask = photoRef.putFile(photoUri);
                    uploadTask
                            .addOnSuccessListener(new PhotoUploadListener(this, photoRef, newRef, grpName));
                    // On upload failure the dialog is dismissed and the screen stays open, so the
                    // user can press add again.
                    uploadTask.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {

                            Toast.makeText(Add_group.this, getResources().getString(R.string.add_gp2), Toast.LENGTH_LONG).show();
                            if(progressDialog != null && progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                        }
                    });
                }
                else{
                    // Without a photo the group is saved with an empty URL and the screen moves to
                    // Chatscreen at once, without waiting for the Firestore writes.
                    saveGroup("", newRef, grpName);
                    if(progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }

                    Intent backHome = new Intent(this, Chatscreen.class);
                    startActivity(backHome);
                    finish();
                }
            }
            else{
                Toast.makeText(Add_group.this, getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
            }

        }
        if(v == photoButton){
            // The gallery result comes back through onActivityResult with request code 2 and is
            // then sent to the crop step.
            Intent getIntent = new Intent(Intent.ACTION_PICK);
            getIntent.setType("image/*");
            startActivityForResult(getIntent, 2);
        }
    }
    //    ============================================================================================================================================================
//    Method to execute when activity first created
//    ============================================================================================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);
        auth = FirebaseAuth.getInstance();
        // Later sign-in changes are not seen by this activity, because onClick and onStart use
        // this captured user.
        currentUser = auth.getCurrentUser();
        realtimeDb = FirebaseDatabase.getInstance().getReference();
        storageRef = FirebaseStorage.getInstance().getReference();
        db = FirebaseFirestore.getInstance();
        addButton = (Button) findViewById(R.id.btn_add_group);
        photoButton = (ImageButton)findViewById(R.id.btn_add_group_foto);
        groupNameInput = (EditText)findViewById(R.id.txt_add_group);
        progressDialog = new ProgressDialog(this);
        addButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
    }
    //    ============================================================================================================================================================
//    Method to execute when activity starts
//    ============================================================================================================================================================
    @Override
    public void onStart() {
        // Fills the member fields before any click can reach saveGroup; fields the user lacks keep
        // their "" defaults.
        super.onStart();
        if(currentUser != null){
            memberId = currentUser.getUid();
            if(currentUser.getPhotoUrl() != null){
                memberImage = currentUser.getPhotoUrl().toString();
            }
            if(currentUser.getDisplayName() != null){
                memberName = currentUser.getDisplayName();
            }
        }
    }
}
