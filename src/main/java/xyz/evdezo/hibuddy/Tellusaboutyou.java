/*
 * Profile setup screen where a user picks a hobby and optionally a photo, then continues. The
 * photo goes through the system picker and a square crop before being previewed in photoButton. On
 * continue, a connectivity check and a read must confirm that the user document exists.
 * saveHobbyAndContinue then writes the hobby to Firestore and the Realtime Database and opens
 * Whatdoulike. Meanwhile resizeAndUpload scales the photo on a background thread, saves it locally
 * and hands it to uploadProfilePhoto. That upload ends by storing the download URL on the auth
 * profile and in both databases, so it can finish after this activity is gone.
 */
package xyz.evdezo.hibuddy;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Tellusaboutyou extends AppCompatActivity implements
        View.OnClickListener, AdapterView.OnItemSelectedListener
{

    FirebaseFirestore firestore;
    private Spinner hobbySpinner;
    /**
     * Empty until a spinner entry other than the first is chosen; saveHobbyAndContinue writes
     * whatever value it holds.
     */
    private String hobby = "";
    /**
     * Set once in onCreate. It is the document key in Firestore, the child key in the Realtime
     * Database and the folder name in storage.
     */
    private String userId;
    Button continueButton;
    private ImageButton photoButton;
    private ProgressBar progressBar;
    private FirebaseAuth auth;
    private StorageReference storageRef;
    /**
     * Request code for the gallery pick; the crop step returns under CropImage's own request code.
     */
    private final int PICK_IMAGE_REQUEST = 2;
    private Uri imageUri = Uri.parse("");
    FirebaseUser currentUser;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tellusaboutyou);
        hobbySpinner = (Spinner) findViewById(R.id.spin_hobby);
        hobbySpinner.setOnItemSelectedListener(this);
        continueButton = (Button) findViewById(R.id.btncont);
        continueButton.setOnClickListener(this);
        auth = FirebaseAuth.getInstance();
        storageRef = FirebaseStorage.getInstance().getReference();
        currentUser = auth.getCurrentUser();
        firestore = FirebaseFirestore.getInstance();
        progressBar = (ProgressBar) findViewById(R.id.pbar);
        photoButton = (ImageButton) findViewById(R.id.addfoto);
        photoButton.setOnClickListener(this);
        prefs = getSharedPreferences("basicinfo", MODE_PRIVATE);
        // A saved language is applied to this activity's resources. The layout was already
        // inflated by setContentView, but lookups made afterwards, such as the no-internet toast
        // text, use it.
        String language = prefs.getString("language", null);
        if(language != null)
        {
            Resources resources= getResources();
            DisplayMetrics displayMetrics= resources.getDisplayMetrics();
            Configuration configuration= resources.getConfiguration();
            Locale locale= new Locale(language);
            configuration.locale= locale;
            resources.updateConfiguration(configuration, displayMetrics);
        }
        // Points at the "users" node, whose children are keyed by userId like the Firestore
        // documents.
        databaseRef = FirebaseDatabase.getInstance("https://users-db.example/").getReference().child("users");
        Bundle bundle = getIntent().getExtras();
        // With no extras, or extras but no "userid" key, the current user's id from getUid() is
        // used.
        if(bundle != null)
        {
            if(bundle.containsKey("userid"))
            {
                userId = getIntent().getExtras().getString("userid");
            }
            else
            {
                userId = currentUser.getUid();
            }
        }
        else if(currentUser != null)
        {
            userId = currentUser.getUid();
        }
        auth.getCurrentUser();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        // Position 0 counts as no hobby: it resets the field but leaves any previously saved
        // "hobby" preference in place. Any other entry is trimmed and saved to preferences at
        // once.
        int hobbyPos = hobbySpinner.getSelectedItemPosition();
        if(hobbyPos == 0)
        {
            hobby = "";
        }
        else
        {
            hobby = hobbySpinner.getItemAtPosition(hobbyPos).toString();
            hobby = hobby.trim();
            SharedPreferences.Editor editor = getSharedPreferences("basicinfo", MODE_PRIVATE).edit();
            editor.putString("hobby", hobby);
            editor.apply();
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }
    @Override
    public void onStart()
    {
        super.onStart();
        // Builds the adapter from R.array.hobbies each time the activity starts; its first entry
        // is the one onItemSelected treats as no choice.
        ArrayList<String> hobbyIDs = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.hobbies)));
        ArrayAdapter<String> hobbiesAdapter = new ArrayAdapter<String>(Tellusaboutyou.this, android.R.layout.simple_spinner_item, hobbyIDs);
        hobbiesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        hobbySpinner.setAdapter(hobbiesAdapter);
    }
    /**
     * Uploads under photos/user_profile_photo/<userId>/ with a millisecond timestamp in the name,
     * so each upload is a new object. Only after the upload succeeds is the download URL fetched
     * and written, in turn, to the auth profile, the Firestore user document and the Realtime
     * Database.
     */
    private void uploadProfilePhoto(final Uri photoUri)
    {
        if(photoUri != null)
        {
            Thread thread= new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    final StorageReference photoRef= storageRef.child("photos").child("user_profile_photo").child(userId).child("pofile" + System.currentTimeMillis());
                    photoRef.putFile(photoUri).addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<UploadTask.TaskSnapshot>()
                    {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot)
                        {
                            photoRef.getDownloadUrl().addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Uri>()
                            {
                                @Override
                                public void onSuccess(Uri uri)
                                {
                                    UserProfileChangeRequest taskRequest= new UserProfileChangeRequest.Builder().setPhotoUri(uri).build();
                                    currentUser.updateProfile(taskRequest);
                                    // update only changes an existing document, and the continue
                                    // path has already checked that this one exists.
                                    firestore.collection("users").document(userId).update("image", uri.toString());
                                    databaseRef.child(userId).child("image").setValue(uri.toString());
                                }
                            });
                        }
                    }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener()
                    {
                        @Override
                        public void onFailure(@NonNull  Exception e)
                        {
                        }
                    });
                }
            });
            thread.start();
        }
    }
    /**
     * Decodes the full image, scales it to 240x240 and saves the copy; the crop was fixed at 1:1,
     * so the square size keeps the proportions. If saving the scaled copy yields no URI, the
     * full-size bitmap is saved and uploaded instead. Read or decode errors only print a stack
     * trace, and then no upload happens.
     */
    private void resizeAndUpload(final Uri photoUri)
    {
        Thread thread= new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Uri mediaUri = photoUri;
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mediaUri);
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 240, 240, true);
                    mediaUri = saveBitmapToMediaStore(scaledBitmap);
                    if(mediaUri != null)
                    {
                        uploadProfilePhoto(mediaUri);
                    }
                    else
                    {
                        // Fall back to the original, unscaled bitmap
                        mediaUri = saveBitmapToMediaStore(bitmap);
                        uploadProfilePhoto(mediaUri);
                    }
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // First stage: a picked image goes straight to the cropper with a fixed 1:1 ratio.
        if(requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null)
        {
            imageUri = data.getData();
            CropImage.activity(imageUri)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setAspectRatio(1, 1)
                    .start(this);
        }
        // Second stage: the crop result replaces imageUri and is shown in the photo button. The
        // isFinishing check skips the Glide load when the activity is closing.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK)
            {
                imageUri = result.getUri();
                if (!isFinishing())
                {
                    Glide.with(getApplicationContext()).load(imageUri).apply(((com.bumptech.glide.request.RequestOptions) com.bumptech.glide.request.RequestOptions.overrideOf(300, 300).fitCenter().clone().placeholder(R.mipmap.placeholder).diskCacheStrategy(DiskCacheStrategy.ALL)).error(R.mipmap.placeholder)).thumbnail(0.01f).into(photoButton);
                }
            }
            else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
            {
                result.getError();
            }
        }
    }
    /**
     * Tries MediaStore.insertImage first, which returns a content URI string or null. A null
     * result or any exception falls back to a JPEG in internal storage, and the result can still
     * be null if that fallback fails too.
     */
    private Uri saveBitmapToMediaStore(Bitmap bitmap)
    {
        Uri uri= null;
        try
        {
            ContentResolver contentResolver= Tellusaboutyou.this.getContentResolver();
            String filePath= MediaStore.Images.Media.insertImage(contentResolver, bitmap, "profile", null);
            if(filePath != null)
            {
                uri= Uri.parse(filePath);
            }
            else
            {
                uri= saveBitmapToFile(bitmap);
            }
        }
        catch(Exception e)
        {
            uri= saveBitmapToFile(bitmap);
        }
        return uri;
    }
    @Override
    public void onClick(View view)
    {
        if(view == photoButton)
        {
            Intent intent= new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_IMAGE_REQUEST);
        }
        if(view == continueButton)
        {
            // Nothing is saved while offline; the user only sees a toast.
            if(isConnectedtoInternet(Tellusaboutyou.this))
            {
                progressBar.setVisibility(View.VISIBLE);
                // The user document is read first. Only when the read succeeds and task.getResult().exists() is
                // true are the hobby and photo saved; otherwise the activity just finishes.
                firestore.collection("users").document(userId).get().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<DocumentSnapshot>()
                {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task<DocumentSnapshot> task)
                    {
                        if(task.isSuccessful())
                        {
                            if(task.getResult().exists())
                            {
                                progressBar.setVisibility(View.GONE);
                                saveHobbyAndContinue(userId);
                                // saveHobbyAndContinue finishes this activity and opens the next
                                // screen before resizeAndUpload starts its thread, so the upload
                                // carries on after the screen has been left.
                                resizeAndUpload(imageUri);
                            }
                            else
                            {
                                finish();
                            }
                        }
                    }
                });
            }
            else
            {
                Toast.makeText(Tellusaboutyou.this, getResources().getString(R.string.internet), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Only Wi-Fi and mobile count as connected; an active network of any other type, or no active
     * network, returns false.
     */
    private boolean isConnectedtoInternet(Context context)
    {
        ConnectivityManager cm= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm != null)
        {
            NetworkInfo activeNetwork= cm.getActiveNetworkInfo();
            if(activeNetwork != null)
            {
                if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                {
                    return  true;
                }
                else if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                {
                    return true;
                }
            }
        }
        return false;
    }
    private Uri saveBitmapToFile(Bitmap bitmap)
    {
        Uri uri= null;
        File file= null,  outFile= null;
        String filePath="";
        try
        {
            File tempDir= Tellusaboutyou.this.getFilesDir();
            file= new File(tempDir, "self");
            if(!file.exists())
            {
                file.mkdirs();
            }
            outFile= new File(file.getAbsolutePath(), System.currentTimeMillis() + ".jpeg");
            FileOutputStream FOS= new FileOutputStream(outFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, FOS);
            FOS.flush();
            FOS.close();
            filePath= outFile.getAbsolutePath();
            uri= Uri.fromFile(new File(filePath));
        }
        catch (Exception e)
        {
            e.getStackTrace();
        }
        return uri;
    }
    private DatabaseReference databaseRef;
    /**
     * Merging writes only the "hobby" field and keeps the rest of the user document. The Realtime
     * Database gets the same value, and the next screen starts in a new, cleared task.
     */
    private void saveHobbyAndContinue(final String userId)
    {
        Map<String, Object> object= new HashMap<String, Object>();
        object.put("hobby", hobby);
        firestore.collection("users").document(userId).set(object, SetOptions.merge());
        databaseRef.child(userId).child("hobby").setValue(hobby);
        finish();
        Intent intent= new Intent(getApplicationContext(), Whatdoulike.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

}
