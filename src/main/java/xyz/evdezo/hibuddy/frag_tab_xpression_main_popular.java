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

import d9.DatabaseError;
import d9.ValueEventListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import s2.MediaItem;
import s2.r_2;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import w7.d0_2;

/**
 * Feed tab listing "xpression" posts newest first, 15 per query, with a full-screen image viewer
 * and a video player. The player, overlay and tab views are found through i() rather than this
 * fragment's layout, so they must exist in the hosting screen's layout.
 */
public class frag_tab_xpression_main_popular extends Fragment implements View.OnClickListener
{
    public RecyclerView recyclerView;
    String userId ;
    LinearLayout layout1;
    LinearLayout layoutContainer;
    private ProgressBar progressBar;
    private NestedScrollView scrollView;
    private  LinearLayoutManager layoutManager;
    private static DatabaseReference databaseRef, verifiedRef;
    private static FirebaseAuth auth;
    private FirestoreRecyclerAdapter<xpression_main_java, XpressionHolder> adapter;
    FirebaseFirestore firestore;
    private SharedPreferences prefs;
    private TextView wasText,viewsText,likesText,bidText;
    private ImageView profPicView;
    PlayerView playerView;
    r_2 player;
    public PhotoView photoView;
    FrameLayout tabLayout,relLayout;
    private String cachedPostKey, cachedUserName, cachedVideoUrl, cachedImageUrl, cachedCaption;
    ProgressBar videoBar;
    ImageView thumbnailView;
    d0_2<String, String> pageCache = w7.g_2.E();
    private Random random = new Random();
    private int randomOffset = random.nextInt(50000000) + 1000000;
    /**
     * Next-page start time. It stays 13 until the adapter has held at least 14 posts, so a page
     * request before then passes 13.
     */
    private Long latestTime = 13L;
    private Long cutoffTime= Calendar.getInstance().getTimeInMillis()-10000000L;
    int rank=random.nextInt(5)+2;
    /**
     * Both values are static, so they are shared by every instance. onCreateView replaces them
     * with the screen width and round(width * 1.33); a 720 px wide screen gives 958.
     */
    static int maxWidth = 600;
    static int maxHeight = 800;

    /**
     * The player is built only when none exists. releasePlayer nulls it, so the next play builds a
     * new one and attaches it to playerView again.
     */
    private void initPlayer() {
        if(player == null) {
            player = new r_2.b_2(frag_tab_xpression_main_popular.this.i()).e();
            playerView.setPlayer(player);
        }
    }

    /**
     * Each call builds a new adapter and sets it on recyclerView. The list then shows only this
     * query's results, not the earlier pages appended.
     */
    private void loadFeed(Query query) {
        FirestoreRecyclerOptions<xpression_main_java> options = new FirestoreRecyclerOptions.Builder<xpression_main_java>()
                .setQuery(query, xpression_main_java.class)
                .build();

        adapter = new FirestoreRecyclerAdapter<xpression_main_java,
                XpressionHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull XpressionHolder holder, int position, @NonNull final xpression_main_java post) {
                final ImageButton playBtn = holder.itemView.findViewById(R.id.btn_play);
                final ImageButton like = holder.itemView.findViewById(R.id.btn_xpress_like);
                final TextView followBtn = holder.itemView.findViewById(R.id.btnfollow);

                // The play button shows only for a non-null, non-empty thumbnail. playVideo is
                // reached only when both the video and the thumbnail are non-empty.
                if(post.getThumbnail()!=null) {
                    if (post.getThumbnail().equals(""))
                        playBtn.setVisibility(View.INVISIBLE);
                    else
                        playBtn.setVisibility(View.VISIBLE);
                } else
                    playBtn.setVisibility(View.INVISIBLE);

                // Posts without a key skip the like lookup and keep whatever like state the
                // recycled row last had. Otherwise the like read is keyed by post and userId. In
                // the liked state the button is disabled, so a second like can't be sent from
                // here.
                if (post.getPostkey() != null)
                    databaseRef.t("xpress_likes").t(post.getPostkey()).t(userId).c(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.b())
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
                // Follow button visibility comes from the snapshot read under verifiedRef for the
                // post's uid. It is shown only when that check passes.
                verifiedRef.t(post.getUid()).c(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if(dataSnapshot.b())
                            followBtn.setVisibility(View.VISIBLE);
                        else
                            followBtn.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {}
                });
                holder.setPostkey(post.getPostkey());
                holder.setName(post.getName());
                holder.setCat(post.getCat());
                holder.setMsg(post.getMsg());
                holder.setTime(frag_tab_xpression_main_popular.this.i(),post.getTime());
                holder.setUid(post.getUid());
                holder.setBuddyid(post.getBuddyid());
                holder.setVideo(post.getVideo());
                holder.setImage(frag_tab_xpression_main_popular.this.i(),post.getImage());
                holder.setThumbnail(frag_tab_xpression_main_popular.this.i(),post.getThumbnail());
                holder.setProfPic(frag_tab_xpression_main_popular.this.i(),post.getProf_pic());
                holder.setLikes(post.getLikes());
                holder.setWacount(post.getWacount());
                holder.setVidSize(post.getVid_size());
                holder.setComments(post.getComments());
                holder.setViews(post.getViews());
                holder.setLangg(post.getLangg());
                holder.setRepostno(post.getRepostno());
                holder.setLatestCommentBy(post.getLatest_comment_by());
                holder.setLatestComment(post.getLatest_comment());

