/*
 * Lists the current user's buddies and adds the tapped one to a group. onCreate copies the group's
 * id, name and picture from the intent into static fields, which the static BuddyHolder reads when
 * a name is clicked, so they always hold the group opened most recently. The adapter maps the
 * user's buddies subcollection into users objects, and binding stores each buddy's uid, name and
 * image in its holder. A click first writes the group into the buddy's own group list. Only after
 * that succeeds does it write the buddy into the group's member list in Firestore and to both
 * Realtime Database paths.
 */
package xyz.evdezo.hibuddy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.HashMap;
import java.util.Map;

public class group_select extends AppCompatActivity {
    private TextView titleView;
    /**
     * Static so BuddyHolder, a static nested class with no reference to this activity, can read
     * them. onCreate must set them before any row is clicked.
     */
    public static String groupId= "";
    private static  String groupName= "";
    private static String groupFoto= "";
    private RecyclerView buddiesList;
    private String currentUserUid = "";
    private FirestoreRecyclerAdapter<users, BuddyHolder> buddiesAdapter;
    private LinearLayoutManager layoutManager;
    private DatabaseReference database;
    FirebaseFirestore firestore;

    /**
     * A holder keeps the uid, name and image of the buddy last bound to it, because the click
     * handler builds its maps from those values. Recycling the row and binding it again overwrites
     * them.
     */
    public  static class BuddyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        ImageView imageView;
        FirebaseFirestore firestore;
        View itemView;
        String userUid = "", name ="", image = "";
        public BuddyHolder(View itemView) {
            super(itemView);
            firestore = FirebaseFirestore.getInstance();
            this.itemView = itemView;
            nameView = (TextView)itemView.findViewById(R.id.txt_name_gp_select);
            imageView = (ImageView)this.itemView.findViewById(R.id.img_group_select);
            // Only the name text reacts to taps; the picture does not.
            nameView.setOnClickListener(this);
        }
        public void loadImage(Context c, final String uri){
            // Stored even when null or empty, so the member_image value written on click is
            // whatever the buddy record held.
            image = uri;
            if(uri==null || uri.equals("")){
                imageView.setImageResource(R.mipmap.placeholder);
            }else{
                if(itemView.getContext() != null){
                    Glide.with(c).load(uri)
                            .apply(RequestOptions
                                    .overrideOf(200,200)
                                    .fitCenter()
                                    .clone()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)).thumbnail(0.01f).into(imageView);
                }
            }
        }
        public void setName(String name){
            this.name = name;
            nameView.setText(name);
        }
        @Override
        public void onClick(View v) {
            if(v == nameView){
                Map participantMap = new HashMap<>();
                // These keys match the fields of group_info_msg, which the group info screen uses
                // to read the member list.
                participantMap.put("member_id",userUid);
                participantMap.put("member_name",name);
                participantMap.put("member_image",image);

                final DatabaseReference groupMemberRef = FirebaseDatabase.getInstance().getReference()
                        .child("groups").child(groupId).child("members").child(userUid);
                final DatabaseReference userGroupRef = FirebaseDatabase.getInstance().getReference()
                        .child("users").child(userUid).child("groups_member_of").child(groupId);
                // Group summary added to the buddy's own group list. Its keys match
                // groups_as_per_user, and unread_post starts at 0.
                final Map membersMap = new HashMap<>();
                membersMap.put("groupid",groupId);
                membersMap.put("group_name",groupName);
                membersMap.put("group_foto",groupFoto);
                membersMap.put("unread_post",0);
                Log.i("wert",groupId+"          "+userUid);
                Log.i("wert1",groupName+groupFoto);
                // This write goes first. If it fails, the group member entry and the Realtime
                // Database updates are never made.
                firestore.collection("users").document(userUid).collection("groups_member_of")
                        .document(groupId).set(membersMap).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Issued without waiting, so the toast appears once the first write has
                        // succeeded, not once these have finished.
                        firestore.collection("groups").document(groupId).collection("members")
                                .document(userUid).set(participantMap);
                        userGroupRef.updateChildren(membersMap);
                        groupMemberRef.updateChildren(participantMap);
                        Toast.makeText(itemView.getContext(), "Added successfully", Toast.LENGTH_SHORT).show();
                    }
                });

                // Moves to Chatscreen straight after issuing the first write, without waiting for
                // any of the writes to finish.
                final Context c = v.getContext();
                Intent intent = new Intent(c, Chatscreen.class);
                c.startActivity(intent);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            }
        }
        public void setUserUid(String userUid) {
            this.userUid = userUid;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_select);
        titleView = (TextView)findViewById(R.id.txt_gp_select);
        titleView.setText(getResources().getString(R.string.gs));
        buddiesList = (RecyclerView)findViewById(R.id.recycler_gp_select);
        buddiesList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        buddiesList.setLayoutManager(layoutManager);
        database = FirebaseDatabase.getInstance().getReference();
        // Requires the group_id, group_name and group_foto extras.
        groupId = getIntent().getExtras().getString("group_id");
        groupName = getIntent().getExtras().getString("group_name");
        groupFoto = getIntent().getExtras().getString("group_foto");
        // Requires a signed-in Firebase user.
        currentUserUid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        firestore = FirebaseFirestore.getInstance();
        // The current user's buddies subcollection; each document must carry name, image and
        // user_uid for the row binding below.
        final CollectionReference rooms = firestore.collection("users")
                .document(currentUserUid)
                .collection("buddies");
        FirestoreRecyclerOptions<users> options = new FirestoreRecyclerOptions.Builder<users>()
                .setQuery(rooms, users.class)
                .build();
        buddiesAdapter = new FirestoreRecyclerAdapter<users, BuddyHolder>(options) {
            @Override
            protected void onBindViewHolder(BuddyHolder holder, int position, users model) {
                final users buddy = model;
                holder.setName(buddy.getName());
                holder.loadImage(getApplicationContext(),buddy.getImage());
                holder.setUserUid(buddy.getUser_uid());
            }
            @Override
            public BuddyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.group_select_layout, parent, false);
                return new BuddyHolder(view);
            }
        };
        // The title switches from the gs text to the gs1 text once any buddy rows are inserted;
        // with no buddies it keeps the first text.
        buddiesAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                titleView.setText(getResources().getString(R.string.gs1));
            }
        });
        buddiesList.setAdapter(buddiesAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Finishing on every pause means that once the user leaves for Chatscreen, this screen
        // does not stay in the back stack.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        buddiesAdapter.stopListening();
    }

    @Override
    public void onStart() {
        super.onStart();
        buddiesAdapter.startListening();
    }

}
