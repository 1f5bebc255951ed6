/*
 * Shows the signed-in user's saved posts from the database node xtreasure/<uid> as a view-only
 * list, and opens a tapped image in a zoomable view or a tapped video in a player laid over the
 * list. onCreate applies the saved language and binds the views, but only when a language is
 * stored. onStart then builds a FirebaseRecyclerAdapter on that node and shows a spinner until
 * rows arrive or the node turns out to be empty. Playback prefers a downloaded file and falls back
 * to the remote URL through playVideo, while resetToList undoes the player state and clears the
 * shared video fields.
 */
package xyz.evdezo.hibuddy;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class X_treasure extends AppCompatActivity implements View.OnClickListener{

    Toolbar toolbar;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    SharedPreferences preferences;
    String language;
    PhotoView photoView;
    VideoView videoView;
    TextView nextText;
    ImageButton backButton;
    ImageView thumbnailView;
    String thumbnailUrl;
    private static int shortAnimDuration;
    private TextView warningText,toolbarTitle;
    String videoUrl;
    String category;
    String imageUrl;
    ProgressBar progressBar,videoProgressBar;
    RelativeLayout relativeLayout;

    FirebaseAuth auth;
    /**
     * Root reference of the realtime database, set in onCreate in the same block as auth, so
     * onStart only reaches it after its auth check has passed.
     */
    static DatabaseReference databaseRef;
    String userId;

    /**
     * Local path to play after a video finishes; when it is empty the completion handlers return
     * to the list instead, and resetToList sets it back to null.
     */
    String videoPath;

    String pendingTitle = "", pendingSubtitle = "",pendingName = "";

    //Plays a remote video, showing its thumbnail while loading:--
    private void playVideo(String videoUrl,String thumbnailUrl,String category){

        // Shows the thumbnail and the video spinner while the URL is being prepared; onPrepared
        // later hides both and starts playback, so the user never sees an empty player.
        videoView.setVideoURI(Uri.parse(videoUrl));
        thumbnailView.setVisibility(View.VISIBLE);
        videoProgressBar.setVisibility(View.VISIBLE);

        // Glide loads the thumbnail asynchronously with the application context, so the load is
        // not tied to this activity's lifecycle.
        Glide.with(getApplicationContext()).load(thumbnailUrl).into(thumbnailView);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer modifiedMediaPlayer) {

                // A background drawn on a VideoView covers its video surface, so it is cleared to
                // transparent before the frames should appear.
                videoView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                thumbnailView.setVisibility(View.GONE);
                videoProgressBar.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                videoView.start();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer modifiedMediaPlayer, int what, int extra) {

                // Returning true marks the error as handled, so VideoView shows no error dialog
                // and the completion listener is not called; the player and its spinner stay on
                // screen until the user goes back.
                return true;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer modifiedMediaPlayer) {
            // With no follow-up path the player closes and the list returns; otherwise the file at
            // videoPath starts at once in the same view.
            if(TextUtils.isEmpty(videoPath)){
                resetToList();
            }else {
                videoView.setVideoPath(videoPath);
                videoView.start();
            }
            }
        });
    }

    //Hides the video view and shows the list again:--
    private void resetToList(){
        // Puts the screen back into list mode: the player, back button and overlay are hidden and
        // the list is shown. Clearing the URL, path and category fields keeps a later playback
        // from picking up values left over from this one. The zoomable photo view is not touched
        // here; its own tap listener closes it.
        videoView.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.INVISIBLE);
        relativeLayout.setVisibility(View.INVISIBLE);
        thumbnailView.setVisibility(View.GONE);
        loadedItems.clear();
        imageUrl = null;
        videoPath = null;
        thumbnailUrl = null;
        category = null;
        videoUrl = null;
        nextText.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed(){
        // While the player is showing, back closes only the player and the activity stays open.
        // Otherwise the default handling ends the activity. progressBar can be null because
        // onCreate binds no views when no language is saved.
        if(videoView!=null && videoView.getVisibility()==View.VISIBLE){
            resetToList();
        }else {
            super.onBackPressed();
            if(progressBar!=null){
                progressBar.setVisibility(View.GONE);}
        }
    }

    @Override
    public void onClick(View view){
        // backButton is the only view registered with this listener, in onCreate.
        if(view == backButton){
            resetToList();
        }
    }

    final HashMap<String,String> loadedItems = new HashMap<>();
    FirebaseFirestore firestore = FirebaseFirestore.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x_treasure);

        // The language code is read from the "basicinfo" preferences; when it is missing the whole
        // block below is skipped, so every view field and auth stay null.
        preferences = getSharedPreferences("basicinfo",MODE_PRIVATE);
        language = preferences.getString("language", null);
        if(language!=null){
            // The locale is applied to the resources before any string is looked up, so
            // R.string.treasure and every later string resolve in the saved language.
            final Locale locale = new Locale(language);
            final Resources resources = getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = locale;


            resources.updateConfiguration(configuration,displayMetrics);


            toolbar = (Toolbar)findViewById(R.id.t1);
            toolbarTitle = (TextView)findViewById(R.id.toolbar_title);
            toolbarTitle.setText(getResources().getString(R.string.treasure));
            setSupportActionBar(toolbar);
            // The action bar exists only after setSupportActionBar has installed the toolbar; its
            // own title is blanked because toolbarTitle shows the heading.
            if(getSupportActionBar()!=null){
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setTitle("");
            }

            recyclerView = (RecyclerView)findViewById(R.id.recycle_xpression);
            recyclerView.setHasFixedSize(true);
            //use linear layout:--
            layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            // Reverse layout lists the adapter's last child first.
            layoutManager.setReverseLayout(true);
            layoutManager.setStackFromEnd(true);
            recyclerView.setLayoutManager(layoutManager);

            photoView = (PhotoView)findViewById(R.id.photo_zoom);
            warningText = (TextView)findViewById(R.id.txtwarn);
            warningText.setVisibility(View.INVISIBLE);

            thumbnailView = (ImageView)findViewById(R.id.img_tn);
            thumbnailView.setVisibility(View.INVISIBLE);
            nextText = (TextView)findViewById(R.id.txt_nxt);
            nextText.setVisibility(View.INVISIBLE);
            videoView = (VideoView)findViewById(R.id.videoview);
            backButton = (ImageButton)findViewById(R.id.btn_back);
            backButton.setOnClickListener(this);
            relativeLayout = (RelativeLayout)findViewById(R.id.rel_lay);
            //
            progressBar = (ProgressBar)findViewById(R.id.pbar);
            // The main spinner starts visible and is hidden later by the adapter observer or by
            // the empty-node check in onStart, whichever applies.
            progressBar.setVisibility(View.VISIBLE);
            videoProgressBar = (ProgressBar)findViewById(R.id.vbar);
            videoProgressBar.setVisibility(View.INVISIBLE);

            //
            databaseRef = FirebaseDatabase.getInstance().getReference();
            auth = FirebaseAuth.getInstance();
            shortAnimDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);


        }
    }

    //Define home clicks:--
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Home/up finishes this activity, but the event is still passed to super and its result is
        // returned.
        if(item.getItemId() == android.R.id.home){
            X_treasure.this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause(){
        // Hiding the spinner and finishing on every pause means the screen is not kept in the
        // background; coming back to it starts a fresh instance.
        super.onPause();
        if(progressBar!=null){
            progressBar.setVisibility(View.GONE);}
        X_treasure.this.finish();
    }

    @Override
    public void onStart(){
        super.onStart();
        // Without a saved language nothing is set up, so there is nothing to load.
        if(auth==null){
            return;
        }
        // Only a signed-in user has a uid under xtreasure; without one the else branch leaves the
        // screen.
        if(auth.getCurrentUser()!=null){

            userId = auth.getCurrentUser().getUid();
            // keepSynced keeps a local copy of this node up to date, so the list can fill from the
            // cache.
            databaseRef.child("xtreasure").child(userId).keepSynced(true);

            // The adapter turns each child of xtreasure/<uid> into an xpression_main_java and
            // binds it into an XpressionHolder inflated from the shared post layout.
            FirebaseRecyclerAdapter<xpression_main_java, XpressionHolder> adapter = new FirebaseRecyclerAdapter<xpression_main_java, XpressionHolder>(
                    xpression_main_java.class,
                    R.layout.xpression_main_layout,
                    XpressionHolder.class,
                    databaseRef.child("xtreasure").child(userId)
                    ) {
                @Override
                protected void populateViewHolder(XpressionHolder xpressionHolder, xpression_main_java modelxpression_main_java, int position) {

                    // The row layout is shared with other post lists; like, delete, repost, time,
                    // follow and comment controls are hidden here so saved items can only be
                    // viewed. Holders are recycled, so every visibility is set again on each bind.
                    ImageButton btnPlay = xpressionHolder.itemView.findViewById(R.id.btn_play);
                    ImageView btnLike = xpressionHolder.itemView.findViewById(R.id.btn_xpress_like);
                    btnLike.setVisibility(View.GONE);
                    ImageButton btnDelete = xpressionHolder.itemView.findViewById(R.id.btn_delete);
                    btnDelete.setVisibility(View.GONE);
                    ImageButton btnRepost = xpressionHolder.itemView.findViewById(R.id.btn_xpress_repost);
                    btnRepost.setVisibility(View.GONE);

                    TextView txtTime = xpressionHolder.itemView.findViewById(R.id.txt_time);
                    txtTime.setVisibility(View.GONE);
                    Button btnFollow = xpressionHolder.itemView.findViewById(R.id.btn_follow);
                    btnFollow.setVisibility(View.GONE);
                    TextView txtC = xpressionHolder.itemView.findViewById(R.id.txt_comment_now);
                    txtC.setVisibility(View.GONE);
                    Button btnC = xpressionHolder.itemView.findViewById(R.id.btn_comment_now);
                    btnC.setVisibility(View.GONE);

                    // The thumbnail decides whether a row offers playback: null or "" hides the
                    // play button, and any other value shows it.
                    if(modelxpression_main_java.getThumbnail()!=null){
                        if(modelxpression_main_java.getThumbnail().equals("")){
                            btnPlay.setVisibility(View.INVISIBLE);
                        }else {
                            btnPlay.setVisibility(View.VISIBLE);
                        }
                    }else{
                        btnPlay.setVisibility(View.INVISIBLE);
                    }
                    // Each model field is passed to the holder's setters; the ones that take the
                    // activity use it as their context.
                    xpressionHolder.setPostKey(modelxpression_main_java.getPostkey());
                    xpressionHolder.setMsg(modelxpression_main_java.getMsg());
                    xpressionHolder.setTime(X_treasure.this,modelxpression_main_java.getTime());
                    xpressionHolder.setBuddyid(modelxpression_main_java.getBuddyid());
                    xpressionHolder.setImage(X_treasure.this,modelxpression_main_java.getImage());
                    xpressionHolder.setThumbnail(X_treasure.this,modelxpression_main_java.getThumbnail());
                    xpressionHolder.setVideoSize(modelxpression_main_java.getVid_size());
                    xpressionHolder.setVideoUrl(modelxpression_main_java.getVideo());
                    xpressionHolder.setCat(modelxpression_main_java.getCat());

                    ImageView xImageView = xpressionHolder.itemView.findViewById(R.id.img_xpress_image);
                    // A final copy of the bound model lets the anonymous listeners below capture
                    // it.
                    final xpression_main_java item = modelxpression_main_java;

                    xImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // A row with an empty image URL ignores the tap. Otherwise the list is
                            // swapped for the zoomable photo view, which the photo tap listener
                            // swaps back.
                            if(!TextUtils.isEmpty(item.getImage())){
                                photoView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.INVISIBLE);
                                Glide.with(getApplicationContext()).load(item.getImage()).into(photoView);
                            }
                        }
                    });

                    btnPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Builds the expected local file name vid_<buddyid>_<time as
                            // yyyyMMddHHmmss>.mp4 under Hibuddy/videos in external storage.
                            // Locale.US keeps the digits ASCII whatever the device language, while
                            // the default time zone is used for the stamp.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                            long time = item.getTime();
                            String timStamp = simpleDateFormat.format(new Date(time));
                            File dir = new File(Environment.getExternalStorageDirectory(), "/Hibuddy/videos/");
                            final File mediaFile = new File(dir, "vid_" + item.getBuddyid() + "_" + timStamp + ".mp4");
                            // The MediaController anchored to the player gives play, pause and
                            // seek controls over it.
                            final MediaController mediaController = new MediaController(X_treasure.this);
                            mediaController.setAnchorView(videoView);
                            videoView.requestFocus();
                            videoView.setMediaController(mediaController);
                            // The screen switches to player mode before the source is chosen, so
                            // both branches below start from the same layout.
                            videoView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.INVISIBLE);
                            backButton.setVisibility(View.VISIBLE);
                            relativeLayout.setVisibility(View.VISIBLE);

                            //Play:--
                            if(mediaFile.exists() && mediaFile.length()>0){
                                //Play from local path:--
                                videoView.setVideoURI(Uri.fromFile(mediaFile));
                                // A local file is played only if it exists and holds more than
                                // zero bytes; a missing or empty file falls to the remote branch.
                                // This path shows no thumbnail or spinner.
                                videoView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                                // These listeners replace any that playVideo set earlier on the
                                // same VideoView; on prepare they only start playback, since
                                // nothing here was shown while loading.
                                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        videoView.start();
                                    }
                                });
                                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                    @Override
                                    public boolean onError(MediaPlayer modifiedMediaPlayer, int what, int extra) {

                                        return true;
                                    }
                                });
                                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer modifiedMediaPlayer) {

                                        if(TextUtils.isEmpty(videoPath)){
                                            resetToList();
                                        }else {
                                            videoView.setVideoPath(videoPath);
                                            videoView.start();
                                        }
                                    }
                                });
                            }
                            else if(item.getVideo() != null && !item.getVideo().equals("")){
                                //Play from remote video url:--
                                playVideo(item.getVideo(),item.getThumbnail(),item.getCat());

                                if(item.getBuddyid()!=null && !item.getBuddyid().equals("")){

                                    if(timStamp!=null && !timStamp.isEmpty()){

                                        //Background task that currently does no work:--
                                        Thread thread = new Thread(new Runnable()
                                        {
                                            @Override
                                            public void run() {
                                            }
                                        });
                                        thread.start();
                                    }
                                }
                            }
                        }
                    });

                    // The photo tap listener is set again on every row bind; each binding does the
                    // same thing, returning from the zoomed photo to the list.
                    photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                        @Override
                        public void onPhotoTap(View view, float x, float y) {

                            recyclerView.setVisibility(View.VISIBLE);
                            photoView.setVisibility(View.GONE);
                        }
                    });
                }
            };

            // The spinner is hidden as soon as the adapter inserts its first rows. An empty node
            // inserts nothing, so that case is handled by the single read below.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver(){
                @Override
                public void onItemRangeInserted(int positionStart, int itemCount){
                    super.onItemRangeInserted(positionStart, itemCount);
                    progressBar.setVisibility(View.GONE);
                }
            });


            databaseRef.child("xtreasure").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // Only a missing node shows the empty-list warning; when the node exists, its
                    // rows reach the list through the adapter instead.
                    if(!dataSnapshot.exists()){

                        warningText.setVisibility(View.VISIBLE);
                        warningText.setText(getResources().getString(R.string.txtwarn_treasure));
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });


            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();



        }else{

            // Without a signed-in user this acts as a back press; the player is not visible, so
            // the activity finishes.
            X_treasure.this.onBackPressed();
        }
    }
}