                ImageView imgBtn=(ImageView) holder.itemView.findViewById(R.id.img_xpress_image);

                // Opens the zoomable image and hides the list and tab layouts. Nothing happens for
                // an empty image or when i() returns null.
                imgBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(post.getImage())&& frag_tab_xpression_main_popular.this.i() != null) {
                            Tab_xpressions_main.detailActive=true;
                            photoView.setVisibility(View.VISIBLE);
                            layout1.setVisibility(View.GONE);
                            tabLayout.setVisibility(View.GONE);
                            layoutContainer.setVisibility(View.GONE);
                            Glide.with(frag_tab_xpression_main_popular.this.i())
                                    .load(post.getImage())
                                    .into(photoView);
                        }
                    }
                });
                // The view count is incremented and the layouts are hidden before the guard below
                // runs. A post without a video or thumbnail still counts a view and leaves the
                // layouts hidden.
                playBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        firestore.d("xpression").U(post.getPostkey()).update("views",
                                FieldValue.increment(1L));

                        initPlayer();
                        Tab_xpressions_main.searchActive=true;
                        videoBar.setVisibility(View.VISIBLE);
                        layout1.setVisibility(View.GONE);
                        tabLayout.setVisibility(View.GONE);
                        layoutContainer.setVisibility(View.GONE);
                        // Locale.US keeps the 14-digit reference id in ASCII digits whatever the
                        // device locale. The time zone is the device default.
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


                // This is set again on every bind. Every bind installs the same behaviour: a tap
                // closes the viewer and restores the layouts.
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
            public void d(int positionStart, int itemCount) {
                super.d(positionStart, itemCount);
                // Index 13 is the 14th post. With 13 or fewer items the stored start time is left
                // unchanged.
                if (adapter.getItemCount() > 13) {
                    latestTime = adapter.getItem(13).getTime();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Fires when the last child is scrolled to its bottom while moving down. For content 5000
        // px tall in an 1800 px viewport, that is scrollY >= 3200. Every such scroll event starts
        // a new query and adapter. This listener replaces the one set by the previous call.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    if ((scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight())) &&
                            scrollY > oldScrollY) {
                        Query query =firestore.d("xpression").orderBy("time", Query.Direction.DESCENDING)
                                .F(latestTime).v(15);
                        loadFeed(query);
                        // The new adapter has to be started here. I0 starts only the adapter that
                        // existed when it ran.
                        adapter.startListening();
                    }
                }
            }
        });
    }

    /**
     * Callers pass the buddy id as exceptVu and the formatted time as upld. videoTitle therefore
     * gets the buddy id, and followBuddyId gets the profile picture URL. The one-element arrays
     * let PlayerEventListener replace these details when it moves on to a cached video.
     */
    final void playVideo(String vid, String thumb, String tag, String upload, Long views,
                         String exceptVu,String upld,Long likesCount,Long waCount, String profPic, String uid){
        final Long[] exceptV = {views};
        final Long[] likeCnt={likesCount};
        final String[] exceptU = {exceptVu};
        final Long[] whatsAppCnt={waCount};
        final String[] profPicUrl={profPic};
        final String[] bidderUid={uid};
        // Each playback gets a fresh cache seeded with the post's category and thumbnail. The
        // listener reads its next video when this one ends.
        HashtagVideoCache cache = new HashtagVideoCache();
        cache.startSearch(tag, thumb);
        thumbnailView.setVisibility(View.VISIBLE);
        videoBar.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(thumb)
                .into(thumbnailView);
        Tab_xpressions_main.videoTitle=exceptVu;
        Tab_xpressions_main.videoPath=vid;
        Tab_xpressions_main.postId=upload;
        Tab_xpressions_main.videoRefId=upld;
        Tab_xpressions_main.followBuddyId=profPic;
        Tab_xpressions_main.bidderUid=uid;
        Tab_xpressions_main.likesCount=likesCount;
        Tab_xpressions_main.postCaption=tag;
        Tab_xpressions_main.waCount=waCount;
        player.p(MediaItem.fromUri(vid));
        player.g();
        player.N(new PlayerEventListener(this, cache, exceptV, exceptU, likeCnt, profPicUrl, bidderUid, whatsAppCnt));
        videoBar.setVisibility(View.GONE);
        player.E(true);

    }
