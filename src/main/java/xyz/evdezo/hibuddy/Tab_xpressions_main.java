/*
 * Main screen activity. It hosts a two-tab pager, a toolbar and a bottom bar, and routes most
 * clicks through onClick, either to other screens or to Firebase writes for likes, follows, share
 * counts and links. The auth listener is attached in onStart and detached in onStop. On sign-in it
 * stores the uid, loads or creates the user's buddy id, syncs the Firestore profile and, a minute
 * later, saves the messaging token. Static fields hold the current post's data, which onClick
 * reads. Sharing a video first looks for a cached file; otherwise getVideoforUri picks the changed
 * or original upload, and newVideo or oldVideo downloads it before shareVideotoWA sends it.
 */
package xyz.evdezo.hibuddy;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Tab_xpressions_main extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code 1, the same literal passed to requestPermissions and tested in
     * onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 1;

    /**
     * Language code for the app locale. onCreate replaces this default with the saved "language"
     * preference, which also falls back to "hi".
     */
    String language = "hi";
    
    private final int backExitDelayMs = 3000;
    public Button followButton;
    /**
     * Three Realtime Database roots, all set in onCreate: the default instance (used for likes), a
     * separate instance for buddy ids that NextIdHandler queries, and the users node of an
     * accounts instance.
     */
    DatabaseReference defaultDatabase, buddyDatabase, usersDatabase;
    TextView titleText, bidText, waText, likesText, viewsText;
    TextView homeText, videosText, chatText, profileText;
    SharedPreferences prefs;
    ImageButton expressButton, chatButton, homeButton, categoryButton, likeButton,
            profileButton, rupeeButton, followingButton, whatsappButton, backButton, shareButton;
    ImageButton trendsButton;
    Toolbar toolbar;
    /**
     * Firestore client that BuddyIdCreator and its helpers reach through their activity field. It
     * is assigned in onCreate, so buddy-id creation must not start before that.
     */
    FirebaseFirestore firestore;
    private FirebaseAuth.AuthStateListener authListener;
    /**
     * Kept so that syncUserProfile can remove the previous profile listener before attaching
     * another.
     */
    private ListenerRegistration profileRegistration;
    private CircularProgressBar progressBar;
    private ImageView profilePic;
    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Time of the last back press that showed the exit toast. It is 0 until then, so the first
     * press never exits.
     */
    private long lastBackPressTime;
    /**
     * Overlay flags that onBackPressed checks in the order search, detail, comments. It clears
     * only the flag whose overlay it closes.
     */
    static Boolean searchActive=false,detailActive=false,commentsActive=false;
    LinearLayout layoutContainer;
    FrameLayout tabContainer;

    /**
     * Static, so the values outlive any single activity instance. The auth listener sets
     * currUserUid and buddyId; savedBuddyId and hobby come from preferences in onCreate.
     */
    static String currUserUid, buddyId, savedBuddyId, hobby;

    FirebaseAuth auth;
    public static String userName;
    /**
     * Counts for the current post. onClick adds 1 to them for the optimistic like and share text,
     * treating null as 0.
     */
    public static Long likesCount, waCount;

    /**
     * The current post's data, which onClick uses for liking, following, link sharing and the
     * video share. The cached video file name is built from videoTitle and videoRefId.
     */
    public static String postId, postCaption, postThumbnail;
    public static String videoTitle;
    public static String followBuddyId, bidderUid, videoRefId, videoPath;


    /***
     *
     * Gets the post video for sharing on WhatsApp, preferring the changed copy on the server
     * and falling back to the original video path.
     */
    private void getVideoforUri(String videoPath,String videoTitle,String videoRefId) {

        /**
         * If new video posts and any old video post is clicked then it will check
         * for new changed folder and in not found then it will go for old non changed folder
         */

        StorageReference changedRef;

        // The named bucket is tried first. If getting that instance throws, the default bucket is
        // used with the same path. The path ends in the static postId, not in the videoRefId
        // argument.
        try {
            changedRef = FirebaseStorage.getInstance("gs://media.example").getReference().child("xpress_video/" + videoTitle + "/changed/" + postId);
        } catch (Exception exception) {
            changedRef = FirebaseStorage.getInstance().getReference().child("xpress_video/" + videoTitle + "/changed/" + postId);
        }

        // Whether the changed file exists is the only thing that picks the branch: success goes to
        // newVideo, failure goes to oldVideo. Both download to the same cache file name. These
        // Task callbacks run on the main thread, so the Handlers they create post their UI work
        // there.
        changedRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(final Uri downloadUrl) {
                // New video old video
                newVideo(videoTitle,videoRefId);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // Oldvideo
               oldVideo(videoPath,videoTitle,videoRefId);
            }
        });

    }


    /***
     *
     * Check internet connection is availabe or not
     */
    private boolean isConnectedtoInternet(Context context) {
        // Returns true only when an active network exists and its type is Wi-Fi or mobile. Any
        // other network type, no active network, or a missing service gives false.
        ConnectivityManager cm = null;

        cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) { // connected to the internet
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    // connected to wifi
                    return true;
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // connected to the mobile provider's data plan
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This method will be used to get video from server if this video is older version
     */
    private void oldVideo(final String videoPath, final String videoTitle, final String videoRefId) {

        // Resolves the storage reference from the full videoPath URL, trying the named bucket
        // first and the default instance if that throws.
        FirebaseStorage storage;
        StorageReference httpsReference;
        File videoFile;
        try {
            httpsReference = FirebaseStorage.getInstance("gs://media.example").getReferenceFromUrl(videoPath);
        } catch (Exception exception) {
            httpsReference = FirebaseStorage.getInstance().getReferenceFromUrl(videoPath);
        }

        // The videos folder under internal files is created on demand. The name
        // vid_<title>_<refId>.mp4 matches the one onClick checks, so a finished download is reused
        // on the next share instead of being fetched again.
        File file = getFilesDir();
        File mediaStorageDir = new File(file, "videos");
        if (!mediaStorageDir.exists())
            mediaStorageDir.mkdirs();
        videoFile = new File(mediaStorageDir, "vid_"+videoTitle+"_"+videoRefId+".mp4");

        final File finalVideoFile = videoFile;
        // On failure a toast is shown. Completion decides the rest: success shares the file, and
        // anything else deletes it, so a partial file never passes onClick's non-zero length test.
        httpsReference.getFile(videoFile)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Tab_xpressions_main.this, getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onComplete(Task<FileDownloadTask.TaskSnapshot> task2) {
                if (task2.isSuccessful())
                    shareVideotoWA(finalVideoFile);
                else
                    finalVideoFile.delete();
            }
        }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                //calculating progress percentage
                final double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress((int) progress);
                    }
                });
            }

        });

    }

    /**
     * Same download, cleanup and share flow as oldVideo, but the source is the changed copy at
     * xpress_video/<title>/changed/<postId>, which getVideoforUri has just found to exist.
     */
    private void newVideo(String videoTitle,String videoRefId) {
        StorageReference httpsReference;
        File videoFile;

        try {
            httpsReference = FirebaseStorage.getInstance("gs://media.example").getReference().child("xpress_video/" + videoTitle + "/changed/" + postId);
        } catch (Exception exception) {
            httpsReference = FirebaseStorage.getInstance().getReference().child("xpress_video/" + videoTitle + "/changed/" + postId);
        }


        File file = getFilesDir();
        File mediaStorageDir = new File(file, "videos");
        if (!mediaStorageDir.exists())
            mediaStorageDir.mkdirs();
        videoFile = new File(mediaStorageDir, "vid_"+videoTitle+"_"+videoRefId+".mp4");

        final File finalVideoFile = videoFile;
        httpsReference.getFile(videoFile)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {

                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Tab_xpressions_main.this, getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                })
                .addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onComplete(Task<FileDownloadTask.TaskSnapshot> task2) {

                        /** Download finished: share the video file to WhatsApp
                         */
                         if (task2.isSuccessful())
                             shareVideotoWA(finalVideoFile);
                         else
                             finalVideoFile.delete();

                    }
                }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                //calculating progress percentage
                final double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress((int) progress);
                    }
                });
            }
        });
    }

    /**
     * Wraps the file in a content URI from the app's FileProvider authority and grants the
     * receiver read access through FLAG_GRANT_READ_URI_PERMISSION. The file must sit under a path
     * that the provider exposes, or getUriForFile throws.
     */
    private void shareVideotoWA(File videoFile) {
        Uri videoURI = FileProvider.getUriForFile(Tab_xpressions_main.this, "xyz.evdezo.hibuddy.fileProvider", videoFile);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Palmate\n"+

                getResources().getString(R.string.invite_friends_message) +
                "\nhttps://play.google.com/store/apps/details?id=xyz.evdezo.hibuddy");
        // The second setType replaces the first, so the intent goes out as video/mp4, with the
        // invite text as an extra.
        shareIntent.setType("text/plain");
        shareIntent.setType("video/mp4");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Setting the package sends the intent straight to the com.whatsapp app. If that app isn't
        // installed, startActivity throws ActivityNotFoundException, which is caught below with a
        // toast.
        shareIntent.setPackage("com.whatsapp");

        try {
            startActivity(shareIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(Tab_xpressions_main.this, getResources().getString(R.string.ftxmp2), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The new thread only starts the Firestore transaction; its success and failure listeners run
     * later, asynchronously.
     */
    private void createBuddyId(String name,String uid) {

        new Thread(new BuddyIdCreator(this, name, uid)).start();

    }


    /**
     * Attaches a snapshot listener to users/<currUserUid> and fills in profile fields from the
     * signed-in account. Every write uses SetOptions.merge, so only the named key changes. The
     * listener registration is kept, and an earlier one is removed before a new one is attached.
     */
    private void syncUserProfile() {

        // The auth listener calls this on every signed-in event. Removing the old registration
        // first keeps one profile listener active instead of several.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (profileRegistration != null)
                    profileRegistration.remove();
                profileRegistration = firestore.collection("users").document(currUserUid)
                        .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                            @Override
                            public void onEvent(DocumentSnapshot dataSnapshot, FirebaseFirestoreException error) {
                                // Nothing is written until the document exists. Each check then
                                // writes only when its field is absent (or, for image and name,
                                // empty), taking values from the signed-in account.
                                if (dataSnapshot != null && dataSnapshot.exists()) {

                                    if (dataSnapshot.get("user_uid") == null) {
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("user_uid", currUserUid);
                                        firestore.collection("users").document(currUserUid).set(map, SetOptions.merge());
                                    }

                                    // Check email
                                    if (dataSnapshot.get("email") == null) {
                                        Map<String, Object> map = new HashMap<>();
                                        // A missing email or phone number is stored as an empty
                                        // string. The field then exists, so this branch is skipped
                                        // on later events.
                                        if (auth.getCurrentUser().getEmail() != null)
                                            map.put("email", auth.getCurrentUser().getEmail());
                                        else
                                            map.put("email", "");

                                        firestore.collection("users").document(currUserUid).set(map, SetOptions.merge());
                                    }

                                    // Check Mobile no
                                    if (dataSnapshot.get("mobileno") == null) {
                                        Map<String, Object> map = new HashMap<>();
                                        if (auth.getCurrentUser().getPhoneNumber() != null)
                                            map.put("mobileno", auth.getCurrentUser().getPhoneNumber());
                                        else
                                            map.put("mobileno", "");
                                        firestore.collection("users").document(currUserUid).set(map, SetOptions.merge());
                                    }

                                    // Check and set pic profile update
                                    if (dataSnapshot.get("image") == null || "".equals(dataSnapshot.get("image"))) {
                                        Map<String, Object> map = new HashMap<>();
                                        if (auth.getCurrentUser().getPhotoUrl() != null)
                                            map.put("image", (auth.getCurrentUser().getPhotoUrl()).toString());
                                        else
                                            map.put("image", "");

                                        firestore.collection("users").document(currUserUid).set(map, SetOptions.merge());


                                    } else {
                                        // Loading profile pic with glide
                                        Glide.with(getApplicationContext())
                                                .asBitmap()
                                                .load(dataSnapshot.get("image"))
                                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                                                .submit(150, 150);
                                    }


                                    // Check and set name
                                    if (dataSnapshot.get("name") == null) {
                                        Map<String, Object> map = new HashMap<>();

                                        // Name fallback order is the account display name, then
                                        // the stored userName, then the phone number. If none is
                                        // available, the map stays empty and the merge write adds
                                        // no name.
                                        if (auth.getCurrentUser().getDisplayName() != null)
                                            map.put("name", auth.getCurrentUser().getDisplayName());
                                        else if (userName != null && !userName.equals(""))
                                            map.put("name", userName);
                                        else if (auth.getCurrentUser().getPhoneNumber() != null)
                                            map.put("name", auth.getCurrentUser().getPhoneNumber());

                                        firestore.collection("users").document(currUserUid).set(map, SetOptions.merge());
                                    } else {
                                        // An existing but empty name goes through the same
                                        // fallback order using update(), which changes only that
                                        // one field of the existing document.
                                        if ("".equals(dataSnapshot.get("name"))) {
                                            if (auth.getCurrentUser().getDisplayName() != null)
                                                firestore.collection("users").document(currUserUid)
                                                        .update("name", auth.getCurrentUser().getDisplayName());
                                            else if (userName != null && !userName.equals(""))
                                                firestore.collection("users").document(currUserUid)
                                                        .update("name", userName);
                                            else if (auth.getCurrentUser().getPhoneNumber() != null)
                                                firestore.collection("users").document(currUserUid)
                                                        .update("name", auth.getCurrentUser().getPhoneNumber());
                                        }
                                    }

                                    // Check and update hobby
                                    if (hobby != null) {
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("hobby", hobby);
                                        firestore.collection("users").document(currUserUid).set(map, SetOptions.merge());
                                    } else {
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("hobby", "");
                                        firestore.collection("users").document(currUserUid).set(map, SetOptions.merge());
                                    }

                                    Map<String, Object> postMap = new HashMap<>();
                                    postMap.put("status", "online");
                                    postMap.put("last_online", 1);

                                }
                            }
                        });
            }
        }).start();
    }

    /**
     * Requests storage and location permissions where they are needed
     */
    private boolean checkStoragePermissions() {
        // Returns true when nothing needs requesting. Below API 23 nothing is requested. Up to API
        // 28, storage write plus both location permissions are required; above that, only the two
        // location permissions are checked. A false return means a request was made, and the
        // answer arrives in onRequestPermissionsResult.
        boolean running = false;
        int currentapiVersion = Build.VERSION.SDK_INT;

        if (currentapiVersion >= Build.VERSION_CODES.M) {
            if (currentapiVersion <= 28) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    running = true;
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                            1);
                }

           } else if (currentapiVersion >= Build.VERSION_CODES.Q) {

                if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    running = true;
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION}, 1);

                }
            } else {
                running = true;
            }
        } else {
            running = true;
        }
        return running;
    }
    /**
     * bidText also acts as a button: onClick opens the profile of bidderUid when that uid is set.
     */
    public void setBidText(final String eidderBid) {
        if (eidderBid == null) {
            bidText.setText(String.valueOf(0));
        } else {
            bidText.setText(eidderBid);
        }
    }

    /**
     * Reads followers/<follow_buddy_id>/user_followers/<bidderUid>. An existing document shows
     * "following" and disables the button; otherwise "follow" is shown and the button is enabled.
     * A failed read leaves the button as it was.
     */
    public void updateFollowState(String follow_buddy_id, String bidderUid) {


        firestore.collection("followers").document(follow_buddy_id).collection("user_followers")
                .document(bidderUid).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult().exists()) {
                                followButton.setText(R.string.following);
                                followButton.setEnabled(false);
                            } else {
                                followButton.setText(getResources().getString(R.string.follow));
                                followButton.setEnabled(true);
                            }

                        }
                    }


                });
    }

    /**
     * A null uri shows the placeholder. Both paths crop the image to a circle inside profilePic.
     */
    public void loadProfileImage(String uri) {
        if (uri == null) {
            Glide.with(this).load(R.mipmap.placeholder).apply(
                    RequestOptions.circleCropTransform()).into(profilePic);

        } else {
            Glide.with(this).load(uri).apply(RequestOptions.circleCropTransform()).into(profilePic);

        }
    }

    /**
     * Counts above 999 are shown in thousands with one decimal, truncated rather than rounded.
     * views / 100 is long division, so 12,345 gives 123, then 12.3 and "12.3k"; 1,000 gives
     * "1.0k". Null shows 0.
     */
    public void setViewsText(final Long views) {
        if (views == null) {
            viewsText.setText(String.valueOf(0));
        } else if (views > 999) {
            double dvit = views / 100;
            double dbut = Math.floor(dvit) / 10;
            viewsText.setText(dbut + "k");
        } else {
            viewsText.setText(String.valueOf(views + ""));
        }
    }

    /**
     * Null shows 0. Unlike setViewsText, no thousands shortening is applied.
     */
    public void setWaText(final Long sharecount) {
        if (sharecount == null) {
            waText.setText(String.valueOf(0));

        } else {
            waText.setText(String.valueOf(sharecount + ""));
        }
    }

    /** Closes an open search, detail or comments view first; otherwise exits on a second press */
    @Override
    public void onBackPressed() {
        // Only one overlay is closed per press, in the order search, detail, comments. Each is
        // handled only on the tab that owns it, and comments only on tab 0.
        if (searchActive){
            // On a FragmentPagerAdapter, instantiateItem returns the fragment already added for
            // that position, so the casts reach the live tab rather than a new instance.
            if (viewPager.getCurrentItem()==0){
                ((frag_tab_xpressions_main) viewPager.getAdapter().instantiateItem(viewPager,viewPager.getCurrentItem()))
                        .clearStoryViews();
                searchActive = false;
            }
            if (viewPager.getCurrentItem()==1){
                ((frag_tab_xpressions_nearby) viewPager.getAdapter().instantiateItem(viewPager,
                        viewPager.getCurrentItem())).resetState();
                searchActive = false;
            }
        }else if (detailActive){

            if (viewPager.getCurrentItem()==0){
                frag_tab_xpressions_main currentFragment = ((frag_tab_xpressions_main)
                        viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem()));
                // Leaving detail mode shows the fragment's main layout, hides its full-size view,
                // and makes this activity's tab and bottom containers visible again.
                currentFragment.mainContentLayout.setVisibility(View.VISIBLE);
                currentFragment.fullImageView.setVisibility(View.GONE);
                tabContainer.setVisibility(View.VISIBLE);
                layoutContainer.setVisibility(View.VISIBLE);
                detailActive = false;
            }
            if (viewPager.getCurrentItem()==1){
                frag_tab_xpressions_nearby currentFragment = ((frag_tab_xpressions_nearby)
                        viewPager.getAdapter().instantiateItem(
                        viewPager, viewPager.getCurrentItem()));
                currentFragment.mainLayout.setVisibility(View.VISIBLE);
                currentFragment.photoView.setVisibility(View.GONE);
                tabContainer.setVisibility(View.VISIBLE);
                layoutContainer.setVisibility(View.VISIBLE);
                detailActive = false;
            }
        }
        else if (commentsActive){
            if (viewPager.getCurrentItem()==0){
                ((frag_tab_xpressions_main) viewPager.getAdapter().instantiateItem(viewPager,viewPager.getCurrentItem()))
                        .resetStoryState();
                commentsActive = false;
            }
        }else {
            // With no overlay open, a press within 3000 ms of the last toast exits through the
            // default back behaviour; otherwise it shows the toast and starts a new window.
            // Example: toast at t; a press at t+2 s exits, while a press at t+4 s toasts again.
            final int delta = 3000;
            if (lastBackPressTime + delta > System.currentTimeMillis()) {
                super.onBackPressed();
            } else {
                Toast.makeText(this, getResources().getString(R.string.clicktoexit), Toast.LENGTH_SHORT)
                        .show();
                lastBackPressTime = System.currentTimeMillis();
            }
        }

    }

    @Override
    public void onClick(View view) {

        // A new XpressionService is built on each click; only the like and follow branches use it.
        final XpressionService api = new XpressionService();

        // The branches are separate ifs, but each view matches at most one. homeButton and
        // homeText match none, so clicks on them do nothing here.
        if (view==chatButton || view==chatText){

            Intent intent = new Intent(Tab_xpressions_main.this, Chatscreen.class);
            startActivity(intent);
        }
        if (view==expressButton){
            // Either buddyId (from the users document) or savedBuddyId (from preferences) lets the
            // user add a post; with neither, the user is sent to the buddy-id screen first.
            if (buddyId != null) {
                Intent intent = new Intent(Tab_xpressions_main.this, Xpression_add.class);
                startActivity(intent);
            } else if (savedBuddyId != null){
                Intent intent = new Intent(Tab_xpressions_main.this, Xpression_add.class);
                startActivity(intent);
            } else{
                Intent intent = new Intent(Tab_xpressions_main.this, Get_buddyid.class);
                startActivity(intent);
            }
        }
        if (view==trendsButton || view==videosText){

            Intent intent = new Intent(Tab_xpressions_main.this, frag_tab_xpression_main_videos.class);
            startActivity(intent);
        }
        if (view==profileButton || view==profileText){
            // The profile opens only after the auth listener has set currUserUid.
            if(!TextUtils.isEmpty(currUserUid)) {
                Intent intent = new Intent(Tab_xpressions_main.this, Xpress_buddy_info.class);
                intent.putExtra("buddy_uid", currUserUid);
                intent.putExtra("buddyid", buddyId);
                startActivity(intent);
            }
        }
        if (view==categoryButton){

            Intent intent = new Intent(Tab_xpressions_main.this, Find_hashtags.class);
            startActivity(intent);
        }
        if (view==rupeeButton){

            Intent intent = new Intent(Tab_xpressions_main.this, Win_contest.class);
            startActivity(intent);
        }
        if (view==followingButton){

            Intent intent = new Intent(Tab_xpressions_main.this, Xpressions_follow.class);
            intent.putExtra("uid", currUserUid);
            startActivity(intent);
        }
        if (view==likeButton) {

            // The like is shown before likePost finishes: liked icon, disabled button and count
            // plus one. For example, likesCount 41 shows 42 and null shows 1. The disabled button
            // blocks a second like from this screen.
            likeButton.setImageResource(R.drawable.liked);
            likeButton.setEnabled(false);
            likesText.setText(""+((likesCount == null ? 0L : likesCount)+1));
            api.likePost(postId,currUserUid,postCaption,postThumbnail);
        }

        if (view==followButton){
            // Follow is also shown in advance: the button is disabled and shows a tick before
            // followUser completes. updateFollowState sets the text from stored state whenever it
            // is called.
            followButton.setEnabled(false);
            followButton.setText("\u2714"); //unicode for tick mark
            api.followUser(videoTitle,followBuddyId,bidderUid,currUserUid);
        }

        if (view==whatsappButton){
            /**
             * If post id is present then the wacount of the post is increased in firestore,
             * then the post video is shared to WhatsApp (downloaded first if not saved yet).
             */

            if (!TextUtils.isEmpty(postId)) {
                // FieldValue.increment adds 1 on the server, so concurrent shares are all counted.
                // The local text adds 1 to the cached waCount, with null counting as 0.
                firestore.collection("xpression")
                        .document(postId)
                        .update("wacount", FieldValue.increment(1L));
                waText.setText("" + ((waCount == null ? 0L : waCount) + 1));
            }

            if (!TextUtils.isEmpty(videoPath) && !videoTitle.isEmpty()) {
                File file = getFilesDir();
                File mediaStorageDir = new File(file, "videos");
                File videoFile = new File(mediaStorageDir, "vid_"+videoTitle+"_"+videoRefId+".mp4");

                // length() is 0 for a missing file, so an absent or empty cache file leads to a
                // download, while a completed earlier download is shared at once.
                if (videoFile.length()>0) {
                    shareVideotoWA(videoFile);
                } else {
                    //downloading video from server
                    if (isConnectedtoInternet(Tab_xpressions_main.this)) {
                        Toast.makeText(Tab_xpressions_main.this, getResources()
                                .getString(R.string.ftxmp), Toast.LENGTH_LONG).show();
                        //getting download uri from internet
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getVideoforUri(videoPath,videoTitle,videoRefId);
                            }
                        }).start();

                    } else {

                        Toast.makeText(Tab_xpressions_main.this, getResources().getString(R.string.internet),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        if (view==shareButton){

            // Builds a short dynamic link to this post's page, with the same page as the Android
            // fallback and a social title built from videoTitle. The short link, not the preview
            // link, is what gets shared.
            Task<ShortDynamicLink> linkTask = FirebaseDynamicLinks.getInstance().createDynamicLink()

                    .setLink(Uri.parse("https://app.example/onepost/"+postId))
                    .setDomainUriPrefix("https://links.example")
                    .setAndroidParameters(new DynamicLink.AndroidParameters
                            .Builder("xyz.evdezo.hibuddy")
                            .setFallbackUrl(Uri.parse("https://app.example/onepost/"+postId))
                            .build())
                    .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder().setTitle(videoTitle+" on Palmate").build())
                    .buildShortDynamicLink();
            linkTask.addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>(){
                @Override

                public void onComplete(Task<ShortDynamicLink> task) {
                    // On failure the user sees a toast and can tap again; nothing is retried
                    // automatically.
                    if (!task.isSuccessful()) {
                        Toast.makeText(Tab_xpressions_main.this, "Please try again",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Uri url= task.getResult().getShortLink();
                    Uri shortLink = task.getResult().getPreviewLink();
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, url.toString());
                    shareIntent.setType("text/plain");
                    startActivity(Intent.createChooser(shareIntent,getResources().getString(R.string.share)));
                }
            });



        }
        if (view==bidText){

            if(!TextUtils.isEmpty(bidderUid)) {
                Intent intent = new Intent(Tab_xpressions_main.this, Xpress_buddy_info.class);
                intent.putExtra("buddy_uid", bidderUid);
                startActivity(intent);
            }

        }
        if (view==backButton){
          onBackPressed();
        }

    }

    /**
     * Stores the current instance-ID token at fcm_tokens/<uid>. set() without merge replaces the
     * whole document with just the token. A failed token fetch is ignored, with no retry.
     */
    private void registerFcmToken(String uid){
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()){
                    return;
                }else {
                    String token = task.getResult().getToken();
                    Map<String,Object> map = new HashMap<>();
                    map.put("token", token);
                    firestore.collection("fcm_tokens").document(uid).set(map);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every toolbar and bottom control below gets this activity as its click listener, and
        // onClick identifies the source by comparing against these fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_xpressions_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar_xpression);
        setSupportActionBar(toolbar);

        titleText = (TextView) toolbar.findViewById(R.id.txt_title);

        categoryButton = (ImageButton) toolbar.findViewById(R.id.btn_category);
        categoryButton.setOnClickListener(this);

        rupeeButton = (ImageButton) toolbar.findViewById(R.id.btn_rupee);
        rupeeButton.setOnClickListener(this);

        followingButton = (ImageButton) toolbar.findViewById(R.id.btn_following);
        followingButton.setOnClickListener(this);


        chatButton = (ImageButton) findViewById(R.id.btn_chatting);
        homeButton = (ImageButton) findViewById(R.id.btn_home);
        expressButton = (ImageButton) findViewById(R.id.btn_express);
        trendsButton = (ImageButton) findViewById(R.id.btn_trends);
        profileButton = (ImageButton) findViewById(R.id.btn_profile);

        expressButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        trendsButton.setOnClickListener(this);
        profileButton.setOnClickListener(this);

        homeText = (TextView) findViewById(R.id.txt_home);
        homeText.setOnClickListener(this);

        videosText = (TextView) findViewById(R.id.txt_videos);
        videosText.setOnClickListener(this);

        chatText = (TextView) findViewById(R.id.txt_chat);
        chatText.setOnClickListener(this);

        profileText = (TextView) findViewById(R.id.txt_profile);
        profileText.setOnClickListener(this);

        likeButton = (ImageButton) findViewById(R.id.btn_likes);
        likeButton.setOnClickListener(this);

        likesText = (TextView) findViewById(R.id.likes);
        viewsText = (TextView) findViewById(R.id.views);

        followButton = (Button) findViewById(R.id.btn_follow);
        followButton.setOnClickListener(this);

        whatsappButton = (ImageButton) findViewById(R.id.btn_wa);
        whatsappButton.setOnClickListener(this);

        waText = (TextView) findViewById(R.id.was);
        progressBar = (CircularProgressBar) findViewById(R.id.circularProgressBar);

        bidText = (TextView) findViewById(R.id.txt_bid);
        bidText.setOnClickListener(this);

        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        shareButton = (ImageButton) findViewById(R.id.btn_share1);
        shareButton.setOnClickListener(this);

        profilePic = (ImageView) findViewById(R.id.img_prof_pic);

        // The basicinfo preferences supply buddyid, language, name and hobby. savedBuddyId lets
        // the toolbar show @id before any network answer arrives.
        prefs = getSharedPreferences("basicinfo", Context.MODE_PRIVATE);
        savedBuddyId = prefs.getString("buddyid", null);

       // The saved language becomes the locale of the app's Resources, so getString calls made
       // after this point use that language.
       language = prefs.getString("language","hi");
        Locale locale = new Locale(language);
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, dm);

        if (savedBuddyId != null){
            toolbar.setTitle("@" + savedBuddyId);
        }
        String username = prefs.getString("name", null);
        hobby = prefs.getString("hobby", null);
        // userName prefers the saved name and falls back to the launching intent's "name" extra.
        // Because the field is static, it keeps its previous value if neither source exists.
        if (username != null && !username.isEmpty()) {
            userName = username;
        } else if (getIntent().getExtras() != null) {
            userName = getIntent().getExtras().getString("name");
        }

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // onBackPressed casts positions 0 and 1 to the main and nearby fragments, matching the
        // order TabPagerAdapter defines.
        tabLayout.getTabAt(0).select();

        defaultDatabase = FirebaseDatabase.getInstance().getReference();
        buddyDatabase = FirebaseDatabase.getInstance("https://ids-db.example/").getReference(); // buddyid
        usersDatabase = FirebaseDatabase.getInstance("https://accounts-db.example/").getReference().child("users"); // users
        // These clients must exist before the auth listener is added in onStart, because its
        // callbacks use firestore and auth.
        firestore = FirebaseFirestore.getInstance();

        auth = FirebaseAuth.getInstance();
        // Runs when the listener is added in onStart and again on each sign-in or sign-out.
        authListener = new FirebaseAuth.AuthStateListener() {

            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {

                // With no user, the app signs out and restarts at the language screen with the
                // task cleared. It then finishes this activity so that back cannot return to it.
                if (auth.getCurrentUser() == null) {
                    // signin menu

                    FirebaseAuth.getInstance().signOut();
                    Intent intent = new Intent(Tab_xpressions_main.this, Language_select.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {

                    //user is signed

                    currUserUid = auth.getCurrentUser().getUid();

                    prefs = getSharedPreferences("basicinfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("curr_user", currUserUid);
                    editor.apply();

                    // Loads the users document once. A stored buddyid is cached in preferences so
                    // savedBuddyId has it on the next launch. Without one, a buddy id is created
                    // from userName padded with "bbbbb", which guarantees the five characters
                    // BuddyIdCreator cuts: "al" gives prefix "albbb". A missing document or an
                    // empty userName skips creation.
                    firestore.collection("users").document(currUserUid)
                            .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(Task<DocumentSnapshot> task) {

                            if (task.isSuccessful()) {
                                // Check buddyid & update user info
                                DocumentSnapshot dataSnapshot = task.getResult();
                                if (dataSnapshot.exists()) {
                                    if (dataSnapshot.get("buddyid") != null) {
                                        buddyId = dataSnapshot.get("buddyid").toString();
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putString("buddyid", buddyId);
                                        editor.apply();
                                    } else {
                                        //if buddyid not exists then create
                                        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(currUserUid)) {
                                            createBuddyId(userName.trim().toLowerCase() + "bbbbb",currUserUid);
                                        }
                                    }
                                }
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Toast.makeText(Tab_xpressions_main.this, "Please try again",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });

                    // Runs on every auth event for a signed-in user; syncUserProfile removes its
                    // previous listener, so these calls don't stack.
                    syncUserProfile();

                    // The token is saved one minute (60,000 ms) later. The Runnable reads the
                    // static currUserUid only when it runs, so it uses the uid current at that
                    // moment.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            registerFcmToken(currUserUid);
                        }
                    },60000);

                }
            }
        };

        // The cloudMessage service is started only if a user is already signed in when the
        // activity is created.
        Intent notificationintent = new Intent(this, cloudMessage.class);


        if (auth.getCurrentUser()!=null)
            startService(notificationintent);
        // The boolean result is not used here; a request, if one is made, is answered in
        // onRequestPermissionsResult.
        checkStoragePermissions();

        // A view holds a single click listener, so these replace the activity as the listener for
        // categoryButton and rupeeButton. They open the same screens as the matching onClick
        // branches.
        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Tab_xpressions_main.this, Find_hashtags.class);
                startActivity(intent);
            }
        });

        rupeeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(Tab_xpressions_main.this, Win_contest.class);
            startActivity(intent);

        }
    });


        // These containers are made visible again by onBackPressed when detail mode closes. They
        // are bound last, so they stay null until onCreate reaches this point.
        tabContainer=(FrameLayout)findViewById(R.id.tablay);
        layoutContainer=(LinearLayout)findViewById(R.id.lays);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // if request is cancelled, the result arrays are empty; the result is not acted on.
        if (requestCode == 1 && grantResults.length > 0) {
            int firstResult = grantResults[0];
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Adding the listener makes it fire with the current user on every start, and onStop
        // removes it, so sign-in handling repeats each time the activity starts.
        auth.addAuthStateListener(authListener);

        // The 2,000 ms delay gives the auth listener, added just above, time to set currUserUid.
        // If the uid is still empty, no presence listener is registered on this start.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (!TextUtils.isEmpty(currUserUid)) {
                    DatabaseReference databaseReference = FirebaseDatabase.getInstance("https://accounts-db.example/").getReference().child("users").child(currUserUid);
                    // Connection state comes from the legacy Firebase client's .info/connected
                    // flag, while status and last_online are written to the accounts database's
                    // users node.
                    Firebase connectedRef = new Firebase("https://main-db.example/.info/connected");
                    connectedRef.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            boolean connected = snapshot.getValue(Boolean.class);
                            if (connected) {


                                // The on-disconnect update is registered before marking the user
                                // online, so a dropped connection clears status and sets
                                // last_online. That timestamp is set by the server when the
                                // disconnect takes effect.
                                Map<String, Object> disconnectMap = new HashMap<>();
                                disconnectMap.put("status","");
                                disconnectMap.put("last_online", ServerValue.TIMESTAMP);
                                databaseReference.onDisconnect().updateChildren(disconnectMap);

                                Map<String, Object> postMap = new HashMap<>();
                                // While connected, last_online holds the marker value 1. Only the
                                // disconnect handler registered above replaces it with a server
                                // timestamp.
                                postMap.put("last_online",1);
                                postMap.put("status","online");
                                databaseReference.updateChildren(postMap);


                            }
                        }

                        @Override
                        public void onCancelled(FirebaseError firebaseError) {
                            // If the connection listener is cancelled, only a status reset on
                            // disconnect is registered, with no last_online update.
                            databaseReference.child("status").onDisconnect().setValue("");
                        }
                    });
                }
            }
        },2000);

    }


    /**
     * Reads xpress_likes/<postId>/<currUserUid> once from the default database. An existing entry
     * shows the liked icon and disables the button; otherwise the like icon is shown and the
     * button enabled. The count text is the same either way, with null shown as 0. A null postId
     * or a cancelled read changes nothing. The likesCount parameter hides the static field of the
     * same name, which is the one onClick uses for its +1.
     */
    public void updateLikeState(String postId, final Long likesCount) {
        if (postId != null){
            defaultDatabase.child("xpress_likes").child(postId).child(currUserUid)
                    .addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                        @Override
                        public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                likeButton.setImageResource(R.drawable.liked);
                                likeButton.setEnabled(false);
                                if (likesCount == null) {
                                    likesText.setText(String.valueOf(0));
                                } else {
                                    likesText.setText(""+String.valueOf(likesCount));
                                }
                            } else {
                                likeButton.setImageResource(R.drawable.like);
                                likeButton.setEnabled(true);
                                if (likesCount == null) {
                                    likesText.setText(String.valueOf(0));
                                } else {
                                    likesText.setText(""+String.valueOf(likesCount));
                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Paired with onStart, so the auth listener runs only between start and stop of this
        // activity.
        auth.removeAuthStateListener(authListener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Two fixed tabs: position 0 is frag_tab_xpressions_main and position 1 is
     * frag_tab_xpressions_nearby, which are the casts onBackPressed depends on. getCount returns
     * 2, so the pager only asks for positions 0 and 1 and never reaches the null defaults.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    return new frag_tab_xpressions_main();
                case 1:
                    return new frag_tab_xpressions_nearby();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {

                case 0:
                    return getResources().getString(R.string.followings);
                case 1:
                    return getResources().getString(R.string.nearby);


                default:
                    break;
            }
            return null;
        }


    }
}
