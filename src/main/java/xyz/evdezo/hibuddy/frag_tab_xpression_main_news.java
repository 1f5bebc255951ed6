/*
 * Shows a feed of public posts from the Firestore "xpression" collection whose tags match
 * localized news hashtags, and opens a post's video or zoomable image in overlays that hide the
 * feed and the activity's tab views. loadPosts builds an adapter that binds each post, reads like
 * and verified state from the Realtime Database, and wires the play and image taps. A scroll
 * listener replaces that adapter with a further page starting at lastTime, which an adapter
 * observer keeps current. The ExoPlayer is built lazily by initPlayer before playVideo, paused in
 * onPause and onStop, and released by resetState or onDestroy. Details of the playing video are
 * handed to other code through static fields of Tab_xpressions_main.
 */
package xyz.evdezo.hibuddy;

import android.content.Context;
import android.content.SharedPreferences;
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

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;

import uk.co.senab.photoview.PhotoView;

import com.google.common.collect.ListMultimap;

public class frag_tab_xpression_main_news extends Fragment{
    /**
     * Static, so every instance shares the references set by the latest onCreateView. verifiedRef
     * points at the "verified" node of a second database instance.
     */
    static DatabaseReference databaseRef, verifiedRef;
    ListMultimap<String, String> tagsMultimap = com.google.common.collect.ArrayListMultimap.create();
    /**
     * These defaults are replaced in onCreateView by lowercase localized strings.
     */
    String htagNews = "news", htagBreaking = "breakingnews", htagInternational = "internationalnews";
    /**
     * Overwritten by the adapter observer once more than 13 items are held, so it only matters for
     * paging after that.
     */
    Long lastTime = 13L;
    private LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;
    public LinearLayout layoutMain;
    private FrameLayout tabLayout;
    private NestedScrollView scrollView;
    FrameLayout videoContainer;
    ProgressBar progressBar;
    private LinearLayout layoutRow;
    FirebaseFirestore firestore;
    private FirestoreRecyclerAdapter<xpression_main_java, XpressionHolder> adapter;
    FirebaseAuth auth;
    String currentUserId, profilePicUrl, videoUrl, thumbnailUrl, uid, postKey;
    SharedPreferences prefs;
    /**
     * playerView lives in the activity layout, and the player is null until initPlayer runs and
     * again after releasePlayer.
     */
    PlayerView playerView;
    ExoPlayer player;
    private boolean loaded = false;
    /**
     * Kept so playVideo can detach the previous listener before adding a new one, so events are
     * not handled by a listener from an earlier video.
     */
    private NewsPlayerEventListener playerListener;
    ImageView thumbnailView;
    PhotoView photoView;

