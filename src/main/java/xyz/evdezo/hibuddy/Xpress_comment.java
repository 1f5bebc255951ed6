/*
 * Shows one post from the Firestore "xpression" collection with its live comment thread, and lets
 * the signed-in user comment, like, follow the poster and share the post to the com.whatsapp
 * package. The post key arrives either as an intent extra or as the last path segment of a
 * Firebase Dynamic Link. LoadUpperData then keeps the post's fields and counters in instance
 * fields through a snapshot listener, and showComments builds the FirestoreRecyclerAdapter for
 * that post's comments. The auth state listener loads the user's own profile and then sets the
 * like and follow buttons, so those checks depend on key and buddy_uid already being set. Sharing
 * first looks for a copy under external storage; otherwise it downloads one from Firebase Storage
 * on a worker thread, trying a processed object before the post's own URL.
 */
package xyz.evdezo.hibuddy;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Xpress_comment extends AppCompatActivity implements View.OnClickListener {
    /**
     * uid is the signed-in user's id, set by the auth listener; profilepic and name come from that
     * user's document and start as empty strings; lang is the saved language code and key is the
     * id of the post the whole screen is built around.
     */
    String uid,profilepic="",name="",lang,key;
    FirebaseAuth mauth;
    /**
     * Copies of the displayed post's fields, filled by the snapshot listener in LoadUpperData. bid
     * is the exception: it holds the signed-in user's own buddyid, which gates commenting and
     * closes the share text.
     */
    private String bid,image,video,msg,buddyid,profile_pic,thumbnail,cat,buddy_uid;

    /**
     * Post counters passed on for commenting and ranking. The defaults (1 view, 0 for the rest)
     * only hold until the first snapshot replaces them; after that, any counter missing from the
     * document becomes null.
     */
    private Long likes= 0L,time,wacounts=0L, viewsno =1L,commentsno =0L,repostno =0L;

    private FirebaseAuth.AuthStateListener authStateListener;
    /**
     * Handle for the post document listener; it is removed in onDestroy.
     */
    private ListenerRegistration upperRegistration;
    DatabaseReference mdatabase = FirebaseDatabase.getInstance().getReference();
    FirebaseFirestore firestore=FirebaseFirestore.getInstance();
    /**
     * Created by showComments once the key is known. It stays null when the activity opened
     * without a key and no dynamic link resolved, which is why onStart and onStop check it.
     */
    private FirestoreRecyclerAdapter<Xpress_comment_java,Xpress_comment.xpress_comment_holder> firestoreRecyclerAdapter;
    private ImageView prof_pic,x_image;
    private TextView txt_buddyid,txt_name,txt_wa,txt_time,txt_text,txt_like,txt_wa_perc;
    private ImageButton btn_send,btn_like,btn_wa;
    private VideoView videoView;
    private ProgressBar progressBar;
    private Toolbar tb;
    Button btn_follow;
    private EditText txt_comment;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    SharedPreferences sharedPreferences;
    /**
     * Sets up the views, then loads the post by key or by link, and builds the auth listener
     * without registering it; registration happens in onStart and onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xpress_comment);
        tb=findViewById(R.id.toolbar_xcomment);
        setSupportActionBar(tb);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        sharedPreferences=getSharedPreferences("basicinfo", Context.MODE_PRIVATE);
        // A saved language code overrides the configuration of this activity's resources, so
        // strings read from here on, such as toast messages, come from that locale. With no saved
        // value the device locale stays.
        lang=sharedPreferences.getString("language",null);
        if(lang !=null){
            Locale locale=new Locale(lang);
            Resources resources=getResources();
            DisplayMetrics displayMetrics=resources.getDisplayMetrics();
            Configuration configuration=resources.getConfiguration();
            configuration.locale=locale;
            resources.updateConfiguration(configuration,displayMetrics);
        }
        prof_pic=findViewById(R.id.img_prof_pic);
        prof_pic.setOnClickListener(this);
        txt_buddyid=findViewById(R.id.txt_buddyid);
        txt_buddyid.setOnClickListener(this);
        txt_name=findViewById(R.id.txt_name);
        txt_text=findViewById(R.id.txt_xpress_text);
        x_image=findViewById(R.id.img_xpress_image);
        btn_send=findViewById(R.id.btn_comment);
        btn_like=findViewById(R.id.btn_xpress_like);
        btn_like.setOnClickListener(this);
        btn_wa=findViewById(R.id.btn_xpress_wa);
        btn_wa.setOnClickListener(this);
        txt_comment=findViewById(R.id.txt_comment);
        txt_comment.requestFocus();
        btn_send.setOnClickListener(this);
        // The send button stays hidden until the auth listener finds a buddyid in the user's
        // document, since comments are posted under that id.
        btn_send.setVisibility(View.INVISIBLE);
        videoView=findViewById(R.id.vid_xpress_video);
        progressBar=findViewById(R.id.pbar);
        txt_wa_perc=findViewById(R.id.txt_wa_no);
        txt_wa=findViewById(R.id.txt_wa_count);
        txt_like=findViewById(R.id.txt_xpress_like);
        recyclerView=findViewById(R.id.recycle_comment);
        recyclerView.setHasFixedSize(true);
        layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Stacking from the end anchors the list at the bottom, where the newest comments land
        // because the query orders by ascending time.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        btn_follow=findViewById(R.id.btnfollow);
        btn_follow.setOnClickListener(this);
        mauth=FirebaseAuth.getInstance();
        // A signed-out user is sent to Language_select. finish() does not end onCreate, so the
        // setup below still runs before the activity closes.
        if(mauth.getCurrentUser()==null){
            startActivity(new Intent(Xpress_comment.this,Language_select.class));
            finish();
        }
        // An explicit key extra wins. Without one, the key has to come from a dynamic link, which
        // resolves asynchronously.
        if(getIntent().getExtras()!=null && getIntent().hasExtra("key")){
            key=getIntent().getExtras().getString("key");
            LoadUpperData(key);
            showComments();
        }
        else{
            checkDynamicLink();
        }
        // Fires each time auth state changes once the listener is added. A signed-out state closes
        // the screen. Otherwise the user's profile document is read, and only after it arrives are
        // the like and follow states fetched.
        authStateListener=new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                if(firebaseAuth.getCurrentUser()!=null){
                    uid=firebaseAuth.getCurrentUser().getUid();
                    firestore.collection("users").document(uid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if(task.isSuccessful()){
                                DocumentSnapshot document=task.getResult();
                                if(document.exists()){
                                    // Only a user whose document has a buddyid can comment: this
                                    // is where bid gets set and the send button becomes visible.
                                    // name keeps its empty default when that field is missing.
                                    if(document.get("buddyid")!=null){
                                        bid=(String) document.get("buddyid");
                                        btn_send.setVisibility(View.VISIBLE);
                                        profilepic=(String) document.get("image");
                                        if(document.get("name")!=null){
                                            name=(String) document.get("name");
                                        }
                                    }
                                    // A child at xpress_likes/<key>/<uid> in the Realtime Database
                                    // marks an existing like. If it is present, the liked icon
                                    // shows and the button is disabled so the same user can't like
                                    // again from here; if it is absent, the button is re-enabled.
                                    // A cancelled read changes nothing.
                                    if(!TextUtils.isEmpty(key)) mdatabase.child("xpress_likes").child(key).child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            if(dataSnapshot.exists()){
                                                btn_like.setImageResource(R.drawable.liked);
                                                btn_like.setEnabled(false);
                                            }
                                            else{
                                                btn_like.setImageResource(R.drawable.like);
                                                btn_like.setEnabled(true);
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                        }
                                    });
                                    // buddy_uid is only set once the post snapshot has arrived, so
                                    // the follow state is checked only when that listener has
                                    // already fired before this profile read returns; otherwise
                                    // the follow button is left as it was.
                                    if(!TextUtils.isEmpty(buddy_uid)){
                                        firestore.collection("followers").document(buddy_uid).collection("user_followers")
                                                .document(uid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                            @Override
                                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                                if(task.isSuccessful()){
                                                    DocumentSnapshot documentSnapshot=task.getResult();
                                                    // An entry under
                                                    // followers/<buddy_uid>/user_followers/<uid> means
                                                    // the user already follows the poster, so the button
                                                    // is locked on the following label.
                                                    if(documentSnapshot.exists()){
                                                        btn_follow.setText(R.string.following);
                                                        btn_follow.setEnabled(false);
                                                    }
                                                    else{
                                                        btn_follow.setText(getResources().getString(R.string.follow));
                                                        btn_follow.setEnabled(true);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    });
                }
                else{
                    // No signed-in user: close the screen, since everything here needs a uid.
                    finish();
                }

            }
        };

    }
    /**
     * Used when the activity is opened by a link instead of an extra. The last path segment of the
     * resolved link becomes the post key, so a link ending in /abc123 loads post abc123. onStart
     * normally runs before this callback, while the adapter is still null, so listening is started
     * here by hand. A null result or a null link loads nothing.
     */
    private void checkDynamicLink(){
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent()).addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
            @Override
            public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                if (pendingDynamicLinkData!=null){
                    Uri link = pendingDynamicLinkData.getLink();
                    if(link!=null){
                        key=link.getLastPathSegment();
                        LoadUpperData(key);
                        showComments();
                        firestoreRecyclerAdapter.startListening();
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        if(v==btn_send){
            // An empty box shows a hint toast. A user without bid, meaning no buddyid in their
            // profile, gets a different toast instead of posting.
            if(TextUtils.isEmpty(txt_comment.getText())){
                Toast.makeText(this,getResources().getString(R.string.ftbcs3),Toast.LENGTH_SHORT).show();
            }
            else if(!TextUtils.isEmpty(bid)){
                // The text is read before the box is cleared. It is then handed to
                // XpressionService along with the user's identity, the post key and category, the
                // language, and the counters cached from the last snapshot.
                String msg=txt_comment.getText().toString();
                txt_comment.setText("");
                XpressionService xpressionService=new XpressionService();
                xpressionService.addComment(bid,msg,name,profilepic,uid,key,cat,lang,viewsno,likes,commentsno,wacounts,repostno);
            }
            else{
                Toast.makeText(this,getResources().getString(R.string.xc),Toast.LENGTH_SHORT).show();
            }
        }
        if(v==btn_like){
            // The button switches to liked at once, before any write is confirmed. The writes only
            // happen when both key and uid are known, so a tap before the auth listener has set
            // uid leaves the button disabled without recording anything.
            btn_like.setImageResource(R.drawable.liked);
            btn_like.setEnabled(false);
            if(!TextUtils.isEmpty(key)&&!TextUtils.isEmpty(uid)){
                // Two stores are written: the per-user marker in the Realtime Database, which the
                // auth listener reads back, and an atomic increment on the Firestore post, which
                // the snapshot listener then shows in txt_like.
                mdatabase.child("xpress_likes").child(key).child(uid).setValue(uid);
                firestore.collection("xpression").document(key).update("likes",FieldValue.increment(1L));
                // The rank update runs on a plain thread using the cached counters as they stand
                // when it runs. These may not include this like yet if the updated snapshot hasn't
                // come back.
                Thread thread=new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(!TextUtils.isEmpty(key)){
                            XpressionService xpressionService=new XpressionService();
                            xpressionService.updateRank(key,viewsno,likes,commentsno,wacounts,repostno);
                        }

                    }
                });
                thread.start();

            }
        }
        if(v==btn_wa){
            // Sharing needs the post key, the poster's buddyid and the post time, all set by the
            // post snapshot. The time becomes a 14-digit yyyyMMddHHmmss stamp that names the local
            // copy: vid_<buddyid>_<stamp>.mp4 for a video or <buddyid>_<stamp>.jpeg for an image,
            // the same names the download methods write.
            if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(buddyid)&&time!=null){
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                Date result=new Date(time);
                String vidfilename=simpleDateFormat.format(result);
                // The share counter goes up as soon as a share is attempted, before it is known
                // whether a file exists, gets downloaded, or the target app is present.
                firestore.collection("xpression").document(key).update("wacount",FieldValue.increment(1L));
                // Video takes precedence over image, and image over text: a post with a video URL
                // is always shared as its video.
                if(!TextUtils.isEmpty(video)){
                    File rootpath2 = new File(Environment.getExternalStorageDirectory(), "/Hibuddy/videos/");
                    File videoFile=new File(rootpath2,"vid_"+buddyid+"_"+vidfilename+".mp4");
                    // File.length() returns 0 for a file that doesn't exist, so one check covers
                    // both a missing and an empty copy. An existing non-empty file is shared
                    // without touching the network.
                    if(videoFile.length()>0){
                        //Share Video
                        shareVideotoWA(videoFile,msg);
                    }
                    else if(!isConnectedtoInternet(this)){
                        Toast.makeText(this,getResources().getString(R.string.internet),Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(this,getResources().getString(R.string.ftxmp),Toast.LENGTH_LONG).show();
                        // The download starts on a worker thread; the storage methods it calls
                        // share the file themselves when the download finishes.
                        Thread thread2=new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getVideoforUri(video,buddyid,vidfilename);
                            }
                        });
                        thread2.start();
                    }
                } else if(!TextUtils.isEmpty(image)){
                    // Same cache rule as the video branch, using the image folder and the .jpeg
                    // name.
                    File rootpath = new File(Environment.getExternalStorageDirectory(), "/Hibuddy/Images/xpressions/");
                    File filePath = new File(rootpath, buddyid + "_" + vidfilename + ".jpeg");
                    if(filePath.length()>0){
                        shareImagetoWA(filePath,msg);
                    }
                    else if(!isConnectedtoInternet(this)){
                        Toast.makeText(this,getResources().getString(R.string.internet),Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(this,getResources().getString(R.string.ftxmp1),Toast.LENGTH_SHORT).show();
                        Thread thread1=new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getImageforUri(image,buddyid,vidfilename);

                            }
                        });
                        thread1.start();
                    }
                }
                else if(!TextUtils.isEmpty(msg)){
                    // A text-only post is sent as plain text to the com.whatsapp package. If that
                    // app isn't installed, startActivity throws ActivityNotFoundException and a
                    // toast is shown instead.
                    Intent shareIntent=new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, msg + "\n" + "SampleApp" + "\n" + getResources().getString(R.string.invite_friends_message) + "\n" + "https://play.google.com/store/apps/details?id=xyz.evdezo.hibuddy" + "\n" + "My Posts -\n" + "https://sampleapp.example/ids/" + bid);
                    shareIntent.setType("text/plain");
                    shareIntent.setPackage("com.whatsapp");
                    try{
                        startActivity(shareIntent);
                    }catch(ActivityNotFoundException ex){
                        Toast.makeText(this,getResources().getString(R.string.ftxmp2),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        if(v==btn_follow){
            // Following needs a connection and a known poster uid. The button turns into a check
            // mark and is disabled before the writes, and nothing below resets it if they fail.
            if(!isConnectedtoInternet(this)){
                Toast.makeText(this,getResources().getString(R.string.internet),Toast.LENGTH_SHORT).show();
            }
            else if(!TextUtils.isEmpty(buddy_uid)){
                btn_follow.setText("\u2714");
                btn_follow.setEnabled(false);
                Thread thread=new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long currentdatetime=Calendar.getInstance().getTimeInMillis();
                        Map<String,Object> map=new HashMap<>();
                        map.put("buddyid",buddyid);
                        map.put("pro_pic",profile_pic);
                        map.put("time",currentdatetime);
                        map.put("uid",buddy_uid);
                        // The three writes go in one batch, so they commit together or not at all:
                        // the user's followings entry with the poster's buddyid and picture, the
                        // increment of the poster's followers_count, and the poster's followers
                        // entry with the user's auth photo and display name.
                        WriteBatch batch=firestore.batch();
                        DocumentReference documentReference=firestore.collection("followings").document(uid).collection("user_followings").document(buddy_uid);
                        batch.set(documentReference,map);
                        DocumentReference documentReference1=firestore.collection("users").document(buddy_uid);
                        batch.update(documentReference1,"followers_count",FieldValue.increment(1L));
                        DocumentReference documentReference2=firestore.collection("followers").document(buddy_uid).collection("user_followers").document(uid);
                        Map<String,Object> map2=new HashMap<>();
                        map2.put("uid",uid);
                        // An account without a photo URL stores an empty string rather than
                        // leaving the field out.
                        if(mauth.getCurrentUser().getPhotoUrl()!=null){
                            map2.put("pro_pic",mauth.getCurrentUser().getPhotoUrl().toString());
                        }
                        else{
                            map2.put("pro_pic","");
                        }
                        map2.put("name",mauth.getCurrentUser().getDisplayName());
                        map2.put("time",currentdatetime);
                        batch.set(documentReference2,map2);
                        Task<Void> task=batch.commit();
                        // onComplete fires whether the batch succeeded or failed, so the poster's
                        // recent posts are copied to the wall in either case.
                        task.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                //add a post to Wall
                                Thread addwall=new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        addPost(buddy_uid,uid);
                                    }
                                });
                                addwall.start();

                            }
                        });
                    }
                });
                thread.start();
            }
        }
        // Tapping the poster's picture or buddyid opens their info screen, but only once the post
        // snapshot has supplied buddy_uid.
        if(v==txt_buddyid || v==prof_pic){
            if(!TextUtils.isEmpty(buddy_uid)){
                Intent intent=new Intent(Xpress_comment.this,Xpress_buddy_info.class);
                intent.putExtra("buddy_uid",buddy_uid);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Instead of returning to whatever was behind this screen, back opens Tab_xpressions_main
        // and closes this activity.
        super.onBackPressed();
        if(progressBar!=null){
            progressBar.setVisibility(View.GONE);
        }
        startActivity(new Intent(Xpress_comment.this,Tab_xpressions_main.class));
        finish();
    }

    /**
     * Fills the follower's wall with the followed user's latest posts: the five newest xpression
     * documents whose uid equals ex_uid, newest first. Each postkey is added with arrayUnion and a
     * merge write, so the users_wall document is created if missing, its other fields are kept,
     * and a key already in the array isn't added twice. Each post is a separate write, and a
     * failed query adds nothing.
     */
    private  void addPost(String ex_uid, String uid){
        firestore.collection("xpression").whereEqualTo("uid",ex_uid).orderBy("time", Query.Direction.DESCENDING)
                .limit(5).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if(task.isSuccessful()){
                    for(QueryDocumentSnapshot queryDocumentSnapshot:task.getResult()){
                        Map<String,Object> postmap=new HashMap<>();
                        postmap.put("postkey",FieldValue.arrayUnion((String) queryDocumentSnapshot.get("postkey")));
                        firestore.collection("users_wall").document(uid).set(postmap, SetOptions.merge());
                    }
                }
            }
        });

    }
    @Override

    protected void onResume(){
        super.onResume();
        // Adding the listener triggers a callback with the current user right away, which is what
        // loads the profile and the button states when the screen comes up.
        mauth.addAuthStateListener(authStateListener);
    }

    /**
     * Keeps the screen in sync with the post document: every snapshot refreshes the cached fields
     * and counters and redraws the header, picture, image and video. On a listener error the
     * activity finishes, and because value is then null, the else branch also opens
     * Language_select, just as it does for a missing or deleted document.
     */
    private void LoadUpperData(String key2) {
        upperRegistration=firestore.collection("xpression").document(key2).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error) {
                if(error!=null){
                    finish();
                }
                if(value!=null && value.exists()){
                    // The casts assume the stored types; a counter or time saved as a non-integer
                    // number would come back as Double and throw ClassCastException here.
                    profile_pic=(String) value.get("prof_pic");
                    buddyid=(String) value.get("buddyid");
                    buddy_uid=(String) value.get("uid");
                    time=(Long) value.get("time");
                    msg=(String) value.get("msg");
                    image=(String) value.get("image");
                    thumbnail=(String) value.get("thumbnail");
                    video=(String) value.get("video");
                    cat=(String) value.get("cat");
                    likes=(Long) value.get("likes");
                    txt_like.setText(String.valueOf(likes));
                    wacounts=(Long) value.get("wacount");
                    txt_wa.setText(String.valueOf(wacounts));
                    commentsno=(Long) value.get("comments");
                    viewsno=(Long) value.get("views");
                    repostno=(Long) value.get("repostno");
                    value.get("name");
                    txt_buddyid.setText(buddyid);
                    SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
                    Date result=new Date(time);
                    simpleDateFormat.format(result);
                    txt_text.setText(msg);
                    // Glide loads are skipped once the activity is finishing, because snapshots
                    // can still arrive after finish() has been called.
                    if(!isFinishing()){
                        Glide.with(Xpress_comment.this).load(profile_pic)
                                .apply(RequestOptions.overrideOf(100, 100)
                                        .fitCenter().clone().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.placeholder)).thumbnail(0.01f)
                                .into(prof_pic);}

                    // The image view shows the post image at 600x600 or, if there is none, the
                    // video thumbnail at 600x300; a post with neither hides the view.
                    if(!TextUtils.isEmpty(image)){
                        x_image.setVisibility(View.VISIBLE);
                        if(!isFinishing()){
                            Glide.with(Xpress_comment.this)
                                    .load(image)
                                    .apply(RequestOptions.overrideOf(600,600)
                                            .centerCrop()
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)).thumbnail(0.01f).into(x_image);}
                    }
                    else if(!TextUtils.isEmpty(thumbnail)){
                        x_image.setVisibility(View.VISIBLE);
                        if(!isFinishing()){
                            Glide.with(Xpress_comment.this)
                                    .load(thumbnail)
                                    .apply(RequestOptions.overrideOf(600,300)
                                            .centerCrop()
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)).thumbnail(0.01f).into(x_image);}
                    }
                    else {
                        x_image.setVisibility(View.GONE);
                    }
                    // The video streams straight from its URL with playback controls. Only once
                    // the player is prepared is the picture hidden and the video shown and
                    // started, so the thumbnail covers the wait.
                    if(!TextUtils.isEmpty(video)){
                        MediaController mediaController = new MediaController(Xpress_comment.this);
                        mediaController.setAnchorView(videoView);
                        videoView.requestFocus();
                        videoView.setMediaController(mediaController);
                        videoView.setVideoURI(Uri.parse(video));
                        videoView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                x_image.setVisibility(View.GONE);
                                videoView.setVisibility(View.VISIBLE);
                                videoView.start();

                            }
                        });

                    }
                    else{
                        videoView.setVisibility(View.GONE);
                    }
                    // The spinner is hidden after each successful snapshot, whether or not media
                    // is still loading.
                    progressBar.setVisibility(View.GONE);
                }
                else{
                    progressBar.setVisibility(View.GONE);
                    startActivity(new Intent(Xpress_comment.this,Language_select.class));

                }
            }
        });

    }
    /**
     * Chooses which stored copy to share. If an object exists at withLogo/<key> in the default
     * bucket, its download URL resolves and newImage fetches it. Any failure, including a missing
     * object, falls back to oldImage, which fetches from the post's own image URL.
     */
    private void getImageforUri(String url,String buddyid2,String filename) {
        StorageReference sreference=FirebaseStorage.getInstance().getReference().child("withLogo/"+key);
        sreference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                newImage(buddyid2,filename);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception ex) {
                oldImage(buddyid2,filename);
            }
        });
    }
    /**
     * Downloads withLogo/<key> into the external-storage image folder and shares it when it
     * arrives. The bucket named in the getInstance call is tried first; the default app bucket is
     * used only if creating that instance throws. The object's metadata decides the file
     * extension, and if the metadata read fails the file is saved as .jpeg.
     */
    private void newImage(String buddyid2,String filename){
        final File rootpath = new File(Environment.getExternalStorageDirectory(), "/Hibuddy/Images/xpressions/");
        // mkdirs creates the whole folder chain on first use. Its result isn't checked, so a
        // failure here only shows up later as a failed download.
        if (!rootpath.exists()) {
            rootpath.mkdirs();
        }
        StorageReference sreference=null;
        try {
            sreference=FirebaseStorage.getInstance("gs://videos.sampleapp.example").getReference().child("withLogo/"+key);

        }catch (Exception ex){
            sreference=FirebaseStorage.getInstance().getReference().child("withLogo/"+key);
        }

        final StorageReference finalSreference = sreference;

        // GIFs keep their extension, everything else is saved as JPEG
        finalSreference.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
            @Override
            public void onSuccess(StorageMetadata storageMetadata) {
                File filePath;
                if(storageMetadata.getContentType().equals("image/gif")){
                    filePath = new File(rootpath, buddyid2 + "_" + filename + ".gif");
                }
                else {
                    filePath = new File(rootpath, buddyid2 + "_" + filename + ".jpeg");
                }
                File finalfilePath = filePath;
                // getFile writes straight into the target file. The chained listeners show a toast
                // on failure, share on completion, and display the percentage in txt_wa_perc while
                // bytes arrive.
                finalSreference.getFile(finalfilePath).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // new Handler() binds to the looper of the thread running this listener,
                        // and the toast is posted through it.
                        Handler handler=new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Xpress_comment.this,getResources().getString(R.string.add_gp2),Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<FileDownloadTask.TaskSnapshot> task) {
                        // Completion also fires on failure, so sharing depends on the file having
                        // content rather than on task success; a failed download that wrote no
                        // bytes shares nothing.
                        if(finalfilePath.length()>0){
                            //Share Image
                            shareImagetoWA(finalfilePath,msg);
                        }
                    }
                }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(@NonNull FileDownloadTask.TaskSnapshot taskSnapshot) {
                        // Percentage of bytes received: 512 of 2048 bytes gives 25.0, shown as
                        // 25%. If both counts are 0, the result is 0.0/0 = NaN, and casting NaN to
                        // int gives 0, so the text reads 0%.
                        double progress=((100.00*taskSnapshot.getBytesTransferred())/taskSnapshot.getTotalByteCount());
                        Handler handler=new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                txt_wa_perc.setText(String.valueOf((int)progress)+"%");
                            }
                        });
                    }


                });

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Metadata couldn't be read, so the same object is downloaded under the .jpeg
                // name.
                File filePath = new File(rootpath, buddyid2 + "_" + filename + ".jpeg");
                File finalfilePath = filePath;
                finalSreference.getFile(finalfilePath).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Handler handler=new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Xpress_comment.this,getResources().getString(R.string.add_gp2),Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<FileDownloadTask.TaskSnapshot> task) {
                        if(finalfilePath.length()>0){
                            //Share Image
                            shareImagetoWA(finalfilePath,msg);
                        }
                    }
                }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(@NonNull FileDownloadTask.TaskSnapshot taskSnapshot) {
                        double progress=((100.00*taskSnapshot.getBytesTransferred())/taskSnapshot.getTotalByteCount());
                        Handler handler=new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                txt_wa_perc.setText(String.valueOf((int)progress)+"%");
                            }
                        });
                    }


                });
            }
        });
    }

    /**
     * Same download-and-share flow as newImage, but the source is the post's image URL resolved
     * with getReferenceFromUrl. The named bucket instance is tried first, and the default instance
     * is used if that throws.
     */
    private void oldImage(String buddyid2,String filename){
        StorageReference sreference=null;
        try {
            sreference = FirebaseStorage.getInstance("gs://images.sampleapp.example").getReferenceFromUrl(image);
        }catch (Exception ex){
            sreference= FirebaseStorage.getInstance().getReferenceFromUrl(image);
        }

        final File rootpath = new File(Environment.getExternalStorageDirectory(), "/Hibuddy/Images/xpressions/");
        if (!rootpath.exists()) {
            rootpath.mkdirs();
        }
        final StorageReference finalSreference = sreference;

        finalSreference.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
            @Override
            public void onSuccess(StorageMetadata storageMetadata) {
                File filePath;
                // A content type of image/gif keeps a .gif name so the file matches its content;
                // every other type, and the failed-metadata path below, uses .jpeg.
                if(storageMetadata.getContentType().equals("image/gif")){
                    filePath = new File(rootpath, buddyid2 + "_" + filename + ".gif");
                }
                else {
                    filePath = new File(rootpath, buddyid2 + "_" + filename + ".jpeg");
                }
                File finalfilePath = filePath;
                finalSreference.getFile(finalfilePath).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Handler handler=new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Xpress_comment.this,getResources().getString(R.string.add_gp2),Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<FileDownloadTask.TaskSnapshot> task) {
                        // As in newImage, sharing waits for a non-empty file rather than for task
                        // success.
                        if(finalfilePath.length()>0){
                            //Share Image
                            shareImagetoWA(finalfilePath,msg);
                        }
                    }
                }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(@NonNull FileDownloadTask.TaskSnapshot taskSnapshot) {
                        double progress=((100.00*taskSnapshot.getBytesTransferred())/taskSnapshot.getTotalByteCount());
                        Handler handler=new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                txt_wa_perc.setText(String.valueOf((int)progress)+"%");
                            }
                        });
                    }


                });

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Metadata couldn't be read, so the post image is downloaded under the .jpeg name.
                File filePath = new File(rootpath, buddyid2 + "_" + filename + ".jpeg");
                File finalfilePath = filePath;
                finalSreference.getFile(finalfilePath).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Handler handler=new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Xpress_comment.this,getResources().getString(R.string.add_gp2),Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<FileDownloadTask.TaskSnapshot> task) {
                        if(finalfilePath.length()>0){
                            //Share Image
                            shareImagetoWA(finalfilePath,msg);
                        }
                    }
                }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(@NonNull FileDownloadTask.TaskSnapshot taskSnapshot) {
                        double progress=((100.00*taskSnapshot.getBytesTransferred())/taskSnapshot.getTotalByteCount());
                        Handler handler=new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                txt_wa_perc.setText(String.valueOf((int)progress)+"%");
                            }
                        });
                    }


                });
            }
        });


    }
    /**
     * Does for video what getImageforUri does for images. A processed copy at
     * xpress_video/<buddyid>/changed/<key> in the default bucket is preferred when its download
     * URL resolves; otherwise oldVideo downloads from the post's video URL passed in as url.
     */
    private void getVideoforUri(String url,String buddyid2,String filename) {
        StorageReference sreference=FirebaseStorage.getInstance().getReference().child("xpress_video/"+buddyid2+"/changed/"+key);
        sreference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                newVideo(buddyid2,filename);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception ex) {
                oldVideo(url,buddyid2,filename);
            }
        });
    }
    /**
     * Downloads the post's own video into the external videos folder as vid_<buddyid>_<stamp>.mp4,
     * the name onClick checks before downloading. The reference is built from the URL through the
     * named bucket instance, or through the default one if that throws. Deleting the file after a
     * failed download stops onClick from finding a partial copy of non-zero length and sharing it
     * on the next tap.
     */
    private void oldVideo(String videoUrl,String buddyid,String filename){
        StorageReference sreference=null;
        try {
            sreference = FirebaseStorage.getInstance("gs://videos.sampleapp.example").getReferenceFromUrl(videoUrl);
        }catch (Exception ex){
            sreference= FirebaseStorage.getInstance().getReferenceFromUrl(videoUrl);
        }

        final File rootpath = new File(Environment.getExternalStorageDirectory(), "/Hibuddy/videos/");
        if (!rootpath.exists()) {
            rootpath.mkdirs();
        }
        final StorageReference finalSreference = sreference;

        // The parameter buddyid shadows the field, but onClick passes the field's value, so both
        // hold the poster's buddyid.
        File filePath = new File(rootpath, "vid_"+buddyid + "_" + filename + ".mp4");
        File finalfilePath = filePath;
        finalSreference.getFile(finalfilePath).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Handler handler=new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Xpress_comment.this,getResources().getString(R.string.add_gp2),Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
            // onComplete runs on failure as well as success; only a finished download is shared.
            @Override
            public void onComplete(@NonNull Task<FileDownloadTask.TaskSnapshot> task) {
                //Share Video
                if (task.isSuccessful())
                    shareVideotoWA(finalfilePath,msg);
                else
                    finalfilePath.delete();
            }
        }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull FileDownloadTask.TaskSnapshot taskSnapshot) {
                // Same percentage as in the image downloads, posted to txt_wa_perc through the
                // looper of the listener's thread.
                double progress=((100.00*taskSnapshot.getBytesTransferred())/taskSnapshot.getTotalByteCount());
                Handler handler=new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        txt_wa_perc.setText(String.valueOf((int)progress)+"%");
                    }
                });
            }


        });
    }
    /**
     * Downloads the processed video at xpress_video/<buddyid2>/changed/<key> from the default
     * bucket to the same local name oldVideo uses, so either source satisfies the cache check in
     * onClick. A successful download is shared; a failed one has its partial file removed.
     */
    private void newVideo(String buddyid2,String filename){
        StorageReference sreference=FirebaseStorage.getInstance().getReference().child("xpress_video/"+buddyid2+"/changed/"+key);

        final File rootpath = new File(Environment.getExternalStorageDirectory(), "/Hibuddy/videos/");
        if (!rootpath.exists()) {
            rootpath.mkdirs();
        }
        final StorageReference finalSreference = sreference;

        File filePath = new File(rootpath, "vid_"+buddyid2 + "_" + filename + ".mp4");
        File finalfilePath = filePath;
        finalSreference.getFile(finalfilePath).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Handler handler=new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Xpress_comment.this,getResources().getString(R.string.add_gp2),Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<FileDownloadTask.TaskSnapshot> task) {
                //Share Video
                if (task.isSuccessful())
                    shareVideotoWA(finalfilePath,msg);
                else
                    finalfilePath.delete();
            }
        }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull FileDownloadTask.TaskSnapshot taskSnapshot) {
                double progress=((100.00*taskSnapshot.getBytesTransferred())/taskSnapshot.getTotalByteCount());
                Handler handler=new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        txt_wa_perc.setText(String.valueOf((int)progress)+"%");
                    }
                });
            }


        });
    }
    private void showComments(){
        // Comments live under Comments/<key>/comments, ordered by their time field ascending, so
        // key must be set before this runs.
        Query query=firestore.collection("Comments").document(key).collection("comments").orderBy("time");
        FirestoreRecyclerOptions<Xpress_comment_java> options=new FirestoreRecyclerOptions.Builder<Xpress_comment_java>()
                .setQuery(query,Xpress_comment_java.class)
                .build();
        // The adapter maps each comment document to Xpress_comment_java and binds it into a
        // holder. It shows nothing until startListening is called, which happens in onStart or
        // checkDynamicLink.
        firestoreRecyclerAdapter=new FirestoreRecyclerAdapter<Xpress_comment_java,Xpress_comment.xpress_comment_holder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull Xpress_comment.xpress_comment_holder holder, int position, @NonNull Xpress_comment_java model) {
                holder.setProfile(Xpress_comment.this,model.getProfile());
                holder.setMsg(model.getMsg());
                holder.setTime(Xpress_comment.this,model.getTime());
                holder.setBuddyid(model.getBuddyid());
                holder.setName(model.getName());
                holder.setUid(model.getUid());
            }

            @NonNull
            @Override
            public Xpress_comment.xpress_comment_holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.xpress_comment_layout,parent,false);
                return new Xpress_comment.xpress_comment_holder(view);
            }
        };
        recyclerView.setAdapter(firestoreRecyclerAdapter);
        firestoreRecyclerAdapter.notifyDataSetChanged();

    }

    /**
     * Row view for one comment. It keeps the commenter's buddyid and uid so that tapping the
     * picture, buddyid or name can open that commenter's info screen.
     */
    public static class  xpress_comment_holder extends RecyclerView.ViewHolder implements View.OnClickListener{
        View mview;
        private ImageView profile_pic;
        private CardView card;
        private TextView txt_name,txt_buddyid,txt_time,txt_msg;
        String bid,userid;

        public xpress_comment_holder(View itemView) {
            super(itemView);
            mview=itemView;
            profile_pic=mview.findViewById(R.id.img_prof_pic);
            profile_pic.setOnClickListener(this);
            txt_buddyid=mview.findViewById(R.id.txt_buddyid);
            txt_buddyid.setOnClickListener(this);
            txt_name=mview.findViewById(R.id.txt_name);
            txt_name.setOnClickListener(this);
            txt_time=mview.findViewById(R.id.txt_time);
            txt_msg=mview.findViewById(R.id.txt_comment);
            card=mview.findViewById(R.id.card_comment);
        }

        public void setProfile(Context context,String profile){
            // A null or empty picture URL shows the placeholder instead of asking Glide to load
            // nothing.
            if(profile==null || profile.equals("")){
                profile_pic.setImageResource(R.mipmap.placeholder);
            }
            else{
                if(mview.getContext()!=null){
                    // Glide loads with the context passed in, resized to 150x150 and cached on
                    // disk.
                    Glide.with(context).load(profile).apply(RequestOptions
                            .overrideOf(150,150).fitCenter().clone().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.placeholder)
                    ).thumbnail(0.01f).into(profile_pic);
                }
            }

        }
        public void setBuddyid(String bid2){
            txt_buddyid.setText(bid2);
            bid=bid2;
        }
        public void setTime(Context context, Long time) {
            // A comment without a time only prints the null and leaves the time view unchanged.
            // Otherwise the millis are shown as dd/MM/yyyy HH:mm using the US locale.
            if(time==null){
                System.out.print(time);
            }
            else{
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
                Date netDate = (new Date(time));
                txt_time.setText(dateFormat.format(netDate));
            }

        }
        public void setMsg(String msg){
            txt_msg.setText(msg);
        }
        public void setName(String nam2){

        }
        /**
         * Stored for onClick; a null or empty uid makes taps on the row do nothing.
         */
        public void setUid(String uid2){
            this.userid=uid2;
        }
        @Override
        public void onClick(View v) {
            // The info activity is started from the row view's own context, carrying the
            // commenter's uid as buddy_uid.
            if((v==profile_pic || v==txt_buddyid || v==txt_name) && !TextUtils.isEmpty(userid)){
                Intent intent=new Intent(mview.getContext(),Xpress_buddy_info.class);
                intent.putExtra("buddy_uid",userid);
                mview.getContext().startActivity(intent);
            }
        }
    }
    /**
     * Counts only an active Wi-Fi or mobile network as connected. A missing connectivity service,
     * no active network, or any other network type returns false. It checks only that such a
     * network is active, not that it actually reaches the internet.
     */
    private boolean isConnectedtoInternet(Context mContext){
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if(activeNetwork!=null){
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                    return true;
                else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                    return true;
            }

        }
        return false;
    }
    /**
     * Rank formula on the cached counters using Long integer division: 1 + views/200 + likes/4 +
     * comments/4 + wacounts/4 + reposts/4. For 450 views, 9 likes, 3 comments, 4 wacounts and 0
     * reposts this gives 1 + 2 + 2 + 0 + 1 + 0 = 6. Every counter must be non-null, since unboxing
     * a null Long throws. The result is merged into the post's rank field.
     */
    private void setRanking(String postid){
        Long rankxpress=(1+(viewsno /200))+(likes /4)+(commentsno /4)+(wacounts /4)+(repostno /4);
        Map<String,Object> rankmap=new HashMap<>();
        rankmap.put("rank",rankxpress);
        firestore.collection("xpression").document(postid).set(rankmap, SetOptions.merge());
    }
    private void shareImagetoWA(File file,String txt){
        Uri uri;
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.N){
            uri = FileProvider.getUriForFile(this, "xyz.evdezo.hibuddy.fileProvider", file);

        }
        else{
            uri=Uri.fromFile(file);
        }
        Intent shareIntent=new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM,uri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, txt + "\n" + "SampleApp" + "\n" + getResources().getString(R.string.invite_friends_message) + "\n" + "https://play.google.com/store/apps/details?id=xyz.evdezo.hibuddy" + "\n" + "My Posts -\n" + "https://sampleapp.example/ids/" + bid);
        shareIntent.setType("text/plain");
        // The second setType replaces the first, so the intent's type is the string set on this
        // line.
        shareIntent.setType("image/jpeg"+","+"image/gif");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setPackage("com.whatsapp");
        try{
            startActivity(shareIntent);
        }catch(ActivityNotFoundException ex){
            Toast.makeText(this,getResources().getString(R.string.ftxmp2),Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * The video counterpart of shareImagetoWA: same URI choice, text and target package, with the
     * type ending up as video/mp4.
     */
    private void shareVideotoWA(File file,String txt){
        Uri uri;
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.N){
            uri = FileProvider.getUriForFile(this, "xyz.evdezo.hibuddy.fileProvider", file);

        }
        else{
            uri=Uri.fromFile(file);
        }
        Intent shareIntent=new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM,uri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, txt + "\n" + "SampleApp" + "\n" + getResources().getString(R.string.invite_friends_message) + "\n" + "https://play.google.com/store/apps/details?id=xyz.evdezo.hibuddy" + "\n" + "My Posts -\n" + "https://sampleapp.example/ids/" + bid);
        shareIntent.setType("text/plain");
        shareIntent.setType("video/mp4");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setPackage("com.whatsapp");
        try{
            startActivity(shareIntent);
        }catch(ActivityNotFoundException ex){
            Toast.makeText(this,getResources().getString(R.string.ftxmp2),Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if(progressBar!=null){
            progressBar.setVisibility(View.GONE);
        }
        mauth.removeAuthStateListener(authStateListener);
        finish();

    }

    @Override
    public void onStop() {
        super.onStop();
        if (firestoreRecyclerAdapter != null) {
            firestoreRecyclerAdapter.stopListening();
        }
        mauth.removeAuthStateListener(authStateListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (firestoreRecyclerAdapter != null) {
            firestoreRecyclerAdapter.startListening();
        }
        mauth.addAuthStateListener(authStateListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (upperRegistration != null) {
            upperRegistration.remove();
        }
    }
}
