/*
 * Shows the signed-in user's wall as a Firestore-backed list, and lets the user open an image full
 * screen or play a post's video in the host activity's player. loadWall listens to
 * users_wall/<uid> and turns its postkey array into postKeys. It hands the newest window to
 * showPage, which builds a whereIn query over xpression and swaps in a new adapter through
 * setupAdapter. The scroll listener widens pageSize to reach older windows. onStart registers the
 * listeners and onStop removes them and pauses the player.
 */
package xyz.evdezo.hibuddy;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Feed tab "followings": the posts whose keys users_wall/<uid> collects in its "postkey" array
 * (following someone, a liked category or a comment adds keys there). Newest keys are at the end
 * of the array; each page is a 10-key window taken from the end backwards, as in the nearby tab.
 */
public class frag_tab_xpressions_main extends Fragment {

    public LinearLayout mainContentLayout;
    public PhotoView fullImageView;
    FirebaseFirestore firestore;
    DatabaseReference likesRef;
    FirebaseAuth auth;
    /**
     * Rebuilt for every page; only the latest one is attached to the RecyclerView and listening.
     */
    private FirestoreRecyclerAdapter<xpression_main_java, XpressionHolder> feedAdapter;
    /**
     * Non-null while the wall listener is live; loadWall uses it as a guard, and onStop removes
     * and clears it.
     */
    private ListenerRegistration wallRegistration;
    RecyclerView recyclerView;
    private NestedScrollView scrollView;
    private ProgressBar listProgress;
    private FrameLayout tabContainer;
    private LinearLayout layoutsContainer;
    PlayerView playerView;
    ExoPlayer player;
    private Player.Listener playerListener;
    FrameLayout videoContainer;
    ProgressBar videoProgress;
    ImageView thumbnailView;
    String userId;
    /**
     * All wall keys in array order, oldest first; replaced with a new list on every wall snapshot.
     */
    List<String> postKeys = new ArrayList<>();
    /**
     * How many keys, counted from the end, have been paged through: 10 or fewer after a snapshot,
     * then 10 more per bottom scroll, capped at postKeys.size().
     */
    int pageSize = 10;

