/*
 * Onboarding screen where the user toggles ten category buttons and then follows the chosen tags.
 * Each button's label is normalized into a tag, kept in selectedTags while the button is
 * highlighted. Next starts a background thread that calls followTag for each tag; each committed
 * follow batch triggers TagFollowCallback, whose TopicSubscribeTask calls copyTagPostsToWall and
 * subscribes to the tag's messaging topic. Next and Skip both open Tab_xpressions_main as a fresh
 * task, and Skip follows nothing.
 */
package xyz.evdezo.hibuddy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.WriteBatch;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import com.google.android.gms.tasks.Task;

public class Whatdoulike extends AppCompatActivity implements View.OnClickListener
{

    /////getting widgets

    private Button nextButton;
    private Button skipButton;

    /**
     * Ten category toggles; a button's label text becomes its tag when tapped.
     */
    private Button cat1Button;
    private Button cat2Button;
    private Button cat3Button;
    private Button cat4Button;
    private Button cat5Button;
    private Button cat6Button;
    private Button cat7Button;
    private Button cat8Button;
    private Button cat9Button;
    private Button cat10Button;

    /**
     * Toggle state for the matching button, null until onCreate sets each to false; onClick
     * unboxes them with == true.
     */
    private Boolean cat1Selected;
    private Boolean cat2Selected;
    private Boolean cat3Selected;
    private Boolean cat4Selected;
    private Boolean cat5Selected;
    private Boolean cat6Selected;
    private Boolean cat7Selected;
    private Boolean cat8Selected;
    private Boolean cat9Selected;
    private Boolean cat10Selected;

    FirebaseAuth auth;
    FirebaseFirestore db;
    /**
     * Null when no user is signed in; the Next handler skips following when it is null or empty.
     */
    String currentUserId;
    /**
     * Holds normalized tags; two buttons whose labels normalize to the same tag share one entry,
     * so deselecting either removes it for both.
     */
    final Set<String> selectedTags = new HashSet<>();

    /**
     * Only selecting changes the background here; the deselect path in onClick restores the border
     * itself, since deselectTag touches the set alone.
     */
    private void selectTag(String tag, Button button)
    {
        button.setBackgroundResource(R.drawable.mybuttons_green);
        selectedTags.add(tag);
    }



