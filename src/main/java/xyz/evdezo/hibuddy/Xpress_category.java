/*
 * Shows a hashtag's public posts in a Firestore-backed list and plays a chosen video post in an
 * overlay with like, follow, share and download-and-send actions. onCreate takes the tag from an
 * intent extra or a dynamic link and builds the first query. onStart and onStop start and stop the
 * adapter and create and release the single ExoPlayer. Tapping a video row calls playVideoPost,
 * which fills the activity's current-post fields and attaches a new PlaybackListener; that
 * listener updates the same fields as playback moves on, and onClick reads them for each overlay
 * button. Back and resetFeed close the overlay and release the player.
 */
package xyz.evdezo.hibuddy;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

/**
 * Registered in onCreate as the click handler for its own buttons; onClick tells them apart by
 * comparing the clicked view with each field.
 */
public class Xpress_category extends AppCompatActivity implements View.OnClickListener{
    SharedPreferences prefs;
    Toolbar toolbar;
    private RecyclerView recycler;
    private LinearLayoutManager layoutManager;
    static FirebaseAuth auth;
    /**
     * tag is the feed's hashtag as received; userId is the signed-in user. The remaining fields
     * describe the post in the overlay and are set by playVideoPost and by PlaybackListener when a
     * clip ends.
     */
    String tag, userId, buddyUid,buddyId, profPicUrl,postKey, videoUrl, postTime, category;
    private Boolean enabled = true;
    /**
     * Realtime Database node whose child per uid decides whether a row's badge text is shown.
     */
    DatabaseReference verifiedRef;
    private TextView toolbarTitle;
    PhotoView photoView;
    ImageView thumbnailView,profPicView;
    TextView buddyIdText, waCountText,viewsText, likesText;
    /**
     * Counts of the current post as loaded; the like and send buttons display these plus one
     * locally without re-reading them.
     */
    Long likeCount,viewCount, waCount;
    private ImageButton shareButton;
    ImageButton likeButton,waButton,backButton,sharePostButton;
    FloatingActionButton addButton;
    ProgressBar progressBar, videoProgressBar;
    Button closeButton,followButton,followTagButton;
    FrameLayout overlayLayout;
    PlayerView playerView;
    CircularProgressBar downloadProgress;
    private String currentVideoUri, currentThumbUrl, currentCat, currentPostKey, currentBuddyId;
    ListMultimap<String, String> seenTags = ArrayListMultimap.create();
    /**
     * Saved UI language code; applied to resources in onCreate and passed along with each like.
     */
    static String language;
    static DatabaseReference realtimeDb, xprRealtimeDb;
    /**
     * Set when scrolling comes to rest and cleared when a page query is issued, so one idle period
     * triggers at most one page load.
     */
    private boolean canLoadMore = false;
    FirebaseFirestore fsfirestore = FirebaseFirestore.getInstance();
    FirestoreRecyclerAdapter<xpression_main_java, XpressionHolder> adapter;
    /**
     * Holds 18 until an insert takes the list past 18 items. From then on it holds the time of the
     * item at index 18, which the next page query starts at.
     */
    Long paginationCursor = 18L;
    ExoPlayer player;
    /**
     * At most one listener is attached at a time; playVideoPost removes this one before adding its
     * replacement.
     */
    private PlaybackListener playbackListener;
    /**
     * Overwritten in onCreate from the display metrics. frameHeight is width × 1.33 rounded, e.g.
     * 1080 gives 1436; the defaults stay if reading the metrics throws.
     */
    static int screenWidth = 600;
    static int frameHeight = 800;
    /**
     * Copies the keys of the tag's five newest public posts into the user's wall document, issuing
     * one merge write per result. arrayUnion adds a key only if it is absent, and merge leaves the
     * document's other fields in place.
     */
    private void addPostsToWall(String tag,String userId){
        fsfirestore.collection("xpression")
                .whereArrayContains("htags", tag)
                .whereEqualTo("visibleto","all")
                .orderBy("time", Query.Direction.DESCENDING)
                .limit(5)
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // A failed query is dropped without any message.
                if(task.isSuccessful()) {
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        Map<String, Object> newPost = new HashMap<>();
                        newPost.put("postkey", FieldValue.arrayUnion((String) document.get("postkey")));
                        fsfirestore.collection("users_wall").document(userId).set(newPost, SetOptions.merge());
                    }
                }
            }
        });
    }
    /**
     * Builds the player only when none exists, so calls from onStart and from each play tap reuse
     * it; after releasePlayer the next call builds a fresh one.
     */
    private void initPlayer() {
        if (player == null) {
            player = new ExoPlayer.Builder(this).build();
            playerView.setPlayer(player);
        }
    }
    /**
     * Starts a video post in the overlay. Wraps the counters in one-element holders for a new
     * PlaybackListener, starts a new cache's search with the category and thumbnail, and shows the
     * thumbnail until the first frame. Then it stores the post's fields on the activity and
     * prepares the player. player must be non-null, so initPlayer or onStart has to run first.
     */
    final void playVideoPost(String video, String thumbnail,String cat,String posKy,Long vc, String buddyid, String time,Long lc, Long wc, String pp, String uid){
        Long[] viewCount = {vc};
        Long[] likeCount = {lc};
        String[] buddyId = {buddyid};
        Long[] waCount = {wc};
        String[] profPicUrl = {pp};
        String[] buddyUid = {uid};
        // A new cache per call ties the next-post lookup to this post's category and thumbnail;
        // the previous cache stays with the listener being replaced.
        HashtagVideoCache cache = new HashtagVideoCache();
        cache.startSearch(cat, thumbnail);
        thumbnailView.setVisibility(View.VISIBLE);
        videoProgressBar.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(thumbnail)
                .into(thumbnailView);
        this.buddyId = buddyid;
        this.videoUrl = video;
        this.postKey = posKy;
        this.postTime = time;
        this.profPicUrl = pp;
        this.buddyUid = uid;
        this.likeCount = lc;
        this.category = cat;
        this.waCount = wc;

        player.setMediaItem(MediaItem.fromUri(video));
        player.prepare();

        // The old listener must go before the new one is added, or both would react to the same
        // state changes with different holders and caches.
        if (playbackListener != null) {
            player.removeListener(playbackListener);
        }
        playbackListener = new PlaybackListener(this, cache, viewCount, buddyId, likeCount, profPicUrl,  buddyUid, waCount);
        player.addListener(playbackListener);

        // The spinner is hidden at once; the new listener shows it again on idle or buffering
        // reports.
        videoProgressBar.setVisibility(View.GONE);
        player.setPlayWhenReady(true);
    }
    /**
     * Nulling the field makes initPlayer build a new player next time and makes a second call do
     * nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Shows the followed mark on the tag button when a document for this user exists under the
     * lowercased tag. If the document is absent or the read fails, the button keeps its layout
     * text.
     */
    private void checkTagFollowing(String tag){
        fsfirestore.collection("tagfollowing")
                .document(tag.toLowerCase())
                .collection("users").document(userId).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()){
                    if (task.getResult().exists())
                        followTagButton.setText("\u2714");
                }
            }
        });
    }


    /**
     * Looks for the signed-in user's document under the poster's followers. If it exists, the
     * button is disabled with the following label; otherwise it is re-enabled with the follow
     * label. A failed read leaves the button unchanged.
     */
    final void updateFollowButton(String buddyUid, String userId){
        fsfirestore.collection("followers").document(buddyUid).collection("user_followers").document(userId).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if(task.isSuccessful()){
                            if (task.getResult().exists()){
                                followButton.setText(R.string.following);
                                followButton.setEnabled(false);
                            }else {
                                followButton.setText(getResources().getString((R.string.follow)));
                                followButton.setEnabled(true);
                            }
                        }
                    }
                });
    }

    /**
     * Builds a FirestoreRecyclerAdapter over the query, binding each row and its click handlers,
     * and adds a scroll listener for paging. At the bottom of a list with more than 18 rows, that
     * listener replaces the adapter with a query starting at paginationCursor. Each call registers
     * one more scroll listener on the recycler.
     */
    private void setupFeedAdapter(Query query){
        FirestoreRecyclerOptions<xpression_main_java> options =
                new FirestoreRecyclerOptions.Builder<xpression_main_java>()
                        .setQuery(query, xpression_main_java.class)
                        .build();
        adapter = new FirestoreRecyclerAdapter<xpression_main_java, XpressionHolder>(options) {
            @Override
            protected void onBindViewHolder(XpressionHolder holder, int position, xpression_main_java post) {
                ImageButton playBtn = (ImageButton) holder.itemView.findViewById(R.id.btn_play);
                ImageButton xpLikeBtn = (ImageButton) holder.itemView.findViewById(R.id.btn_xpress_like);
                TextView boasterText = (TextView) holder.itemView.findViewById(R.id.btnfollow);
                // The play button shows only for a non-empty thumbnail; null and empty both hide
                // it.
                if(post.getThumbnail() != null){
                    if(post.getThumbnail().equals(""))
                        playBtn.setVisibility(View.INVISIBLE);
                    else
                        playBtn.setVisibility(View.VISIBLE);
                }else
                    playBtn.setVisibility(View.INVISIBLE);
                if(post.getPostkey() != null){
                    // The row's like button is set from a single read of
                    // xpress_likes/<postkey>/<userId>; rows without a post key keep the button as
                    // bound.
                    realtimeDb.child("xpress_likes").child(post.getPostkey()).child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()){
                                xpLikeBtn.setImageResource(R.drawable.liked);
                                xpLikeBtn.setEnabled(false);
                            }else {
                                xpLikeBtn.setImageResource(R.drawable.like);
                                xpLikeBtn.setEnabled(true);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                }

                // The badge text shows only when a node exists under the poster's uid in
                // verifiedRef.
                verifiedRef.child(post.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if(dataSnapshot.exists())
                            boasterText.setVisibility(View.VISIBLE);
                        else
                            boasterText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });


                holder.setPostKey(post.getPostkey());
                holder.setName(post.getName());
                holder.setMsg(post.getMsg());
                holder.setTime(Xpress_category.this,post.getTime());
                holder.setBuddyid(post.getBuddyid());
                holder.setImage(Xpress_category.this,post.getImage());
                holder.setThumbnail(Xpress_category.this, post.getThumbnail());
                holder.setProfilePic(Xpress_category.this,post.getProf_pic());
                holder.setLikeCount(post.getLikes());
                holder.setWaCount(post.getWacount());
                holder.setVideoSize(post.getVid_size());
                holder.setVideoUrl(post.getVideo());
                holder.setCommentCount(post.getComments());
                holder.setUid(post.getUid());
                holder.setViewCount(post.getViews());
                holder.setCat(post.getCat());
                holder.setUserKey(post.getLangg());
                holder.setRepostCount(post.getRepostno());
                holder.setLatestBy(post.getLatest_comment_by());
                holder.setLatestComment(post.getLatest_comment());

                ImageView imageView = (ImageView)holder.itemView.findViewById(R.id.img_xpress_image);
                // Opens the row's image in the zoomable view over a hidden list; rows with no
                // image ignore the tap.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(post.getImage())){
                            photoView.setVisibility(View.VISIBLE);
                            recycler.setVisibility(View.INVISIBLE);
                            Glide.with(getApplicationContext())
                                    .load(post.getImage())
                                    .into(photoView);
                        }
                    }
                });
                // Counts a view, opens the overlay with the views label and hides the list.
                // Playback starts only when both video and thumbnail are non-empty; otherwise the
                // overlay stays open without a clip.
                playBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initPlayer();
                        fsfirestore.collection("xpression").document(post.getPostkey()).update("views", FieldValue.increment(1L));
                        overlayLayout.setVisibility(View.VISIBLE);
                        videoProgressBar.setVisibility(View.VISIBLE);
                        recycler.setVisibility(View.INVISIBLE);
                        try {

                            if(post.getViews() == null)
                                viewsText.setText(getResources().getString(R.string.views)+" "+String.valueOf(0));
                            else
                                viewsText.setText(getResources().getString(R.string.views)+" "+post.getViews());
                        }catch (Exception ignored){}

                        // The time is formatted in the device's time zone, e.g. 0 ms in UTC gives
                        // 19700101000000. This string becomes part of the local file name
                        // vid_<buddyId>_<time>.mp4, so download and reuse must format it the same
                        // way.
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                        String d = format.format(new Date(post.getTime()));
                        if(post.getVideo() != null && !post.getVideo().equals("") && post.getThumbnail() != null && !post.getThumbnail().equals("")) {
                            playVideoPost(post.getVideo(), post.getThumbnail(),post.getCat(),post.getPostkey(),post.getViews(),post.getBuddyid(), d, post.getLikes(),post.getWacount(), post.getProf_pic(),post.getUid());
                        }
                    }
                });

                // Set again on every bind; each version restores the list and hides the photo on a
                // tap.
                photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        recycler.setVisibility(View.VISIBLE);
                        photoView.setVisibility(View.GONE);
                    }
                });

            }

            @Override
            public XpressionHolder onCreateViewHolder(ViewGroup group, int i) {
                View view = LayoutInflater.from(group.getContext()).inflate(R.layout.xpression_main_layout, group, false);
                return new XpressionHolder(view);
            }
        };
        // After inserts, the first-load spinner is hidden. Once more than 18 items are loaded,
        // paginationCursor takes the time of index 18, e.g. the 19th of 20 loaded posts.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                progressBar.setVisibility(View.GONE);
                if (adapter.getItemCount() > 18){
                    paginationCursor = adapter.getItem(18).getTime();
                }
            }
        });
        recycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging is allowed again only after the list has come to rest.
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    canLoadMore = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();

                // The bottom is reached when the first visible index plus the visible child count
                // equals the total, e.g. 15 + 5 = 20 with 20 items.
                if (canLoadMore && firstVisibleItemPosition + visibleItemCount == totalItemCount){
                    // Lists of 18 or fewer items do not page. The new adapter replaces the old one
                    // on the recycler and starts listening itself. startAt includes the cursor's
                    // time, so the new list begins with the post that sat at index 18.
                    if (totalItemCount > 18) {
                        canLoadMore = false;
                        Query baseQuery = fsfirestore.collection("xpression").whereArrayContains("htags", tag.toLowerCase()).whereEqualTo("visibleto", "all").orderBy("time", Query.Direction.DESCENDING).startAt(paginationCursor).limit(20);
                        setupFeedAdapter(baseQuery);
                        adapter.startListening();
                    }
                }
            }
        });
    }
    /**
     * Closes the video overlay: releases the player, shows the list, hides the overlay, spinner
     * and thumbnail, and clears the seen-tag and current-item state. The play button calls
     * initPlayer first, so playback can start again afterwards.
     */
    final void resetFeed(){
        releasePlayer();
        recycler.setVisibility(View.VISIBLE);
        videoProgressBar.setVisibility(View.INVISIBLE);
        overlayLayout.setVisibility(View.INVISIBLE);
        thumbnailView.setVisibility(View.GONE);
        seenTags.clear();
        currentVideoUri = null;
        currentThumbUrl = null;
        currentCat = null;
        currentPostKey = null;
        currentBuddyId = null;
    }
    /**
     * Chooses which stored copy to download for sending. If
     * xpress_video/<buddyId>/changed/<postKey> yields a download URL, newVideo fetches it;
     * otherwise oldVideo fetches the file at the post's own video URL. The path uses the postKey
     * field, not a parameter, so it follows the current post.
     */
    private void getVideoforUri(String videoUri, String buddyId,String postTime){
        StorageReference storageRef;
        // If getting the named bucket's instance throws, the default bucket is used with the same
        // path.
        try {
            storageRef = FirebaseStorage.getInstance("gs://video-bucket.example").getReference().child("xpress_video/" + buddyId + "/changed/" + postKey);
        }catch (Exception e){
            storageRef = FirebaseStorage.getInstance().getReference().child("xpress_video/" + buddyId + "/changed/" + postKey);
        }
        storageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                newVideo(buddyId,postTime);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                oldVideo(videoUri,buddyId, postTime);
            }
        });

    }
    /**
     * True only when the active network is Wi-Fi or mobile; no active network, or any other type,
     * gives false.
     */
    private boolean isConnectedtoInternet(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                // connected to the internet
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
     * Downloads the changed copy to files/videos/vid_<buddyId>_<postTime>.mp4, updating
     * downloadProgress as bytes arrive, then passes the file to shareVideotoWA. A failed download
     * deletes the partial file and shows a toast. onClick checks the same file name, so a finished
     * download is reused next time.
     */
    private void newVideo(String buddyId,String postTime){
        StorageReference storageRef;
        try {
            storageRef = FirebaseStorage.getInstance("gs://video-bucket.example").getReference().child("xpress_video/" + buddyId + "/changed/" + postKey);
        }catch (Exception e){
            storageRef = FirebaseStorage.getInstance().getReference().child("xpress_video/" + buddyId + "/changed/" + postKey);
        }
        File rootPath = new File(getFilesDir(), "videos");
        // Created on demand because getFile writes into this directory.
        if(!rootPath.exists()) {
            rootPath.mkdirs();
        }
        final File localFile = new File(rootPath,"vid_" + buddyId +"_"+ postTime + ".mp4");
        storageRef.getFile(localFile).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Task callbacks arrive on the main thread by default, so this Handler posts the
                // toast to that same thread.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Xpress_category.this, getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<FileDownloadTask.TaskSnapshot> task) {
                // A failed task deletes the file so a partial download is never mistaken for a
                // cached one by the length check in onClick.
                if (task.isSuccessful())
                    shareVideotoWA(localFile);
                else
                    localFile.delete();
            }
        }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull final FileDownloadTask.TaskSnapshot taskSnapshot) {
                // Percent done, e.g. 3,000,000 of 12,000,000 bytes gives 25.0, shown as 25.
                final double x = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        downloadProgress.setProgress((int) x);
                    }
                });

            }
        });
    }
    /**
     * Same download, progress and send flow as newVideo, but resolves the storage reference from
     * the post's full video URL instead of building a path.
     */
    private void oldVideo(String videoUri,String buddyId,String postTime){
        StorageReference storageRef;
        try {
            storageRef = FirebaseStorage.getInstance("gs://video-bucket.example").getReferenceFromUrl(videoUri);
        }catch (Exception e){
            storageRef = FirebaseStorage.getInstance().getReferenceFromUrl(videoUri);
        }

        File rootPath = new File(getFilesDir(), "videos");
        if(!rootPath.exists()) {
            rootPath.mkdirs();
        }
        // Same file name as newVideo, so whichever copy is downloaded is the one onClick finds
        // next time.
        final File localFile = new File(rootPath,"vid_" + buddyId +"_"+ postTime + ".mp4");
        storageRef.getFile(localFile).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Xpress_category.this, getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<FileDownloadTask.TaskSnapshot> task) {
                if (task.isSuccessful())
                    shareVideotoWA(localFile);
                else
                    localFile.delete();
            }
        }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull final FileDownloadTask.TaskSnapshot taskSnapshot) {
                final double x = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        downloadProgress.setProgress((int) x);
                    }
                });

            }
        });
    }
    /**
     * Sends the file as a content URI from the app's FileProvider with read permission granted,
     * limited by setPackage to a single receiving app. If that app is absent, startActivity throws
     * ActivityNotFoundException and a toast is shown instead.
     */
    private void shareVideotoWA(File file){

        // getUriForFile throws IllegalArgumentException unless the file lies in a directory the
        // provider's path configuration covers.
        Uri contentUri = FileProvider.getUriForFile(this, "xyz.evdezo.hibuddy.fileProvider", file);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Chatterbox\n" + getResources().getString(R.string.invite_friends_message) + "\nhttps://play.google.com/store/apps/details?id=xyz.evdezo.hibuddy");
        sendIntent.setType("text/plain");
        // The second setType replaces the first, so the intent goes out as video/mp4 with the
        // invite text as EXTRA_TEXT beside the stream.
        sendIntent.setType("video/mp4");
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.setPackage("com.whatsapp");
        try {
            startActivity(sendIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, getResources().getString(R.string.ftxmp2), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Back closes layers in order: the zoomed photo first, then the video overlay through
     * resetFeed, and only then the activity.
     */
    @Override
    public void onBackPressed() {
        if (photoView.getVisibility() == View.VISIBLE)
            photoView.setVisibility(View.GONE);
        else {
            if (overlayLayout.getVisibility() == View.VISIBLE) {
                resetFeed();
            } else {
                super.onBackPressed();
                if(progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Each branch acts on the current-post fields that playVideoPost or PlaybackListener last set,
     * so a click during a clip change uses whichever post was stored most recently.
     */
    @Override
    public void onClick(View v) {
        // Builds a short dynamic link for the lowercased tag and offers it in a share chooser; a
        // failed link build does nothing.
        if(v == shareButton){
            FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLink(Uri.parse("https://social.example/hashtags/"+tag.toLowerCase()))
                    .setDomainUriPrefix("https://links.social.example")
                    .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("xyz.evdezo.hibuddy")
                        .setFallbackUrl(Uri.parse("https://social.example/hashtags/"+tag.toLowerCase()))
                        .build())
                    .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder().setTitle(tag).build())
                    .buildShortDynamicLink()
                    .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                        @Override
                        public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                            if (!task.isSuccessful())
                                return;
                            Uri shortLink = task.getResult().getShortLink();
                            task.getResult().getPreviewLink();

                            Intent sendIntent = new Intent();
                            String msg = shortLink.toString();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                            sendIntent.setType("text/plain");
                            startActivity(Intent.createChooser(sendIntent,getResources().getString(R.string.share)));
                        }
                    });
        }
        if(v == closeButton){finish();}
        // Writes the follow in both directions, user to tag and tag to user, in one batch so the
        // two documents commit together. The button shows the followed mark before the write
        // completes. After a successful commit, the tag's newest posts go to the wall and the
        // device subscribes to the tag topic.
        if(v == followTagButton){
            followTagButton.setText("\u2714");
            Map<String, Object> pl = new HashMap<>();
            // Stored as epoch milliseconds from the device clock.
            pl.put("date",Calendar.getInstance().getTimeInMillis());
            pl.put("cat",tag.toLowerCase());
            pl.put("user",userId);
            WriteBatch batch = fsfirestore.batch();
            DocumentReference followTag = fsfirestore.collection("followersoftag")
                    .document(userId).collection("cats").document(tag.toLowerCase());
            DocumentReference tagFollow = fsfirestore.collection("tagfollowing")
                    .document(tag.toLowerCase()).collection("users").document(userId);
            batch.set(followTag,pl,SetOptions.merge());
            batch.set(tagFollow,pl,SetOptions.merge());
            batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if(task.isSuccessful()) {
                        Toast.makeText(Xpress_category.this, getResources().getString(R.string.xbi3) + "  " + tag, Toast.LENGTH_SHORT).show();

                        // addPostsToWall and subscribeToTopic each start asynchronous tasks, so
                        // this thread only issues the two calls.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                addPostsToWall(tag.toLowerCase(),userId);
                                FirebaseMessaging.getInstance().subscribeToTopic(tag.toLowerCase())
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {

                                            }
                                        });
                            }
                        }).start();
                    }
                }
            });
        }

        // The button and count change before the write, e.g. a stored count of 7 shows 8 and null
        // shows 1; the write itself goes through XpressionService.
        if(v == likeButton){
            likeButton.setImageResource(R.drawable.liked);
            likeButton.setEnabled(false);
            likesText.setText(""+((likeCount == null ? 0L : likeCount)+1));
            new XpressionService().likePost(postKey, userId, category,language);
        }
        // Disabled at once so repeated taps do not send the follow again.
        if(v == followButton){
            followButton.setEnabled(false);
            followButton.setText("\u2714");
            new XpressionService().followUser(buddyId,profPicUrl,buddyUid,userId);
        }
        // Counts a send on the post and raises the shown count (null as 0). Then it sends the
        // video: a non-empty local copy goes straight to shareVideotoWA; otherwise a download
        // starts, but only while a Wi-Fi or mobile network is active.
        if (v == waButton){
            if(!TextUtils.isEmpty(postKey)) {
                fsfirestore.collection("xpression").document(postKey).update("wacount", FieldValue.increment(1L));
                waCountText.setText("" + ((waCount == null ? 0L : waCount) + 1));
            }
            if(videoUrl != null && buddyId != null && !videoUrl.isEmpty() && !buddyId.isEmpty()){
                File rootPath = new File(getFilesDir(), "videos");
                final File localFile = new File(rootPath, "vid_" + buddyId + "_" + postTime + ".mp4");
                // length() is 0 for a missing file as well as an empty one, so both cases go to
                // download.
                if(localFile.length() > 0){
                    shareVideotoWA(localFile);
                }else {
                    if(!isConnectedtoInternet(this)) {
                        Toast.makeText(this, getResources().getString(R.string.internet), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(this,getResources().getString(R.string.ftxmp),Toast.LENGTH_LONG).show();
                    // The worker thread only starts the storage requests; their callbacks come
                    // back on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getVideoforUri(videoUrl, buddyId, postTime);
                        }
                    }).start();
                }
            }
        }
        // Builds a short dynamic link for the current postKey, titled with the poster's buddy id,
        // and offers it in a share chooser; a failed build does nothing.
        if(v == sharePostButton){
            FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLink(Uri.parse("https://social.example/onepost/"+postKey))
                    .setDomainUriPrefix("https://links.social.example")
                    .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("xyz.evdezo.hibuddy")
                            .setFallbackUrl(Uri.parse("https://social.example/onepost/"+postKey))
                            .build())
                    .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder().setTitle(buddyId + " on Chatterbox").build())
                    .buildShortDynamicLink()
                    .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                        @Override
                        public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                            if (!task.isSuccessful())
                                return;
                            Uri shortLink = task.getResult().getShortLink();
                            task.getResult().getPreviewLink();

                            Intent sendIntent = new Intent();
                            String msg = shortLink.toString();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                            sendIntent.setType("text/plain");
                            startActivity(Intent.createChooser(sendIntent,getResources().getString(R.string.share)));
                        }
                    });
        }
        // Opens the poster's info screen only when a poster uid is known.
        if(v == buddyIdText){
            if(!TextUtils.isEmpty(buddyUid)) {
                Intent intent = new Intent(this, Xpress_buddy_info.class);
                intent.putExtra("buddy_uid", buddyUid);
                startActivity(intent);
            }
        }
    }

    /**
     * Applies the saved language, binds views and click handlers, and opens the database
     * references. Then it either sends a signed-out user to the language screen or builds the tag
     * feed from the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xpress_category);
        prefs = getSharedPreferences("basicinfo", MODE_PRIVATE);
        language = prefs.getString("language",null);
        // updateConfiguration changes this activity's resources, so strings fetched later through
        // getResources follow the saved language.
        if( language != null) {
            Locale l = new Locale(language);
            Resources r = getResources();
            DisplayMetrics d = r.getDisplayMetrics();
            Configuration c = r.getConfiguration();
            c.locale = l;
            r.updateConfiguration(c, d);
        }
        toolbar = (Toolbar) findViewById(R.id.t1);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        closeButton = (Button) findViewById(R.id.asd);
        closeButton.setOnClickListener(this);
        followTagButton = (Button) findViewById(R.id.btnfollowtag);
        followTagButton.setOnClickListener(this);
        recycler = (RecyclerView)findViewById(R.id.recycle_xpression);
        recycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recycler.setLayoutManager(layoutManager);
        photoView = (PhotoView) findViewById(R.id.photo_zoom);
        shareButton = (ImageButton) findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);
        viewsText = findViewById(R.id.views);
        playerView = findViewById(R.id.videoview);
        overlayLayout = (FrameLayout)findViewById(R.id.rel_lay);
        progressBar = (ProgressBar) findViewById(R.id.pbar);
        progressBar.setVisibility(View.VISIBLE);
        videoProgressBar = (ProgressBar) findViewById(R.id.vbar);
        videoProgressBar.setVisibility(View.INVISIBLE);
        thumbnailView = (ImageView) findViewById(R.id.img_tn);
        thumbnailView.setVisibility(View.INVISIBLE);
        addButton = (FloatingActionButton)findViewById(R.id.fab);
        waCountText = (TextView)findViewById(R.id.was);
        viewsText = (TextView)findViewById(R.id.views);
        likesText = (TextView)findViewById(R.id.likes);
        profPicView = (ImageView)findViewById(R.id.img_prof_pic);
        buddyIdText = (TextView)findViewById(R.id.txt_bid);
        buddyIdText.setOnClickListener(this);
        followButton = (Button)findViewById(R.id.btn_follow);
        followButton.setOnClickListener(this);
        backButton = (ImageButton)findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        likeButton = (ImageButton)findViewById(R.id.btn_likes);
        likeButton.setOnClickListener(this);
        waButton = (ImageButton)findViewById(R.id.btn_wa);
        waButton.setOnClickListener(this);
        downloadProgress = (CircularProgressBar)findViewById(R.id.circularProgressBar);
        sharePostButton = (ImageButton)findViewById(R.id.btn_share1);
        sharePostButton.setOnClickListener(this);
        realtimeDb = FirebaseDatabase.getInstance().getReference();
        xprRealtimeDb = FirebaseDatabase.getInstance("https://posts-db.example").getReference().child("xpr");
        verifiedRef = FirebaseDatabase.getInstance("https://badges-db.example/").getReference().child("verified");
        auth = FirebaseAuth.getInstance();
        // With no signed-in user, the activity finishes right after starting the language screen,
        // and userId stays null.
        if (auth.getCurrentUser() == null) {
            startActivity(new Intent(this, Language_select.class));
            finish();
        } else {
            userId = auth.getUid();
            // An intent with no extras loads no feed; the list stays empty with the spinner
            // showing.
            if (getIntent().getExtras() != null) {
                // With a cat extra the adapter is only built here; onStart, which runs after
                // onCreate, starts it listening.
                if (getIntent().hasExtra("cat")) {
                    tag = getIntent().getStringExtra("cat");
                    toolbarTitle.setText("#" + tag);
                    Query baseQuery = fsfirestore.collection("xpression")
                            .whereArrayContains("htags", tag.toLowerCase())
                            .whereEqualTo("visibleto", "all")
                            .orderBy("time", Query.Direction.DESCENDING)
                            .limit(20);
                    setupFeedAdapter(baseQuery);
                    checkTagFollowing(tag);
                } else {
                    // Without the extra, the tag is the last path segment of a dynamic link, e.g.
                    // a path ending /music gives music. The result arrives asynchronously,
                    // possibly after onStart found no adapter, so listening starts here.
                    FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                            .addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
                                @Override
                                public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                                    if (pendingDynamicLinkData != null) {
                                        Uri deepLink = pendingDynamicLinkData.getLink();
                                        if (deepLink != null) {
                                            tag = deepLink.getLastPathSegment();
                                            toolbarTitle.setText("#" + tag);
                                            Query baseQuery = fsfirestore.collection("xpression")
                                                    .whereArrayContains("htags", tag.toLowerCase())
                                                    .whereEqualTo("visibleto", "all")
                                                    .orderBy("time", Query.Direction.DESCENDING)
                                                    .limit(20);
                                            setupFeedAdapter(baseQuery);
                                            checkTagFollowing(tag);
                                            adapter.startListening();
                                        }
                                    }
                                }
                            });
                }
            }

        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Xpress_category.this, Xpression_add.class);
                intent.putExtra("htagfrom", tag);
                // The composer opens only when a tag is known, and the tag is passed to it as
                // htagfrom.
                if (!TextUtils.isEmpty(tag)) {
                    intent.setAction(Intent.ACTION_MAIN);
                    startActivity(intent);
                }
            }
        });
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            // Height in a 1 : 1.33 ratio to the screen width, e.g. 720 gives 958 (957.6 rounded).
            frameHeight = (int) Math.round(screenWidth * 1.33);
        }catch (Exception ignored){}
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id){
            // The toolbar's home item closes the activity.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Pausing ends the activity: the player is released and finish is called, so leaving the
     * screen does not come back to this feed.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(progressBar != null)
            progressBar.setVisibility(View.GONE);
        releasePlayer();
        finish();
    }

    /**
     * Creates the player before any play tap and resumes the adapter when one has been built.
     */
    @Override
    public void onStart() {
        super.onStart();
        initPlayer();
        if(adapter != null)
            adapter.startListening();

    }

    /**
     * Stops Firestore updates and releases the player; the null check in releasePlayer turns this
     * second release after onPause into a no-op.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(adapter != null)
            adapter.stopListening();
        releasePlayer();
    }
    /**
     * Reads whether userId has a like under xpress_likes/<key>. If so, the button shows the liked
     * icon and is disabled; otherwise it shows the like icon and is enabled. Either way the count
     * text is set from likes, with null as 0. A null key skips the read and leaves both unchanged.
     */
    final void setLikeState(String key,Long likes){
        if (key != null) {
            realtimeDb.child("xpress_likes").child(key).child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()){
                        likeButton.setImageResource(R.drawable.liked);
                        likeButton.setEnabled(false);
                        if (likes == null)
                            likesText.setText(String.valueOf(0));
                        else
                            likesText.setText(String.valueOf(likes));
                    }else {
                        likeButton.setImageResource(R.drawable.like);
                        likeButton.setEnabled(true);
                        if (likes == null)
                            likesText.setText(String.valueOf(0));
                        else
                            likesText.setText(String.valueOf(likes));
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }
    @Override
    public void onResume(){
        super.onResume();
    }
}
