/*
 * Shows a screen of user lists, each backed by a Firestore query adapter, that take turns in one
 * RecyclerView: top users filtered by follower count or hobby, the following and follower lists of
 * a uid, the tags a uid follows, and a buddyid prefix search. onCreate builds the first top-users
 * adapter from the hobby stored in the "basicinfo" preferences. onStart binds the hobby spinner,
 * registers the auth listener and starts that adapter; the auth listener then records currentUid
 * and builds the following and follower adapters for the signed-in user or the "uid" extra. Four
 * tab buttons swap which adapter is shown and start it listening. The static firestore and
 * currentUid fields are shared with the static view holders, which read them when rows are bound
 * or tapped.
 */
package xyz.evdezo.hibuddy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.messaging.FirebaseMessaging;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.bumptech.glide.request.RequestOptions;

/**
 * Acts as the click listener for the four tab buttons and the go button, and as the item listener
 * for the hobby spinner. All list data comes from Firestore adapters that it creates and replaces
 * as the tabs change.
 */
public class Xpressions_follow extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemSelectedListener{
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    /**
     * Static so the static view holders can reach it. It is assigned in onCreate before any
     * adapter is built, and holders use it for profile lookups, follow-state checks and unfollow
     * batches.
     */
    static FirebaseFirestore firestore;
    private LinearLayoutManager layoutManager;
    private FirestoreRecyclerAdapter<Xpressions_follow_java, TopUserViewHolder> topUsersAdapter;
    private FirestoreRecyclerAdapter<Xfollowers_java,FollowerViewHolder>followersAdapter;
    private FirestoreRecyclerAdapter<Xfollowers_java,FollowingViewHolder>followingsAdapter;
    private FirestoreRecyclerAdapter<Xfollow_cat_java,TagViewHolder>tagsAdapter;
    private static FirebaseAuth auth;
    private FirebaseAuth.AuthStateListener authListener;
    /**
     * Static uid of the signed-in user, written by the auth listener and again in onStart. Holders
     * read it when they bind or are tapped, to build follower-link paths and to decide whether
     * profile taps open anything. It stays null until one of those writes runs.
     */
    static String currentUid;
    static DatabaseReference realtimeDb;
    static DatabaseReference realtimeDbUrl;
    private Button ufollowButton;
    private Button topTenButton;
    private Button tagsButton;
    private TextView loadingText;
    /**
     * Replaced in onStart with a fresh copy of the hobbies string array, which then feeds the
     * spinner adapter.
     */
    private ArrayList<String> hobbyList=new ArrayList<>();
    SharedPreferences prefs;
    Spinner hobbySpinner;
    /**
     * Starts as the "hobby" value from preferences. The spinner then sets it to "" for its first
     * entry or to the trimmed entry text. The go button reads it, and spinner changes are not
     * written back to the preferences.
     */
    private String selectedHobby;
    private Button goButton;
    private Button discoverButton;
    /**
     * Static, set from the launching intent's "uid" extra and cleared by a launch without one.
     * The tags tab prefers it over currentUid when it is non-empty.
     */
    static String searchUid;

    /**
     * Row for one user document in the top-users and search lists. The follow button, the picture,
     * the buddyid label and the name label are its tap targets, and its bound fields are filled by
     * the adapter through the setters below.
     */
    public static class TopUserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView nameText,buddyIdText,followersText,hobbyText;
        Button followButton;
        View rootView;
        String buddyId,userUid;
        ImageView profileImage;
        /**
         * Image URL handed to XpressionService on follow. loadImage sets it only for a non-empty
         * URL, so an empty URL leaves the value from an earlier bind in place.
         */
        String imageUrl="";
        DatabaseReference realtimeDb;

