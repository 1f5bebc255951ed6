/*
 * Shows the signed-in user's home screen as two Firestore-backed lists: the groups they belong to
 * and their buddies. Each list is bound through a FirebaseUI FirestoreRecyclerAdapter that listens
 * to a subcollection under users/{uid}. onCreate applies a saved language, sends the user to
 * Language_select when nobody is signed in, and builds both queries and adapters; once per install
 * it also fills in missing profile fields through ensureUserProfile. The adapters deliver rows
 * only between startListening in onStart and stopListening in onStop. Tapping a row's name opens
 * its chat, tapping its photo shows a full-size overlay that a tap or the back key hides, and the
 * menu opens other screens or shares an invite link.
 */
package xyz.evdezo.hibuddy;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own click listener for the two buttons and the linear layout wired in onCreate; rows
 * in the two lists use their view holders' listeners and the adapter's photo listeners instead.
 */
public class Chat_screen extends AppCompatActivity implements View.OnClickListener {
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each id is tested in its own if with no else, so only the matching branch runs; every
        // item, handled or not, then reaches the superclass call, whose result is returned.
        int id = item.getItemId();

        // The item with id logout opens the app's store listing through an ACTION_VIEW intent; no
        // sign-out call is made here.
        if (id == R.id.logout) {
            android.content.Intent intent = new android.content.Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=xyz.evdezo.hibuddy"));
            startActivity(intent);
        }

        if(id == R.id.add_group)
        {
            startActivity(new Intent(Chat_screen.this, Add_group.class));
        }

        if (id == R.id.user_profile) {
            startActivity( new Intent(Chat_screen.this, User_Profile.class));
        }

        if (id == R.id.add_user) {
            startActivity(new Intent(Chat_screen.this, find_buddy.class));
        }

