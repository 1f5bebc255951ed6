/*
 * Lets the signed-in user repost an existing post, adding text, a category, hashtags and mentions,
 * as a new document in the Firestore collection "xpression". onCreate reads the original post from
 * the intent extras and wires every button to onClick, and onStart loads the preview and attaches
 * a TextWatcher that queries hashtag suggestions from the Realtime Database after a '#'. Hashtag
 * suggestions and user results share one panel, and hashtagMode and userMode record which is open
 * so that a tap or the back key can close it. Posting needs buddyId; onClick parses tags and
 * mentions into fields, submitPost writes the document and leaves, and PostCompleteListener later
 * starts ViewCountTask, which calls back into notifyTaggedBuddies.
 */
package xyz.evdezo.hibuddy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

public class Repost extends AppCompatActivity implements View.OnClickListener {
    /**
     * Disabled by onClick while a post is written and enabled again by PostCompleteListener once
     * the write completes.
     */
    Button postButton;
    Button cancelButton;
    ImageView postImage;
    EditText postEditText;
    EditText tagEditText;
    Button tagButton;
    Button tagFriendsButton;
    TextView labelText;
    FirebaseFirestore firestore;
    /**
     * Root of the default Realtime Database, holding the hashtag lists, walls, view marks and
     * trend labels.
     */
    DatabaseReference database;
    DatabaseReference buddyDatabase;
    TextWatcher hashtagWatcher;
    FirebaseAuth auth;
    String message;
    String uid;
    /**
     * Read from the "basicinfo" preferences or from the user's Firestore document by fetchBuddyId;
     * the post button does nothing but start that lookup while it is empty.
     */
    @Nullable
    String buddyId;
    String imageUrl;
    String senderId;
    @Nullable
    String videoUrl;
    @Nullable
    String thumbnailUrl;
    @Nullable
    Long videoSize;
    /**
     * Starts as the original post's category from the intent and is replaced by the tapped
     * category button's raw text, leading '#' included.
     */
    @Nullable
    String category;
    String userName;
    SharedPreferences prefs;
    String language;
    private TextView categoryLabel;
    Spannable editorText;
    Button catButton1;
    Button catButton2;
    Button catButton3;
    Button catButton4;
    Button catButton5;
    Button catButton6;
    Button catButton7;
    Button catButton8;
    Button catButton9;
    Button catButton10;
    /**
     * Normalized category written as "cat" and as slot 0 of "htags"; when no button was tapped,
     * onClick falls back to the raw category.
     */
    String postCategory;
    /**
     * Lower-cased hashtags without the '#', filled by onClick from the first four matches in the
     * title and copied into "htags" by submitPost.
     */
    String hashtag1;
    String hashtag2;
    String hashtag3;
    String hashtag4;
    /**
     * Lower-cased ids without the '@', filled by onClick from the first five mentions and read by
     * notifyTaggedBuddies after the post is saved.
     */
    String mention1;
    String mention2;
    String mention3;
    String mention4;
    String mention5;
    RelativeLayout resultsLayout;
    RecyclerView resultsList;
    /**
     * Index of the most recent '#' typed, set by the watcher; suggestion taps delete the text
     * between it and the chosen tag.
     */
    int hashtagStart;
    private Boolean hashtagMode = false;
    private Boolean userMode = false;
    private LinearLayoutManager layoutManager;
    /**
     * Firestore adapter for user results; each showUserResults call replaces it, and onStop stops
     * listening on the current one.
     */
    private FirestoreRecyclerAdapter<Xpressions_follow_java, Xpression_add.BuddyViewHolder> resultsAdapter;
    /**
     * Hashtag suggestion adapter kept so the previous one is cleaned up when it is replaced and
     * the last one in onDestroy.
     */
    private FirebaseRecyclerAdapter<hashtags_java, holder_get_hashtags> hashtagAdapter;

    /**
     * Returns true only when the active network is Wi-Fi or mobile; no service, no active network
     * or any other network type gives false.
     */
    private boolean isConnectedtoInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Clearing both flags makes the next back press leave the screen instead of only closing the
     * panel.
     */
    private void hideResults() {
        resultsLayout.setVisibility(View.GONE);
        userMode = hashtagMode = false;
    }


