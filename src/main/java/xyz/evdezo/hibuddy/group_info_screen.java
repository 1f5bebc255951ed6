/*
 * Shows one group's name, creator, creation date, picture and member list, and lets the user edit
 * the group, add members, leave it or, as its creator, delete it. onCreate takes the group id from
 * the launching intent. It then attaches a live Firestore listener to the group document for the
 * header views and builds a FirebaseUI adapter over that group's members subcollection. The
 * adapter is started in onStart and stopped in onDestroy. The leave button first re-reads the
 * group document to decide between the delete and leave dialogs. Both dialogs remove records from
 * Firestore and the Realtime Database and then return to Chatscreen.
 */
package xyz.evdezo.hibuddy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Date;
import java.util.Locale;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class group_info_screen extends AppCompatActivity implements View.OnClickListener {
    String groupId="", currentUserUid;
    ImageButton editButton;
    Button leaveButton,addMemberButton;
    ImageView groupImage;
    TextView groupNameView, creatorView, createdOnView;
    /**
     * Filled by the group snapshot listener and passed on to group_select by the add-member
     * button; both stay null until the first snapshot has arrived.
     */
    String groupName, groupFoto;
    FirestoreRecyclerAdapter<group_info_msg, MemberHolder> membersAdapter;
    LinearLayoutManager layoutManager;
    RecyclerView membersList;
    DatabaseReference database;
    FirebaseFirestore firestore;
    /**
     * Kept so onDestroy can detach the group document listener.
     */
    ListenerRegistration groupListener;

    @Override
    public void onClick(View v) {
        if(v == editButton){
            Intent i = new Intent(group_info_screen.this,group_edit_screen.class);
            i.putExtra("groupid",groupId);
            startActivity(i);
        }
        // The role is decided from a fresh read of the group document, not from the values cached
        // by the snapshot listener.
        if(v==leaveButton && currentUserUid !=null) {
            firestore.collection("groups").document(groupId).get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(Task<DocumentSnapshot> task) {
                            // If the read fails or the group document no longer exists, no dialog
                            // is shown and nothing changes.
                            if (task.isSuccessful()) {
                                DocumentSnapshot docSnap = task.getResult();
                                if (docSnap.exists()) {
                                    String n = docSnap.get("added_by").toString();
                                    // added_by holds the creator's uid. Only when it equals the
                                    // signed-in uid is the delete dialog offered; every other
                                    // member only gets the leave dialog.
                                    if(currentUserUid.equals(n)){
                                        showDeleteGroupDialog();
                                    }
                                    else{
                                        showLeaveGroupDialog();
                                    }
                                }
                            }
                        }
                    });
        }
        if(v==addMemberButton) {
            // group_select expects the keys group_id, group_name and group_foto. This screen
            // itself is launched with groupid.
            Intent i = new Intent(this, group_select.class);
            i.putExtra("group_id", groupId);
            i.putExtra("group_name", groupName);
            i.putExtra("group_foto", groupFoto);
            startActivity(i);
        }
    }

    /**
     * One row of the member list. memberId is stored here, but the row click handler reads the uid
     * from the bound model instead.
     */
    public static class MemberHolder extends RecyclerView.ViewHolder{
        View itemView;
        String memberId;
        public MemberHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
        /**
         * A non-empty uri is loaded by Glide at 150x150 with fit-center. A thumbnail at 1% of that
         * size is shown first, and both the source and the resized image are cached on disk. A
         * null or empty uri shows the placeholder.
         */
        public void loadImage(Context c, final String uri){
            final ImageView imageView = (ImageView)itemView.findViewById(R.id.member_img_group_info);
            if(uri !=null &&  !uri.isEmpty()){
                if(itemView.getContext() != null){
                    Glide.with(c).load(uri)
                            .apply(RequestOptions
                                    .overrideOf(150,150)
                                    .fitCenter()
                                    .clone()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)).thumbnail(0.01f).into(imageView);
                }
            }else{
                imageView.setImageResource(R.mipmap.placeholder);
            }
        }
        public void setName(String name){
            TextView txtName = (TextView)itemView.findViewById(R.id.txt_member_name_gp_info);
            txtName.setText(name);
        }
        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }
    }
    /**
     * The adapter is built here and only starts listening in onStart, so onCreate must run first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info_screen);
        editButton = (ImageButton)findViewById(R.id.btn_group_edit);
        groupNameView = (TextView)findViewById(R.id.txt_group_name);
        groupImage = (ImageView)findViewById(R.id.img_group);
        creatorView = (TextView)findViewById(R.id.txt_gp_creater);
        createdOnView = (TextView)findViewById(R.id.txt_gp_created_on);
        leaveButton = (Button)findViewById(R.id.btn_leave_group);
        addMemberButton = (Button)findViewById(R.id.add_member);
        addMemberButton.setOnClickListener(this);
        membersList = (RecyclerView)findViewById(R.id.recycler_group_info);
        membersList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        membersList.setLayoutManager(layoutManager);
        database = FirebaseDatabase.getInstance().getReference();
        // Requires a signed-in Firebase user.
        currentUserUid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        // Requires a groupid string extra; every document path below is built from it.
        groupId = getIntent().getExtras().getString("groupid");
        editButton.setOnClickListener(this);
        leaveButton.setOnClickListener(this);
        firestore = FirebaseFirestore.getInstance();

        //retrieve group name,info,image
        groupListener = firestore.collection("groups")
                .document(groupId).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(DocumentSnapshot snapshot, FirebaseFirestoreException e) {
                // On error the snapshot is null, and for a deleted group exists() is false. In
                // both cases the views keep their last values.
                if(snapshot!=null && snapshot.exists()){
                    // A missing field or a wrong type throws partway through. The catch ends the
                    // update at that point, so views after the failing field keep their old
                    // values.
                    try{
                        groupName = snapshot.get("group_name").toString();
                        groupNameView.setText(groupName);

                        groupFoto = snapshot.get("group_foto").toString();
                        String creater = snapshot.get("gp_creater").toString();
                        creatorView.setText(getResources().getString(R.string.gis) + " "+creater);
                        // added_on is epoch milliseconds, formatted as day/month/year in the
                        // device time zone. For example, 86400000 gives 02/01/1970 when the zone
                        // is UTC.
                        Long added_on = (Long) snapshot.get("added_on");
                        Log.i("ttry",added_on+"");
                        SimpleDateFormat sdf =new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                        String addedOn = sdf.format(new Date(added_on));
                        createdOnView.setText("on " + addedOn);
                        if(!groupFoto.isEmpty()){
                            // The Glide request is tied to this activity, so it is skipped once
                            // the activity is finishing.
                            if(!isFinishing()){
                                Glide.with(group_info_screen.this).load(groupFoto)
                                        .apply(RequestOptions
                                                .overrideOf(300,300)
                                                .centerCrop()
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        ).thumbnail(0.01f).into(groupImage);
                            }
                        }
                        else{
                            groupImage.setImageResource(R.mipmap.placeholder);
                        }
                    }catch (Exception e1){}
                }

            }
        });

        //retrieve group members
        CollectionReference query = firestore.collection("groups")
                .document(groupId).collection("members");
        FirestoreRecyclerOptions<group_info_msg> options = new FirestoreRecyclerOptions.Builder<group_info_msg>()
                .setQuery(query, group_info_msg.class)
                .build();
        membersAdapter = new FirestoreRecyclerAdapter<group_info_msg, MemberHolder>(options) {
            @Override
            protected void onBindViewHolder(MemberHolder holder, int position, group_info_msg model) {
                // Held in a final local so the card click listener below can read the uid of the
                // row it was bound to.
                final group_info_msg member = model;
                final CardView cv = (CardView)holder.itemView.findViewById(R.id.card_group_info);

                holder.setName(member.getMember_name());
                // Uses the application context, so these image loads are not tied to this
                // activity's lifecycle.
                holder.loadImage(getApplicationContext(),member.getMember_image());
                holder.setMemberId(member.getMember_id());
                // Opens the member's profile, passing the member's uid as useruid and the viewer's
                // uid as uid.
                cv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(group_info_screen.this,
                                buddy_info_screen.class);
                        i.putExtra("useruid",member.getMember_id());
                        i.putExtra("uid",currentUserUid);
                        startActivity(i);
                    }
                });
            }
            @Override
            public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.group_info_layout, parent, false);
                return new MemberHolder(view);
            }
        };

        membersList.setAdapter(membersAdapter);
    }
    /**
     * Confirmation dialog for the creator. The positive button deletes the group and the dialog
     * closes as soon as the members query is issued, before any result arrives.
     */
    private void showDeleteGroupDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.gis1));
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each member's list entry is removed first; group-wide cleanup and navigation run
                // once, after all of those deletes succeed (at once when there are no members).
                firestore.collection("groups").document(groupId).collection("members").get()
                        .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                            @Override
                            public void onComplete(Task<QuerySnapshot> task) {
                                // If the members query fails, nothing is deleted and the screen
                                // stays open.
                                if(task.isSuccessful()){
                                    List<Task<Void>> memberDeletes = new ArrayList<>();
                                    for(QueryDocumentSnapshot docsnap : task.getResult()){
                                        if(docsnap.getId() != null) {
                                            // Only the Firestore deletes go into the list that
                                            // whenAll waits on. The Realtime Database removeValue
                                            // calls beside them are issued without being awaited.
                                            memberDeletes.add(firestore.collection("users").document(docsnap.getId())
                                                    .collection("groups_member_of")
                                                    .document(groupId)
                                                    .delete());
                                            database.child("users")
                                                    .child(docsnap.getId()).child("groups_member_of")
                                                    .child(groupId).removeValue();
                                        }
                                    }
                                    // Only the success listener is attached. If any per-member
                                    // delete fails, the group-level removals and the navigation
                                    // below never run.
                                    Tasks.whenAll(memberDeletes).addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            // These removals are issued one after another without
                                            // waiting for any of them; the screen moves on
                                            // straight away.
                                            firestore.collection("group_chat").document(groupId).delete();
                                            database.child("groups")
                                                    .child(groupId).removeValue();

                                            firestore.collection("groups")
                                                    .document(groupId)
                                                    .delete();
                                            database.child("msg_group_chat").child(groupId).removeValue();
                                            database.child("file_group_chat").child(groupId)
                                                    .removeValue();
                                            // Goes back to Chatscreen and closes this screen once
                                            // the removals have been issued.
                                            Intent i = new Intent(group_info_screen.this, Chatscreen.class);
                                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(i);
                                            finish();
                                        }
                                    });
                                }
                            }
                        });
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Confirmation dialog for a non-creator. Yes removes only the current user's membership, from
     * both the group's member list and the user's own group list, in Firestore and in the Realtime
     * Database.
     */
    private void showLeaveGroupDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.gis2));
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                firestore.collection("groups")
                        .document(groupId).collection("members")
                        .document(currentUserUid).delete();
                database.child("groups").child(groupId).child("members")
                        .child(currentUserUid).removeValue();
                firestore.collection("users")
                        .document(currentUserUid).collection("groups_member_of")
                        .document(groupId).delete();
                database.child("users").child(currentUserUid).child("groups_member_of")
                        .child(groupId).removeValue();
                // Navigation does not wait for the four removals above to complete.
                Intent i = new Intent(group_info_screen.this, Chatscreen.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Finishing on every pause means that opening the edit screen, the member picker or a
        // profile from here closes this screen, so coming back needs a new launch with the groupid
        // extra.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the member adapter started in onStart and detaches the group listener, so no
        // callbacks reach the destroyed activity's views.
        membersAdapter.stopListening();
        if(groupListener != null){
            groupListener.remove();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter only loads and follows the members query while listening; it was created in
        // onCreate, which runs before this.
        membersAdapter.startListening();
    }

}