        // inviteFriends builds a short link asynchronously, so the share sheet appears only after
        // that request completes.
        if (id == R.id.invite_friends) {
            inviteFriends();
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Views found in onCreate; onClick compares the clicked view against them by reference.
     */
    private Button nirvanaButton, addBuddyButton;
    LinearLayout abcLayout;
    android.content.SharedPreferences prefs;

    /**
     * Top message text: it starts as the loading string, switches to the cs string when the
     * buddies subcollection is empty, and is cleared and hidden once buddy rows are first
     * inserted.
     */
    private TextView statusText;

    /**
     * Overlay that showFullImage fills and makes visible; it is set to GONE again by its own click
     * listener or by the back key.
     */
    ImageView fullImageView;

    FirebaseFirestore db;
    private FirebaseAuth auth;
    private RecyclerView groupsList;
    private RecyclerView usersList;
    /**
     * Both adapters are created in onCreate and started and stopped in onStart and onStop, so they
     * must exist before onStart runs.
     */
    private FirestoreRecyclerAdapter<groups_as_per_user, GroupViewHolder> groupsAdapter;
    private FirestoreRecyclerAdapter<users, UserViewHolder> usersAdapter;
    /**
     * Firebase Auth uid of the signed-in user, set in onCreate; both list queries, the buddy count
     * check and every profile write are scoped to users/{userUid}.
     */
    private String userUid;

    Toolbar toolbar;

    @Override
    public void onClick(View v) {
        // The nirvana button and the abc layout both open Nirvana; the add-buddy button opens
        // find_buddy, the same screen as the add_user menu item.
        if (v == nirvanaButton) {
            startActivity(new android.content.Intent(this, Nirvana.class));
        }

        if (v == addBuddyButton) {
            startActivity(new android.content.Intent(this, find_buddy.class));
        }

        if (v == abcLayout) {
            startActivity(new android.content.Intent(this, Nirvana.class));
        }

    }

    /**
     * One group row. The name and the photo both get this holder as their click listener, but only
     * the name opens a chat, and every bind replaces the photo's listener with one that shows the
     * full image.
     */
    public static class GroupViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener
                  {

        View itemView;
        TextView nameText;
        TextView unreadText;
        ImageView photoView;
        /**
         * Filled by setGroupId during binding and sent as the groupid extra when the name is
         * tapped; it stays null until the first bind.
         */
        String groupId;
        /**
         * Assigned only in loadPhoto's non-empty branch, so an empty or null URL leaves the
         * previous value in place.
         */
        String imageUrl;

        public GroupViewHolder(View itemView)
        {
            super(itemView);
            this.itemView = itemView;
            nameText = this.itemView.findViewById(R.id.txtgp_name);
            unreadText = this.itemView.findViewById(R.id.txt_unread_post_gp);
            nameText.setOnClickListener(this);
            photoView = this.itemView.findViewById(R.id.dp_photo);
            photoView.setOnClickListener(this);
        }

        /**
         * A real URL is loaded with Glide at 200x200, fit-center, caching both source and resized
         * data on disk, with the placeholder shown while loading and a 1% thumbnail drawn first. A
         * null or empty URL sets the placeholder directly, so a recycled row does not keep another
         * group's photo.
         */
        public void loadPhoto(Context ctx, String url) {
            ImageView image = itemView.findViewById(R.id.dp_photo);

            if (url != null && !url.equals("")) {
                imageUrl = url;
                if(itemView.getContext() != null)
                Glide.with(ctx).load(url)
                        .apply(RequestOptions.overrideOf(200, 200).fitCenter().clone()
                                .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.placeholder))
                        .thumbnail(0.01f).into(image);
            } else {
                image.setImageResource(R.mipmap.placeholder);
            }
        }

        public void setGroupName(String name)
        {
            TextView groupName = itemView.findViewById(R.id.txtgp_name);
            groupName.setText(name);
        }

        /**
         * Only a name tap opens Chatting_group. A photo tap reaches this method only until
         * onBindViewHolder installs its own listener, and it does nothing here.
         */
        @Override
        public void onClick(View v) {
            if(v == nameText) {
              Context context = v.getContext();
            Intent intent = new Intent(context, Chatting_group.class);
            intent.putExtra("groupid", groupId);
            context.startActivity(intent);
            }
        }

        public void setGroupId(String groupId)
        {
            this.groupId = groupId ;
        }

        /**
         * A null count leaves the previous text untouched; the adapter hides the text whenever the
         * count is null or 0, so the visible number comes only from a positive count.
         */
        public void setUnreadCount(Long unreadCount){
            if(unreadCount != null) {

                this.unreadText.setText(Long.toString(unreadCount));
            }
        }
    }

    /**
     * One buddy row. Besides the name, photo and unread count, it reads the buddy's own user
     * document to show a status or a last-online time; tapping the name opens Chatting_buddy for
     * that buddy's uid.
     */
    public static class UserViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener
    {

        TextView statusText;
        View itemView;
        /**
         * Holds the buddy's user uid, set by loadStatus and sent as the useruid extra on a name
         * tap; it is empty until bound.
         */
        String groupId = "";
        TextView nameText;
        TextView unreadText;
        String userName = "";
        ImageView photoView;
        String imageUrl = "";
        /**
         * Each holder calls FirebaseFirestore.getInstance(), which returns the shared default
         * instance rather than a new connection.
         */
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        DatabaseReference presenceRef;
        String currentUid;

        public UserViewHolder(View itemView)
        {
            super(itemView);
            this.itemView = itemView;
            nameText = this.itemView.findViewById(R.id.txtuser_name);
            unreadText = this.itemView.findViewById(R.id.txtunread_post_user);
            nameText.setOnClickListener(this);
            photoView = this.itemView.findViewById(R.id.user_photo);
            photoView.setOnClickListener(this);
            statusText = this.itemView.findViewById(R.id.txtstatus);
            // Reads the signed-in user's uid while the holder is built, which needs a current
            // user; onCreate returns before any adapter exists when there is none.
            currentUid = FirebaseAuth.getInstance().getCurrentUser().getUid();

            presenceRef = FirebaseDatabase.getInstance().getReference();

        }

