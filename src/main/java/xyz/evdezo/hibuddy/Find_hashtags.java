/*
 * Shows the ten top hashtags of the stored language and lets the user search for and follow them.
 * onStart builds a Firestore query and loadHashtags wraps it in a fresh FirestoreRecyclerAdapter,
 * after which the caller must call startListening. Each search change or submit repeats that pair
 * with a prefix query on "cat", and onStop stops listening. Each row's HashtagViewHolder shows
 * whether the user already follows its tag and opens Xpress_category on a tag tap. A follow tap
 * writes the follow records, then subscribes to the tag's messaging topic and copies recent public
 * posts to the user's wall.
 */
package xyz.evdezo.hibuddy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Find_hashtags extends AppCompatActivity implements View.OnClickListener{

    private ImageButton backButton;
    SearchView searchView;
    Button tagsButton;
    private RecyclerView recyclerView;

    private TextView hintView;
    private LinearLayoutManager layoutManager;
    Calendar calendar =Calendar.getInstance();
    /**
     * Field name for the trending order, built once per activity instance from year, 1-based month
     * and day of month minus one, concatenated without padding: on March 5, 2024 it is "202434".
     */
    String dateKey=""+calendar.get(Calendar.YEAR)+(calendar.get(Calendar.MONTH)+1)+(calendar.get(Calendar.DAY_OF_MONTH)-1);
    private DatabaseReference database;
    SharedPreferences prefs;
    String language;
    private FirestoreRecyclerAdapter<hashtags_java,HashtagViewHolder> adapter;
    private FirebaseFirestore firestore;

    /**
     * Returns true only for an active Wi-Fi or mobile network. No active network, or any other
     * type, gives false, which onQueryTextSubmit turns into a toast.
     */
    private boolean isConnectedtoInternet(Context context){
        ConnectivityManager manager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != manager)
        {
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

            if (null != activeNetwork)
            {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                    return true;

                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                    return true;
            }
        }
        return false;
    }
    /**
     * Replaces the list's data source. The old adapter stops listening first so its Firestore
     * listener does not keep running. The new adapter does not listen until the caller calls
     * startListening, which every caller does right after.
     */
    private void loadHashtags(Query query){
        if (adapter!=null){
            adapter.stopListening();
        }
        hintView.setText("Trending ..");
        FirestoreRecyclerOptions<hashtags_java>options=new FirestoreRecyclerOptions.Builder<hashtags_java>()
                .setQuery(query, hashtags_java.class)
                .build();
        // Each bind sets the tag, which also resets and re-checks the follow button, and passes
        // the time on.
        adapter=new FirestoreRecyclerAdapter<hashtags_java, HashtagViewHolder>(options){

            @Override
            protected void onBindViewHolder(@NonNull HashtagViewHolder holder, int position, @NonNull hashtags_java model) {
                holder.setCat(model.getCat());
                holder.setTime(Find_hashtags.this,model.getTime());
            }

            @NonNull
            @Override
            public HashtagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.find_hashtags_layout,parent,false);
                return new HashtagViewHolder(view);
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        if (v==tagsButton){
            startActivity(new Intent(this,X_post_category.class));
        }
        if (v==backButton){
            onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_hashtags);
        searchView=(SearchView) findViewById(R.id.searchview);
        backButton=(ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        tagsButton=(Button) findViewById(R.id.btn_tags);
        tagsButton.setOnClickListener(this);
        hintView=(TextView) findViewById(R.id.txt_hint);
        recyclerView=(RecyclerView) findViewById(R.id.recycle_find_hashtag);
        recyclerView.setHasFixedSize(true);
        layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        database= FirebaseDatabase.getInstance().getReference();
        firestore= FirebaseFirestore.getInstance();
        // "basicinfo" and its "language" key are shared with Get_buddyid. A null language leaves
        // the device locale unchanged, and onStart then loads no list.
        prefs=getSharedPreferences("basicinfo", Context.MODE_PRIVATE);
        language=prefs.getString("language",null);
        if (language!= null){
            Locale locale=new Locale(language);
            Resources resources=getResources();
            DisplayMetrics metrics= resources.getDisplayMetrics();
            Configuration configuration= resources.getConfiguration();
            configuration.locale=locale;
            resources.updateConfiguration(configuration,metrics);
        }


    }

    @Override
    public void onStart() {
        super.onStart();
        // In that case adapter stays null and no search listener is set; onStop checks for the
        // null adapter.
        if (language==null){
            return;
        }
        // Firestore leaves out documents that lack the dateKey field, so only tags with a value
        // under that key rank, highest ten first.
        Query query=firestore.collection("hashtags").document(language).collection("famous").orderBy(dateKey, Query.Direction.DESCENDING).limit(10);
        loadHashtags(query);
        adapter.startListening();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Here query is the typed text, shadowing the trending Query. Returning true when
            // offline marks the submit as handled after the toast.
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (!isConnectedtoInternet(Find_hashtags.this)){
                    Toast.makeText(Find_hashtags.this,getResources().getString(R.string.internet),Toast.LENGTH_SHORT).show();
                    return true;
                }else {
                    Query query2=firestore.collection("hashtags").document(language).collection("famous").orderBy("cat").startAt(query.trim().toLowerCase()).endAt(query.trim().toLowerCase() + "\uf8ff").limit(10);
                    loadHashtags(query2);
                    adapter.startListening();
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the box restores the trending list; here query is the outer Query from
                // onStart, captured by the listener.
                if (newText.trim().length()==0){
                    loadHashtags(query);
                    adapter.startListening();
                }else {
                    // Same prefix query as on submit, run on each text change without the
                    // connectivity check.
                    Query query2=firestore.collection("hashtags").document(language).collection("famous").orderBy("cat").startAt(newText.trim().toLowerCase()).endAt(newText.trim().toLowerCase() + "\uf8ff").limit(10);
                    loadHashtags(query2);
                    adapter.startListening();
                }

                return false;
            }
        });


    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter!=null){
            adapter.stopListening();
        }
    }

    /**
     * Row view for one hashtag. Holders are recycled, so setCat resets the follow button for each
     * new tag, and category holds the current binding's tag for the click handlers and async
     * callbacks.
     */
    public static class HashtagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        View itemView;
        /**
         * Read when the holder is created; null when no user is signed in, which setCat checks
         * before querying.
         */
        String currentUser=FirebaseAuth.getInstance().getUid();
        FirebaseFirestore firestore= FirebaseFirestore.getInstance();
        TextView tagText;
        Button followButton;
        CharSequence followText;
        String category;

        public HashtagViewHolder(View itemView) {
            super(itemView);
            this.itemView=itemView;
            tagText=(TextView) itemView.findViewById(R.id.txt_tag);
            tagText.setOnClickListener(this);
            followButton=(Button) this.itemView.findViewById(R.id.btn_follow);
            // Keeps the layout's button label so setCat can restore it after a recycled holder
            // showed the check mark.
            followText=followButton.getText();
            followButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tag tap opens Xpress_category only when the row has a non-empty category.
            if (v==tagText && !TextUtils.isEmpty(category)){
                Intent intent=new Intent(itemView.getContext(),Xpress_category.class);
                intent.putExtra("cat",category);
                itemView.getContext().startActivity(intent);
            }
            if (v==followButton){
                // The check mark appears as soon as the tap lands, before the writes finish.
                followButton.setText("✔");
                Map<String,Object>userMap=new HashMap<>();
                userMap.put("date", Calendar.getInstance().getTimeInMillis());
                userMap.put("cat",category.toLowerCase());
                userMap.put("user",currentUser);
                // Both follow records go in one batch, so they are committed together or not at
                // all. Tag keys are lower-cased, so "Art" and "art" share documents, and merge
                // keeps fields already on them.
                WriteBatch batch=firestore.batch();
                DocumentReference reference=firestore.collection("followersoftag").document(currentUser).collection("cats").document(category.toLowerCase());
                DocumentReference reference2=firestore.collection("tagfollowing").document(category.toLowerCase()).collection("users").document(currentUser);
                batch.set(reference,userMap,SetOptions.merge());
                batch.set(reference2,userMap,SetOptions.merge());
                batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()){
                          Toast.makeText(itemView.getContext(),itemView.getResources().getString(R.string.xbi3)+"  "+category,Toast.LENGTH_SHORT).show();
                            // After a successful commit, the wall copy and the topic subscription
                            // are started from a new thread.
                            Thread thread=new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    shareTagPosts(category.toLowerCase(),currentUser);
                                    FirebaseMessaging.getInstance().subscribeToTopic(category.toLowerCase()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {

                                        }
                                    });

                                }
                            });
                            thread.start();

                        }
                    }
                });


            }

        }

        /**
         * Finds up to five posts carrying tag with visibleto "all", newest time first, and adds
         * each postkey to users_wall/<uid>. arrayUnion skips keys already present and merge
         * creates the document if missing; each post is a separate write.
         */
        private void shareTagPosts(String tag,String uid){
          firestore.collection("xpression").whereArrayContains("htags",tag).whereEqualTo("visibleto","all").orderBy("time", Query.Direction.DESCENDING).limit(5).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
              @Override
              public void onComplete(@NonNull Task<QuerySnapshot> task) {
                  if (task.isSuccessful()){
                      for (QueryDocumentSnapshot queryDocumentSnapshot:task.getResult()){
                          Map<String,Object>updateMap=new HashMap<>();
                          updateMap.put("postkey", FieldValue.arrayUnion((String) queryDocumentSnapshot.get("postkey")));
                          firestore.collection("users_wall").document(uid).set(updateMap, SetOptions.merge());
                      }
                  }

              }
          });

        }

        public void setCat(String cat){
            tagText.setText(cat);
            category=cat;
            // The label is restored and the button enabled before the lookup, since a recycled
            // holder may still show a previous tag's check mark.
            followButton.setText(followText);
            followButton.setEnabled(true);
            // The follow lookup needs both a tag and a signed-in user.
            if (!TextUtils.isEmpty(cat)&& !TextUtils.isEmpty(currentUser)){
                firestore.collection("tagfollowing").document(cat.toLowerCase()).collection("users").document(currentUser).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // cat.equals(category) drops a result that arrives after the holder was
                        // rebound. A holder bound to "art", then to "music" before the read
                        // returns, gets the "art" result and leaves the "music" button alone.
                        if (task.isSuccessful() && task.getResult().exists() && cat.equals(category)){
                            followButton.setText("✔");
                            followButton.setEnabled(false);
                        }

                    }
                });
            }

        }
        /**
         * Formats value, taken as milliseconds since the epoch, with a fixed US-locale pattern; a
         * null value skips formatting.
         */
        public void setTime(Context context,Long value){
            if (value != null) {
                DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
                Date date = new Date(value);
                String newTime = dateFormat.format(date);


            }
        }
    }
}
