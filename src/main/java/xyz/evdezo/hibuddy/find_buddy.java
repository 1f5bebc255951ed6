/*
 * Lists users from the Firestore users collection and lets the signed-in user add one as a buddy.
 * onCreate builds the first FirestoreRecyclerAdapter from the saved hobby. onStart and onStop
 * start and stop whatever adapter the adapter field holds, and loadBuddies swaps in a new one when
 * the Go button, the search box or contact sync picks a new query. A row's buddy button checks the
 * row, asks for confirmation, and on Yes reaches addBuddy through ConfirmBuddyListener and
 * AddBuddyRunnable. Contact sync reads phone numbers off the UI thread, looks each one up in the
 * Realtime Database and lists the matches.
 */
package xyz.evdezo.hibuddy;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.SetOptions;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class find_buddy extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    ImageView fullImage;
    TextView noticeText;
    String randomCode = "d";
    Spinner hobbySpinner;
    /**
     * Filled by syncContacts on a background thread and read back on the UI thread; every entry
     * starts either with + or with countryCode.
     */
    List<String> phoneNumbers;
    SharedPreferences prefs;
    /**
     * Read from the basicinfo prefs in onCreate. It is prefixed to contact numbers that lack a
     * leading +, and while it is null such numbers are skipped.
     */
    String countryCode;
    /**
     * Realtime Database root; syncContacts checks it for a child keyed by each full phone number.
     */
    private DatabaseReference database;
    /**
     * The list's current adapter. loadBuddies stops and replaces it, and onStart and onStop act on
     * whatever it holds at that moment.
     */
    FirestoreRecyclerAdapter<find_buddy_java_file, BuddyViewHolder> adapter;
    FirebaseFirestore firestore;
    /**
     * Own uid, set in onCreate and refreshed in onStart; it is the document id for the own buddies
     * list and for the contact_sync record.
     */
    String myUid;
    /**
     * These stay empty when the profile has no display name or photo; addBuddy writes them into
     * the buddy's mirror entry.
     */
    String myName ="";
    String myImage= "";
    private ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    Button goButton;
    Toolbar toolbar;
    private FirebaseAuth auth;
    /**
     * Starts as the saved hobby, then follows the spinner; an empty or null value means no hobby
     * filter in the Go, initial and sync-fallback queries.
     */
    private String hobby;
    /**
     * True only when the active network is Wi-Fi or mobile; no ConnectivityManager, no active
     * network or any other network type gives false. It checks the connection type, not whether a
     * server can be reached.
     */
    private static boolean isConnectedtoInternet(final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI)
                    return true;
                if (info.getType() == ConnectivityManager.TYPE_MOBILE)
                    return true;
            }
        }
        return false;
    }

    /**
     * Replaces the list's adapter with one bound to the given query. The Go button, the search box
     * and contact sync all use it, so each new query discards the previous rows instead of adding
     * to them.
     */
    private void loadBuddies( Query buddies){
        if (adapter != null) {
            // Stops the old adapter's snapshot listener first, because once the field is
            // overwritten nothing else would stop it.
            adapter.stopListening();
        }

        FirestoreRecyclerOptions<find_buddy_java_file> options = new FirestoreRecyclerOptions.Builder<find_buddy_java_file>()
                .setQuery(buddies, find_buddy_java_file.class)
                .build();
        // Binding here matches the adapter built in onCreate, so rows behave the same whichever
        // query produced them.
        adapter = new FirestoreRecyclerAdapter<find_buddy_java_file, BuddyViewHolder>(options) {
            @Override
            protected void onBindViewHolder(BuddyViewHolder holder, int position, final find_buddy_java_file model) {
                // setName runs before setBuddyid because setBuddyid shows the stored name when the
                // row has no buddyid.
                holder.setName(model.getName());
                holder.loadImage(getApplicationContext(), model.getImage());
                holder.setUserUid(model.getUser_uid());
                holder.setHobby(model.getHobby());
                holder.setBuddyid(model.getBuddyid());

                // Both the photo and the whole card open the profile screen with the row's uid and
                // buddyid.
                holder.photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(find_buddy.this, Xpress_buddy_info.class);
                        intent.putExtra("buddy_uid", model.getUser_uid());
                        intent.putExtra("buddyid", model.getBuddyid());
                        startActivity(intent);
                    }
                });

                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(find_buddy.this, Xpress_buddy_info.class);
                        intent.putExtra("buddy_uid", model.getUser_uid());
                        intent.putExtra("buddyid", model.getBuddyid());
                        startActivity(intent);
                    }
                });

                // Captured on each bind; a rebind installs a new listener holding the new row's
                // values.
                final String user_uid = model.getUser_uid();
                final String buddyName = model.getName();
                final String buddyImage = model.getImage();
                holder.makeBuddyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The checks run in order: offline, own row, then missing data. The first
                        // one that fails shows its toast and stops.
                        if (!isConnectedtoInternet(find_buddy.this)) {

                            Toast.makeText(find_buddy.this, getResources().getString(R.string.internet), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // A row carrying the viewer's own uid cannot be added.
                        if (user_uid != null && user_uid.equals(myUid)) {
                            Toast.makeText(find_buddy.this, getResources().getString(R.string.fb8), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Uid and name must be non-empty, but the image only has to be non-null. A
                        // row with image "" passes and reaches the dialog, while one with a null
                        // image shows fb9.
                        if (user_uid == null || buddyName == null || buddyImage == null || TextUtils.isEmpty(user_uid) || TextUtils.isEmpty(buddyName)) {
                            Toast.makeText(find_buddy.this, getResources().getString(R.string.fb9), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        showAddBuddyDialog(myUid, user_uid, buddyName, buddyImage);
                    }
                });

            }

            @Override
            public BuddyViewHolder onCreateViewHolder(ViewGroup group, int i) {
                View view = LayoutInflater.from(group.getContext())
                        .inflate(R.layout.find_buddy_layout, group, false);
                return new BuddyViewHolder(view);
            }
        };

        // Hides the notice text as soon as any rows arrive; if the query matches nothing, the
        // notice keeps its last text.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            //This class can be extended and added to RecyclerView.Adapter to receive callbacks when a data change happens.
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                noticeText.setVisibility(View.GONE);
            }
        });


        // setAdapter comes before startListening so snapshot results land in the attached list.
        // startListening is needed here because onStart only started the adapter that existed at
        // that time.
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.startListening();
    }


    /**
     * Row holder for find_buddy_layout. It keeps the row's name, uid, buddyid and image URL next
     * to its views; the constructor also reads the current Firebase user into myUid, mName and
     * mImage.
     */
    public static class BuddyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Starts empty; setName only replaces it with a non-empty value, and setBuddyid shows it
         * when the row has no buddyid.
         */
        String name ="";
        String userUid = "";
        TextView buddyIdText;
        TextView hobbyText;
        View itemView;
        ImageView photo;
        String buddyId;
        String myUid = "";
        String imageUrl = "";
        Button makeBuddyButton;
        String mName = "";
        String mImage = "";
        FirebaseUser user;
        CardView cardView;

        public BuddyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            buddyIdText = itemView.findViewById(R.id.txtuser_name_find_buddy);
            hobbyText = itemView.findViewById(R.id.txtuser_hobby_find_buddy);
            photo = itemView.findViewById(R.id.user_photo_find_buddy);
            makeBuddyButton = itemView.findViewById(R.id.btn_makebuddy);
            cardView = itemView.findViewById(R.id.recycle_chat_screen);

            // Read once, when the holder is created, not on every bind.
            user= FirebaseAuth.getInstance().getCurrentUser();
            if (user != null){

                myUid = user.getUid();
                if (user.getDisplayName() != null){
                    mName = user.getDisplayName();
                }

                if (user.getPhotoUrl() != null){
                    mImage = user.getPhotoUrl().toString();
                }
            }

        }


        /**
         * A null or empty hobby clears the text, so a recycled holder does not keep the previous
         * row's hobby.
         */
        public void setHobby(String hobby) {
            if (!TextUtils.isEmpty(hobby)) {
                hobbyText.setText(hobby);
            }else{
                hobbyText.setText("");
            }
        }

        /**
         * A non-empty URL is loaded at 100 by 100 pixels, fit-centred, with every version
         * disk-cached and a thumbnail at 1 percent size shown first. A null or empty URL shows the
         * circle-cropped placeholder instead. The Context passed in is the one Glide ties the
         * request to.
         */
        public void loadImage(Context ctx, final String image) {
            // Looks up the same view that photo holds.
            ImageView imageView = (ImageView) itemView.findViewById(R.id.user_photo_find_buddy);


            if (image != null && !image.isEmpty()){
                // imageUrl is only assigned on this branch.
                imageUrl = image;
                if (itemView.getContext() != null){
                    com.bumptech.glide.Glide
                            .with(ctx)
                            .load(image)
                            .apply(com.bumptech.glide.request.RequestOptions.overrideOf(100, 100).fitCenter().clone().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL))
                            .thumbnail(0.01f)
                            .into(imageView);
                }
            }
            else {
                com.bumptech.glide.Glide
                        .with(ctx)
                        .load(R.mipmap.placeholder)
                        .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                        .into(imageView);
            }
        }
        /**
         * A null or empty id leaves userUid at its previous value.
         */
        public void setUserUid(String userid) {
            if (userid != null && !userid.equals("")) {
                userUid = userid;
            }
        }

        /**
         * With an empty buddyid the label falls back to name, and buddyId itself is left as it
         * was.
         */
        public void setBuddyid(String buddyid) {
            if (!TextUtils.isEmpty(buddyid)) {
                buddyId = buddyid;
                buddyIdText.setText(buddyid);
            }
            else {
                buddyIdText.setText(name);
            }
        }

        /**
         * Null or empty names are ignored.
         */
        public void setName(String name) {

            if (name != null && !name.equals("")) {
                this.name = name;
            }
        }
    }

    /**
     * Go button: builds a query from the current hobby and hands it to loadBuddies. With a hobby
     * it asks for up to 50 users who have that hobby; without one it asks for the 20 users with
     * the latest last_online value.
     */
    @Override
    public void onClick(View v) {
        if (v == goButton) {

            Query findBy;

            if (hobby != null && !TextUtils.isEmpty(hobby)) {
                // With hobby "chess", this yields users whose hobby field equals chess, capped at
                // 50.
                findBy = (firestore.collection("users")).orderBy("hobby").whereEqualTo("hobby", hobby).limit(50);
            } else{
                findBy = firestore.collection("users").orderBy("last_online", Query.Direction.DESCENDING).limit(20);
            }

            loadBuddies(findBy);
        }

    }


    /**
     * Sets up the toolbar, list and spinner, gets the Firebase handles, checks sign-in, applies
     * the saved language and builds the first adapter. The adapter is not started here; onStart
     * runs after onCreate and starts it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_buddy);
        toolbar = findViewById(R.id.toolbar_follow);
        setSupportActionBar(toolbar);
        // Shows the title and the up arrow; a tap on the up arrow arrives in onOptionsItemSelected
        // as android.R.id.home.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        fullImage = findViewById(R.id.fullimage);
        noticeText = findViewById(R.id.txt_notice);
        phoneNumbers = new ArrayList<>();
        progressDialog = new ProgressDialog(this);

        goButton = findViewById(R.id.btn_go);
        goButton.setOnClickListener(this);

        recyclerView = findViewById(R.id.recycle_find_buddy);

        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        hobbySpinner = findViewById(R.id.spinner_hobby);

        // Spinner changes only update hobby; nothing reloads until Go is pressed.
        hobbySpinner.setOnItemSelectedListener(this);

        // Picks one character at random from the 36 digits and upper-case letters and stores it in
        // randomCode.
        Random random = new Random();
        String ALPHA_NUM = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder sb = new StringBuilder(1);
        for (int i = 0; i < 1; i++) {
            sb.append(ALPHA_NUM.charAt(random.nextInt(ALPHA_NUM.length())));
        }
        randomCode = sb.toString();
        database = FirebaseDatabase.getInstance("https://YOUR_DATABASE_ID.firebaseio.com/").getReference();
        firestore = FirebaseFirestore.getInstance();
        auth = FirebaseAuth.getInstance();
        // When auth.getCurrentUser() is null, the app goes to Language_select and this activity finishes.
        if (auth.getCurrentUser() == null) {
            FirebaseAuth.getInstance().signOut();

            Intent intent = new Intent(this, Language_select.class);
            // Clearing the task means back cannot return to this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            // Name and image keep their empty-string defaults when the profile lacks them.
            myUid = auth.getCurrentUser().getUid();
            if (auth.getCurrentUser().getDisplayName() != null) {
                myName = auth.getCurrentUser().getDisplayName();
            }
            if (auth.getCurrentUser().getPhotoUrl() != null) {
                myImage = auth.getCurrentUser().getPhotoUrl().toString();
            }
        }

        // The basicinfo prefs supply the country code, the language and the hobby.
        prefs = getSharedPreferences("basicinfo", MODE_PRIVATE);
        countryCode = prefs.getString("countrycode", null);
        String sharedLan = prefs.getString("language", null);
        hobby = prefs.getString("hobby", null);

        // Switches this activity's resources to the saved language code, so later getString calls
        // here return text in that language.
        if (sharedLan != null) {
            Locale locale = new Locale(sharedLan);
            Resources resources = getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = locale;
            resources.updateConfiguration(configuration, displayMetrics);
        }

        Query findBuddy;

        // Initial list: with a saved hobby, up to 20 users with that hobby; otherwise 20 users
        // whose followers_count is above 50, lowest count first. Firestore requires the first
        // orderBy to be on the field used in a range filter, which is why followers_count is both
        // filtered and sorted.
        if (hobby != null && !TextUtils.isEmpty(hobby)) {
            findBuddy = (firestore.collection("users")).orderBy("hobby").whereEqualTo("hobby", hobby).limit(20);
        } else{
            findBuddy = (firestore.collection("users")).whereGreaterThan("followers_count",50
            ).orderBy("followers_count", Query.Direction.ASCENDING).limit(20);
        }

        FirestoreRecyclerOptions<find_buddy_java_file> options = new FirestoreRecyclerOptions.Builder<find_buddy_java_file>()
                .setQuery(findBuddy, find_buddy_java_file.class)
                .build();

        adapter = new FirestoreRecyclerAdapter<find_buddy_java_file, BuddyViewHolder>(options) {
            @Override
            protected void onBindViewHolder(BuddyViewHolder holder, int position, final find_buddy_java_file model) {
                holder.setName(model.getName());
                holder.loadImage(getApplicationContext(), model.getImage());
                holder.setUserUid(model.getUser_uid());
                holder.setHobby(model.getHobby());
                holder.setBuddyid(model.getBuddyid());

                holder.photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(find_buddy.this, Xpress_buddy_info.class);
                        intent.putExtra("buddy_uid", model.getUser_uid());
                        intent.putExtra("buddyid", model.getBuddyid());
                        startActivity(intent);
                    }
                });

                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(find_buddy.this, Xpress_buddy_info.class);
                        intent.putExtra("buddy_uid", model.getUser_uid());
                        intent.putExtra("buddyid", model.getBuddyid());
                        startActivity(intent);
                    }
                });

                final String user_uid = model.getUser_uid();
                final String buddyName = model.getName();
                final String buddyImage = model.getImage();
                holder.makeBuddyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (!isConnectedtoInternet(find_buddy.this)) {

                            Toast.makeText(find_buddy.this, getResources().getString(R.string.internet), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Here a null uid also lands on the fb8 toast, whereas the copy in
                        // loadBuddies sends it to fb9.
                        if (user_uid == null || user_uid == null || user_uid.equals(myUid)) {
                            Toast.makeText(find_buddy.this, getResources().getString(R.string.fb8), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // As in loadBuddies, the image must be non-null but may be empty.
                        if (user_uid == null || buddyName == null || buddyImage == null || TextUtils.isEmpty(user_uid) || TextUtils.isEmpty(buddyName)) {
                            Toast.makeText(find_buddy.this, getResources().getString(R.string.fb9), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        showAddBuddyDialog(myUid, user_uid, buddyName, buddyImage);
                    }
                });

            }

            @Override
            public BuddyViewHolder onCreateViewHolder(ViewGroup group, int i) {
                View view = LayoutInflater.from(group.getContext())
                        .inflate(R.layout.find_buddy_layout, group, false);
                return new BuddyViewHolder(view);
            }
        };

        // Same notice hiding as in loadBuddies.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            //This class can be extended and added to RecyclerView.Adapter to receive callbacks when a data change happens.
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                noticeText.setVisibility(View.GONE);
            }
        });


        // The adapter is attached but not started; onStart calls startListening on it.
        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

    }


    /**
     * Adds the search box. Every text change, not just a submit, runs a new query through
     * loadBuddies, capped at 10 users.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_follow, menu);

        final MenuItem id = menu.findItem(R.id.id_search);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(id);

        searchView.setQueryHint("Search by Id");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submit does nothing extra; returning false leaves it to the SearchView's own
                // handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {

                if (!isConnectedtoInternet(find_buddy.this)) {

                    Toast.makeText(find_buddy.this, getResources().getString(R.string.internet), Toast.LENGTH_SHORT).show();
                    return false;
                }

                Query findBy;
                // Digits only means a phone search: typing 15551234 asks for mobileno equal to
                // +15551234. An empty box also counts as digits only, so clearing it searches for
                // mobileno "+".
                if (TextUtils.isDigitsOnly(query)) {
                    // The prefix here is always the literal +, not the saved countryCode field.
                    String countryCode = "+" ;
                    findBy = (firestore.collection("users")).orderBy("mobileno").whereEqualTo("mobileno", countryCode + query.toLowerCase()).limit(10);

                }
                else {
                    findBy = firestore.collection("users").orderBy("buddyid").startAt(query.toLowerCase()).endAt(query.toLowerCase() + "\uf8ff").
                            limit(10);
                }
                loadBuddies(findBy);
                return false;
            }
        });


        super.onCreateOptionsMenu(menu);
        return true ;

    }

    /**
     * Dismisses the progress dialog if it is still showing when the activity goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }

    }
    /**
     * Position 0 of the hobbies list means no hobby and is stored as ""; any other position stores
     * that entry, trimmed.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int pos = hobbySpinner.getSelectedItemPosition();

        if (pos == 0 ) {

            hobby ="";
        }
        else {
            hobby = hobbySpinner.getItemAtPosition(pos).toString().trim();

        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Sync runs only when online: it shows the fb2 notice and calls syncContacts on a new thread,
     * because that method reads the contacts cursor. Home closes the activity. Every item still
     * goes on to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.sync) {
            if (!isConnectedtoInternet(this)) {

                Toast.makeText(this, getResources().getString(R.string.internet), Toast.LENGTH_SHORT).show();
            } else {

                noticeText.setText(getResources().getString(R.string.fb2));
                noticeText.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    public void run() {
                        syncContacts();
                    }

                }).start();
            }
        }

        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Request code that ties the permission answer in onRequestPermissionsResult back to
     * checkContactsPermission.
     */
    private static final int READ_CONTACTS_PERMISSIONS_REQUEST = 444;

    /**
     * Below Android M the permission is granted at install, so the result is true. From M on, it
     * is true if the permission is already granted; otherwise both branches request it and false
     * is returned, and the answer arrives later in onRequestPermissionsResult.
     */
    private boolean checkContactsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, READ_CONTACTS_PERMISSIONS_REQUEST);
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, READ_CONTACTS_PERMISSIONS_REQUEST);
                }
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int req, String[] perm, int[] res) {
        super.onRequestPermissionsResult(req, perm, res);
        switch (req) {
            case READ_CONTACTS_PERMISSIONS_REQUEST:
                // Only a single granted result restarts the sync, and here syncContacts runs on
                // the UI thread rather than on a new thread as it does from the menu.
                if (res.length == 1 && res[0] == PackageManager.PERMISSION_GRANTED) {
                    syncContacts();
                }
                break;
        }
    }



    /**
     * Writes the buddy pair in two steps. First it writes users/myUid/buddies/buddyUid with the
     * buddy's uid, name and image, unread_post 0 and last_active in epoch millis. Only after that
     * write succeeds does it write the mirror users/buddyUid/buddies/myUid with this user's myName
     * and myImage. If the first write fails, no mirror is written. Both set calls replace the
     * whole document, so adding an existing buddy again resets unread_post to 0. The method only
     * starts the writes and returns.
     */
    final void addBuddy(final String myUid, final String buddyUid, final String buddyName,
                        final String buddyImage){
        Map<String, Object> follow = new HashMap<>();
        follow.put("user_uid", buddyUid);
        follow.put("name", buddyName);
        follow.put("image", buddyImage);
        follow.put("unread_post",0);
        follow.put("last_active", Calendar.getInstance().getTimeInMillis());
        (firestore.collection("users").document(myUid).collection("buddies").
                document(buddyUid).set(follow)).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

                // Mirror entry so the buddy also lists this user
                Map<String, Object> follower = new HashMap<>();
                // user_uid here is this user's, so the buddy's entry points back to the current
                // user.
                follower.put("user_uid",myUid);
                follower.put("name", myName);
                follower.put("image", myImage);
                follower.put("unread_post",0);
                follower.put("last_active", Calendar.getInstance().getTimeInMillis());
                firestore.collection("users").document(buddyUid).collection("buddies").document(myUid).set
                        (follower).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                    }
                });
            }
        });

    }

    /**
     * Asks for confirmation. Yes goes to ConfirmBuddyListener with the same four values; Cancel
     * only closes the dialog.
     */
    private void showAddBuddyDialog(final String myUid, final String buddyUid, final String buddyName,
                                 final String buddyImage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = getResources().getString(R.string.findbuddy1);
        builder.setMessage(message);

        String stringPositive = getResources().getString(R.string.yes);
        String stringNegative = getResources().getString(R.string.cancel);

        builder.setPositiveButton(stringPositive, new ConfirmBuddyListener(this, myUid, buddyUid, buddyName, buddyImage));
        builder.setNegativeButton(stringNegative, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Runs in two phases. First, on the calling thread, it reads contact phone numbers into
     * phoneNumbers. Then, on the UI thread, it looks each one up in the Realtime Database, lists
     * the matches and records them in contact_sync/myUid. When every lookup has answered,
     * checkSync falls back to a general list if nothing was ever recorded. Without contacts
     * permission it returns at once; if permission is then granted, onRequestPermissionsResult
     * calls it again.
     */
    private void syncContacts() {

        if (!checkContactsPermission()){
            return;
        }

        // Only numbers made of digits and + pass: "5551234" passes, while "555-1234" or "555 1234"
        // is skipped.
        Pattern p = Pattern.compile("[0-9+]*");
        // Reads all phone rows of every contact, with no projection or filter.
        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        if (phones != null) {
            while (phones.moveToNext()) {

                // data1 is the column that holds the phone number for these rows.
                String number = phones.getString(phones.getColumnIndex("data1"));
                if(p.matcher(number).matches()){
                    // Numbers that already start with + are kept. Others get countryCode
                    // prepended, so 5551234 becomes countryCode followed by 5551234, and they are
                    // dropped while countryCode is null.
                    if (number.startsWith("+")){
                        phoneNumbers.add(number);
                    }else if (countryCode != null){
                        phoneNumbers.add(countryCode + number);
                    }
                }
            }

            phones.close();
        }

        // The lookups, the Firestore calls and the view updates all run on the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                // Add contacts to recycle view
                final List<String> filter = new ArrayList<>();
                // Counts the lookups still waiting. Each answer, found or cancelled, decrements
                // it, and the answer that brings it to 0 runs checkSync; with 3 numbers, the third
                // answer triggers it. Single-element arrays let the anonymous listeners change
                // these values.
                final int[] pending = {phoneNumbers.size()};
                // Filled in further down, after every lookup is registered, and read only from the
                // lookup callbacks.
                final Runnable[] checkSync = new Runnable[1];
                for (int i = 0; i<phoneNumbers.size()+1; i++) {

                    if (i < phoneNumbers.size()) {
                        noticeText.setText(getResources().getString(R.string.fb3));
                        final String phone = phoneNumbers.get(i);
                        // Checks whether a node keyed by this full number exists.
                        database.child(phoneNumbers.get(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                if (dataSnapshot.exists()) {
                                    noticeText.setText(getResources().getString(R.string.fb4));
                                    // At most 9 distinct numbers go into filter. Each new match
                                    // rebuilds the list with whereIn over all the numbers so far,
                                    // so the list grows as matches arrive.
                                    if (filter.size() < 9 && !filter.contains(phone)) {
                                        filter.add(phone);
                                        Query findBuddy = (firestore.collection("users")).
                                                whereIn("mobileno", filter);

                                        loadBuddies(findBuddy);
                                    }

                                    Map<String, Object> sync = new HashMap<>();
                                    // arrayUnion adds the number only if it is absent, and merge
                                    // keeps the document's other fields.
                                    sync.put("mobileno", FieldValue.arrayUnion(phone));
                                    firestore.collection("contact_sync").document(myUid).set(sync, SetOptions.merge());
                                }
                                if (--pending[0] == 0) {
                                    checkSync[0].run();
                                }
                            }

                            public void onCancelled(DatabaseError databaseError) {
                                if (--pending[0] == 0) {
                                    checkSync[0].run();
                                }
                            }
                        });
                    }
                }
                // Final check: reads contact_sync/myUid and stops if the read fails or the
                // document exists, which means some number matched now or in an earlier sync.
                // Otherwise it shows fb6 and lists users by hobby, or by latest last_online, up to
                // 50.
                checkSync[0] = new Runnable() {
                    public void run() {
                (firestore.collection("contact_sync").document(myUid)).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (!task.isSuccessful()){
                            return;
                        }

                        if (task.getResult().exists()) {
                            return;
                        }
                        Toast.makeText(find_buddy.this, getResources().getString(R.string.fb6), Toast.LENGTH_SHORT).show();

                        Query findBuddy;

                        if (hobby != null && !TextUtils.isEmpty(hobby)) {
                            findBuddy = (firestore.collection("users")).orderBy("hobby").whereEqualTo("hobby", hobby).limit(50);
                        } else{
                            findBuddy = firestore.collection("users").orderBy("last_online", Query.Direction.DESCENDING).limit(50);
                        }



                        loadBuddies(findBuddy);

                    }
                });
                    }
                };
                // With no numbers, no callback would ever run checkSync, so it runs here directly.
                if (phoneNumbers.isEmpty()) {
                    checkSync[0].run();
                }
            }
        });
    }

    /**
     * Rebuilds the hobby spinner from the hobbies array on every start and selects the saved
     * hobby, or position 0 when there is none. Then it starts the current list adapter and
     * refreshes myUid.
     */
    @Override
    public void onStart() {
        super.onStart();

        List<String> list = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.hobbies)));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        hobbySpinner.setAdapter(adapter);

        if (hobby != null && !TextUtils.isEmpty(hobby)) {
            // getPosition looks for an entry equal to hobby, so the saved value must match a
            // hobbies entry exactly.
            int spinnerPosition = adapter.getPosition(hobby);
            hobbySpinner.setSelection(spinnerPosition);
        }
        else {
            hobbySpinner.setSelection(0);
        }

        noticeText.setText(getResources().getString(R.string.loading));
        // this.adapter is the list adapter field; the local adapter above belongs to the spinner.
        this.adapter.startListening();
        myUid = auth.getCurrentUser().getUid();


    }
    /**
     * Pairs with onStart: stops the snapshot listener of whichever adapter is current.
     */
    @Override
    public void onStop() {
        super.onStop();
        adapter.stopListening();

    }

    /**
     * Keeps the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed       ();
    }


    @Override
    public void onPause(){
        super.onPause();
    }
}