        /**
         * A real URL gets the same Glide request as a group row. A null or empty URL loads the
         * placeholder through Glide with a circle crop, which also replaces any earlier request on
         * this ImageView, so a recycled row stops showing the previous buddy's photo.
         */
        public void loadPhoto(Context ctx, String url)
        {
            ImageView image = itemView.findViewById(R.id.user_photo);
            imageUrl = url;

            if (url != null && !url.equals(""))
            {
                if(itemView.getContext() != null)
                Glide.with(ctx).load(url)
                        .apply(RequestOptions.overrideOf(200, 200).fitCenter().clone()
                                .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.placeholder))
                        .thumbnail(0.01f).into(image);
            }
            else
            {
                Glide.with(ctx).load(R.mipmap.placeholder)
                        .apply( RequestOptions.circleCropTransform()).into(image);
            }
        }

        /**
         * Runs one users/{uid} read per bind and fills statusText when the read completes. A
         * non-empty status string is shown as is; an empty one falls back to last_online, read as
         * epoch milliseconds. An empty uid skips the read, and a failed read, a missing document
         * or a missing status field leaves the text as it was.
         */
        public void loadStatus(String group_id)
        {
            groupId = group_id;
            if(!TextUtils.isEmpty(groupId))
            db.collection("users").document(groupId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                   if(task.isSuccessful() && task.getResult() != null) {

                       DocumentSnapshot documentSnapshot = task.getResult();
                       if(documentSnapshot.get("status") != null){
                           String status = (String)documentSnapshot.get("status");
                           if(!TextUtils.isEmpty(status)){
                               statusText.setText(status);
                           }else{
                               // Example: a last_online of 86400000, one day in milliseconds,
                               // prints 02/01 00:00 when the device zone is UTC, because
                               // SimpleDateFormat formats in the device's default time zone.
                               if(documentSnapshot.get("last_online") != null && documentSnapshot.get("last_onine") != ""){
                                   try {
                                       // Firestore returns whole numbers as Long, so any other
                                       // stored type makes this cast throw; the catch below turns
                                       // that, or any formatting failure, into an empty status.
                                       Long l = (Long) documentSnapshot.get("last_online");
                                       // Locale.US keeps the digits in ASCII whatever language the
                                       // user picked in basicinfo.
                                       SimpleDateFormat sdf = new SimpleDateFormat("dd/MM HH:mm", Locale.US);
                                       Date netDate = (new Date(l));

                                       String parsedate = sdf.format(netDate);

                                       statusText.setText(parsedate);
                                   }catch(Exception e){
                                       statusText.setText("");
                                   }
                               }else
                               {
                                   statusText.setText("");
                               }
                           }
                       }
                   }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Only a name tap opens Chatting_buddy; the photo listener set in the constructor is
            // replaced on every bind by the adapter's full-image listener.
            if(v == nameText) {
                Context context = v.getContext();
                Intent intent = new Intent(context, Chatting_buddy.class);
                intent.putExtra("useruid", groupId);
                context.startActivity(intent);
            }
        }

        /**
         * Sets the visible name and keeps a copy in userName; a null name clears the text.
         */
        public void setName(String name)
        {
            TextView userWithID = itemView.findViewById(R.id.txtuser_name);
            userWithID.setText(name);
            userName = name;
        }

        /**
         * Same rule as the group row: null leaves the old text, and the adapter hides the view for
         * null or 0.
         */
        public void setUnreadCount(Long unreadCount){
            if(unreadCount != null) {
            this.unreadText.setText(unreadCount.toString());
            }
        }

    }

    /**
     * Read from basicinfo at the end of onCreate; ensureUserProfile writes it to the profile, or
     * an empty string when it is null.
     */
    private String hobby;