    /**
     * Reads the wall keys and shows the newest page. Each change of the wall document rebuilds
     * the first page.
     */
    private void loadWall() {
        // onStart calls this on every start; the guard keeps a second snapshot listener from being
        // added while one is live.
        if (wallRegistration != null) {
            return;
        }
        wallRegistration = firestore.collection("users_wall").document(userId)
                .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(DocumentSnapshot snapshot, FirebaseFirestoreException error) {
                        // On a listener error or a missing snapshot, the list on screen stays as
                        // it is.
                        if (error != null || snapshot == null) {
                            return;
                        }
                        // Entries that are null are skipped and others are turned into strings; if
                        // postkey is missing or is not a list, the wall counts as empty.
                        postKeys = new ArrayList<>();
                        Object keys = snapshot.get("postkey");
                        if (keys instanceof List) {
                            for (Object key : (List<?>) keys) {
                                if (key != null) postKeys.add(key.toString());
                            }
                        }
                        // An empty wall only hides the spinner; an adapter from an earlier
                        // snapshot stays attached.
                        if (postKeys.isEmpty()) {
                            listProgress.setVisibility(View.GONE);
                            return;
                        }
                        // Example: 25 keys give pageSize 10 and the window [15, 25); 4 keys give
                        // pageSize 4 and the whole list. Every snapshot resets paging to this
                        // first window.
                        pageSize = Math.min(10, postKeys.size());
                        showPage(postKeys.subList(postKeys.size() - pageSize, postKeys.size()));
                    }
                });
    }

    /**
     * Shows exactly the given keys: matching xpression documents, newest time first. The new page
     * replaces the one shown before rather than adding to it.
     */
    private void showPage(List<String> keys) {
        // The keys are copied so the query holds its own list, not the subList view of postKeys
        // that both callers pass in.
        Query query = firestore.collection("xpression").whereIn("postkey", new ArrayList<>(keys))
                .orderBy("time", Query.Direction.DESCENDING);
        setupAdapter(query);
        feedAdapter.startListening();
    }

    /**
     * The previous adapter is stopped before it is replaced so its query listener stops; starting
     * the new one is left to the caller.
     */
    private void setupAdapter(Query query) {
        if (feedAdapter != null) {
            feedAdapter.stopListening();
        }
        FirestoreRecyclerOptions<xpression_main_java> options =
                new FirestoreRecyclerOptions.Builder<xpression_main_java>()
                        .setQuery(query, xpression_main_java.class)
                        .build();

        feedAdapter = new FirestoreRecyclerAdapter<xpression_main_java, XpressionHolder>(options) {
            @NonNull
            @Override
            public XpressionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.xpression_main_layout, parent, false);
                return new XpressionHolder(view);
            }

            @Override
            protected void onBindViewHolder(@NonNull XpressionHolder holder, int position, @NonNull xpression_main_java post) {
                ImageButton playBtn = holder.itemView.findViewById(R.id.btn_play);
                ImageButton likeButton = holder.itemView.findViewById(R.id.btn_xpress_like);
                // The list spinner is hidden as soon as any row is bound.
                listProgress.setVisibility(View.GONE);

                // The play button shows only for posts with a thumbnail; INVISIBLE keeps its space
                // in the row.
                playBtn.setVisibility(TextUtils.isEmpty(post.getThumbnail()) ? View.INVISIBLE : View.VISIBLE);
                // One-time read of xpress_likes/<postkey>/<uid>. If that entry exists, the button
                // shows the liked drawable and is disabled; otherwise it shows like and stays
                // enabled.
                if (post.getPostkey() != null && userId != null) {
                    likesRef.child("xpress_likes").child(post.getPostkey()).child(userId)
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    likeButton.setImageResource(dataSnapshot.exists() ? R.drawable.liked : R.drawable.like);
                                    likeButton.setEnabled(!dataSnapshot.exists());
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                }
                            });
                }

                holder.setPostKey(post.getPostkey());
                holder.setName(post.getName());
                holder.setCat(post.getCat());
                holder.setMsg(post.getMsg());
                holder.setTime(getActivity(), post.getTime());
                holder.setBuddyid(post.getBuddyid());
                holder.setImage(getActivity(), post.getImage());
                holder.setThumbnail(getActivity(), post.getThumbnail());
                holder.setProfilePic(getActivity(), post.getProf_pic());
                holder.setLikeCount(post.getLikes());
                holder.setWaCount(post.getWacount());
                holder.setVideoSize(post.getVid_size());
                holder.setCommentCount(post.getComments());
                holder.setUid(post.getUid());
                holder.setViewCount(post.getViews());
                holder.setUserKey(post.getLangg());
                holder.setVideoUrl(post.getVideo());
                holder.setRepostCount(post.getRepostno());
                holder.setLatestBy(post.getLatest_comment_by());
                holder.setLatestComment(post.getLatest_comment());

                // Opening an image hides the feed and the host's containers and sets detailActive;
                // the photo-tap listener in onCreateView reverses both.
                ImageView image = holder.itemView.findViewById(R.id.img_xpress_image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!TextUtils.isEmpty(post.getImage()) && getActivity() != null) {
                            Tab_xpressions_main.detailActive = true;
                            fullImageView.setVisibility(View.VISIBLE);
                            mainContentLayout.setVisibility(View.GONE);
                            tabContainer.setVisibility(View.GONE);
                            layoutsContainer.setVisibility(View.GONE);
                            Glide.with(getActivity()).load(post.getImage()).into(fullImageView);
                        }
                    }
                });
                playBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Needs both a video and a thumbnail, matching the rule for the play
                        // button's visibility.
                        if (TextUtils.isEmpty(post.getVideo()) || TextUtils.isEmpty(post.getThumbnail())) {
                            return;
                        }
                        Tab_xpressions_main.searchActive = true;
                        // The post time is formatted as a 14-digit timestamp in the device's time
                        // zone and becomes videoRefId; a null time formats the epoch.
                        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
                                .format(new Date(post.getTime() == null ? 0L : post.getTime()));
                        playVideo(post, time);
                    }
                });
            }
        };
        recyclerView.setAdapter(feedAdapter);
    }

    /**
     * Plays the post in the host activity's player and points the activity's action bar (like,
     * share, follow, WhatsApp) at it through Tab_xpressions_main's static fields.
     */
    private void playVideo(xpression_main_java post, String time) {
        // One player is created lazily and reused across videos until clearStoryViews releases it.
        if (player == null) {
            player = new ExoPlayer.Builder(getActivity()).build();
            playerView.setPlayer(player);
        }
        mainContentLayout.setVisibility(View.GONE);
        tabContainer.setVisibility(View.GONE);
        layoutsContainer.setVisibility(View.GONE);
        videoContainer.setVisibility(View.VISIBLE);
        videoProgress.setVisibility(View.VISIBLE);
        thumbnailView.setVisibility(View.VISIBLE);
        // The thumbnail and spinner cover the player until the first READY state hides them.
        Glide.with(this).load(post.getThumbnail()).into(thumbnailView);

        Tab_xpressions_main.videoTitle = post.getBuddyid();
        Tab_xpressions_main.videoPath = post.getVideo();
        Tab_xpressions_main.postId = post.getPostkey();
        Tab_xpressions_main.videoRefId = time;
        Tab_xpressions_main.followBuddyId = post.getProf_pic();
        Tab_xpressions_main.bidderUid = post.getUid();
        Tab_xpressions_main.likesCount = post.getLikes();
        Tab_xpressions_main.postCaption = post.getCat();
        Tab_xpressions_main.waCount = post.getWacount();

        // A new media item replaces the previous video on the reused player.
        player.setMediaItem(MediaItem.fromUri(post.getVideo()));
        player.prepare();
        // The previous post's listener is removed so its view count and host updates do not fire
        // for this post.
        if (playerListener != null) {
            player.removeListener(playerListener);
        }
        playerListener = new Player.Listener() {
            // A per-listener flag, so each playVideo call counts at most one view per pass through
            // the video.
            private boolean viewCounted;

            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY) {
                    videoProgress.setVisibility(View.GONE);
                    thumbnailView.setVisibility(View.GONE);
                    // Once per play: a rebuffer or seek reports ready again.
                    if (!viewCounted) {
                        viewCounted = true;
                        firestore.collection("xpression").document(post.getPostkey()).update("views", FieldValue.increment(1L));
                    }
                    // Host updates run on every READY, including after rebuffering; the host must
                    // be a Tab_xpressions_main for this cast.
                    Tab_xpressions_main host = (Tab_xpressions_main) getActivity();
                    if (host != null) {
                        host.updateLikeState(post.getPostkey(), post.getLikes());
                        host.updateFollowState(post.getUid(), userId);
                        host.setViewsText(post.getViews());
                        host.setWaText(post.getWacount());
                        host.setBidText(post.getBuddyid());
                        host.loadProfileImage(post.getProf_pic());
                    }
                } else if (state == Player.STATE_ENDED && player != null) {
                    viewCounted = false;
                    player.seekTo(1L);
                    player.play();
                } else if (state == Player.STATE_BUFFERING) {
                    videoProgress.setVisibility(View.VISIBLE);
                }
            }
        };
        player.addListener(playerListener);
        // Playback begins by itself once preparation finishes.
        player.setPlayWhenReady(true);
    }

    /**
     * Back from a playing video: releases the player and shows the feed again.
     */
    public void clearStoryViews() {
        // The player is released, not paused, so the next playVideo builds a new one; the listener
        // reference is dropped along with it.
        if (player != null) {
            player.release();
            player = null;
            playerListener = null;
        }
        tabContainer.setVisibility(View.VISIBLE);
        layoutsContainer.setVisibility(View.VISIBLE);
        mainContentLayout.setVisibility(View.VISIBLE);
        videoProgress.setVisibility(View.INVISIBLE);
        videoContainer.setVisibility(View.INVISIBLE);
        thumbnailView.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns the tab to its plain feed state, closing a video or a full-screen image.
     */
    public void resetStoryState() {
        // Also hides the full image, which clearStoryViews leaves alone, so both the video and the
        // image states are undone.
        clearStoryViews();
        fullImageView.setVisibility(View.GONE);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Resets only when the tab was showing and is now being hidden, so a playing video or an
        // open image does not carry over after leaving the tab.
        if (isVisible() && !visible) {
            resetStoryState();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // When signed out, no wall listener is added and userId keeps its previous value.
        if (auth.getCurrentUser() != null) {
            userId = auth.getCurrentUser().getUid();
            loadWall();
        }
        // Restarts the adapter stopped in onStop; on the first start it is still null, and the
        // first wall snapshot creates it.
        if (feedAdapter != null) {
            feedAdapter.startListening();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (feedAdapter != null) {
            feedAdapter.stopListening();
        }
        // Clearing the registration lets onStart register again; the next snapshot then rebuilds
        // the first page and resets paging.
        if (wallRegistration != null) {
            wallRegistration.remove();
            wallRegistration = null;
        }
        // Paused rather than released, so the player and its listener survive a stop.
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.xml_frag_tab_xpressions_main, container, false);

        recyclerView = v.findViewById(R.id.recycle_xpression);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mainContentLayout = v.findViewById(R.id.layout1);
        fullImageView = v.findViewById(R.id.photo_zoom);
        scrollView = v.findViewById(R.id.nestedscroll);
        listProgress = v.findViewById(R.id.pbar);

        // These views are looked up in the host activity, not in this fragment's layout, so the
        // activity's content must already be set and must contain them.
        playerView = getActivity().findViewById(R.id.videoview);
        videoContainer = getActivity().findViewById(R.id.rel_lay);
        videoProgress = getActivity().findViewById(R.id.vbar);
        thumbnailView = getActivity().findViewById(R.id.img_tn);
        tabContainer = getActivity().findViewById(R.id.tablay);
        layoutsContainer = getActivity().findViewById(R.id.lays);

        firestore = FirebaseFirestore.getInstance();
        likesRef = FirebaseDatabase.getInstance().getReference();
        auth = FirebaseAuth.getInstance();

        // A tap on the full image undoes what the image click in setupAdapter did.
        fullImageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                Tab_xpressions_main.detailActive = false;
                mainContentLayout.setVisibility(View.VISIBLE);
                tabContainer.setVisibility(View.VISIBLE);
                layoutsContainer.setVisibility(View.VISIBLE);
                fullImageView.setVisibility(View.GONE);
            }
        });

        // Scrolling to the bottom shows the next older 10-key window.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView view, int x, int y, int oldX, int oldY) {
                View child = view.getChildAt(view.getChildCount() - 1);
                // Acts only on a downward scroll that has reached the bottom: for example, content
                // 3000 px tall in a 1000 px view triggers once y is 2000 or more.
                if (child == null || y <= oldY || y < child.getMeasuredHeight() - view.getMeasuredHeight()) {
                    return;
                }
                // Example with 25 keys: the first page is [15, 25). The first trigger sets end to
                // 15 and pageSize to 20 and shows [5, 15). The next trigger shows [0, 5). After
                // that pageSize equals the size and nothing more happens.
                if (pageSize < postKeys.size()) {
                    int end = postKeys.size() - pageSize;
                    pageSize = Math.min(pageSize + 10, postKeys.size());
                    showPage(postKeys.subList(postKeys.size() - pageSize, end));
                }
            }
        });
        return v;
    }
}
