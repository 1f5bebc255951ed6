/*
 * Shows a paged feed of documents from the Firestore "xpression" collection, newest first, inside
 * a nested scroll view. onCreateView runs loadFeed with the first query, onStart and onStop start
 * and stop whichever adapter is current, and scrolling to the bottom swaps in a new adapter whose
 * query starts at latestTime. Each bound row reads like and verified state from the Realtime
 * Database. Its image and play buttons switch shared activity views to a zoom view, or to the
 * ExoPlayer that playVideo prepares. resetState and the lifecycle methods return those views and
 * the player to the list state.
 */
package xyz.evdezo.hibuddy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ExoPlayer;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import com.google.common.collect.ListMultimap;

/**
 * Feed tab listing "xpression" posts newest first, 15 per query, with a full-screen image viewer
 * and a video player. The player, overlay and tab views are found through getActivity() rather than this
 * fragment's layout, so they must exist in the hosting screen's layout.
 */
public class frag_tab_xpression_main_popular extends Fragment implements View.OnClickListener
{
    /**
     * Set in onCreateView and reused by every loadFeed call, which swaps only the adapter attached
     * to it.
     */
    public RecyclerView recyclerView;
    /**
     * Filled in onStart from the signed-in user. While it is null, rows skip the like lookup.
     */
    String userId ;
    LinearLayout layout1;
    LinearLayout layoutContainer;
    private ProgressBar progressBar;
    private NestedScrollView scrollView;
    private  LinearLayoutManager layoutManager;
    /**
     * Static, so all instances share them, and each onCreateView reassigns them. databaseRef
     * reaches the default Realtime Database; verifiedRef points at the "verified" node of a second
     * database.
     */
    private static DatabaseReference databaseRef, verifiedRef;
    private static FirebaseAuth auth;
    /**
     * Replaced on every page load. Lifecycle methods act only on the instance held here at that
     * moment.
     */
    private FirestoreRecyclerAdapter<xpression_main_java, XpressionHolder> adapter;
    FirebaseFirestore firestore;
    private SharedPreferences prefs;
    private TextView wasText,viewsText,likesText,bidText;
    private ImageView profPicView;
    PlayerView playerView;
    ExoPlayer player;
    public PhotoView photoView;
    FrameLayout tabLayout,relLayout;
    private String cachedPostKey, cachedUserName, cachedVideoUrl, cachedImageUrl, cachedCaption;
    ProgressBar videoBar;
    ImageView thumbnailView;
    /**
     * The one listener attached to the player; playVideo removes it before attaching the next.
     */
    private PopularPlayerEventListener playerListener;
    ListMultimap<String, String> pageCache = com.google.common.collect.ArrayListMultimap.create();
    private Random random = new Random();
    /**
     * Drawn once per instance, in the range 1,000,000 to 50,999,999.
     */
    private int randomOffset = random.nextInt(50000000) + 1000000;
    /**
     * Next-page start time. It stays 13 until the adapter has held at least 14 posts, and no page
     * is requested before then.
     */
    private Long latestTime = 13L;
    /**
     * Fixed when the fragment is constructed, at 10,000,000 ms (about 2.8 hours) before that
     * moment.
     */
    private Long cutoffTime= Calendar.getInstance().getTimeInMillis()-10000000L;
    /**
     * Starts as a random 2 to 6, but onCreateView overwrites it with the stored "rank" preference,
     * default 6.
     */
    int rank=random.nextInt(5)+2;
    /**
     * Shared defaults, replaced in onCreateView by the screen width and 1.33 times it. A 1080 px
     * wide screen gives 1436.4, rounded to 1436.
     */
    static int maxWidth = 600;
    static int maxHeight = 800;

    /**
     * Builds the player only when none exists. After releasePlayer sets it to null, the next play
     * builds a new one and attaches it to playerView.
     */
    private void initPlayer() {
        if(player == null) {
            player = new ExoPlayer.Builder(frag_tab_xpression_main_popular.this.getActivity()).build();
            playerView.setPlayer(player);
        }
    }

