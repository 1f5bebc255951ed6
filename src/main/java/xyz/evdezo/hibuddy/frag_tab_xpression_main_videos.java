/*
 * Hosts a vertical feed of video posts read from Firestore and a full-screen player overlay that
 * shows one post at a time. onCreate builds a query filtered by the saved language, public
 * visibility and a random minimum vid_size chosen for this instance. Tapping a row or letting a
 * scroll settle sends that post to playVideo, which swaps in a new player listener that later
 * updates counts, likes and follows. The ExoPlayer is built lazily by ensurePlayer and released on
 * pause, stop and resetToList, so the list's playback paths call ensurePlayer before playVideo.
 * The share-to-app button reuses or downloads a local copy from Cloud Storage, then sends it
 * through shareVideotoWA.
 */
package xyz.evdezo.hibuddy;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import com.google.firebase.database.ValueEventListener;

import com.bumptech.glide.load.engine.GlideException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import com.google.android.gms.tasks.Task;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;

public class frag_tab_xpression_main_videos extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    FirebaseFirestore firestore;
    /**
     * Backs the feed rows; its query and binding are set up in onCreate, it listens from onStart
     * and it stops in onStop.
     */
    private FirestoreRecyclerAdapter<xpression_main_java,frag_tab_xpression_main_videos.VideoViewHolder> videoAdapter;
    private FirestoreRecyclerAdapter<xpression_main_java,RecyclerView.ViewHolder> secondaryAdapter;

    private LinearLayoutManager layoutManager;
    PlayerView playerView;
    ExoPlayer player;
    FrameLayout relLayout;
    ImageView thumbnailView;
    ProgressBar loadingBar, videoLoadingBar;
    TextView videosText,profileText,homeText,chatText;
    /**
     * Defaults to "hi" until onCreate reads the saved value. It filters the feed query and is
     * passed to likePost.
     */
    String language = "hi";
    TextView viewsText, waCountText, likesText,buddyIdText;
    /**
     * Counts for the post in the overlay. The like and share clicks show these plus one without
     * reading the server again.
     */
    Long likes,waCount ;
    ImageView xpressImageView,profilePicView;
    ImageButton waButton;
    private ImageButton backButton, likeButton, shareButton,chatButton,homeButton,trendsButton,expressButton,profileButton;
    /**
     * Describe the post in the overlay. They are set by playVideo and by VideoPlayerListener when
     * it switches posts, and read by the click handlers and the download chain.
     */
    String currentUid, videoUrl, buddyId, category, thumbnailUrl, postKey,profilePicUrl,buddyUid ;
    String myBuddyId;
    Long viewCount,badgeCount,extraCount;
    /**
     * Static, so every instance of this activity shares one reference, which each onCreate
     * reassigns.
     */
    static DatabaseReference dbRef;
    private String selectedKey,selectedName;
    private Random random = new Random();
    /**
     * nextInt(6000) returns 0 to 5999, so vidSize falls between 2000 and 7999 and is fixed for the
     * activity's lifetime; for example, 500 gives 2500.
     */
    private int vidSize = random.nextInt(6000) + 2000;
    Toolbar toolbar;
    SharedPreferences prefs;
    FirebaseAuth auth;
    String pendingTime;
    String timestamp;
    CircularProgressBar progressCircle;
    Button followButton;
    /**
     * The one listener attached to the player. playVideo detaches it before it attaches the next
     * one.
     */
    private VideoPlayerListener playerListener;

    /**
     * Builds a player only when none exists, on first use or after releasePlayer cleared the
     * field, and binds it to the view. A second call does nothing.
     */
    private void ensurePlayer() {
        if (player == null) {
            player = new ExoPlayer.Builder(this).build();
            playerView.setPlayer(player);
        }
    }

    /**
     * Expects player to be non-null. The counts and ids go into one-element arrays so the new
     * VideoPlayerListener can overwrite them when it switches posts. The activity fields set below
     * are what the click handlers read.
     */
    final void playVideo(String video, String key, String tag,String post_key,Long viewCount,String bId, String time, Long lks,Long wct,String propPic,String uid){
        Long vC[] = new Long[]{viewCount};
        Long lk[] = new Long[]{lks};
        String buId[] = new String[]{bId};
        Long wac[] = new Long[]{wct};
        String pp[] = new String[]{propPic};
        String us[] = new String[]{uid};
        HashtagVideoCache info = new HashtagVideoCache();
        // Each call starts from a new cache seeded with the category and thumbnail key. The
        // listener and the swipe handler read its fields later.
        info.startSearch(tag, key);
        thumbnailView.setVisibility(View.VISIBLE);
        videoLoadingBar.setVisibility(View.VISIBLE);
        // The thumbnail stays up until the ready or playing callback hides it.
        Glide.with(this).load(key).into(thumbnailView);
        buddyId = bId;
        videoUrl = video;
        postKey=post_key;
        timestamp=time;
        profilePicUrl=propPic;
        buddyUid=uid;
        likes=lks;
        waCount=wct;
        category=tag;
        thumbnailUrl=key;
        player.setMediaItem(MediaItem.fromUri(video));
        player.prepare();
        // Keeps only this post's listener attached. Otherwise each earlier listener would still
        // react to state changes with its own holders and could add its own views increment.
        if (playerListener != null) {
            player.removeListener(playerListener);
        }
        playerListener = new VideoPlayerListener(this,info,vC,buId,lk,pp,us,wac);
        player.addListener(playerListener);
        // Hidden right after prepare. The listener's buffering and idle states show the bar again
        // while loading.
        videoLoadingBar.setVisibility(View.GONE);
        player.play();

    }

    private void releasePlayer(){
        // Clearing the field is what makes ensurePlayer build a new player. A call when no player
        // exists does nothing.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    //Load follow button state based on database value
    final void loadFollowState(String userUid,String currUid) {
        // Reads followers/{author uid}/user_followers/{viewer uid}. If that document exists, the
        // button becomes a disabled "following" label; if not, an enabled follow button. A failed
        // read leaves it unchanged.
        firestore.collection("followers")
                .document(userUid) // uid of the post's author
                .collection("user_followers")
                .document(currUid)  // uid of the logged in user
                .get()
                .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<DocumentSnapshot>() {

                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            //whether the logged in user already follows the author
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

    private void getVideoforUri(final String video,String bId,String time){
        StorageReference videoRef;
        try {
            // If getting the instance for the named bucket throws, the app's default bucket is
            // used with the same path.
            videoRef = FirebaseStorage.getInstance("gs://media-bucket.example").getReference().child("xpress_video/"+bId+"/changed/"+postKey);
        }catch (Exception e){
            videoRef=FirebaseStorage.getInstance().getReference().child("xpress_video/"+bId+"/changed/"+postKey);
        }

        // Picks the download source. If xpress_video/{bId}/changed/{postKey} has a download URL,
        // newVideo fetches that object. Any lookup failure sends oldVideo to the post's own video
        // URL. postKey is read from the field, so it must still describe the same post.
        videoRef.getDownloadUrl().addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                newVideo(bId,time);
            }
        }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                oldVideo(video,bId,time);
            }
        });

    }

    private boolean isConnectedtoInternet(Context context){
        boolean connected=false;
        // Returns true only when the active network is Wi-Fi or mobile data. A missing manager, no
        // active network or any other transport type gives false.
        ConnectivityManager connectivityManager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager!=null){
            NetworkInfo ni=connectivityManager.getActiveNetworkInfo();
            if(ni!=null){
                if(ni.getType()==ConnectivityManager.TYPE_WIFI){
                    connected=true;
                }else if(ni.getType()==ConnectivityManager.TYPE_MOBILE){
                    connected=true;
                }
            }
        }
        return connected;

    }

    private void newVideo(String bId, String time) {
        StorageReference videoRef;
        try {
            videoRef = FirebaseStorage.getInstance("gs://media-bucket.example").getReference().child("xpress_video/"+bId+"/changed/"+postKey);
        }catch (Exception e){
            videoRef= FirebaseStorage.getInstance().getReference().child("xpress_video/"+bId+"/changed/"+postKey);
        }


        // Downloads into files/videos/vid_{bId}_{time}.mp4, the same name onClick builds to find
        // an earlier download. Both must change together.
        File path = getFilesDir();

        File directory = new File(path, "videos");
        if (!directory.exists()) {
            // Creates the videos folder on first use so getFile has a directory to write into.
            directory.mkdirs();
        }
        final File fileLocal = new File(directory ,"vid_"+bId+"_"+time+ ".mp4");

        final FileDownloadTask downloadTask = videoRef.getFile(fileLocal);
        // Task listeners added without an executor run on the main thread. On failure, this toast
        // and the completion listener below both run.
        downloadTask.addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(frag_tab_xpression_main_videos.this, getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<FileDownloadTask.TaskSnapshot> task) {
                if (task.isSuccessful()) {
                    shareVideotoWA(fileLocal);
                } else {
                    // A failed download can leave a partial file. Deleting it stops onClick's
                    // length check from sharing it as a finished copy.
                    fileLocal.delete();
                }
            }
        }).addOnProgressListener(new com.google.firebase.storage.OnProgressListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onProgress(FileDownloadTask.TaskSnapshot snapshot) {
                // For 2,500,000 of 10,000,000 bytes this gives 25.0, and the circle shows 25. When
                // both counts are 0 the result is NaN, which the int cast turns into 0.
                final double progressPercentage =(100.0 * snapshot.getBytesTransferred())/ snapshot.getTotalByteCount();
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        progressCircle.setProgress((int) progressPercentage);
                    }
                });

            }
        });



    }

    private void oldVideo(String video, String bId, String time) {
        StorageReference videoRef;
        try {
            videoRef = FirebaseStorage.getInstance("gs://media-bucket.example").getReferenceFromUrl(video);
        }catch (Exception e){
            videoRef=FirebaseStorage.getInstance().getReferenceFromUrl(video);
        }

        File path = getFilesDir();
        File directory = new File(path, "videos");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // Uses the same file name as newVideo, so whichever source succeeds fills the one path
        // onClick checks.
        final File fileLocal = new File(directory ,"vid_"+bId+"_"+time+ ".mp4");

        final FileDownloadTask downloadTask = videoRef.getFile(fileLocal);
        downloadTask.addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(frag_tab_xpression_main_videos.this, getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<FileDownloadTask.TaskSnapshot> task) {
                if (task.isSuccessful()) {
                    shareVideotoWA(fileLocal);
                } else {
                    fileLocal.delete();
                }
            }
        }).addOnProgressListener(new com.google.firebase.storage.OnProgressListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onProgress(FileDownloadTask.TaskSnapshot snapshot) {
                final double progressPercentage =(100.0 * snapshot.getBytesTransferred())/ snapshot.getTotalByteCount();
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        progressCircle.setProgress((int) progressPercentage);
                    }
                });

            }
        });


    }

    private void shareVideotoWA(File file){
        // getUriForFile throws if the file lies outside the paths configured for this provider
        // authority, so the videos folder must stay covered.
        Uri videoUry =FileProvider.getUriForFile(this,"xyz.evdezo.hibuddy.fileProvider", file);
        Intent whatsappIntent = new Intent();
        whatsappIntent.setAction(Intent.ACTION_SEND);
        whatsappIntent.putExtra(Intent.EXTRA_STREAM, videoUry);
        whatsappIntent.putExtra(Intent.EXTRA_TEXT, "ClipPal" + "\n" +
                getResources().getString(R.string.invite_friends_message) + "\n" +
                "https://play.google.com/store/apps/details?id=xyz.evdezo.hibuddy");

        whatsappIntent.setType("text/plain");
        // The second setType replaces the first, so the intent goes out as video/mp4 and the text
        // travels only as an extra.
        whatsappIntent.setType("video/mp4");
        // Lets the receiving app read the content URI for this share without any broader file
        // access.
        whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Restricts delivery to one package. If that app is missing, startActivity throws
        // ActivityNotFoundException and a toast is shown instead.
        whatsappIntent.setPackage("com.whatsapp");
        try {
            startActivity(whatsappIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(frag_tab_xpression_main_videos.this, getResources().getString(R.string.ftxmp2), Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Holds the views of one feed row. The click handler set in onCreate's binding, not the
     * holder, starts playback.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {

        private ProgressBar thumbnailLoader;
        TextView catText;
        String profilePicUrl;
        String categoryLower="";

        private String thumbnailUrl;
        View rootView;
        ImageView thumbnailView;
        ImageView profilePicView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            thumbnailView = (ImageView) itemView.findViewById(R.id.img_xpress_image);
            thumbnailLoader = (ProgressBar) rootView.findViewById(R.id.vbar);
            // The row spinner stays visible until loadThumbnail's request succeeds or fails.
            thumbnailLoader.setVisibility(View.VISIBLE);
            catText = (TextView) rootView.findViewById(R.id.txt_cat);
            profilePicView=(ImageView)rootView.findViewById(R.id.img_prof_pic);
        }
        public void setBuddyid(String bid){

        }

        public void setPostKey(String pk) {

        }
        public void setWaCount(Long wc){

        }

        public void setUid(String uid){

        }
        public void setMsg(String msg) {
        }


        public void setLikes( Long lks){

        }

        public void setTime(Context ctx,Long Time) {

        }
        public void setVideo(String video){

        }
        public void setViews( Long vw){

        }

        private void setCat(String cat) {
            // A non-empty category is stored in lower case and shown with a leading "#", so
            // "Dance" shows "#Dance". An empty or null category blanks the label.
            if(!TextUtils.isEmpty(cat)) {
                categoryLower=cat.toLowerCase();
                catText.setText("#"+cat);
            }else{catText.setText("");}
        }



        public void loadProfilePic(Context ctx, String url) {
            // A null or empty URL shows the placeholder in a circle crop and records the URL as
            // "".
            if(url==null||url.equals("")) {
                Glide.with(ctx).load(R.mipmap.placeholder).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).into(profilePicView);
                profilePicUrl = "";
            }else {
                profilePicUrl = url;
                if(rootView.getContext()!= null) {
                    // The image is decoded to fit within 300x300 and cached on disk in all forms.
                    // thumbnail(0.01f) shows a 1% size version first, with the placeholder shown
                    // until something loads.
                    Glide.with(ctx).load(url)
                            .apply(com.bumptech.glide.request.RequestOptions
                                    .overrideOf(300, 300)
                                    .fitCenter()
                                    .clone()
                                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                                    .placeholder(R.mipmap.placeholder))
                            .thumbnail(0.01f).into(profilePicView);
                }

            }
        }

        public void loadThumbnail(Context ctx, String url) {
            // An empty URL starts no request, so the image stays as it was and the spinner stays
            // visible.
            if(!TextUtils.isEmpty(url)) {
                thumbnailUrl = url;
                if(rootView.getContext()!= null) {
                    Glide.with(ctx).load(url).thumbnail(0.01f)
                            .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model,
                                                 com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                    thumbnailLoader.setVisibility(View.GONE);
                                    // Returning false lets Glide still deliver the image, or the
                                    // error, to thumbnailView after the spinner is hidden.
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(GlideException e, Object model,
                                                 com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                    thumbnailLoader.setVisibility(View.GONE);
                                    return false;
                                }
                            }).into(thumbnailView);
                }
            }

        }
    }

    //to update the like button with latest value of like on this post by user
    final void loadLikeState(String postKey,Long likes) {

        // Reads xpress_likes/{postKey}/{currentUid} once from the Realtime Database. If the node
        // exists, the viewer has already liked the post, so the button shows liked and is
        // disabled. The count shown is the likes argument, or 0 when null, not a value read here.
        // A null postKey does nothing, and a cancelled read changes nothing.
        if (postKey!=null){
            dbRef.child("xpress_likes")
                    .child(postKey)
                    .child(currentUid)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {

                            //to check if like exists
                            if (snapshot.exists()) {
                                likeButton.setImageResource(R.drawable.liked);
                                likeButton.setEnabled(false);
                                if(likes==null){likesText.setText(String.valueOf(0));}else {
                                    likesText.setText("" + String.valueOf(likes));
                                }
                            } else {
                                likeButton.setImageResource(R.drawable.like);
                                likeButton.setEnabled(true);
                                if(likes==null){likesText.setText(String.valueOf(0));}else {
                                    likesText.setText("" + String.valueOf(likes));
                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull com.google.firebase.database.DatabaseError databaseError) {

                        }
                    });
        }

    }



    //release the player and switch from the video view back to the thumbnail list
    public void resetToList(){
        // Releasing here means the next tap or settled scroll must go through ensurePlayer again.
        // The post fields set by playVideo keep their values; only the selection and count fields
        // below are cleared.
        releasePlayer();
        recyclerView.setVisibility(View.VISIBLE);
        videoLoadingBar.setVisibility(View.INVISIBLE);
        relLayout.setVisibility(View.INVISIBLE);
        thumbnailView.setVisibility(View.INVISIBLE);
        selectedKey=null;
        selectedName=null;
        viewCount=null;
        badgeCount=null;
        extraCount=null;
        pendingTime=null;


    }

    /**
     * The overlay or the thumbnail being visible counts as the video view, so pressing back while
     * a post is still loading also returns to the list.
     */
    @Override
    public void onBackPressed() {
        //called when back is pressed when on videoview, which is the second view
        //if it is on thumbnail view, then the default back handling runs
        if(relLayout.getVisibility()==View.VISIBLE||thumbnailView.getVisibility()==View.VISIBLE) {
            resetToList();
        }else  {
            super.onBackPressed();
        }
    }
    /**
     * Dispatches by comparing the clicked view with each control. The tests are separate ifs, so
     * every one is checked on each click. Paired icons and labels share a handler.
     */
    @Override
    public void onClick(View view) {
        if(view==chatButton||view==chatText){
            Intent intent=new Intent(frag_tab_xpression_main_videos.this, Chatscreen.class);
            startActivity(intent);
        }

        if(view==homeButton||view==homeText){
            startActivity(new Intent(frag_tab_xpression_main_videos.this, Tab_xpressions_main.class));

        }

        if(view==expressButton){
            // A buddy id from the static Tab_xpressions_main field or from the saved preference
            // leads to posting. With neither, the user is sent to set one first.
            if(Tab_xpressions_main.buddyId!=null) {
                startActivity(new Intent(frag_tab_xpression_main_videos.this, Xpression_add.class));
            }else if (myBuddyId!=null){
                startActivity(new Intent(frag_tab_xpression_main_videos.this, Xpression_add.class));}

            else{
                startActivity(new Intent(frag_tab_xpression_main_videos.this, Get_buddyid.class));
            }
        }
        if(view==profileButton||view==profileText){
            // Opens the viewer's own profile only once onStart has stored a signed-in uid.
            if(!TextUtils.isEmpty(currentUid)){
                Intent intent=new Intent(frag_tab_xpression_main_videos.this, Xpress_buddy_info.class);
                intent.putExtra("buddy_uid",currentUid);
                intent.putExtra("buddyid",Tab_xpressions_main.buddyId);
                startActivity(intent);
            }

        }

        if (view==waButton){
            //waCount+1 just by sharing post, not by downloading

            if (!TextUtils.isEmpty(postKey)) {

                // The share is counted when the button is pressed, before any file reaches the
                // other app. The label shows the held count plus one: null shows 1, and 4 shows 5.
                firestore.collection("xpression").document(postKey).update("wacount", FieldValue.increment(1L));
                waCountText.setText(""+((waCount == null ? 0L : waCount)+1L));
            }
            //whether this video is downloaded locally or not, shareVideotoWA() is called

            if(videoUrl==null||buddyId==null){
                //the video path cannot be sufficiently located
            }else {
                if (videoUrl.isEmpty() || buddyId.isEmpty()) {
                    //the video path cannot be sufficiently located
                } else {
                    File directory;
                    File path = getFilesDir();
                    directory = new File(path, "videos");
                    // timestamp is the 14-digit string playVideo stored, so this matches the name
                    // the download methods write and reuses a finished earlier download.
                    final File fileLocal = new File(directory, "vid_" + buddyId + "_" + timestamp + ".mp4");
                    // File.length() returns 0 for a missing file, so both a missing and an empty
                    // file go to the download path.
                    if (fileLocal.length()>0) {
                        shareVideotoWA(fileLocal);
                    } else{
                        if (isConnectedtoInternet(frag_tab_xpression_main_videos.this)){
                            Toast.makeText(frag_tab_xpression_main_videos.this, getResources().getString(R.string.ftxmp), Toast.LENGTH_LONG).show();
                            // getVideoforUri only starts storage tasks whose listeners run on the
                            // main thread, so this thread ends once the lookup is queued.
                            Thread storageThread=new Thread(new Runnable() {

                                public void run() {
                                    getVideoforUri(videoUrl,buddyId,timestamp);

                                }
                            });
                            storageThread.start();
                        }
                        else{
                            Toast.makeText(frag_tab_xpression_main_videos.this, getResources().getString(R.string.internet), Toast.LENGTH_SHORT).show();

                        }

                    }

                }
            }

        }

        if (view == followButton) {
            // The button is disabled and shows a check mark at once, without waiting for
            // followUser.
            followButton.setEnabled(false);
            followButton.setText("\u2714");
            XpressionService xs=new XpressionService();
            xs.followUser(buddyId, profilePicUrl, buddyUid, currentUid);

        }

        if (view==likeButton) {
            // The liked state and a count of held likes plus one are shown before likePost runs:
            // null shows 1, and 9 shows 10.
            likeButton.setImageResource(R.drawable.liked);
            likeButton.setEnabled(false);
            likesText.setText(""+((likes == null ? 0L : likes)+1L));

            XpressionService xs=new XpressionService();
            xs.likePost(postKey, currentUid, category,language);
        }

        if (view==shareButton){
            // Builds a short dynamic link to the post, with the thumbnail as preview image and the
            // author's buddy id in the title. Only a successful build opens the share chooser; a
            // failed build shows nothing.
            com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLink(Uri.parse("https://clippal.example/onepost/"+postKey))
                    .setDomainUriPrefix("https://links.clippal.example")
                    .setAndroidParameters(new com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder("xyz.evdezo.hibuddy")
                            .setFallbackUrl(Uri.parse("https://clippal.example/onepost/"+postKey)).build())
                    .setSocialMetaTagParameters(new com.google.firebase.dynamiclinks.DynamicLink.SocialMetaTagParameters.Builder().setTitle(buddyId+" on ClipPal")
                            .setImageUrl(Uri.parse(thumbnailUrl)).build())

                    .buildShortDynamicLink()
                    .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.dynamiclinks.ShortDynamicLink>() {
                        @Override
                        public void onComplete(@NonNull Task<com.google.firebase.dynamiclinks.ShortDynamicLink> task) {
                            if (task.isSuccessful()) {
                                Uri shortUrl = task.getResult().getShortLink();
                                task.getResult().getPreviewLink();



                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_TEXT, shortUrl.toString());
                                intent.setType("text/plain");
                                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
                            }
                        }
                    });

        }
        // Opens the author's profile only when the playing post supplied an author uid.
        if(view==buddyIdText&&!TextUtils.isEmpty(buddyUid)){
            Intent intent=new Intent(frag_tab_xpression_main_videos.this, Xpress_buddy_info.class);
            intent.putExtra("buddy_uid",buddyUid);
            startActivity(intent);
        }
        if (view == backButton) {
            // Routes through onBackPressed so the on-screen back button and the system back key
            // behave the same.
            onBackPressed();
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.xml_frag_tab_xpressions_videos);

        prefs = getSharedPreferences("basicinfo", MODE_PRIVATE);
        // The saved buddy id and language must be read before the query below, because the query
        // filters by language.
        myBuddyId=prefs.getString("buddyid",null);
        language=prefs.getString("language","hi");



        recyclerView=(RecyclerView)findViewById(R.id.recycle_xpression);
        // setHasFixedSize tells the list that item changes never alter its own size, so inserts
        // don't trigger a full relayout.
        recyclerView.setHasFixedSize(true);
        layoutManager=new LinearLayoutManager(this);

        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        chatButton=(ImageButton) findViewById(R.id.btn_chatting);
        homeButton=(ImageButton)findViewById(R.id.btn_home);
        expressButton=(ImageButton)findViewById(R.id.btn_express);
        trendsButton=(ImageButton)findViewById(R.id.btn_trends);
        profileButton=(ImageButton)findViewById(R.id.btn_profile);
        expressButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        trendsButton.setOnClickListener(this);
        profileButton.setOnClickListener(this);
        homeText=(TextView)findViewById(R.id.txt_home);
        homeText.setOnClickListener(this);
        videosText=(TextView)findViewById(R.id.txt_videos);
        videosText.setOnClickListener(this);
        chatText=(TextView)findViewById(R.id.txt_chat);
        chatText.setOnClickListener(this);
        profileText=(TextView)findViewById(R.id.txt_profile);
        profileText.setOnClickListener(this);
        waButton=(ImageButton) findViewById(R.id.btn_wa);
        waButton.setOnClickListener(this);
        progressCircle=(CircularProgressBar)findViewById(R.id.circularProgressBar);
        waCountText=(TextView)findViewById(R.id.was);
        likesText=(TextView)findViewById(R.id.likes);
        profilePicView=(ImageView)findViewById(R.id.img_prof_pic);
        buddyIdText=(TextView)findViewById(R.id.txt_bid);
        buddyIdText.setOnClickListener(this);
        followButton=(Button)findViewById(R.id.btn_follow);
        followButton.setOnClickListener(this);
        backButton=(ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        likeButton=(ImageButton) findViewById(R.id.btn_likes);
        likeButton.setOnClickListener(this);
        shareButton=(ImageButton) findViewById(R.id.btn_share1);
        shareButton.setOnClickListener(this);
        playerView=(PlayerView)findViewById(R.id.videoview);
        relLayout=(FrameLayout)findViewById(R.id.rel_lay);
        thumbnailView=(ImageView)findViewById(R.id.img_tn);
        thumbnailView.setVisibility(View.GONE);
        viewsText=(TextView) findViewById(R.id.views);


        //for toolbar
        toolbar = (Toolbar) findViewById(R.id.t1);
        // With the toolbar as action bar, the up arrow arrives in onOptionsItemSelected as
        // android.R.id.home.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        loadingBar=(ProgressBar)findViewById(R.id.pbar);
        loadingBar.setVisibility(View.VISIBLE);
        videoLoadingBar=(ProgressBar)findViewById(R.id.vbar);
        // INVISIBLE keeps the bar's space in the layout while it is hidden, until playback states
        // show it.
        videoLoadingBar.setVisibility(View.INVISIBLE);
        dbRef = FirebaseDatabase.getInstance().getReference();
        auth = FirebaseAuth.getInstance();

        firestore = FirebaseFirestore.getInstance();

        // Matches posts in the saved language that are visible to all, with vid_size strictly
        // above vidSize, at most 30 of them. With vidSize 2500, a post whose vid_size is 2500 is
        // left out.
        Query query=firestore.collection("xpression")
                .whereEqualTo("langg",language)
                .whereEqualTo("visibleto","all")
                .whereGreaterThan("vid_size",vidSize)
                .limit(30L);
        FirestoreRecyclerOptions<xpression_main_java > options2=new FirestoreRecyclerOptions.Builder<xpression_main_java>().setQuery(query,xpression_main_java.class).build();
        videoAdapter = new FirestoreRecyclerAdapter<xpression_main_java,frag_tab_xpression_main_videos.VideoViewHolder>(options2){

            @Override
            protected void onBindViewHolder(frag_tab_xpression_main_videos.VideoViewHolder holder, int position, xpression_main_java model) {

                ImageView xpressImage= (ImageView) holder.rootView.findViewById(R.id.img_xpress_image);
                // The field ends up holding the image of the last row bound, not of any selected
                // row.
                xpressImageView=xpressImage;

                holder.loadThumbnail(frag_tab_xpression_main_videos.this, model.getThumbnail());
                holder.loadProfilePic(frag_tab_xpression_main_videos.this, model.getProf_pic());
                holder.setCat(model.getCat());
                holder.setViews(model.getViews());
                holder.setMsg(model.getMsg());
                holder.setBuddyid(model.getBuddyid());
                holder.setTime(frag_tab_xpression_main_videos.this,model.getTime());
                holder.setPostKey(model.getPostkey());
                holder.setVideo(model.getVideo());
                holder.setWaCount(model.getWacount());
                holder.setLikes(model.getLikes());
                holder.setUid(model.getUid());

                xpressImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The player may have been released by resetToList, onPause or onStop, so
                        // it is rebuilt before playVideo uses it.
                        ensurePlayer();
                        relLayout.setVisibility(View.VISIBLE);
                        videoLoadingBar.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.INVISIBLE);
                        try {
                            if (model.getViews()==null){viewsText.setText(getResources().getString(R.string.views)+" "+String.valueOf(0));}
                            else{viewsText.setText(getResources().getString(R.string.views)+" "+model.getViews());}

                        }catch (Exception e){

                        }
                        // Formats the post time as a 14-digit local-time stamp with Locale.US
                        // digits. It becomes part of the cached file name, so every caller of
                        // playVideo formats the same way.
                        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss",Locale.US).format(new Date(model.getTime()));

                        // Playback starts only when both the video and thumbnail URLs are
                        // non-empty. Otherwise the overlay opens but nothing plays.
                        if (model.getVideo()!=null&&!model.getVideo().equals("")&&model.getThumbnail()!=null&&!model.getThumbnail().equals("")) {

                            playVideo(model.getVideo(), model.getThumbnail(), model.getCat(), model.getPostkey(),model.getViews(),model.getBuddyid(),timeStamp,model.getLikes(),model.getWacount(),model.getProf_pic(),model.getUid());
                        }

                    }


                });




            }

            @Override
            public frag_tab_xpression_main_videos.VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.xpression_main_video_layout, parent, false);

                return new frag_tab_xpression_main_videos.VideoViewHolder(view2);
            }


        };

        videoAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                // The count is below 2 only when the first row has arrived, so the first post
                // plays once without a tap, and later insertions skip this.
                if(videoAdapter.getItemCount()<2){
                    loadingBar.setVisibility(View.GONE);
                    ensurePlayer();
                    playVideo(videoAdapter.getItem(0).getVideo(), videoAdapter.getItem(0).getThumbnail(), videoAdapter.getItem(0).getCat(), videoAdapter.getItem(0).getPostkey(),videoAdapter.getItem(0).getViews(),videoAdapter.getItem(0).getBuddyid(),new SimpleDateFormat("yyyyMMddHHmmss",Locale.US).format(new Date(videoAdapter.getItem(0).getTime())),videoAdapter.getItem(0).getLikes(),videoAdapter.getItem(0).getWacount(),videoAdapter.getItem(0).getProf_pic(),videoAdapter.getItem(0).getUid());
                }
            }
        });
        recyclerView.setAdapter(videoAdapter);
        videoAdapter.notifyDataSetChanged();




        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // findFirstVisibleItemPosition returns NO_POSITION when no row is shown. The
                    // getItem call then throws, and the catch below ends the attempt without
                    // playing.
                    final int pos = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                    ensurePlayer();

                    try {
                        playVideo(videoAdapter.getItem(pos).getVideo(), videoAdapter.getItem(pos).getThumbnail(), videoAdapter.getItem(pos).getCat(), videoAdapter.getItem(pos).getPostkey(),videoAdapter.getItem(pos).getViews(),videoAdapter.getItem(pos).getBuddyid(),new SimpleDateFormat("yyyyMMddHHmmss",Locale.US).format(new Date(videoAdapter.getItem(pos).getTime())),videoAdapter.getItem(pos).getLikes(),videoAdapter.getItem(pos).getWacount(),videoAdapter.getItem(pos).getProf_pic(),videoAdapter.getItem(pos).getUid());
                    }catch (Exception e) {
                    }
                    }
                }



            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishes the activity; the call to super that follows returns its own result for
                // the same item.
                finish();
                break;


        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Playback stops and the player is freed whenever the activity leaves the foreground.
        // Nothing in onResume restarts it.
        releasePlayer();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The feed listens only for a signed-in user. currentUid is stored here, and it is read by
        // loadLikeState, loadFollowState and the click handlers once adapter data arrives.
        if (auth.getCurrentUser()!=null){
            videoAdapter.startListening();
            currentUid=auth.getCurrentUser().getUid();

            }
    }



    @Override
    public void onStop() {
        super.onStop();
        // Stops each adapter that exists, then frees the player even if onPause already did;
        // releasePlayer ignores a null player.
        if(videoAdapter!=null){
            videoAdapter.stopListening();
        }
        if(secondaryAdapter!=null){
            secondaryAdapter.stopListening();}
        releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
