/*
 * Lists the signed-in user's buddies whose nirvana_allow field equals 1 and opens a send-message
 * screen for the buddy whose card is tapped. onCreate builds the query, the Firestore adapter and
 * the toolbar with an up button. The adapter starts listening in onStart and stops on pause, and
 * the screen also finishes on pause, so leaving it always closes it. Each row holder stores the
 * buddy's uid at bind time and passes it as the "useruid" extra to Nirvana_send_msg.
 */
package xyz.evdezo.hibuddy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class Nirvana_buddy_list extends AppCompatActivity {

    private RecyclerView recyclerView;
    FirestoreRecyclerAdapter<users, BuddyViewHolder> adapter;
    FirebaseAuth auth;
    FirebaseFirestore firestore;
    String currentUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nirvana_buddy_list);

        //Setting up toolbar
        Toolbar ldToolbar = findViewById(R.id.toolbar_nirvana_list);
        setSupportActionBar(ldToolbar);
        // The up arrow is reported as android.R.id.home and handled in onOptionsItemSelected as a
        // Back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.nirvana_recycle_buddy_list);

        //setting feature that when new items are added, the layout will not be messed!!
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this ));

        //initialize firebase's instances
        auth = FirebaseAuth.getInstance();
        // A signed-in user is required here; with none, getCurrentUser() returns null and getUid
        // throws.
        currentUid = auth.getCurrentUser().getUid();
        firestore = FirebaseFirestore.getInstance();

        // The match is by type as well as value, so a stored boolean true or the string "1" is not
        // equal to the number 1 and that buddy is left out.
        Query pkQuery = firestore.collection("users").document(currentUid).collection("buddies").whereEqualTo("nirvana_allow",1);

        FirestoreRecyclerOptions<users> recycle_Options= new FirestoreRecyclerOptions.Builder<users>().setQuery(pkQuery,users.class).build();

        adapter = new FirestoreRecyclerAdapter<users, BuddyViewHolder>(recycle_Options) {
            @Override
            protected void onBindViewHolder(BuddyViewHolder holder, int position, users user_db) {
                // The uid is stored for the card's click handler, since the row shows only the
                // name and image.
                holder.setUid(user_db.getUser_uid());
                holder.setName(user_db.getName());
                holder.loadImage(getApplicationContext(),user_db.getImage());

            }

            @Override
            public BuddyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fwd_post_layout,parent, false);
                return new BuddyViewHolder(view);
            }
        };

        // setting up RecycleView
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nirvana_buddy_list_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listening has usually stopped already in onPause; this covers destruction without an
        // earlier pause.
        adapter.stopListening();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.stopListening();
        // Finishing on pause means opening a conversation or leaving the app closes this list
        // instead of keeping it on the back stack.
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        adapter.startListening();
    }


    /**
     * One buddy row; the adapter sets the uid, name and image on each bind, and a tap on the card
     * starts the message screen for that uid.
     */
    public static class BuddyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View rootView;
        CardView card;
        String userUid = "";
        String currentUid;
        FirebaseFirestore firestore;

        public BuddyViewHolder(View buddyRootView) {
            super(buddyRootView);
            rootView = buddyRootView;

            card = (CardView)rootView.findViewById(R.id.fwd_post_card);
            card.setOnClickListener(this);

            currentUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
            firestore = FirebaseFirestore.getInstance();
        }

         public void loadImage(Context context,String profileurl){
             ImageView imageView = (ImageView) rootView.findViewById(R.id.user_photo);
             // A null or empty URL shows the placeholder, so a recycled row never keeps the
             // previous buddy's photo.
             if((profileurl != null) && !profileurl.isEmpty()) {
             if (rootView.getContext() != null) {
                 // The image is decoded at 100 by 100 and center-cropped, cached on disk in both
                 // original and transformed form, and a thumbnail at 1 percent of that size
                 // appears while the full image loads.
                 com.bumptech.glide.Glide.with(context).load(profileurl).apply(((RequestOptions) RequestOptions.overrideOf(100, 100).centerCrop().clone()).diskCacheStrategy(DiskCacheStrategy.ALL)).thumbnail(0.01f).into(imageView);
             }
             }else{
                 imageView.setImageResource(R.mipmap.placeholder);
             }
         }

        public void setName(String name) {
            TextView nameText = (TextView) rootView.findViewById(R.id.txtuser_name);
            nameText.setText(name);
        }


        public void setUid(String uid) {
            userUid = uid;
        }

        @Override
        public void onClick(View view) {
            if(view == card){
                Context context = view.getContext();
                // The card's own context starts the activity, so the holder needs no reference to
                // the list activity.
                Intent forward = new Intent(context,Nirvana_send_msg.class);
                forward.putExtra("useruid",userUid);
                context.startActivity(forward);
            }
        }
    }
}
