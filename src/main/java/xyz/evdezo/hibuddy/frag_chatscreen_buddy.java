/*
 * Lists the signed-in user's buddies from the Firestore subcollection users/{uid}/buddies in a
 * RecyclerView fed by a FirestoreRecyclerAdapter. onCreateView builds the adapter through
 * loadUsers, and onStart and onStop start and stop its live listener. Each change to the search
 * text stops that adapter, swaps in a new one built from a name-prefix query and starts it. Each
 * row shows the buddy's name, photo, unread badge, last message and a status that is fetched
 * separately for each user. Tapping the row text opens Chatting_buddy, while tapping a photo
 * enlarges it and sets Chatscreen.selectionMode until the image is hidden.
 */
package xyz.evdezo.hibuddy;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import com.bumptech.glide.request.RequestOptions;

public class frag_chatscreen_buddy extends Fragment {
    private RecyclerView recyclerView;
    /**
     * Replaced on every change to the search text; whichever adapter this field holds is the one
     * that onStart and onStop control.
     */
    private FirestoreRecyclerAdapter<users, UserViewHolder> adapter;
    private FirebaseFirestore firestore;
    private FirebaseAuth auth;
    TextView emptyText;
    /**
     * URL of the photo tapped most recently, set in the row's photo click listener just before
     * showFullImage runs.
     */
    String imageUrl;
    String currentUid;
    ImageView fullImage;
    /**
     * Static, so it is shared by every instance of this fragment: it holds the running show or
     * hide animation so that the next call can cancel it.
     */
    private static Animator currentAnimator;
    /**
     * Read from config_shortAnimTime in onCreateView; it stays 0 until the first view is created.
     */
    private static int animDuration;

    /**
     * Builds a short dynamic link asynchronously. On success it shares the invite text plus the
     * link through a system chooser; otherwise it shows a retry toast.
     */
    private void shareApp() {
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse("https://friendlycircle.example/" ))
                .setDomainUriPrefix("https://link.friendlycircle.example")
                .setAndroidParameters(
                        new com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder().build())
                .buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            // Short link created
                            Uri shortLink = task.getResult().getShortLink();
                            task.getResult().getPreviewLink();