    /**
     * Builds a new Firestore-backed adapter for the given query and attaches it. It does not start
     * listening; callers must do that.
     */
    private void loadFeed(Query query) {
        FirestoreRecyclerOptions<xpression_main_java> options = new FirestoreRecyclerOptions.Builder<xpression_main_java>()
                .setQuery(query, xpression_main_java.class)
                .build();

        adapter = new FirestoreRecyclerAdapter<xpression_main_java,
                XpressionHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull XpressionHolder holder, int position, @NonNull final xpression_main_java post) {
                // The three buttons are looked up on every bind because the holder exposes only
                // its itemView here.
                final ImageButton playBtn = holder.itemView.findViewById(R.id.btn_play);
                final ImageButton like = holder.itemView.findViewById(R.id.btn_xpress_like);
                final TextView followBtn = holder.itemView.findViewById(R.id.btnfollow);

                // The play button shows only for a non-null, non-empty thumbnail. A null or ""
                // thumbnail hides it, and a post with a video but no thumbnail cannot be played.
                if(post.getThumbnail()!=null) {
                    if (post.getThumbnail().equals(""))
                        playBtn.setVisibility(View.INVISIBLE);
                    else
                        playBtn.setVisibility(View.VISIBLE);
                } else
                    playBtn.setVisibility(View.INVISIBLE);

                // One-time read at xpress_likes/postKey/userId. If the entry exists, the user has
                // liked the post, so the button shows the liked icon and is disabled. Later
                // changes are not observed.
                if (post.getPostkey() != null && userId != null)
                    databaseRef.child("xpress_likes").child(post.getPostkey()).child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists())
                            {
                                like.setImageResource(R.drawable.liked);
                                like.setEnabled(false);
                            }
                            else
                            {
                                like.setImageResource(R.drawable.like);
                                like.setEnabled(true);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {}
                    });
                // The follow button shows only when the poster's uid has an entry under the
                // verified node.
                verifiedRef.child(post.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if(dataSnapshot.exists())
                            followBtn.setVisibility(View.VISIBLE);
                        else
                            followBtn.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {}
                });
                // The holder setters fill the row from the document's fields; the three that take
                // the activity use it for image loading or time formatting.
                holder.setPostKey(post.getPostkey());
                holder.setName(post.getName());
                holder.setCat(post.getCat());
                holder.setMsg(post.getMsg());
                holder.setTime(frag_tab_xpression_main_popular.this.getActivity(),post.getTime());
                holder.setUid(post.getUid());
                holder.setBuddyid(post.getBuddyid());
                holder.setVideoUrl(post.getVideo());
                holder.setImage(frag_tab_xpression_main_popular.this.getActivity(),post.getImage());
                holder.setThumbnail(frag_tab_xpression_main_popular.this.getActivity(),post.getThumbnail());
                holder.setProfilePic(frag_tab_xpression_main_popular.this.getActivity(),post.getProf_pic());
                holder.setLikeCount(post.getLikes());
                holder.setWaCount(post.getWacount());
                holder.setVideoSize(post.getVid_size());
                holder.setCommentCount(post.getComments());
                holder.setViewCount(post.getViews());
                holder.setUserKey(post.getLangg());
                holder.setRepostCount(post.getRepostno());
                holder.setLatestBy(post.getLatest_comment_by());
                holder.setLatestComment(post.getLatest_comment());

                ImageView imgBtn=(ImageView) holder.itemView.findViewById(R.id.img_xpress_image);

                // Opens the zoomable image and hides the list and tab layouts. Nothing happens for
                // an empty image or when getActivity() returns null.
                imgBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(post.getImage())&& frag_tab_xpression_main_popular.this.getActivity() != null) {
                            Tab_xpressions_main.detailActive=true;
                            photoView.setVisibility(View.VISIBLE);
                            layout1.setVisibility(View.GONE);
                            tabLayout.setVisibility(View.GONE);
                            layoutContainer.setVisibility(View.GONE);
                            Glide.with(frag_tab_xpression_main_popular.this.getActivity())
                                    .load(post.getImage())
                                    .into(photoView);
                        }
                    }
                });
                // The view count (for a post with a key) is incremented and the layouts are hidden
                // before the guard below runs. A post without a video or thumbnail still counts a
                // view and leaves the layouts hidden.
                playBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        if (post.getPostkey() != null)
                            firestore.collection("xpression").document(post.getPostkey()).update("views",
                                    FieldValue.increment(1L));

                        // The player must exist before playVideo, which calls setMediaItem on it
                        // directly.
                        initPlayer();
                        Tab_xpressions_main.searchActive=true;
                        videoBar.setVisibility(View.VISIBLE);
                        layout1.setVisibility(View.GONE);
                        tabLayout.setVisibility(View.GONE);
                        layoutContainer.setVisibility(View.GONE);
                        // videoRefId is the post time as a 14-digit yyyyMMddHHmmss string in the
                        // device's time zone, with Locale.US so the digits are ASCII.
                        final DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                        final String videoRefId=formatter.format(new Date(post.getTime()));
                        if(post.getVideo()!=null && !post.getVideo().equals("") && post.getThumbnail()!=null &&
                                !post.getThumbnail().equals(""))
                        {
                            playVideo(post.getVideo(), post.getThumbnail(), post.getCat(), post.getPostkey(),
                                    post.getViews(), post.getBuddyid(), videoRefId,post.getLikes(),post.getWacount(),
                                    post.getProf_pic(),post.getUid());
                        }
                    }});


                // Re-set on every bind with the same body, so the listener from the latest bind is
                // the one in effect. Tapping the zoomed photo restores the list and tab layouts.
                photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        photoView.setVisibility(View.GONE);
                        layout1.setVisibility(View.VISIBLE);
                        tabLayout.setVisibility(View.VISIBLE);
                        layoutContainer.setVisibility(View.VISIBLE);

                        Tab_xpressions_main.detailActive=false;

                    }
                });
                }
            // Inflates one row per holder; attachToRoot is false because the RecyclerView adds the
            // view itself.
            @Override
            public XpressionHolder onCreateViewHolder(ViewGroup group, int i) {
                View view = LayoutInflater.from(group.getContext())
                        .inflate(R.layout.xpression_main_layout,group, false);

                return new XpressionHolder(view);
            }
        };

        // Remember the time of the 14th loaded post as the start point of the next page
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                // With fewer than 14 items no page time is recorded, and the scroll listener below
                // also refuses to page.
                if (adapter.getItemCount() > 13) {
                    // The next query uses startAt, which includes this time, so the 14th post of
                    // the old page is the first post of the new one.
                    latestTime = adapter.getItem(13).getTime();
                }
            }
        });
        // Attaching replaces any earlier adapter on the same RecyclerView.
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Fires when the last child is scrolled to its bottom while moving down. For content 5000
        // px tall in an 1800 px viewport, that is scrollY >= 3200. Every such scroll event while
        // the adapter holds at least 14 posts stops the current adapter and starts a new query and
        // adapter. This listener replaces the one set by the previous call.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    if ((scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight())) &&
                            scrollY > oldScrollY && adapter.getItemCount() > 13) {
                        Query query =firestore.collection("xpression").orderBy("time", Query.Direction.DESCENDING)
                                .startAt(latestTime).limit(15);
                        // The old adapter is stopped before the swap. Once loadFeed reassigns the
                        // field, the old instance can no longer be stopped.
                        adapter.stopListening();
                        loadFeed(query);
                        // The new adapter has to be started here. onStart starts only the adapter that
                        // existed when it ran.
                        adapter.startListening();
                    }
                }
            }
        });
    }

    /**
     * Arguments arrive as video URL, thumbnail, category, post key, views, buddy id, videoRefId,
     * likes, share count, profile picture and uid. The fourth and seventh names do not follow that
     * order. Requires initPlayer to have run, since player is used without a null check.
     */
    final void playVideo(String vid, String thumb, String tag, String upload, Long views,
                         String exceptVu,String upld,Long likesCount,Long waCount, String profPic, String uid){
        // These values reach the listener as one-element arrays, so the listener and this method
        // hold the same array objects, not copies.
        final Long[] exceptV = {views};
        final Long[] likeCnt={likesCount};
        final String[] exceptU = {exceptVu};
        final Long[] whatsAppCnt={waCount};
        final String[] profPicUrl={profPic};
        final String[] bidderUid={uid};
        // A new cache is created per play and handed to the listener, which receives the category
        // and thumbnail search started here.
        HashtagVideoCache cache = new HashtagVideoCache();
        cache.startSearch(tag, thumb);
        thumbnailView.setVisibility(View.VISIBLE);
        videoBar.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(thumb)
                .into(thumbnailView);
        // Publishes the current video's details in static fields of Tab_xpressions_main.
        // videoTitle receives the buddy id and followBuddyId receives the profile picture URL, as
        // passed.
        Tab_xpressions_main.videoTitle=exceptVu;
        Tab_xpressions_main.videoPath=vid;
        Tab_xpressions_main.postId=upload;
        Tab_xpressions_main.videoRefId=upld;
        Tab_xpressions_main.followBuddyId=profPic;
        Tab_xpressions_main.bidderUid=uid;
        Tab_xpressions_main.likesCount=likesCount;
        Tab_xpressions_main.postCaption=tag;
        Tab_xpressions_main.waCount=waCount;
        // A new media item replaces any previous one on the same player, then prepare starts
        // loading it.
        player.setMediaItem(MediaItem.fromUri(vid));
        player.prepare();
        // Removing the earlier listener keeps one listener per player across repeated plays.
        if (playerListener != null)
            player.removeListener(playerListener);
        playerListener = new PopularPlayerEventListener(this, cache, exceptV, exceptU, likeCnt, profPicUrl, bidderUid, whatsAppCnt);
        player.addListener(playerListener);
        // The progress bar is hidden as soon as playback is requested, not when the first frame
        // renders.
        videoBar.setVisibility(View.GONE);
        player.setPlayWhenReady(true);

    }