/**
 * Nulling the player makes initPlayer build a new one on the next play.
 */
private void releasePlayer() {
        if (player != null) {
            player.a();
            player = null;
        }

}
    /**
     * Only a change to hidden while d0() holds resets playback and the layouts. Becoming visible
     * changes nothing here.
     */
    @Override
    public void A1(boolean isVisibleToUser) {
        super.A1(isVisibleToUser);

        if (d0() && !isVisibleToUser) {
            frag_tab_xpression_main_popular.this.resetState();
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    }
    @Override
    public void B0() {

        super.B0();
        if (progressBar != null){
            progressBar.setVisibility(View.GONE);}
        if (player != null)
            player.b();
    }
    /**
     * This relies on loadFeed having set adapter in onCreateView. userId changes only when
     * auth.g() is non-null, so it otherwise keeps its earlier value, which starts as null.
     */
    @Override
    public void I0() {
        super.I0();
        adapter.startListening();

        if (auth.g() != null) {
            userId = auth.g().B1();
        }
    }

    @Override
    public void J0() {
        super.J0();

        if (adapter != null) {
            adapter.stopListening();
        }
        if (player != null)
            player.b();

    }
    /**
     * Returns the tab to the list view: releases the player, shows the layouts, hides the overlay
     * and clears the cached page and post details. This is used by swipe-up with an empty cache,
     * by q0 and by A1.
     */
    public void resetState() {
        releasePlayer();
        tabLayout.setVisibility(View.VISIBLE);
        layoutContainer.setVisibility(View.VISIBLE);
        layout1.setVisibility(View.VISIBLE);
        videoBar.setVisibility(View.INVISIBLE);
            relLayout.setVisibility(View.INVISIBLE);
            thumbnailView.setVisibility(View.INVISIBLE);
            pageCache.clear();
        cachedPostKey = null;
        cachedUserName = null;
        cachedImageUrl = null;
        cachedVideoUrl = null;
        cachedCaption = null;
    }
    /**
     * firestore must be assigned before the first loadFeed, because that query is built from it.
     * The static references are reassigned by every instance created.
     */
    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstanceState) {
        View view=inf.inflate(R.layout.xml_frag_tab_xpressions_popular, container, false);
        u1(true);

        recyclerView=(RecyclerView) view.findViewById(R.id.recycle_xpression);
        recyclerView.m0();
        layoutManager = new LinearLayoutManager(i());
        layoutManager.z2(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        scrollView=(NestedScrollView) view.findViewById(R.id.nestedscroll);
        layout1=(LinearLayout) view.findViewById(R.id.layout1);
        playerView=i().findViewById(R.id.videoview);
        relLayout=i().findViewById(R.id.rel_lay);
        thumbnailView=i().findViewById(R.id.img_tn);
        thumbnailView.setVisibility(View.INVISIBLE);
        wasText=i().findViewById(R.id.was);
        viewsText=i().findViewById(R.id.views);
        likesText=i().findViewById(R.id.likes);
        profPicView=i().findViewById(R.id.img_prof_pic);
        bidText=i().findViewById(R.id.txt_bid);
        prefs = i().getSharedPreferences(
                "basicinfo", Context.MODE_PRIVATE);
        // postThumbnail receives the stored "language" preference, defaulting to "hi".
        Tab_xpressions_main.postThumbnail = prefs.getString("language", "hi");
        progressBar = (ProgressBar)view.findViewById(R.id.pbar);
        videoBar = i().findViewById(R.id.vbar);
        videoBar.setVisibility(View.INVISIBLE);
        photoView = (PhotoView)view.findViewById(R.id.photo_zoom);
        auth=FirebaseAuth.getInstance();
        databaseRef= FirebaseDatabase.c().g();
        verifiedRef = FirebaseDatabase.getInstance("https://project-db.example/").g().t("verified");
        firestore = FirebaseFirestore.h();
        rank = prefs.getInt("rank", 6);
        loadFeed(firestore.d("xpression").orderBy("time", Query.Direction.DESCENDING).v(15));
        tabLayout =(FrameLayout)i().findViewById(R.id.tablay);
        layoutContainer=(LinearLayout) i().findViewById(R.id.lays);
        // If reading the metrics fails, the sizes keep their previous values: 600 x 800 unless an
        // earlier instance changed them.
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            i().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            maxWidth = metrics.widthPixels;
            maxHeight = (int) Math.round(maxWidth * 1.33);
        }
        catch (Exception e)
        {

        }
        return view;
    }

    @Override
    public void q0() {
        super.q0();
        resetState();
    }

    @Override
    public void G0() {
        super.G0();
    }

    @Override
    public void onClick(View v) {

    }
}