    private void showUserResults(Query query) {
        FirestoreRecyclerOptions<Xpressions_follow_java> options =
                new FirestoreRecyclerOptions.Builder<Xpressions_follow_java>()
                        .setQuery(query, Xpressions_follow_java.class)
                        .build();

        resultsAdapter = new FirestoreRecyclerAdapter<Xpressions_follow_java, Xpression_add.BuddyViewHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull Xpression_add.BuddyViewHolder holder, int position, @NonNull final Xpressions_follow_java follow) {
                holder.setBuddyid(follow.getBuddyid());
                ((TextView) holder.itemView.findViewById(R.id.txt_tag)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Spannable wordtoSpan = new SpannableString(follow.getBuddyid());
                        // The span starts at the old text length, so it begins at the space the
                        // append adds before the '@'.
                        int start = postEditText.getText().length();
                        postEditText.append(" @" + follow.getBuddyid() + " ");
                        editorText = postEditText.getText();
                        postEditText.setSelection(postEditText.getText().length());
                        // The extra 2 counts the leading space and the '@'. With 10 characters
                        // already typed and id "ravi", " @ravi " is appended, start is 10 and end
                        // is 16, covering " @ravi".
                        int end = start + wordtoSpan.length() + 2;
                        // The colour is set only when the span would end before index 599;
                        // otherwise the mention is appended uncoloured.
                        if (end < 599) {
                            editorText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_light)),
                                    start, start + wordtoSpan.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        hideResults();
                    }
                });
            }

            @NonNull
            @Override
            public Xpression_add.BuddyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.get_hashtags_layout, parent, false);
                return new Xpression_add.BuddyViewHolder(view);
            }
        };

        // Listening starts after the adapter is attached, so rows arrive into the visible list.
        resultsLayout.setVisibility(View.VISIBLE);
        resultsList.setAdapter(resultsAdapter);
        resultsAdapter.notifyDataSetChanged();
        resultsAdapter.startListening();
    }

    /**
     * Writes the repost document and leaves at once, without waiting for the write. The text
     * becomes the localized repost label, "  @" plus senderId, the user's text and the original
     * message.
     */
    private void submitPost() {
        String title = this.getResources().getString(R.string.repost) + "  @" + senderId + "  " + postEditText.getText() + " " + message;
        String id;
        String postKey;
        // The document id is generated on the client so the same key can be passed to
        // PostCompleteListener and used by ViewCountTask for its follow-up writes.
        id = firestore.collection("xpression").document().getId();
        postKey = id;
        // Slot 0 holds the category, slots 1-4 the hashtags; unset slots stay null
        String[] htagsArray = new String[5];
        htagsArray[0] = postCategory;

        Map<String, Object> postFirestore = new HashMap<>();
        postFirestore.put("msg", title);
        postFirestore.put("image", imageUrl);
        postFirestore.put("video", videoUrl);
        postFirestore.put("buddyid", buddyId);
        // Creation time in epoch milliseconds from the device clock.
        postFirestore.put("time", Calendar.getInstance().getTimeInMillis());
        postFirestore.put("postkey", postKey);
        postFirestore.put("thumbnail", thumbnailUrl);
        postFirestore.put("vid_size", videoSize);
        postFirestore.put("uid", uid);
        postFirestore.put("comments", 0);
        postFirestore.put("likes", 0);
        // A new repost starts with one view, while comments, likes, wacount and repostno start at
        // zero.
        postFirestore.put("views", 1);
        postFirestore.put("cat", postCategory);
        postFirestore.put("langg", language);
        postFirestore.put("wacount", 0);
        postFirestore.put("repostno", 0);
        postFirestore.put("name", userName);
        // getCurrentUser() is dereferenced without a check, so a user must be signed in; with no
        // profile photo an empty string is stored.
        if (auth.getCurrentUser().getPhotoUrl() != null)
            postFirestore.put("prof_pic", auth.getCurrentUser().getPhotoUrl().toString());
        else
            postFirestore.put("prof_pic", "");
        if (!TextUtils.isEmpty(hashtag1))
            htagsArray[1] = hashtag1;
        if (!TextUtils.isEmpty(hashtag2))
            htagsArray[2] = hashtag2;
        if (!TextUtils.isEmpty(hashtag3))
            htagsArray[3] = hashtag3;
        if (!TextUtils.isEmpty(hashtag4))
            htagsArray[4] = hashtag4;
        // The list always has five entries, with null in each slot whose hashtag was empty.
        postFirestore.put("htags", Arrays.asList(htagsArray));
        // The completion listener re-enables the post button and, on success, starts
        // ViewCountTask; the failure listener shows a toast through this activity.
        firestore.collection("xpression")
                .document(postKey).set(postFirestore)
                .addOnCompleteListener(new PostCompleteListener(this, postKey))
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(Repost.this, Repost.this.getResources().getString(R.string.xa), Toast.LENGTH_SHORT).show();
                    }
                });

        // The activity finishes before the write completes; the listeners registered above still
        // run afterwards. SINGLE_TOP reuses the main tab screen if it is already on top.
        finish();
        Intent i = new Intent(Repost.this, Tab_xpressions_main.class);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);

    }

    // Adds the post to the wall of every mentioned buddy
    final void notifyTaggedBuddies(final String postKey) {
        // Each mention is resolved through buddyid/<mention>/<mention> in buddyDatabase; when that
        // holds a value, its string is the X_wall key under which postKey is stored with the
        // negated current time, so an ascending sort by value lists the newest post first.
        // Cancelled lookups do nothing, so that mention gets no wall entry.
        if (!TextUtils.isEmpty(mention1)) {
            buddyDatabase.child("buddyid").child(mention1).child(mention1).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        database.child("X_wall").child(dataSnapshot.getValue().toString()).child(postKey).setValue(-new Date().getTime());
                    }
                }

                @Override
                public void onCancelled(@NonNull com.google.firebase.database.DatabaseError databaseError) {

                }
            });
        }
        if (!TextUtils.isEmpty(mention2)) {
            buddyDatabase.child("buddyid").child(mention2).child(mention2).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        database.child("X_wall").child(dataSnapshot.getValue().toString()).child(postKey).setValue(-new Date().getTime());

                    }
                }

                @Override
                public void onCancelled(@NonNull com.google.firebase.database.DatabaseError databaseError) {

                }
            });
        }
        if (!TextUtils.isEmpty(mention3)) {
            buddyDatabase.child("buddyid").child(mention3).child(mention3).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        database.child("X_wall").child(dataSnapshot.getValue().toString()).child(postKey).setValue(-new Date().getTime());

                    }
                }

                @Override
                public void onCancelled(@NonNull com.google.firebase.database.DatabaseError databaseError) {

                }
            });
        }
        if (!TextUtils.isEmpty(mention4)) {
            buddyDatabase.child("buddyid").child(mention4).child(mention4).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        database.child("X_wall").child(dataSnapshot.getValue().toString()).child(postKey).setValue(-new Date().getTime());

                    }
                }

                @Override
                public void onCancelled(@NonNull com.google.firebase.database.DatabaseError databaseError) {

                }
            });
        }
        if (!TextUtils.isEmpty(mention5)) {
            buddyDatabase.child("buddyid").child(mention5).child(mention5).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        database.child("X_wall").child(dataSnapshot.getValue().toString()).child(postKey).setValue(-new Date().getTime());
                    }
                }

                @Override
                public void onCancelled(@NonNull com.google.firebase.database.DatabaseError databaseError) {

                }
            });
        }

    }


    /**
     * Opens user mode with up to 50 users whose followers_count is above 2, most followed first;
     * the tag button then searches by id.
     */
    private void showFollowers() {
        resultsLayout.setVisibility(View.VISIBLE);
        userMode = true;
        @SuppressLint("WrongConstant") Query query = firestore.collection("users")
                .whereGreaterThan("followers_count", 2)
                .orderBy("followers_count", Query.Direction.DESCENDING)
                .limit(50L);
        tagEditText.setHint("Type Id");
        showUserResults(query);
    }

    /**
     * Shows hashtag suggestions from a Realtime Database query. Tapping one completes the partly
     * typed hashtag: the tag is appended, then the text between hashtagStart + 1 and the appended
     * tag is deleted.
     */
    private void showHashtagResults(com.google.firebase.database.Query query) {
        resultsLayout.setVisibility(View.VISIBLE);
        hashtagMode = true;
        tagEditText.setHint("Type Hashtag");
        FirebaseRecyclerAdapter<hashtags_java, holder_get_hashtags> resultsAdapter = new FirebaseRecyclerAdapter<hashtags_java, holder_get_hashtags>(hashtags_java.class, R.layout.get_hashtags_layout, holder_get_hashtags.class, query) {
            @Override
            protected void populateViewHolder(holder_get_hashtags viewHolder, hashtags_java model, int position) {
                viewHolder.setCat(model.getCat());
                final hashtags_java hashtag = model;
                ((TextView) viewHolder.mview.findViewById(R.id.txt_tag)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Spannable wordtoSpan = new SpannableString(hashtag.getCat());
                        postEditText.append(hashtag.getCat());
                        // Example: "hi #foo" with hashtagStart 3 and tag "football" becomes "hi
                        // #foofootball" (length 15), and deleting 4 to 7 leaves "hi #football".
                        // When nothing was typed after the '#', the bounds are equal, so nothing
                        // is deleted and no colour is set.
                        if (hashtagStart + 1 < postEditText.getText().length() - wordtoSpan.length()) {
                            postEditText.setText(postEditText.getText().delete(hashtagStart + 1, postEditText.getText().length() - wordtoSpan.length()));
                            postEditText.addTextChangedListener(hashtagWatcher);
                            editorText = postEditText.getText();
                            postEditText.setSelection(postEditText.getText().length());
                            int end = hashtagStart + wordtoSpan.length();
                            if (end < 599) {
                                editorText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bk_gd_register)),
                                        hashtagStart, hashtagStart + wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                        hideResults();
                    }
                });
            }
        };

        resultsLayout.setVisibility(View.VISIBLE);
        resultsList.setAdapter(resultsAdapter);
        resultsAdapter.notifyDataSetChanged();
        // The previous suggestion adapter is cleaned up before being replaced, so its database
        // listener is released.
        if (hashtagAdapter != null)
            hashtagAdapter.cleanup();
        hashtagAdapter = resultsAdapter;
    }

    /**
     * The image URL takes priority over the video thumbnail; with neither, the preview is left as
     * it is.
     */
    private void loadPostImage() {
        if (!TextUtils.isEmpty(imageUrl))
            Glide.with(this).load(imageUrl).into(postImage);
        else if (!TextUtils.isEmpty(thumbnailUrl))
            Glide.with(this).load(thumbnailUrl).into(postImage);
        if (!TextUtils.isEmpty(message))
            labelText.setText(message);
    }

    /**
     * Builds the hashtag watcher. hashMode is a one-element array so the anonymous class can
     * change it; zero means no hashtag is being typed, and any other value means one is.
     */
    private void attachHashtagWatcher() {
        final int[] hashMode = {0};
        editorText = postEditText.getText();
        hashtagWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String part = "";
                try {
                    // start is where the changed text begins. When the last character is deleted,
                    // start equals the length and charAt throws, so part stays "", which is in the
                    // stop list below and ends hashtag mode.
                    part = Character.toString(s.charAt(start));
                } catch (Exception e) {

                }
                /** Part below acts when # found*/
                if (part.equals("#")) {
                    // Typing '#' records its index and turns hashtag mode on; the block below then
                    // runs in the same call with an empty search, which lists the first 20 names.
                    highlight(s.toString().substring(start), start, start + count);
                    hashtagStart = start;
                    hashMode[0] = hashMode[0] + 1;
                }

                /** Part below stops hashtag part when user encounters reserved special characters*/
                if (part.equals(" ") || part.equals(".") || part.equals("$") || part.equals("[") || part.equals("]") ||
                        part.equals("/") || part.equals("@") || part.equals("%") || part.equals("(") || part.equals(")") ||
                        part.equals("<") || part.equals(">") || part.equals("-") || part.equals("^") || part.equals("+") ||
                        part.equals("") || part.equals(",") || part.equals(";") || part.equals(":") || part.equals("!") ||
                        part.equals("~") || part.equals("=") || part.equals("&")) {
                    // Any of these characters, or a deletion at the end, ends the hashtag and
                    // closes the suggestion panel.
                    hashMode[0] = 0;
                    hideResults();
                }

                /** Part below runs while a hashtag is being typed */
                if (hashMode[0] != 0) {
                    highlight(s.toString().substring(start), start, s.length());
                    try {
                        // If the '#' was deleted so that hashtagStart + 1 passes the end,
                        // substring throws, the exception is caught and no query is sent.
                        String toFind = s.toString().substring(hashtagStart + 1, s.length());
                        com.google.firebase.database.Query hashtag_list_query = database.child("hashtags_name").child(language).orderByChild("cat").startAt(toFind.trim().toLowerCase()).endAt(toFind.trim().toLowerCase() + "\uf8ff").limitToFirst(20);
                        showHashtagResults(hashtag_list_query);
                    } catch (StringIndexOutOfBoundsException e) {
                    }
                    hashMode[0] = hashMode[0] + 1;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            // Colours the given range of editorText, which is the text captured at attach time or
            // re-captured after a suggestion tap; a range outside the text is ignored.
            private void highlight(String textToHighlight, int startPosition, int endPosition)
            {
                try {
                    //This code highlights the hashtag text
                    editorText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bk_gd_register)),
                            startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                catch(IndexOutOfBoundsException ignored) {

                }
            }


        };
        // Runs on every onStart, and each call adds a new watcher to postEditText.
        postEditText.addTextChangedListener(hashtagWatcher);
    }


    /**
     * While a results panel is open, back only closes it.
     */
    @Override
    public void onBackPressed() {
        if (hashtagMode || userMode)
            hideResults();
        else
            super.onBackPressed();
    }

    /**
     * A single handler for every button, chosen by comparing the clicked view to each field.
     */
    @Override
    public void onClick(View view) {
        if (view == tagFriendsButton) {
            showFollowers();
        }
        if (view == tagButton) {
            // In hashtag mode the tag button searches the current language's hashtag names by the
            // trimmed, lower-cased prefix typed in tagEditText, showing 20 at most, after checking
            // the input and the connection.
            if (hashtagMode) {
                if (TextUtils.isEmpty(tagEditText.getText())) {
                    Toast.makeText(Repost.this, getResources().getString(R.string.enterhashtag), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (!isConnectedtoInternet(Repost.this)) {
                        Toast.makeText(Repost.this, getResources().getString(R.string.internet), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        com.google.firebase.database.Query query = database.child("hashtags_name").child(language).orderByChild("cat").startAt(tagEditText.getText().toString().trim().toLowerCase()).endAt(tagEditText.getText().toString().trim().toLowerCase() + "\uf8ff").limitToFirst(20);
                        FirebaseRecyclerAdapter<hashtags_java, holder_get_hashtags> adapter = new FirebaseRecyclerAdapter<hashtags_java, holder_get_hashtags>(hashtags_java.class, R.layout.get_hashtags_layout, holder_get_hashtags.class, query) {
                            @Override
                            protected void populateViewHolder(holder_get_hashtags viewHolder, hashtags_java model, int position) {
                                viewHolder.setCat(model.getCat());
                                final hashtags_java hashtag = model;
                                ((TextView) viewHolder.mview.findViewById(R.id.txt_tag)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Spannable wordtoSpan = new SpannableString(hashtag.getCat());
                                        postEditText.append(hashtag.getCat());
                                        if (hashtagStart + 1 < postEditText.getText().length() - wordtoSpan.length()) {
                                            postEditText.setText(postEditText.getText().delete(hashtagStart + 1, postEditText.getText().length() - wordtoSpan.length()));
                                            postEditText.addTextChangedListener(hashtagWatcher);
                                            editorText = postEditText.getText();
                                            postEditText.setSelection(postEditText.getText().length());
                                            int end = hashtagStart + wordtoSpan.length();
                                            if (end < 599) {
                                                editorText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bk_gd_register)),
                                                        hashtagStart, hashtagStart + wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            }
                                        }
                                        hideResults();
                                    }
                                });
                            }
                        };
                        // This adapter is set on the list directly instead of through
                        // showHashtagResults, so hashtagAdapter still refers to the earlier one.
                        resultsList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                    }
                }
            }
            // In user mode the search matches the buddyid prefix without lower-casing and shows at
            // most 10 users.
            if (userMode) {
                if (TextUtils.isEmpty(tagEditText.getText())) {
                    Toast.makeText(Repost.this, "Enter desired username / id", Toast.LENGTH_SHORT).show();
                } else {
                    if (!isConnectedtoInternet(Repost.this)) {
                        Toast.makeText(Repost.this, getResources().getString(R.string.internet), Toast.LENGTH_SHORT).show();

                    } else {
                        tagEditText.setHint("Enter desired username /id");
                        Query query = firestore.collection("users")
                                .orderBy("buddyid")
                                .startAt(tagEditText.getText().toString().trim())
                                .endAt(tagEditText.getText().toString().trim() + "\uf8ff")
                                .limit(10L);
                        showUserResults(query);
                    }
                }
            }
        }
        if (view == postButton) {
            // Without a buddyId the tap only starts fetchBuddyId, and the user must tap again once
            // it has loaded.
            if (!TextUtils.isEmpty(buddyId)) {
                postButton.setEnabled(false);
                // The parsed text holds the user's words and the original message, so tags and
                // mentions in the reposted message are counted too.
                String title = postEditText.getText().toString().trim() + " " + message;
                if (TextUtils.isEmpty(title)) {
                    if (TextUtils.isEmpty(postCategory))
                        postCategory = category;
                    submitPost();
                }
                if (!TextUtils.isEmpty(title)) {
                    List<String> hashtags = new ArrayList<>();
                    List<String> mention = new ArrayList<>();
                    // \w+ takes letters, digits and underscores, so "#Cricket rocks @Ravi_1 #IPL"
                    // gives hashtags "#Cricket" and "#IPL" and mention "@Ravi_1", stored as
                    // "cricket", "ipl" and "ravi_1".
                    Pattern hashpattern = Pattern.compile("#\\w+");
                    Pattern atpattern = Pattern.compile("@\\w+");
                    Matcher hashmatcher = hashpattern.matcher(title);
                    Matcher atmatcher = atpattern.matcher(title);
                    while (hashmatcher.find())
                        hashtags.add(hashmatcher.group());
                    while (atmatcher.find())
                        mention.add(atmatcher.group());
                    // With no category button tapped, the original post's raw category is used.
                    if (TextUtils.isEmpty(postCategory))
                        postCategory = category;
                    // Only the first four hashtags are kept; later ones are dropped.
                    if (!hashtags.isEmpty()) {
                        if (hashtags.get(0).length() > 1)
                            hashtag1 = hashtags.get(0).substring(1).toLowerCase();
                        if (hashtags.size() > 1) {
                            if (hashtags.get(1).length() > 1)
                                hashtag2 = hashtags.get(1).substring(1).toLowerCase();
                        }
                        if (hashtags.size() > 2) {
                            if (hashtags.get(2).length() > 1)
                                hashtag3 = hashtags.get(2).substring(1).toLowerCase();
                        }
                        if (hashtags.size() > 3) {
                            if (hashtags.get(3).length() > 1)
                                hashtag4 = hashtags.get(3).substring(1).toLowerCase();
                        }
                    }
                    if (!TextUtils.isEmpty(categoryLabel.getText())) {
                        if (!hashtags.isEmpty()) {
                            if (hashtags.size() > 0) {
                                if (hashtags.get(0).length() > 1)
                                    hashtag1 = hashtags.get(0).substring(1).toLowerCase();
                            }
                            if (hashtags.size() > 1) {
                                if (hashtags.get(1).length() > 1)
                                    hashtag2 = hashtags.get(1).substring(1).toLowerCase();
                            }
                            if (hashtags.size() > 2) {
                                if (hashtags.get(2).length() > 1)
                                    hashtag3 = hashtags.get(2).substring(1).toLowerCase();
                            }
                            if (hashtags.size() > 3) {
                                if (hashtags.get(3).length() > 1)
                                    hashtag4 = hashtags.get(3).substring(1).toLowerCase();
                            }
                        }
                    }
                    // Only the first five mentions are kept; later ones are dropped.
                    if (!mention.isEmpty()) {
                        if (mention.size() > 0) {
                            if (mention.get(0).length() > 1)
                                mention1 = mention.get(0).substring(1).toLowerCase();
                        }
                        if (mention.size() > 1) {
                            if (mention.get(1).length() > 1)
                                mention2 = mention.get(1).substring(1).toLowerCase();
                        }
                        if (mention.size() > 2) {
                            if (mention.get(2).length() > 1)
                                mention3 = mention.get(2).substring(1).toLowerCase();
                        }
                        if (mention.size() > 3) {
                            if (mention.get(3).length() > 1)
                                mention4 = mention.get(3).substring(1).toLowerCase();
                        }
                        if (mention.size() > 4) {
                            if (mention.get(4).length() > 1)
                                mention5 = mention.get(4).substring(1).toLowerCase();
                        }
                    }
                    submitPost();
                }
            } else {
                fetchBuddyId(uid);
            }

        }

        // Each category button shows text such as "#Love Songs"; the first character is dropped,
        // spaces are removed and the rest is lower-cased, giving "lovesongs", while the label
        // shows the raw text.
        if (view == catButton1) {
            category = catButton1.getText().toString();
            postCategory = category.substring(1).replaceAll(" ", "").toLowerCase().trim();
            categoryLabel.setText(category);
        }
        if (view == catButton2) {
            category = catButton2.getText().toString();
            postCategory = category.substring(1).replaceAll(" ", "").toLowerCase().trim();
            categoryLabel.setText(category);
        }
        if (view == catButton3) {
            category = catButton3.getText().toString();
            postCategory = category.substring(1).replaceAll(" ", "").toLowerCase().trim();
            categoryLabel.setText(category);
        }
        if (view == catButton4) {
            category = catButton4.getText().toString();
            postCategory = category.substring(1).replaceAll(" ", "").toLowerCase().trim();
            categoryLabel.setText(category);
        }
        if (view == catButton5) {
            category = catButton5.getText().toString();
            postCategory = category.substring(1).replaceAll(" ", "").toLowerCase().trim();
            categoryLabel.setText(category);
        }
        if (view == catButton6) {
            category = catButton6.getText().toString();
            postCategory = category.substring(1).replaceAll(" ", "").toLowerCase().trim();
            categoryLabel.setText(category);
        }
        if (view == catButton7) {
            category = catButton7.getText().toString();
            postCategory = category.substring(1).replaceAll(" ", "").toLowerCase().trim();
            categoryLabel.setText(category);
        }
        if (view == catButton8) {
            category = catButton8.getText().toString();
            postCategory = category.substring(1).replaceAll(" ", "").toLowerCase().trim();
            categoryLabel.setText(category);
        }
        if (view == catButton9) {
            category = catButton9.getText().toString();
            postCategory = category.substring(1).replaceAll(" ", "").toLowerCase().trim();
            categoryLabel.setText(category);
        }
        if (view == catButton10) {
            category = catButton10.getText().toString();
            postCategory = category.substring(1).replaceAll(" ", "").toLowerCase().trim();
            categoryLabel.setText(category);
        }
        // onBackPressed may already close the activity, or only close an open results panel;
        // finish() then closes it in either case.
        if (view == cancelButton) {
            onBackPressed();
            finish();
        }

    }

    /**
     * Wires all views, connects to Firebase, applies the saved language and loads the original
     * post from the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repost);
        catButton1 = findViewById(R.id.cat1);
        catButton1.setOnClickListener(this);
        catButton2 = findViewById(R.id.cat2);
        catButton2.setOnClickListener(this);
        catButton3 = findViewById(R.id.cat3);
        catButton3.setOnClickListener(this);
        catButton4 = findViewById(R.id.cat4);
        catButton4.setOnClickListener(this);
        catButton5 = findViewById(R.id.cat5);
        catButton5.setOnClickListener(this);
        catButton6 = findViewById(R.id.cat6);
        catButton6.setOnClickListener(this);
        catButton7 = findViewById(R.id.cat7);
        catButton7.setOnClickListener(this);
        catButton8 = findViewById(R.id.cat8);
        catButton8.setOnClickListener(this);
        catButton9 = findViewById(R.id.cat9);
        catButton9.setOnClickListener(this);
        catButton10 = findViewById(R.id.cat10);
        catButton10.setOnClickListener(this);
        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        postButton = findViewById(R.id.btn_xpres_post);
        postButton.setOnClickListener(this);
        postImage = findViewById(R.id.xpress_image_add);
        postEditText = findViewById(R.id.txt_add_text);
        labelText = findViewById(R.id.txt_label);
        firestore = FirebaseFirestore.getInstance();
        database = FirebaseDatabase.getInstance().getReference();
        resultsLayout = findViewById(R.id.rel_layout);
        resultsList = findViewById(R.id.recycle_find_hashtag_x_add);
        resultsList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        resultsList.setLayoutManager(layoutManager);
        tagEditText = findViewById(R.id.txt_tag);
        tagFriendsButton = findViewById(R.id.btn_tagfriends);
        tagFriendsButton.setOnClickListener(this);
        tagButton = findViewById(R.id.btn_tag);
        tagButton.setOnClickListener(this);
        categoryLabel = findViewById(R.id.txt_cat_select);
        auth = FirebaseAuth.getInstance();
        // A second Realtime Database instance, used only by notifyTaggedBuddies to resolve
        // mentions.
        buddyDatabase = FirebaseDatabase.getInstance("https://user-directory.example/").getReference();
        prefs = Repost.this.getSharedPreferences("basicinfo", MODE_PRIVATE);
        // Defaults to "hi". The locale is applied to the resources here, before later calls read
        // localized strings in this activity.
        language = prefs.getString("language", "hi");
        Locale locale = new Locale(language);
        //Setting locale at application level
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        conf.locale = locale;
        resources.updateConfiguration(conf, dm);

        if (getIntent() != null) {
            // getExtras() is dereferenced without a check, so this screen must be started with
            // extras.
            message = getIntent().getExtras().getString("msg");
            imageUrl = getIntent().getExtras().getString("image");
            category = getIntent().getExtras().getString("cat");
            videoUrl = getIntent().getExtras().getString("video");
            thumbnailUrl = getIntent().getExtras().getString("thumbnail");
            // Bundle.getLong returns 0 when "vid_size" is missing, so videoSize is never null
            // here.
            videoSize = getIntent().getExtras().getLong("vid_size");
            uid = getIntent().getExtras().getString("uid");
            prefs = Repost.this.getSharedPreferences("basicinfo", MODE_PRIVATE);
            buddyId = prefs.getString("buddyid", null);
            senderId = getIntent().getExtras().getString("sender_id");
            // With no cached id, the user's document is looked up in the background; posting waits
            // until buddyId is filled.
            if (TextUtils.isEmpty(buddyId)) {
                fetchBuddyId(uid);
            }
            // The display name is used when present; fetchBuddyId may later replace it with the
            // "name" from the user's document.
            if (auth.getCurrentUser().getDisplayName() != null) {
                userName = auth.getCurrentUser().getDisplayName();
            }
        }

        // Replaces catButton8's label with "#" plus the trending category for the current
        // language; if that value is missing, the exception is caught and the label from the
        // layout stays.
        database.child("khaas").child("trend_cat8").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    if (!TextUtils.isEmpty(dataSnapshot.child(language).getValue().toString()))
                        catButton8.setText("#" + dataSnapshot.child(language).getValue().toString());
                } catch (Exception e) {

                }
            }

            @Override
            public void onCancelled(@NonNull com.google.firebase.database.DatabaseError databaseError) {

            }
        });


    }

    /**
     * The preview and the watcher are set up on every start, after onCreate has filled the fields
     * they read.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadPostImage();
        attachHashtagWatcher();
    }

    /**
     * Only the Firestore user adapter is stopped here; the hashtag adapter is cleaned up in
     * onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (resultsAdapter != null) {
            resultsAdapter.stopListening();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (hashtagAdapter != null) {
            hashtagAdapter.cleanup();
        }
    }


    /**
     * Loads buddyId and name from users/<uid>. A user document without a buddyid sends the user to
     * the main tab and closes this screen; a failed read or a missing document leaves buddyId
     * unset without a message.
     */
    private void fetchBuddyId(String user_id) {
        firestore.collection("users").document(user_id).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot thisUserDocument = task.getResult();
                            if (thisUserDocument.exists()) {
                                if (thisUserDocument.get("buddyid") != null) {
                                    buddyId = thisUserDocument.get("buddyid").toString();
                                    if (thisUserDocument.get("name") != null)
                                        userName = thisUserDocument.get("name").toString();
                                } else {
                                    Intent intent = new Intent(Repost.this, Tab_xpressions_main.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }
                    }
                });
    }
}
