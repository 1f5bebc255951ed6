/*
 * Shows the signed-in user's groups as a list that Firestore keeps up to date. From it the user
 * can open a group chat, tap a group photo to see it full size, create a group or share an invite
 * link. onCreateView builds a query on users/<uid>/groups_member_of ordered by group_name and
 * wraps it in a FirestoreRecyclerAdapter that binds each document into a GroupViewHolder; onStart
 * and onStop switch the adapter's listening on and off. Photo taps go to showFullImage and taps on
 * the enlarged image go to hideFullImage; both share the static currentAnimator and shortAnimTime
 * and flip Chatscreen.selectionMode.
 */
package xyz.evdezo.hibuddy;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

//Adapter used is recycler Adapter

public class frag_chatscreen_group extends Fragment {

    /**
     * Full-size photo overlay from the fragment layout; showFullImage makes it VISIBLE and
     * hideFullImage sets it to GONE when its set ends or is cancelled.
     */
    ImageView fullImageView;
    /**
     * Photo URL of the last row whose picture was tapped, stored just before showFullImage is
     * called with it.
     */
    String selectedImageUrl;
    //variable to track if animation is running
    private static Animator currentAnimator;
    /**
     * Milliseconds read from the platform's short animation time in onCreateView; static, so both
     * show and hide use the value from the latest onCreateView.
     */
    private static int shortAnimTime;

    private FirebaseFirestore firestore;
    private FirebaseAuth auth;
    private RecyclerView recyclerView;
    /**
     * Created in onCreateView; onStart and onStop call it directly, so it must exist before the
     * fragment starts.
     */
    private FirestoreRecyclerAdapter<groups_as_per_user, GroupViewHolder> adapter;
    /**
     * Uid of the signed-in user; it selects which users/<uid>/groups_member_of collection is
     * listed.
     */
    String currentUserId;

    /**
     * Asks Firebase Dynamic Links to build a short link asynchronously; once it arrives, the link
     * is offered through the system share chooser, and on failure only a short toast is shown.
     */
    private void inviteFriends() {
        FirebaseDynamicLinks.getInstance().createDynamicLink()

                .setLink(Uri.parse("https://app.example/"))

                .setDomainUriPrefix("https://links.example")


                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())