                            String invite = getString(R.string.invite_friends_message);
                            // The message is the invite string, then a blank line, then the short
                            // link.
                            String message = invite + "\n\n" +
                                    shortLink;
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT, message);
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Friendly Circle - Indian Social Platform!");
                            intent.setType("text/plain");

                            startActivity(Intent.createChooser(intent, "Invite via : "));
                        } else {
                            Toast.makeText(getActivity(), "Try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu1, menu);

        MenuItem item = menu.findItem(R.id.bd_search);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setQueryHint("Search by name");
        // The icon, close button and input text are looked up by their appcompat ids and tinted
        // black.
        ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_button);
        ImageView searchCloseIcon = (ImageView) searchView.findViewById(R.id.search_close_btn);
        TextView searchText = (TextView) searchView.findViewById(R.id.search_src_text);
        searchIcon.setColorFilter(Color.BLACK);
        searchCloseIcon.setColorFilter(Color.BLACK);
        searchText.setTextColor(Color.BLACK);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // Default ordering: ascending by last_active, then by unread_post where
                // last_active values are equal.
                Query baseQuery = firestore.collection("users").document(currentUid).collection("buddies").orderBy("last_active", Query.Direction.ASCENDING).orderBy("unread_post", Query.Direction.ASCENDING);

                // The old adapter must stop listening before loadUsers overwrites the field, or
                // its snapshot listener could no longer be reached to stop it.
                adapter.stopListening();
                // An empty query restores the default list, so clearing the search box resets the
                // view.
                if (s.isEmpty()) {

                    loadUsers(baseQuery);
                } else {

                    Query query = firestore.collection("users").document(currentUid).collection("buddies").orderBy("name").startAt(s).endAt(s + "\uf8ff").limit(5L);
                    loadUsers(query);
                }
                adapter.startListening();
                // Returning false leaves the search view's default handling in place; the list is
                // rebuilt on every keystroke here.
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Builds a fresh adapter for the query and attaches it. It does not start listening; onStart or the
     * search listener does that.
     */
    private void loadUsers(Query baseQuery) {
        FirestoreRecyclerOptions<users> options = new FirestoreRecyclerOptions.Builder<users>().setQuery(baseQuery, users.class).build();

        adapter = new FirestoreRecyclerAdapter<users, UserViewHolder>(options) {


            @Override
            protected void onBindViewHolder(UserViewHolder holder, int position, users model) {
                // The badge is visible only when unread_post is present and non-zero; null and 0
                // both hide it.
                if (model.getUnread_post() != null) {

                    if (model.getUnread_post() == 0) {
                        holder.unreadText.setVisibility(View.INVISIBLE);

                    } else {
                        holder.unreadText.setVisibility(View.VISIBLE);

                    }
                } else {
                    holder.unreadText.setVisibility(View.INVISIBLE);
                }
                holder.setName(model.getName());
                holder.loadPhoto(frag_chatscreen_buddy.this.getActivity(), model.getImage());
                holder.loadStatus(model.getUser_uid());
                // Runs after the visibility choice above; for a null count it keeps the old text,
                // which stays hidden.
                holder.setUnreadCount(model.getUnread_post());

                holder.setLastActive(model.getLast_active());
                ImageView userPhoto = (ImageView) holder.itemView.findViewById(R.id.user_photo);
                holder.setLastMessage(model.getLast_msg());
                // Set on every bind so it captures this row's model. It replaces the holder's own
                // listener on the same view, so a photo tap enlarges the image instead of going to
                // UserViewHolder.onClick.
                userPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageUrl = model.getImage();
                        if (!TextUtils.isEmpty(imageUrl)) {
                            showFullImage(imageUrl);
                        }
                    }

                });

            }


            @Override
            public UserViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                View view = inflater.inflate(R.layout.chatscreen_users,
                        viewGroup, false);

                return new UserViewHolder(view);
            }

        };

        // Only insertions are watched: the first rows to arrive hide the empty or loading label.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                emptyText.setText("");
                emptyText.setVisibility(View.GONE);
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void showFullImage(String u) {

        // Cancelling a running hide fires its cancel callback, which sets the image to GONE. Doing
        // that before the image is set VISIBLE below keeps the new image on screen.
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        Chatscreen.selectionMode = true;


        // Glide is not started for an activity that is finishing.
        if (!getActivity().isFinishing()) {
            // Loads the image at no more than 600x600, center-cropped and cached on disk in all
            // forms, with a thumbnail at 1% of that size shown first.
            Glide.with(getActivity()).load(u).apply(RequestOptions.overrideOf(600, 600).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)).thumbnail(0.01f).into(fullImage);
        }
        fullImage.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(animDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                currentAnimator = null;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                currentAnimator = null;
            }
        });
        set.start();
        // Stored after start so that a later show or hide can cancel this set.
        currentAnimator = set;

        fullImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideFullImage();
            }
        });

    }

    /**
     * Clears the selection flag at once, then hides the image in the animation's end or cancel
     * callback.
     */
    public void hideFullImage() {


        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        Chatscreen.selectionMode = false;
        AnimatorSet set = new AnimatorSet();
        set.setDuration(animDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {

                // The view is hidden on cancel as well as on end, so a hide interrupted by another
                // call still leaves it GONE before that call sets its visibility.
                fullImage.setVisibility(View.GONE);


                currentAnimator = null;
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                fullImage.setVisibility(View.GONE);


                currentAnimator = null;
            }
        });
        set.start();
        currentAnimator = set;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.frag_chatscreen_buddy, container, false);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_buddy);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        // Reverse layout puts position 0 at the bottom and stack-from-end anchors the list there,
        // so with ascending last_active the most recently active buddy appears at the top.
        manager.setReverseLayout(true);
        manager.setStackFromEnd(true);
        recyclerView.setLayoutManager(manager);

        fullImage = (ImageView) rootView.findViewById(R.id.fullimage);

        emptyText = rootView.findViewById(R.id.txt_nobuddy);
        // Shows the loading text until the one-off read below or the first inserted rows replace
        // it.
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(getResources().getString(R.string.loading));


        firestore = FirebaseFirestore.getInstance();
        auth = FirebaseAuth.getInstance();
        // Requires a signed-in user; getCurrentUser() returning null would throw here.
        currentUid = auth.getCurrentUser().getUid();

        // A one-off read of the whole collection, separate from the adapter's listener, decides
        // only what the empty label says.
        firestore.collection("users").document(currentUid).collection("buddies").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {


                    // Any documents hide the label; no documents show the no-buddies text; a
                    // failed read leaves the loading text in place.
                    if (task.getResult().size() > 0) {

                        emptyText.setVisibility(View.GONE);

                    } else {
                        // getResources() throws IllegalStateException if the fragment is no longer
                        // attached when this callback arrives; the catch keeps that from crashing.
                        try {
                            emptyText.setText(getResources().getString(R.string.cs));
                        } catch (Exception e) {

                        }
                    }
                }

            }
        });


        Query baseQuery = firestore.collection("users").document(currentUid).collection("buddies").orderBy("last_active", Query.Direction.ASCENDING).orderBy("unread_post", Query.Direction.ASCENDING);

        // The adapter must exist before onStart calls startListening on it.
        loadUsers(baseQuery);


        animDuration = getResources().getInteger(
                android.R.integer.config_shortAnimTime);


        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter receives updates only between this call and onStop.
        adapter.startListening();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Stops Firestore updates while the fragment is not visible.
        adapter.stopListening();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both ids are checked independently, and super is called in either case.
        if (id == R.id.addbuddy) {
            startActivity(new Intent(getActivity(), find_buddy.class));
        }
        if (id == R.id.invite) {
            shareApp();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Row holder for one buddy. Being static, it keeps no reference to the fragment. It registers
     * itself as the click listener for the row views and keeps the bound user's uid, both for
     * navigation and for discarding stale status results.
     */
    public static class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Set by loadStatus on each bind; onClick sends it as the useruid extra, so it is empty
         * until the first bind.
         */
        String userUid = "";
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        String userName = "";
        String imageUrl = "";
        TextView nameText, statusText, unreadText, lastMsgText;
        DatabaseReference database;
        ImageView photoView;
        String currentUid;
        RelativeLayout rootLayout;
        View itemView;


        public UserViewHolder(View view) {

            super(view);
            itemView = view;

            nameText = itemView.findViewById(R.id.txtuser_name);
            unreadText = (TextView) itemView.findViewById(R.id.txtunread_post_user);
            unreadText.setOnClickListener(this);
            nameText.setOnClickListener(this);
            lastMsgText = (TextView) itemView.findViewById(R.id.txtlastmsg);
            lastMsgText.setOnClickListener(this);
            photoView = (ImageView) itemView.findViewById(R.id.user_photo);
            photoView.setOnClickListener(this);
            statusText = itemView.findViewById(R.id.txtstatus);
            // Requires a signed-in user, as in the fragment.
            currentUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
            database = FirebaseDatabase.getInstance().getReference();
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.xxyy);
            rootLayout.setOnClickListener(this);
        }

        /**
         * A non-empty URL loads at no more than 100x100 with a placeholder; a null or empty URL
         * loads the placeholder circle-cropped. Each into() on the same ImageView replaces the
         * previous request, so recycled rows do not keep an old photo.
         */
        public void loadPhoto(Context context, String s) {
            ImageView imageView = itemView.findViewById(R.id.user_photo);
            imageUrl = s;
            if (imageUrl != null && !imageUrl.equals("")) {
                if (itemView.getContext() != null) {
                    Glide.with(context).load(imageUrl).apply(RequestOptions.overrideOf(100, 100).fitCenter().clone().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.placeholder)).thumbnail(0.01f).into(imageView);
                }
            } else {
                Glide.with(context).load(R.mipmap.placeholder).apply(RequestOptions.circleCropTransform()).into(imageView);
            }
        }


        /**
         * Null or empty text clears the field so a recycled row does not show another buddy's
         * message.
         */
        public void setLastMessage(String lastMsg) {
            if (!TextUtils.isEmpty(lastMsg)) {
                lastMsgText.setText(lastMsg);
            } else {
                lastMsgText.setText("");
            }
        }

        /**
         * Records the uid, blanks the status, then fetches users/{uid}. The callback writes only
         * if the holder is still bound to that uid. If the holder was recycled from buddy A to
         * buddy B before A's read returned, userUid is B and A's result is dropped.
         */
        public void loadStatus(String userUid) {
            this.userUid = userUid;
            statusText.setText("");
            if (!TextUtils.isEmpty(userUid)) {
                firestore.collection("users").document(userUid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (task.isSuccessful() && userUid.equals(UserViewHolder.this.userUid)) {
                            if (task.getResult() != null) {
                                DocumentSnapshot snapshot = task.getResult();
                                // A missing status writes nothing, a non-empty status is shown,
                                // and an empty status falls back to last_online.
                                if (snapshot.get("status") != null) {
                                    String status = (String) snapshot.get("status");
                                    if (!TextUtils.isEmpty(status)) {
                                        statusText.setText(status);
                                    } else {
                                        if ((snapshot.get("last_online") != null) && (snapshot.get("last_onine") != "")) {
                                            // A last_online value that is not a Long fails the
                                            // cast and lands in the catch, leaving the status
                                            // blank.
                                            try {
                                                Long msvalue = (Long) snapshot.get("last_online");
                                                // isToday and SimpleDateFormat both use the device's
                                                // time zone. A timestamp from today shows as a time
                                                // such as 14:05, and anything older shows as
                                                // dd/MM/yyyy.
                                                if (android.text.format.DateUtils.isToday(msvalue)) {

                                                    SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.US);
                                                    String datescr = df.format(new Date(msvalue));
                                                    statusText.setText(datescr);
                                                } else {

                                                    SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                                                    String datescr = df.format(new Date(msvalue));
                                                    statusText.setText(datescr);
                                                }

                                            } catch (Exception e) {
                                                statusText.setText("");
                                            }

                                        } else {
                                            statusText.setText("");
                                        }
                                    }
                                }
                            }
                        }
                    }
                })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {

                            }
                        });
            }
        }


        @Override
        public void onClick(View v) {
            // The photo is not in this list; its taps are handled by the listener set in
            // onBindViewHolder.
            if (v == nameText || v == rootLayout || v == unreadText || v == lastMsgText) {
                Context context = v.getContext();
                Intent intent = new Intent(context, Chatting_buddy.class);
                intent.putExtra("useruid", userUid);

                context.startActivity(intent);
            }
        }

        public void setName(String name) {
            TextView nameText = (TextView) itemView.findViewById(R.id.txtuser_name);
            nameText.setText(name);
            userName = name;
        }


        public void setLastActive(Long last_active) {

        }

        /**
         * A null count leaves the previous text; whether the badge shows is decided in
         * onBindViewHolder.
         */
        public void setUnreadCount(Long unreadCount) {
            if (unreadCount != null) {
                unreadText.setText(unreadCount.toString());
            }
        }


    }
}