        public TopUserViewHolder(View itemView) {
            super(itemView);
            rootView=itemView;
            profileImage=rootView.findViewById(R.id.img_profile);
            profileImage.setOnClickListener(TopUserViewHolder.this);
            buddyIdText=rootView.findViewById(R.id.txt_buddyid);
            buddyIdText.setOnClickListener(TopUserViewHolder.this);
            hobbyText=rootView.findViewById(R.id.txt_hobby);
            followersText=rootView.findViewById(R.id.txt_followers);
            followButton=rootView.findViewById(R.id.btn_follow);
            nameText=rootView.findViewById(R.id.txt_name);
            nameText.setOnClickListener(TopUserViewHolder.this);
            followButton.setOnClickListener(TopUserViewHolder.this);
            followButton.setText(rootView.getResources().getString(R.string.follow));
            realtimeDb= FirebaseDatabase.getInstance().getReference();

        }
        /**
         * Shows the count followed by the followers label. A null count, or any exception while
         * formatting, leaves the label empty instead of failing the bind.
         */
        public void setFollowersCount(Long count){
            try{
                if(count!=null){
                    followersText.setText(count+" "+rootView.getResources().getString(R.string.followers));
                }else{
                    followersText.setText("");
                }

            }catch (Exception e){
                followersText.setText("");
            }


        }
        /**
         * An empty or null hobby clears the label. Otherwise the hobby is shown after the fb7
         * string and a space.
         */
        public void setHobby(String hobby){
            if(!TextUtils.isEmpty(hobby)){
                hobbyText.setText(rootView.getResources().getString(R.string.fb7)+" "+hobby);
            }else{
                hobbyText.setText("");
            }


        }
        public void setName(String buddyId){

        }
        /**
         * A non-empty URL loads the remote picture. A null or empty URL loads the placeholder with
         * a circle crop.
         */
        public void loadImage(Context context,String url){
            if (url!=null&&!url.equals("")){
                this.imageUrl=url;
                if(rootView.getContext()!=null){
                    // Decodes to fit 100 by 100 pixels, caches both source and transformed data on
                    // disk, and first shows a thumbnail at 1% of full size while the full image
                    // loads.
                    Glide.with(context).load(url).apply(RequestOptions
                            .overrideOf(100,100)
                            .fitCenter().clone()
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                            .thumbnail(0.01f)
                            .into(profileImage);
                }

            }else{
                Glide.with(context).load(R.mipmap.placeholder).apply(RequestOptions.circleCropTransform())
                        .into(profileImage);
            }
        }

        /**
         * Each tap target is checked on its own. Profile taps open Xpress_buddy_info only while
         * currentUid is non-empty.
         */
        @Override
        public void onClick(View view) {

            if(view==followButton){
                if(!isConnectedtoInternet(rootView.getContext())){
                    Toast.makeText(rootView.getContext(),rootView.getResources().getString(R.string.internet),Toast.LENGTH_SHORT).show();
                }else{
                    // The button is disabled and shows a check before the service call, which
                    // blocks repeat taps. This holder does not re-enable it; a later bind does so
                    // when the follower-link lookup finds no link.
                    followButton.setEnabled(false);
                    followButton.setText("✔");
                    XpressionService service=new XpressionService();
                    service.followUser(buddyId,imageUrl,userUid,currentUid);
                }
            }
            // The picture, buddyid and name taps all pass the same two extras, buddy_uid and
            // buddyid.
            if(view==profileImage&&!TextUtils.isEmpty(currentUid)){
                Intent intent=new Intent(rootView.getContext(),Xpress_buddy_info.class);
                intent.putExtra("buddy_uid",userUid);
                intent.putExtra("buddyid",buddyId);
                rootView.getContext().startActivity(intent);
            }
            if(view==buddyIdText&&!TextUtils.isEmpty(currentUid)){
                Intent intent=new Intent(rootView.getContext(),Xpress_buddy_info.class);
                intent.putExtra("buddy_uid",userUid);
                intent.putExtra("buddyid",buddyId);
                rootView.getContext().startActivity(intent);
            }
            if(view==nameText&&!TextUtils.isEmpty(currentUid)){
                Intent intent=new Intent(rootView.getContext(),Xpress_buddy_info.class);
                intent.putExtra("buddy_uid",userUid);
                intent.putExtra("buddyid",buddyId);
                rootView.getContext().startActivity(intent);
            }
        }
        /**
         * An empty id clears both the label and buddyId.
         */
        public void setBuddyid(String buddyid){
            if(!TextUtils.isEmpty(buddyid)){
                buddyIdText.setText(buddyid);
                this.buddyId=buddyid;
            }else{
                buddyIdText.setText("");
                this.buddyId=buddyid;
            }

        }
        public void setUserUid(String userUid){
            this.userUid=userUid;

        }
    }
    /**
     * Row for one entry of a followers list. The adapter binds only a uid and a time, so buddyid
     * and image are fetched from the user's document in setUid.
     */
    public static class FollowerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView nameText,buddyIdText,followersText;
        Button followButton;
        View rootView;
        String buddyId,userUid;
        String imageUrl="";
        ImageView profileImage;

        public FollowerViewHolder(View itemView) {
            super(itemView);
            rootView=itemView;
            nameText=rootView.findViewById(R.id.txt_name);
            nameText.setOnClickListener(FollowerViewHolder.this);
            profileImage=rootView.findViewById(R.id.img_profile);
            profileImage.setOnClickListener(FollowerViewHolder.this);
            buddyIdText=rootView.findViewById(R.id.txt_buddyid);
            buddyIdText.setOnClickListener(FollowerViewHolder.this);
            followersText=rootView.findViewById(R.id.txt_followers);
            followButton=rootView.findViewById(R.id.btn_follow);
            followButton.setOnClickListener(FollowerViewHolder.this);
            followButton.setText(rootView.getResources().getString(R.string.follow));

        }
        /**
         * Formats epoch milliseconds as day/month/year with 24-hour time in the US locale. time
         * must be non-null, because it is unboxed to build the Date. The context argument is not
         * used.
         */
        public void setTime(Context context,Long time){
            final SimpleDateFormat dateFormat=new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
            String message_time= dateFormat.format(new Date(time));
            followersText.setText(message_time);
        }