                .buildShortDynamicLink()

                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
            @Override
            public void onComplete(Task<ShortDynamicLink> task) {
                if (task.isSuccessful()) {
                    // The short link is appended after the invite message and a blank line, so the
                    // shared text is message, empty line, link.
                    Uri shortLink=task.getResult().getShortLink();
                    task.getResult().getPreviewLink();

                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_friends_message)+"\n\n"+shortLink);
                    share.putExtra(Intent.EXTRA_SUBJECT, "Sampleapp - Indian Social Platform!");
                    share.setType("text/plain");
                    // Wrapping the intent in a chooser makes the system list every app that
                    // accepts plain text instead of jumping to a default one.
                    share=Intent.createChooser(share, "Invite via : ");
                    startActivity(share);

                } else {

                    Toast.makeText(getActivity(), "Try again", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    //zoom into fullscreen image
    private void showFullImage(String url) {
        // If there's an animation in progress, cancel it
        // immediately and proceed with this one.
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        // Marks the parent screen as being in selection mode while the overlay is up;
        // hideFullImage sets it back to false.
        Chatscreen.selectionMode = true;
        // Load the high-resolution "zoomed-in" image.
        if (!getActivity().isFinishing()) {
            // Skipped once the activity is finishing. Glide first shows a 1% thumbnail, then the
            // image center-cropped to 600x600, and caches both source and result on disk.
            Glide.with(getActivity()).load(url)
                    .apply(com.bumptech.glide.request.RequestOptions.overrideOf(600, 600).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .thumbnail((float) 0.01)

                    .into(fullImageView);
        }

        // Shown before the image has loaded, so the thumbnail fills it until the full load
        // completes.
        fullImageView.setVisibility(View.VISIBLE);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(shortAnimTime);
        set.setInterpolator(new DecelerateInterpolator());

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                currentAnimator = null;

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                currentAnimator = null;
            }
        });
        set.start();
        // Stored after start so that the next showFullImage or hideFullImage can cancel it first.
        currentAnimator = set;

        // Tapping the enlarged image itself closes it.
        fullImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //close fullimageview
                hideFullImage();

            }
        });


    }

    //hide full image
    public void hideFullImage() {
        // If there's an animation in progress, cancel it
        // immediately and proceed with this one.
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        // Selection mode is cleared at once, while the view is hidden only when the set ends or is
        // cancelled.
        Chatscreen.selectionMode = false;
        AnimatorSet set = new AnimatorSet();
        set.setDuration(shortAnimTime);
        set.setInterpolator(new DecelerateInterpolator());

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding in both end and cancel means a close interrupted by showFullImage still
                // hides the view; showFullImage then sets it VISIBLE again right after its cancel
                // call.
                fullImageView.setVisibility(View.GONE);
                currentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                fullImageView.setVisibility(View.GONE);
                currentAnimator = null;
            }
        });
        set.start();
        currentAnimator = set;

    }


    @Override
    public void onStart() {
        super.onStart();
        // Relies on onCreateView having created the adapter. It listens only between this call and
        // onStop.
        adapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the Firestore snapshot listener so no updates are bound while the fragment is
        // stopped.
        adapter.stopListening();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // menu4 supplies the newgp and invite items handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu4, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.frag_chatscreen_group, container, false);
        //notify it that the frag has menu option
        setHasOptionsMenu(true);

        //init recycler view
        recyclerView = v.findViewById(R.id.recycle_group);
        // The list's size does not depend on its content, so RecyclerView can skip re-measuring
        // itself when items change.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        // Reverse layout puts position 0 at the bottom, so with ascending group_name the
        // alphabetically first group sits lowest, and stackFromEnd anchors the list to the bottom
        // edge.
        manager.setReverseLayout(true);
        manager.setStackFromEnd(true);
        recyclerView.setLayoutManager(manager);

        //full image in group ,full image layout
        fullImageView = v.findViewById(R.id.fullimage);

        // init Firebase
        firestore = FirebaseFirestore.getInstance();

        // init Auth
        auth = FirebaseAuth.getInstance();

        //current user id
        currentUserId = auth.getCurrentUser().getUid();

        //get data from firebase. Query
        Query query = firestore.collection("users")
                .document(currentUserId)
                .collection("groups_member_of")
                .orderBy("group_name", Query.Direction.ASCENDING);

        //RecyclerOptions
        FirestoreRecyclerOptions<groups_as_per_user> options = new FirestoreRecyclerOptions.Builder<groups_as_per_user>()
                .setQuery(query, groups_as_per_user.class)
                .build();

        // Each Firestore document is mapped to groups_as_per_user and bound into a GroupViewHolder
        // inflated from the chatscreen row layout.
        adapter=new FirestoreRecyclerAdapter<groups_as_per_user, GroupViewHolder>(options) {


            @Override
            protected void onBindViewHolder(GroupViewHolder holder, int position, groups_as_per_user model) {

                // A null or zero unread count hides the badge with INVISIBLE, which keeps its
                // space; any other value shows it. For example, 3 makes it visible with text 3,
                // set by setUnreadCount below.
                if(model.getUnread_post()!=null)
                {
                    if(model.getUnread_post()==0)
                    {
                        holder.unreadView.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        holder.unreadView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    holder.unreadView.setVisibility(View.INVISIBLE);
                }



                holder.setGroupName(model.getGroup_name());
                holder.setGroupFoto(getActivity(), model.getGroup_foto());
                holder.setGroupId(model.getGroupid());
                // For a null count the badge text is left as it was; the branch above has already
                // hidden the badge.
                holder.setUnreadCount(model.getUnread_post());

                // The listener set here replaces the one the holder's constructor put on the
                // photo, so photo taps open the full image instead of reaching the holder.
                ImageView dpphoto = holder.itemView.findViewById(R.id.dp_photo);

                holder.setLastActive(model.getLast_active());
                holder.setLastMessage(model.getLast_msg());

                dpphoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //fullphoto view
                        selectedImageUrl = model.getGroup_foto();

                        //if image exists then show it
                        if (!TextUtils.isEmpty(selectedImageUrl)) {
                            showFullImage(selectedImageUrl);
                        }

                    }
                });

            }

            @Override
            public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.chatscreen, parent, false);

                return new GroupViewHolder(view);
            }
        };

        recyclerView.setAdapter(adapter);

        // Listening has not started yet at this point, so rows appear only after onStart starts
        // the adapter.
        adapter.notifyDataSetChanged();

        //init animation
        shortAnimTime = getResources().getInteger(
                android.R.integer.config_shortAnimTime);

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int idof_menu_item = item.getItemId();

        // Opens Add_group to create a new group.
        if (idof_menu_item == R.id.newgp) {

            startActivity(new Intent(getActivity(), Add_group.class));

        }

        if (idof_menu_item == R.id.invite) {

            //invite friends
            inviteFriends();


        }


        // Both checks above are independent ifs, and the superclass result is returned even when
        // one of them handled the item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Row holder that caches the row's views and keeps the bound group's id and photo URL; it is
     * also the click handler for the row's tappable views.
     */
    public static class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View itemView;
        TextView groupNameView, unreadView, lastMsgView, statusView;
        String groupId, groupFoto;
        RelativeLayout rootLayout;
        ImageView dpPhoto;


        public GroupViewHolder(View itemView) {
            super(itemView);
            // This field hides the inherited itemView but holds the same view.
            this.itemView = itemView;

            groupNameView = itemView.findViewById(R.id.txtgp_name);

            unreadView = this.itemView.findViewById(R.id.txt_unread_post_gp);
            // Badge, name, status, last message and root layout all route to onClick, which opens
            // the group chat.
            unreadView.setOnClickListener(this);
            groupNameView.setOnClickListener(this);

            dpPhoto = this.itemView.findViewById(R.id.dp_photo);
            // This listener is replaced during binding by the full-image listener.
            dpPhoto.setOnClickListener(this);

            rootLayout = this.itemView.findViewById(R.id.xxy);
            rootLayout.setOnClickListener(this);

            statusView = this.itemView.findViewById(R.id.txtstatus);
            statusView.setOnClickListener(this);

            lastMsgView = this.itemView.findViewById(R.id.txtlastmsg);
            lastMsgView.setOnClickListener(this);

        }


        /**
         * A null or empty URL shows the placeholder. Otherwise Glide loads the URL fitted into
         * 100x100 and shows the placeholder while loading.
         */
        public void setGroupFoto(Context context, String group_foto) {
            ImageView dpView_userphoto = itemView.findViewById(R.id.dp_photo);

            if (group_foto != null && !group_foto.equals("")) {

                groupFoto = group_foto;
                if (itemView.getContext() != null) {
                    Glide.with(context).load(group_foto).apply(com.bumptech.glide.request.RequestOptions.overrideOf(100, 100).fitCenter().clone().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.placeholder)).thumbnail((float) 0.01).into(dpView_userphoto);
                }

            } else {
                dpView_userphoto.setImageResource(R.mipmap.placeholder);
            }
        }


        public void setGroupName(String group_name) {

            TextView layoutIssueView = itemView.findViewById(R.id.txtgp_name);
            layoutIssueView.setText(group_name);
        }

        /**
         * last_active is in epoch milliseconds. A time from today shows as 24-hour HH:mm, any
         * other day as dd/MM/yyyy, and null clears the text. Locale.US fixes the digits and
         * separators regardless of the device locale.
         */
        public void setLastActive(Long last_active) {

            if (last_active != null) {


                Boolean isToday = DateUtils.isToday(last_active);
                if (isToday) {
                    //if today, show time
                    String time = new SimpleDateFormat("HH:mm", Locale.US).format(new Date(last_active));
                    statusView.setText(time);


                } else {

                    //if not today, show date
                    String date = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(last_active));
                    statusView.setText(date);
                }

            } else {

                statusView.setText("");
            }

        }

        public void setLastMessage(String last_msg) {


            // Null and empty both set empty text, so a recycled row does not keep another group's
            // last message.
            if (!TextUtils.isEmpty(last_msg)) {

                lastMsgView.setText(last_msg);
            } else {

                lastMsgView.setText("");
            }

        }

        @Override
        public void onClick(View v) {

            //if clicked on group, open group chat
            if (v == groupNameView || v == unreadView || v == rootLayout || v == statusView || v == lastMsgView) {
                final Context context = v.getContext();
                Intent is = new Intent(context, Chatting_group.class);
                is.putExtra("groupid", groupId);
                context.startActivity(is);
            }


        }

        public void setGroupId(String group_id) {
            this.groupId = group_id;
        }


        /**
         * Writes the count as decimal text; a null count leaves the previous text in place.
         */
        public void setUnreadCount(Long unread_count) {

            if (unread_count != null) {

                unreadView.setText(Long.toString(unread_count));
            }

        }
    }
}
