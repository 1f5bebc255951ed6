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

import i1.j_2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Collects a hobby and an optional profile photo. On continue it writes the hobby to the "users"
 * Firestore document and to users/<userId> in the realtime database, then opens Whatdoulike.
 */
public class Tellusaboutyou extends AppCompatActivity implements
        View.OnClickListener, AdapterView.OnItemSelectedListener
{

    FirebaseFirestore firestore;
    private Spinner hobbySpinner;
    private String hobby = "";
    private String userId;
    Button continueButton;
    private ImageButton photoButton;
    private ProgressBar progressBar;
    private FirebaseAuth auth;
    private StorageReference storageRef;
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
        storageRef = FirebaseStorage.f().o();
        currentUser = auth.g();
        firestore = FirebaseFirestore.h();
        progressBar = (ProgressBar) findViewById(R.id.pbar);
        photoButton = (ImageButton) findViewById(R.id.addfoto);
        photoButton.setOnClickListener(this);
        prefs = getSharedPreferences("basicinfo", MODE_PRIVATE);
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
        // databaseRef is declared further down; it must be assigned here before
        // saveHobbyAndContinue or uploadProfilePhoto use it.
        databaseRef = FirebaseDatabase.f("https://users-db.example/").g().t("users");
        Bundle bundle = getIntent().getExtras();
        // With no extras at all, userId stays null; with extras but no "userid" key, the current
        // user's id from B1() is used.
        if(bundle != null)
        {
            if(bundle.containsKey("userid"))
            {
                userId = getIntent().getExtras().getString("userid");
            }
            else
            {
                userId = currentUser.B1();
            }
        }
        auth.g();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        int hobbyPos = hobbySpinner.getSelectedItemPosition();
        // Position 0 counts as no hobby; this clears the field but leaves any earlier "hobby" pref
        // in place.
        if(hobbyPos == 0)
        {
            hobby = "";
        }
        else
        {
            // Trimmed so stray spaces in the resource strings do not reach prefs or the databases.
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
        // The adapter is rebuilt from R.array.hobbies on every onStart.
        ArrayList<String> hobbyIDs = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.hobbies)));
        ArrayAdapter<String> hobbiesAdapter = new ArrayAdapter<String>(Tellusaboutyou.this, android.R.layout.simple_spinner_item, hobbyIDs);
        hobbiesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        hobbySpinner.setAdapter(hobbiesAdapter);
    }
    private void uploadProfilePhoto(final Uri photoUri)
    {
        // A null Uri uploads nothing.
        if(photoUri != null)
        {
            Thread thread= new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The millisecond suffix gives each upload a distinct name, so earlier photos
                    // under this userId are not overwritten.
                    final StorageReference photoRef= storageRef.d("photos").d("user_profile_photo").d(userId).d("pofile" + System.currentTimeMillis());
                    photoRef.x(photoUri).i(new m6.h_2<UploadTask.TaskSnapshot>()
                    {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot)
                        {
                            photoRef.l().i(new m6.h_2<Uri>()
                            {
                                @Override
                                public void onSuccess(Uri uri)
                                {
                                    // The Uri from the inner callback is written to three places:
                                    // the auth profile, the Firestore "image" field and the
                                    // database "image" node.
                                    UserProfileChangeRequest taskRequest= new UserProfileChangeRequest.Builder().c(uri).a();
                                    currentUser.D1(taskRequest);
                                    firestore.d("users").U(userId).z("image", uri.toString());
                                    databaseRef.t(userId).t("image").y(uri.toString());
                                }
                            });
                        }
                    }).g(new m6.g_2()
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
                    // The crop step fixes a 1:1 aspect, so scaling to 240 × 240 keeps proportions;
                    // true enables filtering while scaling.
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
        if(requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null)
        {
            imageUri = data.getData();
            // Starts the crop with guidelines shown and a fixed 1:1 aspect ratio.
            CropImage.a(imageUri)
                    .d(CropImageView.Guidelines.ON)
                    .c(1, 1)
                    .g(this);
        }
        if (requestCode == 203)
        {
            CropImageView.CropResult result = CropImage.b(data);
            if (resultCode == RESULT_OK)
            {
                imageUri = result.f();
                // The preview is skipped once the activity is finishing; loading through the
                // application context avoids using a finishing activity.
                if (!isFinishing())
                {
                    Glide.t(getApplicationContext()).u(imageUri).a(((y1.h_2) y1.h_2.t0(300, 300).m().f().a0(R.mipmap.placeholder).i(j_2.a)).l(R.mipmap.placeholder)).P0(0.01f).C0(photoButton);
                }
            }
            else if (resultCode == 204)
            {
                result.c();
            }
        }
    }
    /**
     * Tries the shared MediaStore first. A null path or any exception falls back to a private
     * file, and the result is still null if that also fails.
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
            // Only Wi-Fi and mobile count as connected; any other network type gets the toast.
            if(isConnectedtoInternet(Tellusaboutyou.this))
            {
                progressBar.setVisibility(View.VISIBLE);
                // The user document is read first. Only when the read succeeds and task.o().d() is
                // true are the hobby and photo saved; otherwise the activity just finishes.
                firestore.d("users").U(userId).l().e(new m6.f_2<DocumentSnapshot>()
                {
                    @Override
                    public void onComplete(m6.l_2<DocumentSnapshot> task)
                    {
                        if(task.s())
                        {
                            if(task.o().d())
                            {
                                progressBar.setVisibility(View.GONE);
                                saveHobbyAndContinue(userId);
                                // This runs after saveHobbyAndContinue has already finished the
                                // activity and started Whatdoulike, so the upload continues on its
                                // own thread.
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
    /**
     * Writes a full-quality JPEG to files/self/<millis>.jpeg and returns a file Uri, or null if
     * any step throws.
     */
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
     * An empty hobby, when none was chosen, is still written to both stores. finish() comes before
     * the next activity, and the flags clear the task so Back does not return here.
     */
    private void saveHobbyAndContinue(final String userId)
    {
        Map<String, Object> object= new HashMap<String, Object>();
        object.put("hobby", hobby);
        firestore.d("users").U(userId).x(object, SetOptions.c());
        databaseRef.t(userId).t("hobby").y(hobby);
        finish();
        Intent intent= new Intent(getApplicationContext(), Whatdoulike.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

}