    /**
     * Reads users/{userUid} once. If the document exists, it merges each missing field from the
     * Firebase Auth profile: user_uid, email, mobileno, image (also when empty) and name. Each
     * field goes in its own set with SetOptions.merge, so one write never clears another field. It
     * then writes hobby and sets status to online with last_online 1. Nothing is written when the
     * document is absent or the read fails. The background thread only starts the request; the
     * results arrive in a Task callback.
     */
    private void ensureUserProfile(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                db.collection("users").document(userUid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot doc = task.getResult();
                            if (doc.exists()) {//user document is present
                                if (doc.get("user_uid") == null) {
                                    Map<String, Object> docData = new HashMap<>();
                                    docData.put("user_uid", userUid);
                                    db.collection("users").document(userUid).set(docData, SetOptions.merge());
                                }
                                if (doc.get("email") == null) {
                                    Map<String, Object> docData = new HashMap<>();
                                    // A user signed in without an email, for example by phone,
                                    // gets an empty string so the field exists on later reads.
                                    if (auth.getCurrentUser().getEmail() != null)
                                        docData.put("email", auth.getCurrentUser().getEmail());
                                    else
                                        docData.put("email", "");
                                    db.collection("users").document(userUid).set(docData, SetOptions.merge());
                                }

                                if (doc.get("mobileno") == null) {
                                    Map<String, Object> docData = new HashMap<>();
                                    if (auth.getCurrentUser().getPhoneNumber() != null)
                                        docData.put("mobileno", auth.getCurrentUser().getPhoneNumber());
                                    else
                                        docData.put("mobileno", "");
                                    db.collection("users").document(userUid).set(docData, SetOptions.merge());
                                }

                                // Unlike email and mobileno, which are filled only when absent,
                                // image is also refilled when it is stored as an empty string.
                                if (doc.get("image") == null || "".equals(doc.get("image"))) {
                                    Map<String, Object> docData = new HashMap<>();
                                    if (auth.getCurrentUser().getPhotoUrl() != null)
                                        docData.put("image", auth.getCurrentUser().getPhotoUrl().toString());
                                    else
                                        docData.put("image", "");

                                    db.collection("users").document(userUid).set(docData, SetOptions.merge());
                                }

                                // An empty name is replaced only by a display name. A missing name
                                // falls back to the display name, then the phone number, then an
                                // empty string; for example, a phone-only sign-in with no name
                                // field gets its phone number as the name.
                                if (doc.get("name") != null) {
                                    if ("".equals(doc.get("name"))) {
                                        if (auth.getCurrentUser().getDisplayName() != null) {
                                            Map<String, Object> docData = new HashMap<>();
                                            docData.put("name", auth.getCurrentUser().getDisplayName());
                                            db.collection("users").document(userUid).set(docData, SetOptions.merge());
                                        }
                                    }
                                } else {
                                    Map<String, Object> docData = new HashMap<>();
                                    if (auth.getCurrentUser().getDisplayName() != null)
                                        docData.put("name", auth.getCurrentUser().getDisplayName());
                                    else if (auth.getCurrentUser().getPhoneNumber() != null)
                                        docData.put("name", auth.getCurrentUser().getPhoneNumber());
                                    else
                                        docData.put("name", "");
                                    db.collection("users").document(userUid).set(docData, SetOptions.merge());
                                }

                                // Written whether or not it changed; a null hobby becomes an empty
                                // string.
                                if(hobby != null){
                                    Map<String, Object> docData = new HashMap<>();
                                    docData.put("hobby", hobby);
                                    db.collection("users").document(userUid).set(docData, SetOptions.merge());
                                }else {
                                    Map<String, Object> docData = new HashMap<>();
                                    docData.put("hobby", "");
                                    db.collection("users").document(userUid).set(docData, SetOptions.merge());
                                }

                                    // Runs for every existing document, regardless of the field
                                    // checks above.
                                    Map<String, Object> docData = new HashMap<>();
                                    docData.put("status", "online");
                                    docData.put("last_online", 1);
                                    db.collection("users").document(userUid).set(docData, SetOptions.merge());

                            }
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved language is applied after setContentView, so it affects strings fetched later,
        // such as the loading text, rather than the layout already inflated.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_screen);

        toolbar = findViewById(R.id.toolbar_buddychat);
        setSupportActionBar(toolbar);

        // Applies the language code stored under basicinfo/language to the app Resources; no saved
        // code keeps the current configuration.
        prefs = getSharedPreferences("basicinfo", MODE_PRIVATE);
        String lang = prefs.getString("language", null);
        if (lang != null) {
            Locale locale = new Locale(lang);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            android.content.res.Configuration conf = res.getConfiguration();
            conf.locale = locale;
            res.updateConfiguration(conf, dm);
        }

        nirvanaButton = findViewById(R.id.btn_nirvana);
        nirvanaButton.setOnClickListener(this);

        abcLayout = findViewById(R.id.linear_abc);
        abcLayout.setOnClickListener(this);

        addBuddyButton = findViewById(R.id.btn_addbuddy);
        addBuddyButton.setOnClickListener(this);

        fullImageView = findViewById(R.id.fullimage);

        statusText = findViewById(R.id.txt_show_msg);
        statusText.setText(getResources().getString(R.string.loading));


        groupsList = findViewById(R.id.recycle_gp_list);
        // The list's size does not change with its contents, so RecyclerView can skip relayout of
        // the parent when rows change.
        groupsList.setHasFixedSize(true);
        groupsList.setLayoutManager(new LinearLayoutManager(this));

        usersList = findViewById(R.id.recycle_user_list);
        usersList.setHasFixedSize(true);

        // Reverse layout draws position 0 at the bottom, so the buddy query, sorted by name
        // descending, reads top to bottom in ascending name order.
        LinearLayoutManager UserLL = new LinearLayoutManager(this);
        UserLL.setReverseLayout(true);
        UserLL.setStackFromEnd(true);
        usersList.setLayoutManager(UserLL);

        db = FirebaseFirestore.getInstance();
        auth = FirebaseAuth.getInstance();


        if (auth.getCurrentUser() == null) {
            // Not signed in: go back to language selection
            FirebaseAuth.getInstance().signOut();
            Intent intent = new Intent(this, Language_select.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // After finish() in onCreate, Android goes to onDestroy without onStart, and the
            // return skips the adapter setup that needs userUid.
            finish();
            return;

        } else {
            userUid = auth.getCurrentUser().getUid();
            // One-off read of the buddies subcollection used only to pick the message: loading
            // when there is at least one buddy, the cs string when there are none. A failed read
            // leaves the loading text.
            db.collection("users").document(userUid).collection("buddies").get().addOnCompleteListener(
                    new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                QuerySnapshot doc = task.getResult();
                                if (doc.size() > 0) {
                                    statusText.setText(getResources().getString(R.string.loading));
                                }else {
                                    statusText.setText(getResources().getString(R.string.cs));
                                }
                            }
                        }
                    }
            );
        }