    /**
     * When isVisible() is true and the tab is no longer visible, the player is released and the feed
     * layout is restored.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // The isVisible() guard keeps a hint that arrives before onCreateView away from
        // resetState, which needs the views assigned there.
        if(isVisible() && !visible){
            resetState();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only pauses, so the player and its media item are kept; releasing happens in resetState
        // and onDestroy.
        if(player != null) player.pause();
    }

    /**
     * Each call replaces the adapter field with a new adapter for the query, puts it on the
     * recycler view, and re-registers the scroll listener. It does not start listening; onStart
     * does that for the first adapter, and the scroll listener does it for later ones.
     */
    private void loadPosts(Query query){
        FirestoreRecyclerOptions<xpression_main_java> options = new FirestoreRecyclerOptions.Builder<xpression_main_java>()
                .setQuery(query, xpression_main_java.class)
                .build();
        adapter = new FirestoreRecyclerAdapter<xpression_main_java, XpressionHolder>(options) {
            @Override
            protected void onBindViewHolder(XpressionHolder xpressionHolder, int i,
                    xpression_main_java post) {
                ImageButton btnPlay = xpressionHolder.itemView.findViewById(R.id.btn_play), likeButton = xpressionHolder.itemView
                        .findViewById(R.id.btn_xpress_like);
                TextView followButton = xpressionHolder.itemView.findViewById(R.id.btnfollow);
                // The play button shows only for a non-null, non-empty thumbnail. This matches the
                // thumbnail half of the check the play handler makes before calling playVideo.
                if(post.getThumbnail() != null) {
                    if (post.getThumbnail().equals("")) {
                        btnPlay.setVisibility(View.INVISIBLE);
                    } else {
                        btnPlay.setVisibility(View.VISIBLE);
                    }
                }else{
                    btnPlay.setVisibility(View.INVISIBLE);
                }
                // Reads xpress_likes/<postKey>/<userId> once. An existing entry shows the liked
                // icon and disables the button. currentUserId is set in onStart only for a
                // signed-in user, so without one this lookup is skipped.
                if(post.getPostkey() != null && currentUserId != null) {
                    databaseRef.child("xpress_likes").child(post.getPostkey()).child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                likeButton.setImageResource(R.drawable.liked);
                                likeButton.setEnabled(false);
                            } else {
                                likeButton.setImageResource(R.drawable.like);
                                likeButton.setEnabled(true);
                            }
                        }

                        @Override
                        public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

                        }
                    });
                }
                // The follow button shows only when the post's uid exists under the verified node
                // of the second database.
                verifiedRef.child(post.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(dataSnapshot.exists()){
                            followButton.setVisibility(View.VISIBLE);
                        }else{
                            followButton.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

                    }
                });
                xpressionHolder.setPostKey(post.getPostkey());
                xpressionHolder.setName(post.getName());
                xpressionHolder.setCat(post.getCat());
                xpressionHolder.setMsg(post.getMsg());
                xpressionHolder.setTime(getActivity(), post.getTime());
                xpressionHolder.setBuddyid(post.getBuddyid());
                xpressionHolder.setImage(getActivity(), post.getImage());
                xpressionHolder.setThumbnail(getActivity(), post.getThumbnail());
                xpressionHolder.setProfilePic(getActivity(), post.getProf_pic());
                xpressionHolder.setLikeCount(post.getLikes());
                xpressionHolder.setWaCount(post.getWacount());
                xpressionHolder.setVideoSize(post.getVid_size());
                xpressionHolder.setCommentCount(post.getComments());
                xpressionHolder.setUid(post.getUid());
                xpressionHolder.setViewCount(post.getViews());
                xpressionHolder.setUserKey(post.getLangg());
                xpressionHolder.setVideoUrl(post.getVideo());
                xpressionHolder.setRepostCount(post.getRepostno());
                xpressionHolder.setLatestBy(post.getLatest_comment_by());
                xpressionHolder.setLatestComment(post.getLatest_comment());
                final ImageView imgImage = xpressionHolder.itemView.findViewById(R.id.img_xpress_image);
                imgImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The overlay opens only for a non-empty image and a non-null getActivity(). The
                        // photo tap listener below undoes these visibility changes.
                        if(!TextUtils.isEmpty(post.getImage()) && getActivity()!=null) {
                            Tab_xpressions_main.detailActive = true;
                            photoView.setVisibility(View.VISIBLE);
                            layoutMain.setVisibility(View.GONE);
                            tabLayout.setVisibility(View.GONE);
                            layoutRow.setVisibility(View.GONE);
                            Glide.with(getActivity()).load(post.getImage()).into(photoView);
                        }
                    }
                });
                final String finalContent = post.getVideo(), finalThumbnail = post.getThumbnail();
                btnPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runs first because playVideo calls the player without a null check.
                        initPlayer();
                        // Views go up by 1 on every press of a post with a key, even when the check
                        // below then skips playback.
                        if (post.getPostkey() != null)
                            firestore.collection("xpression").document(post.getPostkey()).update("views", FieldValue.increment(1L));
                        // The overlay is shown and the feed hidden before the content check, so
                        // this happens even when playVideo is not called.
                        Tab_xpressions_main.searchActive = true;
                        videoContainer.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        layoutMain.setVisibility(View.GONE);
                        tabLayout.setVisibility(View.GONE);
                        layoutRow.setVisibility(View.GONE);
                        // post.getTime() is read as epoch milliseconds. On a device set to UTC, a
                        // time of 0 formats as 19700101000000.
                        String modifiedTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
                                .format(new Date(post.getTime()));
                        // The thumbnail is passed as currentKey, which playVideo shows in the
                        // thumbnail view and hands to the hashtag search. The category is passed
                        // as searchTag.
                        if(finalContent != null && !finalContent.equals("") && finalThumbnail != null && !finalThumbnail.equals("")) {
                            playVideo(finalContent, finalThumbnail, post.getCat(), post.getPostkey(), post.getViews(), post.getBuddyid(), modifiedTime, post.getLikes(), post.getWacount(), post.getProf_pic(), post.getUid());
                        }
                    }
                });
                // Set again on every bind, so the shared photoView keeps the listener from the
                // latest bind. Each one restores the feed views that the image click hid.
                photoView.setOnPhotoTapListener(new uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        layoutMain.setVisibility(View.VISIBLE);
                        tabLayout.setVisibility(View.VISIBLE);
                        layoutRow.setVisibility(View.VISIBLE);
                        photoView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public XpressionHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.xpression_main_layout, viewGroup, false);
                return new XpressionHolder(view);
            }
        };
        // Each time items arrive and more than 13 are held, the time of position 13 becomes the
        // start of the next page. With 15 items loaded, lastTime becomes getItem(13).getTime(),
        // the fourteenth newest post.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                if(adapter.getItemCount()>13){
                    lastTime = adapter.getItem(13).getTime();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The scroll view's last child is its content, so the bottom is reached when
                // scrollY is at least content height minus viewport height. With 3000 of content
                // and a 1000 viewport, this fires at scrollY 2000 or more, but only while
                // scrolling down and with more than 13 items.
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    if ((scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight())) && scrollY > oldScrollY
                            && adapter.getItemCount() > 13) {
                        // The next page uses only the news and breaking tags, limited by "visibleto"
                        // equal to "all". It fetches 15 items and passes lastTime to startAt.
                        Query inner = firestore.collection("xpression").whereArrayContainsAny("htags", Arrays.asList(htagNews, htagBreaking))
                                .whereEqualTo("visibleto", "all")
                                .orderBy("time", Query.Direction.DESCENDING)
                                .startAt(lastTime).limit(15L);
                        // The old adapter stops first, loadPosts then swaps the field, and
                        // startListening acts on the new adapter. Because startAt includes the
                        // document at lastTime, the new page begins with the fourteenth item of
                        // the previous one.
                        adapter.stopListening();
                        loadPosts(inner);
                        adapter.startListening();
                    }
                }
            }
        });
    }

    /**
     * Builds a player only when none exists, so repeated play presses reuse it. After
     * releasePlayer, the next call builds a fresh one and attaches it to the activity's player
     * view.
     */
    private void initPlayer(){
        if (player == null) {
            player = new ExoPlayer.Builder(getActivity()).build();
            playerView.setPlayer(player);
        }
    }

    /**
     * Requires a non-null player, so initPlayer must run first. Each call creates a new
     * HashtagVideoCache, starts its search from searchTag and currentKey, and hands it to a new
     * NewsPlayerEventListener. The swipe handler later reads that cache for the next video.
     */
    final void playVideo(String video, String currentKey, String searchTag, String postKey, Long views, String buddyId,
                        String time, Long likes, Long waCount, String profPic, String uid){
        final Long[] viewsHolder = {views};
        final Long[] likesHolder = {likes};
        final String[] buddyHolder = {buddyId};
        final Long[] waHolder = {waCount};
        final String[] profPicHolder = {profPic};
        final String[] uidHolder = {uid};
        final HashtagVideoCache hashtagVideo = new HashtagVideoCache();
        hashtagVideo.startSearch(searchTag, currentKey);
        thumbnailView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        Glide.with(this).load(currentKey).into(thumbnailView);
        // The Tab_xpressions_main fields receive the values exactly as paired here. For example,
        // readers of videoTitle get buddyId, and readers of followBuddyId get profPic.
        Tab_xpressions_main.videoTitle = buddyId; Tab_xpressions_main.videoPath = video; Tab_xpressions_main.postId = postKey;
        Tab_xpressions_main.videoRefId = time; Tab_xpressions_main.followBuddyId = profPic; Tab_xpressions_main.bidderUid = uid;
        Tab_xpressions_main.likesCount = likes; Tab_xpressions_main.postCaption = searchTag; Tab_xpressions_main.waCount = waCount;
        // setMediaItem replaces whatever the player held, so the previous video is no longer the
        // current item.
        player.setMediaItem(MediaItem.fromUri(video));
        player.prepare();
        // Removing the old listener first leaves only one attached per player.
        if(playerListener != null) player.removeListener(playerListener);
        playerListener = new NewsPlayerEventListener(this, hashtagVideo, viewsHolder, buddyHolder, likesHolder, profPicHolder, uidHolder, waHolder);
        player.addListener(playerListener);
        progressBar.setVisibility(View.GONE);
        // With playWhenReady set, playback begins as soon as preparation completes.
        player.setPlayWhenReady(true);
    }

    /**
     * Nulling the field lets initPlayer build a new player and makes the null checks elsewhere
     * skip the released one.
     */
    private void releasePlayer(){
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listening starts here rather than in loadPosts and is paired with stopListening in
        // onStop.
        adapter.startListening();
        if(auth.getCurrentUser() != null) {
            currentUserId = auth.getCurrentUser().getUid();
            // The thread only registers the listener, and the Realtime Database delivers
            // onDataChange on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    databaseRef.child("xfollowers_count").child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if(dataSnapshot.exists()){
                                // Copies the count only when it exists, stored as a string, so a
                                // numeric 42 is written as "42".
                                databaseRef.child("users").child(currentUserId).child("followers_count").setValue(dataSnapshot.getValue().toString());
                            }
                        }

                        @Override
                        public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping here pairs with onStart, so the adapter gets no Firestore updates while the
        // fragment is stopped.
        adapter.stopListening();
        if(player != null) player.pause();
    }

    /**
     * Releases the player, shows the feed and the activity's tab views, hides the video overlay
     * and thumbnail, and clears the per-video fields. It is called from setUserVisibleHint and by
     * the swipe-up handler on its fragment when nothing is cached.
     */
    public void resetState(){
        releasePlayer();
        tabLayout.setVisibility(View.VISIBLE); layoutRow.setVisibility(View.VISIBLE);
        layoutMain.setVisibility(View.VISIBLE); progressBar.setVisibility(View.INVISIBLE);
        videoContainer.setVisibility(View.INVISIBLE); thumbnailView.setVisibility(View.INVISIBLE);
        tagsMultimap.clear(); videoUrl = null; thumbnailUrl = null; postKey = null; uid = null;
        profilePicUrl = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xml_frag_tab_xpressions_main_news, container, false);
        setHasOptionsMenu(true);
        recyclerView = view.findViewById(R.id.recycle_xpression);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        layoutMain = view.findViewById(R.id.layout1);
        // These views are looked up in the activity's layout, not in this fragment's view, so the
        // activity must already have inflated them.
        playerView = getActivity().findViewById(R.id.videoview);
        videoContainer = getActivity().findViewById(R.id.rel_lay); progressBar = getActivity().findViewById(R.id.vbar);
        progressBar.setVisibility(View.INVISIBLE); thumbnailView = getActivity().findViewById(R.id.img_tn);
        thumbnailView.setVisibility(View.INVISIBLE); scrollView = view.findViewById(R.id.nestedscroll);
        photoView = view.findViewById(R.id.photo_zoom);
        String sm = "verified";
        databaseRef = FirebaseDatabase.getInstance().getReference();
        // A second database instance, separate from databaseRef, holds the verified flags.
        verifiedRef = FirebaseDatabase.getInstance("https://status-db.example/").getReference().child(sm);
        auth = FirebaseAuth.getInstance();
        prefs = getActivity().getSharedPreferences("basicinfo", Context.MODE_PRIVATE);
        // Reads the "language" entry of the basicinfo preferences into
        // Tab_xpressions_main.postThumbnail, or null when it is absent.
        Tab_xpressions_main.postThumbnail = prefs.getString("language", null);
        // Localized strings become tag keys: all are lowercased, and the breaking and
        // international strings lose their spaces. For example, "Breaking News" becomes
        // "breakingnews".
        htagNews = getResources().getString(R.string.hi_cat5).toLowerCase(); htagBreaking = getResources().getString(R.string.breakingnews).replaceAll(" ",
                "").toLowerCase(); htagInternational = getResources().getString(R.string.internationalnews).replaceAll(" ",
                "").toLowerCase();
        firestore = FirebaseFirestore.getInstance();
        // The first page matches any of the three tags and takes the 15 newest posts visible to
        // all.
        Query query = firestore.collection("xpression")
                .whereArrayContainsAny("htags", Arrays.asList(htagNews, htagBreaking, htagInternational))
                .whereEqualTo("visibleto", "all")
                .orderBy("time", Query.Direction.DESCENDING)
                .limit(15L);
        loadPosts(query);
        // Assigned after loadPosts, whose handlers read these views only once they are clicked.
        tabLayout = getActivity().findViewById(R.id.tablay);
        layoutRow = getActivity().findViewById(R.id.lays);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player on destroy even when resetState never ran.
        releasePlayer();
    }
}
