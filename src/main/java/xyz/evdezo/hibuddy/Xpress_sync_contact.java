/*
 * Reads the device's phone numbers, checks each one against a separate Realtime Database keyed by
 * number, and lists the matching users from the Firestore users collection with a follow button on
 * each row. A click disables the button and runs syncContacts on a new thread. syncContacts checks
 * the contacts permission, gathers numbers into phoneNumbers, then posts one lookup per number to
 * the UI thread. Each match is recorded in contact_sync/<currentUid> and rebuilds the list through
 * bindFollowQuery, which swaps in a new FirestoreRecyclerAdapter. The adapter listens only between
 * onStart and onStop.
 */
package xyz.evdezo.hibuddy;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.SetOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class Xpress_sync_contact extends AppCompatActivity implements View.OnClickListener {
    Button getContactButton;
    TextView statusText;
    /**
     * Numbers gathered by syncContacts: each one is either kept as written when it starts with +
     * or prefixed with countryCode. The lookup loop in syncContacts then reads them.
     */
    List<String> phoneNumbers;
    DatabaseReference followDatabase;
    RecyclerView contactList;
    private ProgressDialog progressDialog;
    //Firebase search
    private FirestoreRecyclerAdapter<Xpressions_follow_java, Xpressions_follow.TopUserViewHolder> followAdapter;
    //shared preference
    SharedPreferences preferences;
    /**
     * Prefix for numbers that have no leading +. It is read once in onCreate from the basicinfo
     * preferences and is null when unset, in which case such numbers are skipped.
     */
    String countryCode;
    //contact sync database
    DatabaseReference mobileSyncDatabase;
    FirebaseFirestore firestore;

    //bind follow query
    private void bindFollowQuery(Query query) {
        FirestoreRecyclerOptions<Xpressions_follow_java> options = new FirestoreRecyclerOptions.Builder<Xpressions_follow_java>().setQuery(query, Xpressions_follow_java.class).build();
        // Each call builds a new adapter for the given query. The old adapter is stopped first so
        // its snapshot listener no longer updates a list it does not drive.
        if (followAdapter != null) {
            followAdapter.stopListening();
        }
        followAdapter = new FirestoreRecyclerAdapter<Xpressions_follow_java, Xpressions_follow.TopUserViewHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull Xpressions_follow.TopUserViewHolder holder, int position, @NonNull Xpressions_follow_java model) {

                final Button followBtn = holder.rootView.findViewById(R.id.btn_follow);
                
                try {
                    // The follow state of each row comes from followers/<user_uid>/user_followers/<currentUid>,
                    // the document a follow writes.
                    // Both branches set the text and the enabled flag because holders are recycled
                    // and would otherwise keep another row's state.
                    firestore.collection("followers").document(model.getUser_uid()).collection("user_followers")
                    .document(Xpressions_follow.currentUid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            // A failed read counts the same as not following, so the button is
                            // offered again.
                            if (task.isSuccessful() && task.getResult().exists()){
                                followBtn.setText("\u2714");
                                followBtn.setEnabled(false);
                            } else {
                                followBtn.setText(R.string.follow);
                                followBtn.setEnabled(true);
                            }
                        }
                    });
                }catch (NullPointerException ne){
                    ne.printStackTrace();
                }

                //check if this is not matching buddyid ,then remove follow button to hide that
                if (model.getBuddyid() != null
                        && !TextUtils.isEmpty(model.getBuddyid())) {
                    followBtn.setVisibility(View.VISIBLE);
                }else {
                    followBtn.setVisibility(View.GONE);
                }
                // The other row fields go to the holder's setters; loadImage gets the activity as
                // its context.
                holder.loadImage(Xpress_sync_contact.this, model.getImage());
                holder.setBuddyid(model.getBuddyid());
                holder.setFollowersCount(model.getFollowers_count());
                holder.setUserUid(model.getUser_uid());
                holder.setHobby(model.getHobby());
                holder.setName(model.getName());
            }

            @NonNull
            @Override
            public Xpressions_follow.TopUserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // attachToRoot is false because the RecyclerView adds the row view itself.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xpressions_follow_layout, parent, false);
                return new Xpressions_follow.TopUserViewHolder(view);
            }
        };

        // Whenever this callback fires, the status text changes and the sync button is enabled
        // again. This is one of only three places that re-enable it.
        followAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            // Only insertions are observed, so rows that are changed or removed leave the status
            // text and the button as they are.
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                statusText.setText(getResources().getString(R.string.fb5));
                getContactButton.setEnabled(true);
            }
        });
        // setAdapter replaces the previous adapter. startListening comes last so the first
        // snapshot reaches an adapter that is already attached and observed.
        contactList.setAdapter(followAdapter);
        followAdapter.notifyDataSetChanged();

        followAdapter.startListening();
    }

    //xcheck permission
    private boolean checkContactsPermission() {
        //check api version of device whether it is equal or higher than Marshmallow
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //android version is below marshmallow,no need to check permission since already granted
            return true;
        }
        // checkSelfPermission is only used from API 23 on, which the check above guarantees.
        if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            //android version is above marshmallow,  permission already granted
            return true;
        } else {
            //permission was not granted
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                // Both branches send the same request with code 444, the value
                // onRequestPermissionsResult matches. The answer comes later, so returning false
                // ends this sync and the result handler starts it again.
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 444);
            } else {
                //request runtime
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 444);
            }
            return false;
        }
    }

    //sync contact from device to find who is having app
    private void syncContacts() {
        //check permission before reading contacts
        if (!checkContactsPermission()) {
            return;
        }
        // matches() needs the whole number to be digits and +, so an entry written with spaces,
        // dashes or brackets, such as +1 555-0100, is skipped rather than cleaned up.
        Pattern pattern = Pattern.compile("[0-9+]*");
        //get contact content resolver
        ContentResolver contentResolver = getContentResolver();
        //get all contact phones
        Cursor phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);

        //go to each contact in cursor
        while (phones.moveToNext()) {
            // A missing NUMBER column makes getColumnIndexOrThrow throw IllegalArgumentException,
            // and a null number makes matcher throw NullPointerException. Either one only skips
            // that row.
            try {
                String phone = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                if (pattern.matcher(phone).matches()) {
                    // For example, +4412345 is added unchanged, while 012345 becomes countryCode
                    // followed by 012345. With no country code stored, the local number is
                    // dropped.
                    if (phone.startsWith("+")) {
                        phoneNumbers.add(phone);
                    } else if (countryCode != null) {
                        phoneNumbers.add(countryCode + phone);
                    }
                }
            } catch (NullPointerException ne) {
            }catch (IllegalArgumentException ie){

            }
        }
        phones.close();
        // Lookups and view updates are posted to the UI thread because, when called from onClick,
        // this method runs on a worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // addedNumbers is the list given to whereIn. It grows by one distinct matched
                // number per hit and stops at 9.
                final List<String> addedNumbers = new ArrayList<String>();
                // This read starts once the last lookup has answered, so every match is written
                // to contact_sync before it. On success with a failed snapshot check (no number
                // matched), it shows fb6 and re-enables the button.
                final int[] answered = {0};
                final Runnable syncCheck = new Runnable() {
                    @Override
                    public void run() {
                        firestore.collection("contact_sync").document(Xpressions_follow.currentUid)
                                .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {

                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                                if (task.isSuccessful()) {
                                    if (!task.getResult().exists()) {
                                        statusText.setText(getResources().getString(R.string.fb6));
                                        getContactButton.setEnabled(true);
                                    }
                                }
                            }
                        });
                    }
                };
                //loop to get contact numbers
                for (int i = 0; i < phoneNumbers.size() + 1; i++) {
                    if (i < phoneNumbers.size()) {
                        statusText.setText(getResources().getString(R.string.fb3));
                        String phoneNumber = phoneNumbers.get(i);
                        // Each number is a child key in the sync database. Only whether the key
                        // exists is used; its value is never read.
                        mobileSyncDatabase.child(phoneNumbers.get(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    statusText.setText(getResources().getString(R.string.fb4));
                                    // The cap keeps the whereIn list at 9 values. Later matches
                                    // are still recorded in contact_sync below, but they are not
                                    // listed.
                                    if (addedNumbers.size() < 9) {
                                        //prevent duplication
                                        if (!addedNumbers.contains(phoneNumber)) {
                                            addedNumbers.add(phoneNumber);
                                            //firebase query
                                            Query query = firestore.collection("users").whereIn("mobileno", addedNumbers);
                                            //bind query
                                            bindFollowQuery(query);
                                        }
                                    }
                                    //update firebase to maintain this number has already used our app

                                    Map<String, Object> numbers = new HashMap<>();
                                    // arrayUnion with a merge set adds the number to the mobileno
                                    // array only if it is not there yet. It creates the document
                                    // on the first match and leaves other fields as they are.
                                    numbers.put("mobileno", FieldValue.arrayUnion(phoneNumber));
                                    firestore.collection("contact_sync").document(Xpressions_follow.currentUid).set(numbers, SetOptions.merge());
                                }
                                // The counter counts answers, matched or not. With 3 numbers, the
                                // third callback raises it to 3 and runs syncCheck once. It is a
                                // one-element array so the anonymous listeners can change it.
                                if (++answered[0] == phoneNumbers.size()) {
                                    syncCheck.run();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // A cancelled lookup still counts, so one failed read does not
                                // keep syncCheck from running.
                                if (++answered[0] == phoneNumbers.size()) {
                                    syncCheck.run();
                                }
                            }
                        });
                    }
                }

                // With no numbers read there is no answer to wait for.
                if (phoneNumbers.isEmpty()) {
                    syncCheck.run();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The button stays disabled until the adapter observer or the contact_sync check turns it
        // back on, or the contacts permission is denied.
        if (v == getContactButton) {
            // Disabling the button keeps a second click from starting another sync over the same
            // phoneNumbers list.
            statusText.setText(getResources().getString(R.string.wait));
            getContactButton.setEnabled(false);
            //sync contact from device using background thread to avoid UI Freeze
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    syncContacts();
                }
            });
            thread.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xpress_sync_contact);
        getContactButton = (Button) findViewById(R.id.btn_getcontact);
        statusText = (TextView) findViewById(R.id.txt_msg);
        getContactButton.setOnClickListener(this);
        phoneNumbers = new ArrayList<>();
        followDatabase = FirebaseDatabase.getInstance().getReference();
        progressDialog = new ProgressDialog(this);
        contactList = (RecyclerView) findViewById(R.id.recycle_contact_sync);
        contactList.setHasFixedSize(true);
        // Reverse layout puts the first adapter item at the bottom of the list.
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setReverseLayout(true);
        contactList.setLayoutManager(layoutManager);

        //shared preference for country code
        preferences = getSharedPreferences("basicinfo", MODE_PRIVATE);
        // Read only here, so a later change to the stored code takes effect only when the activity
        // is created again.
        countryCode = preferences.getString("countrycode", null);
        // A second database instance holds the phone-number keys, while followDatabase points at
        // the default one.
        mobileSyncDatabase = FirebaseDatabase.getInstance("https://sync-database.example/").getReference();//firebase database for call sync
        firestore = FirebaseFirestore.getInstance();

    }

    LinearLayoutManager layoutManager;
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (followAdapter != null) {
            followAdapter.stopListening();
        }
    }

    //checking granted or not
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 444:
                // One permission was requested, so a grant gives exactly one granted entry. An
                // empty result from an interrupted request falls to the else branch.
                if (grantResults.length == 1 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    // Here syncContacts runs on the main thread, not on the worker thread that
                    // onClick uses.
                    syncContacts();
                } else {
                    getContactButton.setEnabled(true);
                }
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Listening stops while the screen is hidden and starts again in onStart. Before the first
        // match there is no adapter, so both do nothing.
        if (followAdapter != null) {
            followAdapter.stopListening();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (followAdapter != null) {
            followAdapter.startListening();
        }
    }
}