    /**
     * Copies up to five of the newest posts carrying the tag onto a user's wall: the query matches
     * xpression documents whose htags array contains the tag and whose visibleto is "all", newest
     * time first.
     */
    final void copyTagPostsToWall(String tag, String userId)
    {


        db.collection("xpression").whereArrayContains("htags", tag).whereEqualTo("visibleto", "all").orderBy("time", Query.Direction.DESCENDING).limit(5L).get()
                .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<QuerySnapshot>()
                {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task)
                    {

                        // A failed query is dropped without retry, leaving the wall unchanged.
                        if (task.isSuccessful())
                        {

                            Iterator<QueryDocumentSnapshot> iterator = task.getResult().iterator();

                            while (iterator.hasNext())
                            {
                                DocumentSnapshot document = iterator.next();
                                // Each post gets its own merged write; arrayUnion adds the postkey
                                // only if absent, so rerunning for the same tag, or two tags
                                // sharing a post, adds no duplicates. Example: three matches give
                                // three writes to users_wall/userId.
                                Map<String, FieldValue> map = new HashMap<>();
                                map.put("postkey", FieldValue.arrayUnion(((String) document.get("postkey"))));
                                db.collection("users_wall").document(userId).set(map, SetOptions.merge());
                            }

                        }

                    }
                });
    }




    private void deselectTag(String tag)
    {

        selectedTags.remove(tag);
    }


    /**
     * Records one follow in both directions in a single atomic batch:
     * followersoftag/{uid}/cats/{tag} and tagfollowing/{tag}/users/{uid} receive the same map.
     */
    private void followTag(String tag)
    {
        Map<String, Object> map = new HashMap<>();
        map.put("date", Calendar.getInstance().getTimeInMillis());
        // Lowercased so document ids, the stored cat value and the later topic and wall keys all
        // agree.
        map.put("cat", tag.toLowerCase());
        map.put("user", currentUserId);

         WriteBatch batch = db.batch();

        DocumentReference followerRef = db.collection("followersoftag").document(currentUserId).collection("cats").document(tag.toLowerCase());
        DocumentReference tagRef = db.collection("tagfollowing").document(tag.toLowerCase()).collection("users").document(currentUserId);
        // Merge keeps other fields of an existing document and refreshes these three if the tag
        // was already followed.
        batch.set(followerRef, map, SetOptions.merge());
        batch.set(tagRef, map, SetOptions.merge());

        // Only a successful commit leads, through TagFollowCallback, to the wall copy and topic
        // subscription.
        batch.commit().addOnCompleteListener(new TagFollowCallback(this, tag));

    }


    @Override
    public void onClick(View view) {


        if(view == skipButton){


            // Skip follows nothing; clearing the task keeps the back button from returning here.
            finish();
            Intent intent = new Intent(getApplicationContext(), Tab_xpressions_main.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);


        }


        if(view == nextButton){

            try {
                // The iterator is taken on the main thread and walked on a new thread, so
                // followTag's Firestore calls start off the UI thread.
                final Iterator<String> tagIterator = selectedTags.iterator();

                Thread followTagThread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        while(tagIterator.hasNext()){

                            String tag = tagIterator.next();
                            // Checked per tag; with no signed-in user the loop runs but writes
                            // nothing.
                            if (!TextUtils.isEmpty(currentUserId)) {
                                followTag(tag);
                            }
                        }
                    }
                });
                followTagThread.start();
            } catch(Exception e)
            {
            }

            // Starts at once without waiting for the follow thread; the writes go on in the
            // background while the new task replaces this one.
            Intent intent = new Intent(getApplicationContext(), Tab_xpressions_main.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);


        }


        if(view == cat1Button){

            // Normalizes the label: trim, drop all spaces, lowercase. Example: " Street Food"
            // becomes "streetfood". Each button below repeats this rule.
            String tag = cat1Button.getText().toString().trim().replaceAll(" ", "").toLowerCase();
            // The flag picks the direction: true deselects and restores the border background,
            // false selects and turns the button green.
            if(cat1Selected == true){
                cat1Selected = false;
                cat1Button.setBackgroundResource(R.drawable.mybuttons_border1);
                deselectTag(tag);
            }else{
                cat1Selected = true;
                selectTag(tag, cat1Button);
            }

        }

        if(view == cat2Button){
            String tag = cat2Button.getText().toString().trim().replaceAll(" ", "").toLowerCase();
            if(cat2Selected == true){
                cat2Selected = false;
                cat2Button.setBackgroundResource(R.drawable.mybuttons_border1);
                deselectTag(tag);
            }else{
                cat2Selected = true;
                selectTag(tag, cat2Button);
            }


        }

        if(view == cat3Button){

            String tag = cat3Button.getText().toString().trim().replaceAll(" ", "").toLowerCase();
            if(cat3Selected == true){
                cat3Selected = false;
                cat3Button.setBackgroundResource(R.drawable.mybuttons_border1);
                deselectTag(tag);
            }else{
                cat3Selected = true;
                selectTag(tag, cat3Button);
            }

        }

        if(view == cat4Button){
            String tag = cat4Button.getText().toString().trim().replaceAll(" ", "").toLowerCase();
            if(cat4Selected == true){
                cat4Selected = false;
                cat4Button.setBackgroundResource(R.drawable.mybuttons_border1);
                deselectTag(tag);
            }else{
                cat4Selected = true;
                selectTag(tag, cat4Button);
            }

        }

        if(view == cat5Button){
            String tag = cat5Button.getText().toString().trim().replaceAll(" ", "").toLowerCase();
            if(cat5Selected == true){
                cat5Selected = false;
                cat5Button.setBackgroundResource(R.drawable.mybuttons_border1);
                deselectTag(tag);
            }else{
                cat5Selected = true;
                selectTag(tag, cat5Button);
            }

        }

        if(view == cat6Button){


            String tag = cat6Button.getText().toString().trim().replaceAll(" ", "").toLowerCase();

            if(cat6Selected == true){
                cat6Selected = false;
                cat6Button.setBackgroundResource(R.drawable.mybuttons_border1);
                deselectTag(tag);
            }else{
                cat6Selected = true;
                selectTag(tag, cat6Button);
            }

        }

        if(view == cat7Button)
        {
            String tag = cat7Button.getText().toString().trim().replaceAll(" ", "").toLowerCase();
            if (cat7Selected == true) {
                cat7Selected = false;
                cat7Button.setBackgroundResource(R.drawable.mybuttons_border1);
                deselectTag(tag);
            } else {
                cat7Selected = true;
                selectTag(tag, cat7Button);
            }
        }

        if(view == cat8Button)
        {

            String tag = cat8Button.getText().toString().trim().replaceAll(" ", "").toLowerCase();

            if(cat8Selected == true){
                cat8Selected = false;
                cat8Button.setBackgroundResource(R.drawable.mybuttons_border1);
                deselectTag(tag);
            }else{
                cat8Selected = true;
                selectTag(tag, cat8Button);
            }

        }

        if(view == cat9Button)
        {

            String tag = cat9Button.getText().toString().trim().replaceAll(" ", "").toLowerCase();
            if(cat9Selected == true){
                cat9Selected = false;
                cat9Button.setBackgroundResource(R.drawable.mybuttons_border1);
                deselectTag(tag);
            }else{
                cat9Selected = true;
                selectTag(tag, cat9Button);
            }

        }

        if(view == cat10Button)
        {

            String tag = cat10Button.getText().toString().trim().replaceAll(" ", "").toLowerCase();
            if(cat10Selected == true){
                cat10Selected = false;
                cat10Button.setBackgroundResource(R.drawable.mybuttons_border1);
                deselectTag(tag);
            }else{
                cat10Selected = true;
                selectTag(tag, cat10Button);
            }


        }



    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_whatdoulike);




        skipButton = findViewById(R.id.btn_skip);
        skipButton.setOnClickListener(this);

        nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);


        cat1Button = findViewById(R.id.cat1);
        cat1Button.setOnClickListener(this);

        cat2Button = findViewById(R.id.cat2);
        cat2Button.setOnClickListener(this);

        cat3Button = findViewById(R.id.cat3);
        cat3Button.setOnClickListener(this);

        cat4Button = findViewById(R.id.cat4);
        cat4Button.setOnClickListener(this);

        cat5Button = findViewById(R.id.cat5);
        cat5Button.setOnClickListener(this);

        cat6Button = findViewById(R.id.cat6);
        cat6Button.setOnClickListener(this);

        cat7Button = findViewById(R.id.cat7);
        cat7Button.setOnClickListener(this);

        cat8Button = findViewById(R.id.cat8);
        cat8Button.setOnClickListener(this);

        cat9Button = findViewById(R.id.cat9);
        cat9Button.setOnClickListener(this);

        cat10Button = findViewById(R.id.cat10);
        cat10Button.setOnClickListener(this);

        // Every toggle starts unselected, and this must run before any click because onClick
        // unboxes these flags.
        cat1Selected = false;
        cat2Selected = false;
        cat3Selected = false;
        cat4Selected = false;
        cat5Selected = false;
        cat6Selected = false;
        cat7Selected = false;
        cat8Selected = false;
        cat9Selected = false;
        cat10Selected = false;

        auth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();

        // getUid returns null when nobody is signed in, which the Next handler tolerates.
        currentUserId = auth.getUid();

    }




}