        @Override
        public void onClick(View view) {
            // Unlike the top-users row, only buddy_uid is passed, because buddyId may still be
            // null while the profile fetch is in flight.
            if((view==profileImage||view==buddyIdText||view==nameText)&&!TextUtils.isEmpty(userUid)){
                Intent intent=new Intent(rootView.getContext(),Xpress_buddy_info.class);
                intent.putExtra("buddy_uid",userUid);
                rootView.getContext().startActivity(intent);
            }
            if(view==followButton){
                if(!isConnectedtoInternet(rootView.getContext())){
                    Toast.makeText(rootView.getContext(),rootView.getResources().getString(R.string.internet),Toast.LENGTH_SHORT).show();
                }else{
                    // buddyId is null from setUid until the profile fetch returns a buddyid, so
                    // taps in that window, or on users with no buddyid, do nothing.
                    if(!TextUtils.isEmpty(buddyId)){
                        followButton.setEnabled(false);
                        followButton.setText("✔");
                        XpressionService service=new XpressionService();
                        service.followUser(buddyId,imageUrl,userUid,currentUid);
                    }

                }

            }

        }
        /**
         * Stores the uid and resets buddyId at once, then reads users/{uid} asynchronously to fill
         * the label, buddyId, imageUrl and picture. A failed read or a missing document changes
         * none of them.
         */
        public void setUid(String uid){
            this.userUid=uid;
            buddyId=null;
            firestore.collection("users").document(uid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if(task.isSuccessful()){
                        if(task.getResult().exists()){
                            // With no buddyid field the label is cleared, and buddyId stays null
                            // from the reset above, which keeps the follow button inert.
                            if(task.getResult().contains("buddyid")){
                                buddyIdText.setText(task.getResult().get("buddyid").toString());
                                buddyId=task.getResult().get("buddyid").toString();
                            }else{
                                buddyIdText.setText("");
                            }
                            // With no image field, neither imageUrl nor the picture is touched, so
                            // both keep what an earlier bind left.
                            if(task.getResult().contains("image")){
                                String imageUrl=task.getResult().get("image").toString();
                                FollowerViewHolder.this.imageUrl=imageUrl;
                                if (imageUrl!=null&&!imageUrl.equals("")){
                                    if(rootView.getContext()!=null){
                                        Glide.with(rootView.getContext()).load(imageUrl).apply(RequestOptions
                                                .overrideOf(100,100)
                                                .fitCenter().clone()
                                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                                                .thumbnail(0.01f)
                                                .into(profileImage);
                                    }

                                }else{
                                    Glide.with(rootView.getContext()).load(R.mipmap.placeholder).apply(RequestOptions.circleCropTransform())
                                            .into(profileImage);
                                }
                            }

                        }
                    }
                }
            });


        }
    }
    /**
     * Row for one entry of a followings list. Its button carries the xf1 text and removes the
     * follow link between the row's user and currentUid.
     */
    public static class FollowingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView nameText,buddyIdText,followersText;
        Button followButton;
        View rootView;
        String userUid;
        ImageView profileImage;


        public FollowingViewHolder(View itemView) {
            super(itemView);
            rootView=itemView;
            profileImage=rootView.findViewById(R.id.img_profile);
            profileImage.setOnClickListener(FollowingViewHolder.this);
            buddyIdText=rootView.findViewById(R.id.txt_buddyid);
            buddyIdText.setOnClickListener(FollowingViewHolder.this);
            followButton=rootView.findViewById(R.id.btn_follow);
            nameText=rootView.findViewById(R.id.txt_name);
            nameText.setOnClickListener(FollowingViewHolder.this);
            followersText=rootView.findViewById(R.id.txt_followers);
            followButton.setOnClickListener(FollowingViewHolder.this);
            followButton.setText(rootView.getResources().getString(R.string.xf1));

        }
        /**
         * Same day/month/year 24-hour format as the followers row; time must be non-null.
         */
        public void setTime(Context context,Long time){
            final SimpleDateFormat dateFormat=new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
            String message_time= dateFormat.format(new Date(time));
            followersText.setText(message_time);

        }

        @Override
        public void onClick(View view) {
            if(view==followButton){
                // Unfollow: lower the followers count and remove both follow links in one batch
                followButton.setEnabled(false);
                final WriteBatch batch=firestore.batch();
                DocumentReference userDoc=firestore.collection("users").document(userUid);
                // The two documents mirror each other: the follower link under the followed user,
                // and the following link under currentUid. Both are keyed by the other party's
                // uid.
                final DocumentReference followersDoc=firestore.collection("followers").document(userUid)
                        .collection("user_followers").document(currentUid);
                DocumentReference followingsDoc=firestore.collection("followings").document(currentUid)
                        .collection("user_followings").document(userUid);

                // FieldValue.increment is applied on the server, so concurrent changes to
                // followers_count are combined rather than overwritten.
                batch.update(userDoc,"followers_count", FieldValue.increment(-1L));
                batch.delete(followersDoc);
                batch.delete(followingsDoc);
                // Firestore applies a batch as a whole, so the decrement happens only together
                // with both deletes. The batch is committed only when the signed-in user's link
                // under followers exists. The commit result is not observed, and the button
                // stays disabled either way.
                followersDoc.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if(task.isSuccessful()&&task.getResult().exists()){
                            batch.commit();
                        }
                    }
                });
                // Drops the messaging topic named by the followed uid. This runs at once, without
                // waiting for the existence check or the batch commit.
                FirebaseMessaging.getInstance().unsubscribeFromTopic(userUid).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                });
            }
            // Profile taps here need only a non-empty userUid, not currentUid.
            if(view==profileImage&&!TextUtils.isEmpty(userUid)){
                Intent intent=new Intent(rootView.getContext(),Xpress_buddy_info.class);
                intent.putExtra("buddy_uid",userUid);
                rootView.getContext().startActivity(intent);
            }
            if(view==buddyIdText&&!TextUtils.isEmpty(userUid)){
                Intent intent=new Intent(rootView.getContext(),Xpress_buddy_info.class);
                intent.putExtra("buddy_uid",userUid);
                rootView.getContext().startActivity(intent);
            }
            if(view==nameText&&!TextUtils.isEmpty(userUid)){
                Intent intent=new Intent(rootView.getContext(),Xpress_buddy_info.class);
                intent.putExtra("buddy_uid",userUid);
                rootView.getContext().startActivity(intent);
            }
        }
        /**
         * Unlike the followers row, no buddyid is kept, so only the label and picture are updated.
         * A failed read or a missing document leaves the row unchanged.
         */
        public void setUid(String uid){
            this.userUid=uid;
            firestore.collection("users").document(uid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if(task.isSuccessful()){
                        if(task.getResult().exists()){
                            if(task.getResult().contains("buddyid")){
                                buddyIdText.setText(task.getResult().get("buddyid").toString());
                            }else{
                                buddyIdText.setText("");
                            }
                            if(task.getResult().contains("image")){
                                String imageUrl=task.getResult().get("image").toString();
                                if (imageUrl!=null&&!imageUrl.equals("")){
                                    if(rootView.getContext()!=null){
                                        Glide.with(rootView.getContext()).load(imageUrl).apply(RequestOptions
                                                .overrideOf(100,100)
                                                .fitCenter().clone()
                                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                                                .thumbnail(0.01f)
                                                .into(profileImage);
                                    }

                                }else{
                                    // The placeholder is loaded only while the view still has a
                                    // context.
                                    if(rootView.getContext()!=null){
                                        Glide.with(rootView.getContext()).load(R.mipmap.placeholder).apply(RequestOptions.circleCropTransform())
                                                .into(profileImage);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }
    /**
     * Row for one followed tag. It shows the tag name, opens the tag's category screen on tap, and
     * unfollows the tag from its button.
     */
    public static class TagViewHolder extends  RecyclerView.ViewHolder implements View.OnClickListener{
        View rootView;
        TextView tagText;
        Button unfollowButton;
        String tag;
        public TagViewHolder(View itemView) {
            super(itemView);
            rootView=itemView;
            tagText=rootView.findViewById(R.id.txt_name);
            tagText.setOnClickListener(TagViewHolder.this);
            unfollowButton=rootView.findViewById(R.id.btn_unfollow);
            unfollowButton.setOnClickListener(TagViewHolder.this);
        }

        @Override
        public void onClick(View view) {
            // Both deleted paths are built from currentUid, not searchUid, mirroring the link as
            // followersoftag/{uid}/cats/{tag} and tagfollowing/{tag}/users/{uid}.
            if(view==unfollowButton){
                unfollowButton.setEnabled(false);
                WriteBatch batch=firestore.batch();
                DocumentReference followOfTagDoc=firestore.collection("followersoftag")
                        .document(currentUid).collection("cats").document(tag);
                DocumentReference tagFolloiwngDoc=firestore.collection("tagfollowing")
                        .document(tag).collection("users").document(currentUid);
                batch.delete(followOfTagDoc);
                batch.delete(tagFolloiwngDoc);
                // The completion listener runs on success and on failure alike, so the topic
                // unsubscribe follows either way.
                batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(tag).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                            }
                        });
                    }
                });
            }
            // The tag is passed as the "cat" extra, and only when it is non-empty.
            if(view==tagText&&!TextUtils.isEmpty(tag)){
                Intent intent=new Intent(rootView.getContext(),Xpress_category.class);
                intent.putExtra("cat",tag);
                rootView.getContext().startActivity(intent);
            }

        }
        /**
         * Sets both the label and the tag used by the unfollow paths and the category extra.
         */
        public void setCat(String cat){
            tagText.setText(cat);
            this.tag=cat;
        }
    }

    /**
     * Builds the screen and its first top-users adapter. It does not start that adapter; onStart
     * does, after registering the auth listener that sets currentUid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xpressions_follow);

        // The saved language, when present, overrides the resources locale, and the saved hobby
        // seeds selectedHobby for the first query and the spinner.
        prefs = getSharedPreferences("basicinfo",MODE_PRIVATE);
        String restoredLanguage=prefs.getString("language",null);
        String restoredHobby=prefs.getString("hobby",null);
        if(restoredLanguage!=null){

            Locale locale=new Locale(restoredLanguage);
            Resources resources=getResources();
            DisplayMetrics displayMetrics=resources.getDisplayMetrics();
            final Configuration configuration=resources.getConfiguration();
            configuration.locale=locale;
            resources.updateConfiguration(configuration,displayMetrics);
        }
        selectedHobby=restoredHobby;
        toolbar=findViewById(R.id.toolbar_follow);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The loading message stays until a followers or followings adapter inserts rows, or until
        // the tags tab is shown; the top-users adapter never hides it.
        loadingText=findViewById(R.id.txt_loading_msg);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(getResources().getString(R.string.loading));

        ufollowButton=findViewById(R.id.btn_ufollow);
        topTenButton=findViewById(R.id.btn_topten);
        discoverButton=findViewById(R.id.btn_discover);

        tagsButton=findViewById(R.id.btn_tags);
        tagsButton.setOnClickListener(Xpressions_follow.this);
        topTenButton.setOnClickListener(Xpressions_follow.this);
        ufollowButton.setOnClickListener(Xpressions_follow.this);
        discoverButton.setOnClickListener(Xpressions_follow.this);


        recyclerView=findViewById(R.id.recycle_xpression_follow);
        // Fixed size tells RecyclerView that adapter changes do not resize the list view itself,
        // which saves layout passes.
        recyclerView.setHasFixedSize(true);
        layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        hobbySpinner=findViewById(R.id.spinner_hobby);
        hobbySpinner.setOnItemSelectedListener(this);
        goButton=findViewById(R.id.btn_go);
        goButton.setOnClickListener(Xpressions_follow.this);
        realtimeDb= FirebaseDatabase.getInstance().getReference();
        realtimeDbUrl= FirebaseDatabase.getInstance("https://app-database.example/").getReference();
        firestore=FirebaseFirestore.getInstance();
        auth=FirebaseAuth.getInstance();
        // Firebase calls this listener once when it is added in onStart and again on each sign-in
        // or sign-out.
        authListener = new FirebaseAuth.AuthStateListener(){

            @Override
            public void onAuthStateChanged( FirebaseAuth firebaseAuth) {
                // When auth.getCurrentUser() is null, the user is sent to Language_select in a cleared task and
                // this activity finishes.
                if(auth.getCurrentUser()==null){
                    FirebaseAuth.getInstance().signOut();
                    Intent intent =new Intent(Xpressions_follow.this,Language_select.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }else{
                    // searchUid is reset on every call, so it comes only from the current launch
                    // intent.
                    currentUid=auth.getCurrentUser().getUid();
                    searchUid=null;
                    // No extras loads the signed-in user's lists, and a non-empty "uid" extra
                    // loads that user's lists. Extras without "uid" build no lists in this call.
                    if(getIntent().getExtras()==null){
                        loadUserLists(currentUid);
                    }else{
                        if(getIntent().hasExtra("uid")){
                            searchUid=getIntent().getStringExtra("uid");
                            if(!TextUtils.isEmpty(searchUid)){
                                loadUserLists(searchUid);
                            }else{
                                loadUserLists(currentUid);
                            }
                        }
                    }
                }
                // Marks the top users tab as current, since each auth callback falls back to that
                // view.
                topTenButton.setTextColor(getResources().getColor(R.color.bk_gd_register));
                ufollowButton.setTextColor(Color.BLACK);
                discoverButton.setTextColor(Color.BLACK);

            }
        };
        String restoreHobby=null;
        restoreHobby=selectedHobby;
        Query topUserQuery;
        // With no hobby the list holds up to 30 active users with more than 10 followers; with a
        // hobby, up to 10 users of that hobby. Both are ordered by followers_count, highest first.
        if((restoreHobby==null)||(TextUtils.isEmpty(restoreHobby))){
            topUserQuery=firestore.collection("users").whereEqualTo("active", true).whereGreaterThan("followers_count", 10).orderBy("followers_count", Query.Direction.DESCENDING)
                    .limit(30);
        }else{
            topUserQuery=firestore.collection("users").whereEqualTo("hobby", selectedHobby)
                    .orderBy("followers_count", Query.Direction.DESCENDING)
                    .limit(10);
        }
        // The adapter only holds the query; it does not read until startListening is called in
        // onStart.
        FirestoreRecyclerOptions<Xpressions_follow_java>options= new FirestoreRecyclerOptions.Builder<Xpressions_follow_java>().setQuery(topUserQuery, Xpressions_follow_java.class)
                .build();
        topUsersAdapter=new FirestoreRecyclerAdapter<Xpressions_follow_java, TopUserViewHolder>(options) {
            @Override
            protected void onBindViewHolder(final TopUserViewHolder holder, int position, final Xpressions_follow_java model) {
                final Button followButton=holder.rootView.findViewById(R.id.btn_follow);
                // Rows without a buddyid skip the follow-state lookup, so the button keeps its
                // text and state from construction or an earlier bind.
                if(model.getBuddyid()!=null){
                    firestore.collection("followers").document(model.getUser_uid()).collection("user_followers")
                            .document(currentUid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            // An existing follower link under the row's user for currentUid marks
                            // the user as already followed. A failed read leaves the button as it
                            // was.
                            if(task.isSuccessful()){
                                if(task.getResult().exists()){
                                    followButton.setText("✔");
                                    followButton.setEnabled(false);
                                }else{
                                    followButton.setText(R.string.follow);
                                    followButton.setEnabled(true);

                                }
                            }
                        }
                    });
                }

                // The row's text and image are set right away, while the follow-state lookup above
                // finishes later.
                holder.loadImage(Xpressions_follow.this,model.getImage());
                holder.setBuddyid(model.getBuddyid());
                holder.setFollowersCount(model.getFollowers_count());
                holder.setUserUid(model.getUser_uid());
                holder.setHobby(model.getHobby());
                holder.setName(model.getName());
            }

            @Override
            public TopUserViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.xpressions_follow_layout,viewGroup,false);
                return new TopUserViewHolder(view);
            }
        };
        // Sets the adapter as the RecyclerView's initial content.
        recyclerView.setAdapter(topUsersAdapter);
        topUsersAdapter.notifyDataSetChanged();


    }
    /**
     * Builds, but does not start, the following and follower adapters for uid, each capped at the
     * 10 most recent entries by time. The tab buttons start them when chosen.
     */
    private void loadUserLists(String uid){
        Query followingQuery=firestore.collection("followings").document(uid)
                .collection("user_followings").orderBy("time", Query.Direction.DESCENDING)
                .limit(10);
        showFollowings(followingQuery);
        Query followerQuery=firestore.collection("followers").document(uid)
                .collection("user_followers").orderBy("time", Query.Direction.DESCENDING)
                .limit(10);
        showFollowers(followerQuery);
    }

    /**
     * True only when the active network is Wi-Fi or mobile. No manager, no active network, or any
     * other network type gives false.
     */
    private static boolean isConnectedtoInternet(Context context){
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            final NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {

                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Stops the current top-users adapter so its query listener is released, then builds a new one
     * for q, shows it and starts it.
     */
    private void showTopUsers(Query q){
        if(topUsersAdapter!=null){
            topUsersAdapter.stopListening();
        }
        FirestoreRecyclerOptions<Xpressions_follow_java>options= new FirestoreRecyclerOptions.Builder<Xpressions_follow_java>().setQuery(q, Xpressions_follow_java.class)
                .build();
        topUsersAdapter=new FirestoreRecyclerAdapter<Xpressions_follow_java, TopUserViewHolder>(options) {
            @Override
            protected void onBindViewHolder(final TopUserViewHolder holder, int position, final Xpressions_follow_java model) {
                final Button followButton=holder.rootView.findViewById(R.id.btn_follow);
                // A NullPointerException while building the lookup is printed, and the row is
                // still bound below.
                try{
                    firestore.collection("followers").document(model.getUser_uid()).collection("user_followers")
                            .document(currentUid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if(task.isSuccessful()){
                                if(task.getResult().exists()){
                                    followButton.setText("✔");
                                    followButton.setEnabled(false);
                                }else{
                                    followButton.setText(R.string.follow);
                                    followButton.setEnabled(true);

                                }
                            }
                        }
                    });
                }catch(NullPointerException e){
                    e.printStackTrace();
                }
                holder.loadImage(Xpressions_follow.this,model.getImage());
                holder.setBuddyid(model.getBuddyid());
                holder.setFollowersCount(model.getFollowers_count());
                holder.setUserUid(model.getUser_uid());
                holder.setHobby(model.getHobby());
                holder.setName(model.getName());
            }

            @Override
            public TopUserViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.xpressions_follow_layout,viewGroup,false);
                return new TopUserViewHolder(view);
            }
        };
        recyclerView.setAdapter(topUsersAdapter);
        topUsersAdapter.notifyDataSetChanged();
        topUsersAdapter.startListening();

    }
    /**
     * Builds the followers adapter without starting it. The discover tab starts it.
     */
    private void showFollowers(Query q){
        FirestoreRecyclerOptions<Xfollowers_java>followers= new FirestoreRecyclerOptions.Builder<Xfollowers_java>()
                .setQuery(q, Xfollowers_java.class)
                .build();
        followersAdapter=new FirestoreRecyclerAdapter<Xfollowers_java, FollowerViewHolder>(followers) {
            @Override
            protected void onBindViewHolder(final FollowerViewHolder holder, int position, final Xfollowers_java model) {
                final Button followButton=holder.rootView.findViewById(R.id.btn_follow);
                try{
                    firestore.collection("followers").document(model.getUid()).collection("user_followers")
                            .document(currentUid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if(task.isSuccessful()){
                                if(task.getResult().exists()){
                                    followButton.setText("✔");
                                    followButton.setEnabled(false);
                                }else{
                                    followButton.setText(R.string.follow);
                                    followButton.setEnabled(true);

                                }
                            }
                        }
                    });
                }catch (NullPointerException e){
                    e.printStackTrace();
                }

                // setUid starts the async profile read, and setTime fills the label from the
                // model's time.
                holder.setUid(model.getUid());
                holder.setTime(Xpressions_follow.this,model.getTime());
            }



            @Override
            public FollowerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.xpressions_follow_layout,viewGroup,false);
                return new FollowerViewHolder(view);
            }
        };
        // The first inserted rows hide the loading message.
        followersAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                loadingText.setVisibility(View.GONE);
            }
        });

    }
    /**
     * Builds the followings adapter without starting it. Its rows have no follow-state lookup; the
     * button keeps the xf1 text from the holder.
     */
    private void showFollowings(Query q){

        FirestoreRecyclerOptions<Xfollowers_java>followings= new FirestoreRecyclerOptions.Builder<Xfollowers_java>()
                .setQuery(q, Xfollowers_java.class)
                .build();
        followingsAdapter=new FirestoreRecyclerAdapter<Xfollowers_java, FollowingViewHolder>(followings) {
            @Override
            protected void onBindViewHolder(final FollowingViewHolder holder, int position, final Xfollowers_java model) {

                holder.setUid(model.getUid());
                holder.setTime(Xpressions_follow.this,model.getTime());

            }



            @Override
            public FollowingViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.xpressions_follow_layout,viewGroup,false);
                return new FollowingViewHolder(view);
            }
        };
        followingsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                loadingText.setVisibility(View.GONE);
            }
        });

    }
    /**
     * Each tab highlights its own button in the accent color, sets the others to black, and puts
     * its adapter on the list.
     */
    @Override
    public void onClick(View view) {
        if(view==topTenButton){
            topTenButton.setTextColor(getResources().getColor(R.color.bk_gd_register));
            ufollowButton.setTextColor(Color.BLACK);
            discoverButton.setTextColor(Color.BLACK);
            tagsButton.setTextColor(Color.BLACK);
            // This query has no orderBy or limit, so every active user with more than 25 followers
            // is loaded.
            Query topTenUserQuery=firestore.collection("users").whereEqualTo("active", true).whereGreaterThan("followers_count",25);

            showTopUsers(topTenUserQuery);
        }
        if(view==ufollowButton){
            topTenButton.setTextColor(Color.BLACK);
            ufollowButton.setTextColor(getResources().getColor(R.color.bk_gd_register));
            discoverButton.setTextColor(Color.BLACK);
            tagsButton.setTextColor(Color.BLACK);
            // Both adapters exist only after the auth listener has called loadUserLists. Until
            // then these tabs only recolor the buttons.
            if(followingsAdapter!=null){
                recyclerView.setAdapter(followingsAdapter);
                followingsAdapter.notifyDataSetChanged();
                followingsAdapter.startListening();
            }
        }
        if(view==discoverButton){
            topTenButton.setTextColor(Color.BLACK);
            ufollowButton.setTextColor(Color.BLACK);
            discoverButton.setTextColor(getResources().getColor(R.color.bk_gd_register));
            tagsButton.setTextColor(Color.BLACK);
            if(followersAdapter!=null){
                recyclerView.setAdapter(followersAdapter);
                followersAdapter.notifyDataSetChanged();
                followersAdapter.startListening();
            }
        }
        // A new tags adapter is built on each tap, so the list reflects the current searchUid or
        // currentUid.
        if(view==tagsButton){
            topTenButton.setTextColor(Color.BLACK);
            ufollowButton.setTextColor(Color.BLACK);
            tagsButton.setTextColor(getResources().getColor(R.color.bk_gd_register));
            discoverButton.setTextColor(Color.BLACK);
            Query followOfTagQuery;
            // A non-empty searchUid, taken from the launch intent, shows that user's tags instead
            // of the signed-in user's.
            if(!TextUtils.isEmpty(searchUid)){
                followOfTagQuery=firestore.collection("followersoftag")
                        .document(searchUid).collection("cats");
            }else{
                followOfTagQuery=firestore.collection("followersoftag")
                        .document(currentUid).collection("cats");
            }
            FirestoreRecyclerOptions<Xfollow_cat_java>followerOfTagOption=new FirestoreRecyclerOptions.Builder<Xfollow_cat_java>()
                    .setQuery(followOfTagQuery,Xfollow_cat_java.class)
                    .build();
            // The previous tags adapter is stopped before being replaced, so its listener does not
            // keep running.
            if(tagsAdapter!=null){
                tagsAdapter.stopListening();
            }
            tagsAdapter=new FirestoreRecyclerAdapter<Xfollow_cat_java, TagViewHolder>(followerOfTagOption) {
                @NonNull
                @Override
                public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.xfollow_tag_layout,parent,false);
                    return new TagViewHolder(view);
                }

                @Override
                protected void onBindViewHolder(@NonNull TagViewHolder holder, int position, @NonNull Xfollow_cat_java model) {
                    holder.setCat(model.getCat());
                }
            };
            recyclerView.setAdapter(tagsAdapter);
            tagsAdapter.notifyDataSetChanged();
            tagsAdapter.startListening();
            // Hidden right away because this adapter has no insert observer.
            loadingText.setVisibility(View.GONE);
        }
        if(view==goButton){
            Query searchQuery;
            // A chosen hobby gives up to 10 users of that hobby. Otherwise it gives up to 20
            // active users with more than 5 followers, highest count first.
            if((selectedHobby!=null)&&(!TextUtils.isEmpty(selectedHobby))){
                searchQuery=firestore.collection("users").whereEqualTo("hobby",selectedHobby)
                        .orderBy("followers_count", Query.Direction.DESCENDING)
                        .limit(10);
            }else{
                searchQuery=firestore.collection("users").whereEqualTo("active", true).whereGreaterThan("followers_count", 5)
                        .orderBy("followers_count", Query.Direction.DESCENDING)
                        .limit(20);
            }
            showTopUsers(searchQuery);

        }
    }

    /**
     * Adds the search action. Every keystroke replaces the top-users list with a buddyid prefix
     * search.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater=getMenuInflater();
        inflater.inflate(R.menu.menu_follow,menu);
        MenuItem item=menu.findItem(R.id.id_search);
        SearchView searchView=(SearchView)MenuItemCompat.getActionView(item);
        searchView.setQueryHint("Search by Id");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning false leaves submit to the SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Query searchQuery=firestore.collection("users").orderBy("buddyid")
                        .startAt(newText)
                        .endAt(newText + "\uf8ff")
                        .limit(10);
                showTopUsers(searchQuery);
                topUsersAdapter.startListening();

                return false;
            }
        });
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Records the hobby for the go button only; the list does not change until go is tapped.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        int slectedItem=hobbySpinner.getSelectedItemPosition();
        // The first spinner entry stands for no hobby filter.
        if(slectedItem==0){
            selectedHobby="";
        }else{
            selectedHobby=hobbySpinner.getItemAtPosition(slectedItem).toString().trim();
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * The sync item opens Xpress_sync_contact, and the home arrow finishes this screen.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        int itemId=item.getItemId();
        if(itemId==R.id.sync){
            Intent intent=new Intent(Xpressions_follow.this,Xpress_sync_contact.class);
            startActivity(intent);
        }
        if(itemId==android.R.id.home){
            finish();

        }


        // Every item is also passed to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the hobby spinner, then registers the auth listener and starts the current
     * top-users adapter.
     */
    @Override
    public void onStart() {
        super.onStart();
        String []colors= getResources().getStringArray(R.array.hobbies);
        hobbyList=new ArrayList<>(Arrays.asList(colors));

        ArrayAdapter<String>adapter=new ArrayAdapter<String>(Xpressions_follow.this,android.R.layout.simple_spinner_item,hobbyList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        hobbySpinner.setAdapter(adapter);
        // Restores the chosen hobby in the spinner by matching its text, or the first entry when
        // none is chosen.
        if((selectedHobby!=null)&&(!TextUtils.isEmpty(selectedHobby))){
            int spinnerPosition=adapter.getPosition(selectedHobby);
            hobbySpinner.setSelection(spinnerPosition);
        }else{
            hobbySpinner.setSelection(0);
        }
        // Adding the listener triggers its first callback, which sets currentUid and builds the
        // user lists.
        auth.addAuthStateListener(authListener);
        // This may be an adapter that showTopUsers created earlier, and not the one from onCreate.
        topUsersAdapter.startListening();
        // currentUid is also set by the auth listener. This assignment is skipped while auth.getCurrentUser()
        // is null.
        if(auth.getCurrentUser()!=null){
            currentUid=auth.getCurrentUser().getUid();
        }


    }

    /**
     * Stops the top-users listener and removes the auth listener, which the next onStart adds
     * back.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(topUsersAdapter!=null){
            topUsersAdapter.stopListening();
        }
        auth.removeAuthStateListener(authListener);

    }
}
