/*
 * Activity listing the signed-in user's buddies from a live Firestore query, with each buddy
 * document mapped to users and shown as one row. Each row's SettingViewHolder reads the buddy's
 * entry about this user and only then shows and enables the check box, attaching a listener that
 * writes the new value back. The adapter listens only between onStart and onStop. onBindViewHolder
 * rebinds recycled rows, so each bind must drop the previous row's listener before touching the
 * box.
 */
package xyz.evdezo.hibuddy;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Lists the current user's buddies ("users", the uid, "buddies") with a check box each. The box
 * is the buddy's entry for this user ("users", the buddy's uid, "buddies", this uid) field
 * "nirvana_allow": 1 lets that buddy pick this user in Nirvana_buddy_list and send a message, 0
 * does not.
 */
public class Nirvana_settings extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * Listens to the buddies query and rebuilds rows as documents change; it is created in
     * onCreate, so onStart always finds it set.
     */
    FirestoreRecyclerAdapter<users, SettingViewHolder> adapter;
    FirebaseAuth auth;
    FirebaseFirestore firestore;
    String currentUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nirvana_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.nirvana_recycle_settings);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        auth = FirebaseAuth.getInstance();
        // Needs a signed-in user; a null from getCurrentUser() would throw here.
        currentUid = auth.getCurrentUser().getUid();
        firestore = FirebaseFirestore.getInstance();

        Query pkQuery = firestore.collection("users").document(currentUid).collection("buddies");

        FirestoreRecyclerOptions<users> recycle_Options = new FirestoreRecyclerOptions.Builder<users>().setQuery(pkQuery, users.class).build();

        adapter = new FirestoreRecyclerAdapter<users, SettingViewHolder>(recycle_Options) {
            @Override
            protected void onBindViewHolder(SettingViewHolder holder, int position, users user_db) {
                holder.setName(user_db.getName());
                holder.loadImage(getApplicationContext(), user_db.getImage());
                // The buddy uid comes from each document's user_uid field, not from the document
                // id.
                holder.bindAllow(currentUid, user_db.getUser_uid());
            }

            @Override
            public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nirvana_settings_layout, parent, false);
                return new SettingViewHolder(view);
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with stopListening in onStop so the snapshot listener does not run while the
        // activity is stopped.
        adapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        adapter.stopListening();
    }

    /**
     * One buddy row. The box shows the stored value once it is read; a change writes 1 or 0.
     */
    public static class SettingViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        CheckBox allowBox;
        /**
         * Uid of the buddy this row shows now; the read callback compares against it to drop
         * results meant for an earlier binding.
         */
        String buddyUid = "";

        public SettingViewHolder(View settingRootView) {
            super(settingRootView);
            rootView = settingRootView;
            allowBox = (CheckBox) rootView.findViewById(R.id.check_nirvana_allow);
        }

        public void loadImage(Context context, String profileurl) {
            ImageView imageView = (ImageView) rootView.findViewById(R.id.user_photo);
            if ((profileurl != null) && !profileurl.isEmpty()) {
                // Loads the image at 100 by 100 pixels, centre cropped and cached on disk, first
                // showing a version at 1% of that size.
                com.bumptech.glide.Glide.with(context).load(profileurl).apply(((RequestOptions) RequestOptions.overrideOf(100, 100).centerCrop().clone()).diskCacheStrategy(DiskCacheStrategy.ALL)).thumbnail(0.01f).into(imageView);
            } else {
                imageView.setImageResource(R.mipmap.placeholder);
            }
        }

        public void setName(String name) {
            TextView nameText = (TextView) rootView.findViewById(R.id.txtuser_name);
            nameText.setText(name);
        }

        public void bindAllow(final String currentUid, final String uid) {
            buddyUid = uid;
            // Removing the listener first keeps the reset below from writing 0 for the buddy this
            // recycled row showed before.
            allowBox.setOnCheckedChangeListener(null);
            allowBox.setChecked(false);
            // Enabled once the buddy's entry for this user is read and exists.
            allowBox.setEnabled(false);
            // With no uid the box stays unchecked and disabled, and nothing is read.
            if (uid == null || uid.isEmpty()) {
                return;
            }
            final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
            firestore.collection("users").document(uid).collection("buddies").document(currentUid).get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot snapshot) {
                            // The row may have been bound to another buddy meanwhile.
                            if (!uid.equals(buddyUid)) {
                                return;
                            }
                            // getLong gives null when the document or the field is missing, which
                            // shows as unchecked; any stored value other than 1 also shows as
                            // unchecked.
                            Long allow = snapshot.getLong("nirvana_allow");
                            allowBox.setOnCheckedChangeListener(null);
                            allowBox.setChecked(allow != null && allow == 1);
                            // The box is editable only when the entry exists, since update fails
                            // on a missing document. If the read itself fails, no callback runs
                            // and the box stays disabled.
                            allowBox.setEnabled(snapshot.exists());
                            // Attached after setChecked so loading the stored value does not write
                            // it back.
                            allowBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton button, boolean checked) {
                                    // Writes the number 1 or 0 into the buddy's entry, keyed by
                                    // this user's uid.
                                    firestore.collection("users").document(uid).collection("buddies").document(currentUid)
                                            .update("nirvana_allow", checked ? 1 : 0);
                                }
                            });
                        }
                    });
        }
    }
}