/**
 * Releasing frees the player's resources. Setting the field to null makes initPlayer and the null
 * checks in onPause and onStop treat it as gone.
 */
private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }

}
    /**
     * Only a change to hidden while isVisible() holds resets playback and the layouts. Becoming visible
     * changes nothing here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // isVisible() requires the view to be attached and shown. A hint arriving before
        // onCreateView therefore does nothing, which also avoids resetState touching unset views.
        if (isVisible() && !isVisibleToUser) {
            frag_tab_xpression_main_popular.this.resetState();
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    }
    /**
     * Only pauses; the player and its media stay prepared so playback can resume.
     */
    @Override
    public void onPause() {

        super.onPause();
        if (progressBar != null){
            progressBar.setVisibility(View.GONE);}
        if (player != null)
            player.pause();
    }
    /**
     * This relies on loadFeed having set adapter in onCreateView. userId changes only when
     * auth.getCurrentUser() is non-null, so it otherwise keeps its earlier value, which starts as null.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Throws if onCreateView has not assigned adapter; the usual lifecycle order guarantees it
        // has.
        adapter.startListening();

        if (auth.getCurrentUser() != null) {
            userId = auth.getCurrentUser().getUid();
        }
    }

    /**
     * The null check guards onStop; onStart has no such check. Stopping the adapter ends its
     * Firestore listening until onStart starts it again.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (adapter != null) {
            adapter.stopListening();
        }
        if (player != null)
            player.pause();

    }
    /**
     * Returns the tab to the list view: releases the player, shows the layouts, hides the overlay
     * and clears the cached page and post details. This is used by swipe-up with an empty cache,
     * by onDestroy and by setUserVisibleHint.
     */
    public void resetState() {
        // The player is released, not paused, so a later play rebuilds it through initPlayer.
        releasePlayer();
        tabLayout.setVisibility(View.VISIBLE);
        layoutContainer.setVisibility(View.VISIBLE);
        layout1.setVisibility(View.VISIBLE);
        videoBar.setVisibility(View.INVISIBLE);
            relLayout.setVisibility(View.INVISIBLE);
            thumbnailView.setVisibility(View.INVISIBLE);
            // The page cache and the cached post fields are cleared together, so no earlier post's
            // details survive a reset.
            pageCache.clear();
        cachedPostKey = null;
        cachedUserName = null;
        cachedImageUrl = null;
        cachedVideoUrl = null;
        cachedCaption = null;
    }
    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstanceState) {
        View view=inf.inflate(R.layout.xml_frag_tab_xpressions_popular, container, false);
        setHasOptionsMenu(true);

        // Fixed size skips re-measuring the list on item changes. Turning off nested scrolling
        // lets the outer NestedScrollView do all scrolling, and its listener drives paging.
        recyclerView=(RecyclerView) view.findViewById(R.id.recycle_xpression);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        scrollView=(NestedScrollView) view.findViewById(R.id.nestedscroll);
        layout1=(LinearLayout) view.findViewById(R.id.layout1);
        // These views come from the activity, so getActivity() must be non-null and its layout
        // already inflated when this runs.
        playerView=getActivity().findViewById(R.id.videoview);
        relLayout=getActivity().findViewById(R.id.rel_lay);
        thumbnailView=getActivity().findViewById(R.id.img_tn);
        thumbnailView.setVisibility(View.INVISIBLE);
        wasText=getActivity().findViewById(R.id.was);
        viewsText=getActivity().findViewById(R.id.views);
        likesText=getActivity().findViewById(R.id.likes);
        profPicView=getActivity().findViewById(R.id.img_prof_pic);
        bidText=getActivity().findViewById(R.id.txt_bid);
        prefs = getActivity().getSharedPreferences(
                "basicinfo", Context.MODE_PRIVATE);
        // Copies the stored "language" preference into a static field of Tab_xpressions_main.
        Tab_xpressions_main.postThumbnail = prefs.getString("language", "hi");
        progressBar = (ProgressBar)view.findViewById(R.id.pbar);
        videoBar = getActivity().findViewById(R.id.vbar);
        videoBar.setVisibility(View.INVISIBLE);
        photoView = (PhotoView)view.findViewById(R.id.photo_zoom);
        // These must be assigned before loadFeed, whose bind and scroll code uses them.
        auth=FirebaseAuth.getInstance();
        databaseRef= FirebaseDatabase.getInstance().getReference();
        verifiedRef = FirebaseDatabase.getInstance("https://project-db.example/").getReference().child("verified");
        firestore = FirebaseFirestore.getInstance();
        rank = prefs.getInt("rank", 6);
        // The first page has no startAt, so it holds the 15 newest posts.
        loadFeed(firestore.collection("xpression").orderBy("time", Query.Direction.DESCENDING).limit(15));
        // Found after loadFeed, which is fine because only click and tap handlers use these two
        // views.
        tabLayout =(FrameLayout)getActivity().findViewById(R.id.tablay);
        layoutContainer=(LinearLayout) getActivity().findViewById(R.id.lays);
        // If reading the display metrics throws, the exception is ignored and maxWidth and
        // maxHeight keep their earlier values.
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            maxWidth = metrics.widthPixels;
            maxHeight = (int) Math.round(maxWidth * 1.33);
        }
        catch (Exception e)
        {

        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets through views and fields set in onCreateView, so it runs only after the view was
        // created.
        resetState();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Required by View.OnClickListener; clicks routed here have no effect.
     */
    @Override
    public void onClick(View v) {

    }
}