        // Both queries sort by name descending; the groups list uses a normal layout and so shows
        // Z to A, while the reversed buddies layout flips its order.
        Query groupsQuery = db.collection("users").document(userUid).collection("groups_member_of")
                .orderBy("group_name", Query.Direction.DESCENDING);

        Query usersQuery = db.collection("users").document(userUid).collection("buddies")
                .orderBy("name", Query.Direction.DESCENDING);

        // No lifecycle owner is set on either options object, so listening is driven by hand in
        // onStart and onStop.
        FirestoreRecyclerOptions<groups_as_per_user> groupOptions =
                new FirestoreRecyclerOptions.Builder<groups_as_per_user>()
                        .setQuery(groupsQuery, groups_as_per_user.class)
                        .build();

        FirestoreRecyclerOptions<users> usersOptions =
                new FirestoreRecyclerOptions.Builder<users>()
                        .setQuery(usersQuery, users.class)
                        .build();

        groupsAdapter = new
                FirestoreRecyclerAdapter<groups_as_per_user, GroupViewHolder>(groupOptions) {
                    @Override
                    protected void onBindViewHolder(@NonNull GroupViewHolder holder,
                                                    int position,
                                                    @NonNull final groups_as_per_user model) {
                        // The unread text is visible only for a non-null, non-zero count; for
                        // example, 3 shows "3", while 0 or a missing field hides the view.
                        if (model.getUnread_post() != null) {
                            if(model.getUnread_post() == 0){
                             holder.unreadText.setVisibility(View.INVISIBLE);
                            }else{
                                holder.unreadText.setVisibility(View.VISIBLE);
                            }
                        }else {
                            holder.unreadText.setVisibility(View.INVISIBLE);
                        }
                        holder.setGroupName(model.getGroup_name());

                        // The application context ties the Glide request to the app rather than
                        // this activity, so it is not cancelled when the activity stops.
                        holder.loadPhoto(getApplicationContext(), model.getGroup_foto());

                        holder.setGroupId(model.getGroupid());
                        holder.setUnreadCount(model.getUnread_post());
                        ImageView photoView = holder.itemView.findViewById(R.id.dp_photo);
                        // Replaces the holder's photo listener on every bind and captures this
                        // row's model, so a tap opens the photo of the row as last bound; an empty
                        // photo URL does nothing.
                        photoView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clickedGroupImage = model.getGroup_foto();
                                if(!TextUtils.isEmpty(clickedGroupImage))
                                    showFullImage(clickedGroupImage);
                            }
                        });
                    }

                    @Override
                    public GroupViewHolder onCreateViewHolder(ViewGroup group, int i) {
                        View view = LayoutInflater.from(group.getContext())
                                .inflate(R.layout.chatscreen, group, false);

                        return new GroupViewHolder(view);
                    }
                };

        groupsList.setAdapter(groupsAdapter);
        groupsAdapter.notifyDataSetChanged();

        // Built like the groups adapter, except that each bind also starts a Firestore read of the
        // buddy's own user document for its status.
        usersAdapter = new FirestoreRecyclerAdapter<users, UserViewHolder>(usersOptions) {
            @Override
            protected void onBindViewHolder(@NonNull UserViewHolder holder,
                                            int position,
                                            @NonNull final users model) {
                if (model.getUnread_post() != null) {
                    if(model.getUnread_post() == 0) {
                        holder.unreadText.setVisibility(View.INVISIBLE);
                    } else {
                        holder.unreadText.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.unreadText.setVisibility(View.INVISIBLE);
                }



                holder.setName(model.getName());
                holder.loadPhoto(getApplicationContext(), model.getImage());
                // Because this runs on every bind, scrolling back to a row issues another read of
                // that buddy's document.
                holder.loadStatus(model.getUser_uid());

                holder.setUnreadCount(model.getUnread_post());

                ImageView photoView = holder.itemView.findViewById(R.id.user_photo);
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickedUserImage = model.getImage();

                        if(!TextUtils.isEmpty(clickedUserImage))
                        showFullImage(clickedUserImage);
                    }
                });
            }

            @Override
            public UserViewHolder onCreateViewHolder(ViewGroup group, int i) {
                View view = LayoutInflater.from(group.getContext())
                        .inflate(R.layout.chatscreen_users, group, false);
                return new UserViewHolder(view);
            }
        };

        // The first insert of buddy rows, which happens when the snapshot listener delivers data,
        // clears and hides the message; no handler shows it again if the list later becomes empty.
        usersAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver(){
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                statusText.setText("");
                statusText.setVisibility(View.INVISIBLE);
            }
        });
        usersList.setAdapter(usersAdapter);
        usersAdapter.notifyDataSetChanged();

        // The checked1 flag in check_data_again makes ensureUserProfile run once per install until
        // app data is cleared; it is set right after the request starts, whatever its outcome.
        if(userUid != null) {
            SharedPreferences checked_data = this.getSharedPreferences("check_data_again", Context.MODE_PRIVATE);
            if (checked_data.getInt("checked1", 0) == 0) {
                // we did not check yet if user document is complete
                ensureUserProfile();
                SharedPreferences.Editor preferencesEditor = checked_data.edit();
                preferencesEditor.putInt("checked1", 1);
                preferencesEditor.apply();
            }
        }

        // Uses the platform's short animation time for both the show and hide sets.
        animationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Read after ensureUserProfile has started; its callback reads the field only when the
        // Firestore read completes.
        SharedPreferences basicinfo = this.getSharedPreferences("basicinfo", Context.MODE_PRIVATE);
        hobby = basicinfo.getString("hobby", null);
    }

    String clickedGroupImage;
    String clickedUserImage;

    /**
     * Static, so it is shared by every instance of this activity. It is non-null while a show or
     * hide set runs, and onBackPressed takes a non-null value as the signal to close the image
     * instead of leaving.
     */
    private static Animator currentAnimator;

    private static int animationDuration;

    /**
     * Cancels any running set, then loads the URL at 600x600 center-crop into the overlay; the
     * load is skipped while the activity is finishing. It shows the overlay and starts a
     * decelerating set whose end or cancel clears currentAnimator. A tap on the overlay cancels
     * whatever set is running and starts a hide set that sets the overlay GONE on end or cancel.
     */
    private void showFullImage(final String url) {

        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        if(!isFinishing())
        Glide.with(this).load(url).apply(RequestOptions.overrideOf(600, 600).centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)).thumbnail(0.01f)
                .into(fullImageView);

        fullImageView.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(animationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                currentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                currentAnimator = null;
            }
        });
        set.start();
        // Stored after start so that a later tap or back press can cancel it.
        currentAnimator = set;

        // Clicking the full image hides it again.
        fullImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (currentAnimator != null) {
                    currentAnimator.cancel();
                }

                AnimatorSet set = new AnimatorSet();
                set.setDuration(animationDuration);
                set.setInterpolator(new DecelerateInterpolator());
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        fullImageView.setVisibility(View.GONE);
                        currentAnimator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        fullImageView.setVisibility(View.GONE);
                        currentAnimator = null;
                    }
                });
                set.start();
                currentAnimator = set;
            }
        });
    }
    /**
     * Asks Firebase Dynamic Links to build a short link with default Android parameters. On
     * success it shares the invite message and the short link through a plain-text ACTION_SEND
     * chooser; on failure it shows a short toast. Because the chooser opens from the completion
     * callback, it appears only after the network request finishes.
     */
    private void inviteFriends(){
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse("https://chatapp.example/"))
                .setDomainUriPrefix("https://links.chatapp.example")
                .setAndroidParameters(new com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder().build())
                .buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            Uri shortLink = task.getResult().getShortLink();
                            Uri flowchartLink = task.getResult().getPreviewLink();

                            //create intent
                            Intent intent = new Intent();


                            //set text which we want to share
                            String msg = getString(R.string.invite_friends_message) + "\n\n" + shortLink;

                            //set action of intent
                            intent.setAction(Intent.ACTION_SEND);

                            //add text in intent
                            intent.putExtra(Intent.EXTRA_TEXT, msg);
                            //set subject
                            intent.putExtra(Intent.EXTRA_SUBJECT, "ChatApp - Indian Social Platform!");
                            //set type of intent
                            intent.setType("text/plain");

                            startActivity(Intent.createChooser(intent, "Invite via : "));
                        } else {
                            Toast.makeText(Chat_screen.this, "Try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * While a set is running, back cancels it and starts a hide set whose end and cancel handlers
     * set the overlay GONE. Otherwise the superclass handles back, Tab_xpressions_main is opened
     * and this screen finishes.
     */
    @Override
    public void onBackPressed() {

        if (currentAnimator != null) {
            currentAnimator.cancel();

            AnimatorSet set = new AnimatorSet();
            set.setDuration(animationDuration);
            set.setInterpolator(new DecelerateInterpolator());
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    fullImageView.setVisibility(View.GONE);
                    currentAnimator = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    fullImageView.setVisibility(View.GONE);
                    currentAnimator = null;
                }
            });
            set.start();
            currentAnimator = null;
        }else {
            super.onBackPressed();
            Intent intent = new Intent(this, Tab_xpressions_main.class);

            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onStart() {
        // Starts both snapshot listeners; onStop stops them, so no snapshot updates these lists
        // while the activity is stopped.
        super.onStart();
        usersAdapter.startListening();
        groupsAdapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        groupsAdapter.stopListening();
        usersAdapter.stopListening();
    }

}
