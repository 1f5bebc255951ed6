/*
 * Shows the signed-in user's follower count, read once from xfollowers_count/<uid>. onCreate binds
 * the views and builds an auth state listener. onStart registers that listener and starts the
 * read, and onStop removes the listener, so it is attached only while the screen is started. When
 * no user is signed in, the listener signs out and restarts the app at Language_select with the
 * back stack cleared.
 */
package xyz.evdezo.hibuddy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class Xpress_followers extends AppCompatActivity {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    static DatabaseReference databaseRef;
    private FirebaseAuth auth;
    private FirebaseAuth.AuthStateListener authListener;
    private TextView txtFollowers;
    private TextView txtLoading;
    /**
     * Static, and written both by the auth listener and by onStart.
     */
    static String currentUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xpress_followers);

        txtFollowers = (TextView)findViewById(R.id.txt_folloers);
        txtLoading = (TextView)findViewById(R.id.txt_loading_msg);

        recyclerView = (RecyclerView)findViewById(R.id.recycle_xpression_followers);
        recyclerView.setHasFixedSize(true);
        //use linear layout:--
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        layoutManager.setReverseLayout(true);

        recyclerView.setLayoutManager(layoutManager);

        databaseRef = FirebaseDatabase.getInstance().getReference();
        auth = FirebaseAuth.getInstance();

        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {

                // Firebase also calls this listener right after it is registered, so a signed-out
                // user is sent away as soon as onStart runs.
                if(auth.getCurrentUser()==null){
                    FirebaseAuth.getInstance().signOut();
                    Intent localIntent = new Intent(Xpress_followers.this, Language_select.class);
                    localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(localIntent);
                    finish();

                }else{

                    currentUid = auth.getCurrentUser().getUid();
                    // keepSynced keeps the follower count cached locally and up to date for this
                    // user.
                    databaseRef.child("xfollowers_count").child(currentUid).keepSynced(true);
                }

            }
        };
    }

    @Override
    public void onStart(){
        super.onStart();

        // The label shows the loading text until the read completes; if the count node does not
        // exist, it keeps that text and the loading message stays visible.
        txtFollowers.setText(getResources().getString(R.string.loading));
        auth.addAuthStateListener(authListener);
        if(auth.getCurrentUser()==null){
            //The auth state listener sends signed-out users away:--
            return;
        }
        currentUid = auth.getCurrentUser().getUid();

        databaseRef.child("xfollowers_count").child(currentUid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if(dataSnapshot.exists()){
                    // The stored value is turned into text and placed between the two string
                    // resources; for example a stored 12 shows as ns1 + "12" + followers.
                    String snapCount = dataSnapshot.getValue().toString();
                    txtFollowers.setText(getResources().getString(R.string.ns1) + snapCount + getResources().getString(R.string.followers));
                    txtLoading.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    @Override
    public void onStop(){
        super.onStop();
        // Removing the listener here pairs with adding it in onStart, so repeated start and stop
        // cycles never register it twice.
        auth.removeAuthStateListener(authListener);
    }
}
