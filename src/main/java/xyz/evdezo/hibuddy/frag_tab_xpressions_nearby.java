/*
 * Fragment that lists posts near the device, with a news-hashtag feed as the fallback, plus
 * trending tags, a full-screen photo view and inline video playback. onCreateView wires the views
 * and Firebase clients, shows any post keys cached in shared preferences, then calls
 * fetchNearbyPosts. fetchNearbyPosts gets a location, either the last known one or a single fresh
 * update. A geo query at that location fills postTimes, and when the query is ready the feed is
 * rebuilt from the newest keys. setupAdapter swaps in a new FirestoreRecyclerAdapter for every
 * query, including paging on scroll. The play button leads to playVideo, which publishes the post
 * to Tab_xpressions_main's static fields and attaches a NearbyPlaybackListener, and resetState
 * returns the screen to the list layout.
 */
package xyz.evdezo.hibuddy;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.GeoPoint;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

import com.google.android.gms.tasks.Task;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import com.google.common.collect.ListMultimap;

public class frag_tab_xpressions_nearby extends Fragment implements View.OnClickListener {


    /**
     * Hidden while a video or the full-screen photo is shown, and made visible again by resetState
     * or a photo tap.
     */
    public LinearLayout mainLayout;
    FirebaseFirestore firestore;

    /**
     * Geo index over the "xpression" collection, searched by queryNearbyPostKeys.
     */
    org.imperiumlabs.geofirestore.GeoFirestore postGeoQuery;
    /**
     * Geo index over "users", written with the signed-in user's position each time a location
     * arrives.
     */
    org.imperiumlabs.geofirestore.GeoFirestore userGeoQuery;
    /**
     * Reassigned on every queryNearbyPostKeys call.
     */
    org.imperiumlabs.geofirestore.GeoQuery nearbyQueryTask;
/**
 * Replaced by every setupAdapter call, which first stops the previous adapter from listening.
 */
private FirestoreRecyclerAdapter<xpression_main_java, XpressionHolder> feedAdapter;
    DatabaseReference likesRef;
    DatabaseReference verifiedRef;
    FirebaseAuth auth;

    PlayerView playerView;
    ExoPlayer player;
    NearbyPlaybackListener playbackListener;
    /**
     * Boxed coordinates that stay null until the first location arrives. queryNearbyPostKeys
     * unboxes them, so it must run only after both are set.
     */
    Double latitude, longitude;
    /**
     * Built in onCreateView and replaced by requestLocationUpdates.
     */
    com.google.android.gms.location.FusedLocationProviderClient fusedLocationClient;
    private Button locationButton;
    private FrameLayout tabContainer;
    private LinearLayout layoutsContainer;
    TextView viewsCount;
    SharedPreferences prefs;

    private NestedScrollView scrollView;

    private TextView trendTag1, trendTag2, trendTag3, trendTag4, trendTag5;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    String userId;
    FrameLayout videoContainer;
    ProgressBar videoProgress;
    ProgressBar listProgress;

    ImageView thumbnailView;
    String savedBuddyId;
    String savedPostKey;
    String savedThumbnail;
    String savedVideoUrl;
    String savedCategory;
    PhotoView photoView;
    ListMultimap<String, String> postCache = com.google.common.collect.ArrayListMultimap.create();
    /**
     * Post IDs from which pages are sliced from the end. After a geo query is ready they run
     * oldest to newest, so the last entries are the newest posts.
     */
    List<String> postKeys = new ArrayList<>();
    /**
     * How many keys, counted back from the end of postKeys, the current page reaches. It is capped
     * at 10 for a first page and grows by 10 on each scroll to the bottom, up to postKeys.size().
     */
    int pageSize = 10;
    private boolean feedReady = false;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    int LOCATION_PERMISSION_REQUEST = 44;
    /**
     * Defaults that onCreateView overwrites with lowercased resource strings. The fallback feed
     * matches posts whose "htags" array contains any of the three.
     */
    String newsTag = "news", breakingTag = "breakingnews", internationalTag = "internationalnews";

    /**
     * While true, reaching the bottom of the scroll view loads no further page. The adapter
     * observer sets it after each insertion.
     */
    private boolean noMoreItems = false;

    /**
     * Maps a post's "time" to its ID, so values() iterates in ascending time. Two posts with the
     * same time keep only the ID entered last, and entries pile up across geo queries because
     * nothing clears the map.
     */
    TreeMap<Long, String> postTimes = new TreeMap<>();


    /**
     * Either the coarse or the fine grant is enough; approximate location alone counts as permitted.
     */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(getActivity(),
                "android.permission.ACCESS_COARSE_LOCATION")
                == PackageManager.PERMISSION_GRANTED
                ||
                ContextCompat.checkSelfPermission(getActivity(),
                        "android.permission.ACCESS_FINE_LOCATION")
                        == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Three paths: a last known location leads to the nearby query; providers switched off show
     * the news feed; missing permission requests it and shows the news feed meanwhile. A granted
     * request re-enters here through onRequestPermissionsResult.
     */
    private void fetchNearbyPosts() {

        if (hasLocationPermission()) {
            if (isLocationEnabled()) {
                // getLastLocation completes asynchronously, so fetchNearbyPosts returns before
                // this callback runs.
                fusedLocationClient.getLastLocation().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {

                        // Without a known location, ask for a fresh fix.
                        Location location = task.isSuccessful() ? task.getResult() : null;
                        if (location == null) {
                            requestLocationUpdates();
                        } else {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                            // latitude and longitude are set on the two lines above because
                            // queryNearbyPostKeys reads them.
                            queryNearbyPostKeys();
                            // The coordinates were just assigned from primitives and cannot be
                            // null, so in effect this checks only that onStart found a signed-in
                            // user.
                            if (latitude != null && longitude != null && userId != null) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Stores the user's position in the "users" geo index off
                                        // the main thread.
                                        userGeoQuery.setLocation(userId, new GeoPoint(latitude, longitude));
                                    }
                                }).start();

                                List<Address> addresses =
                                        null;
                                try {
                                    // getFromLocation blocks this callback. An empty or null
                                    // result makes the get(0) below throw, which lands in the
                                    // catch and hides the button.
                                    addresses = new Geocoder(getActivity(), Locale.getDefault()).getFromLocation(
                                            latitude, longitude, 1);
                                    Address obj = addresses.get(0);
                                    // The sub-admin area is used as the button label, and the
                                    // wider admin area stands in when the sub-admin area is empty.
                                    String add = obj.getSubAdminArea();
                                    if (TextUtils.isEmpty(add)) {
                                        add = obj.getAdminArea();
                                    }
                                    locationButton.setVisibility(View.VISIBLE);
                                    locationButton.setText(add);

                                } catch (Exception e) {
                                    locationButton.setVisibility(View.GONE);
                                }
                            } else {
                                locationButton.setVisibility(View.GONE);
                            }


                        }
                    }
                });
            } else {

                Toast.makeText(getActivity(), "Turn on location from Phone setting to see posts from near by area.", Toast.LENGTH_SHORT).show();
                // Fallback feed: the 15 newest posts visible to "all" that carry any of the three
                // news tags.
                Query query = firestore.collection("xpression").whereArrayContainsAny("htags", Arrays.asList(newsTag, breakingTag, internationalTag)).whereEqualTo("visibleto", "all").orderBy("time", Query.Direction.DESCENDING).limit(15);

                setupAdapter(query);
                // The new adapter loads nothing until startListening is called.
                feedAdapter.startListening();

            }
        } else {
            // The permission request is answered later in onRequestPermissionsResult, so the news
            // feed is shown in the meantime.
            requestLocationPermission();
            Toast.makeText(getActivity(), "Grant location permission from Phone setting  to see posts from near by area.", Toast.LENGTH_SHORT).show();
            Query query = firestore.collection("xpression").whereArrayContainsAny("htags", Arrays.asList(newsTag, breakingTag, internationalTag)).whereEqualTo("visibleto", "all").orderBy("time", Query.Direction.DESCENDING).limit(15);

            setupAdapter(query);
            feedAdapter.startListening();

        }

    }

    /**
     * Receives the single update asked for by requestLocationUpdates. It repeats the last-location
     * steps but does not set the location label.
     */
    private com.google.android.gms.location.LocationCallback locationCallback = new com.google.android.gms.location.LocationCallback() {

        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location loc = locationResult.getLastLocation();
            latitude = loc.getLatitude();
            longitude = loc.getLongitude();

            // Both coordinates are assigned first because queryNearbyPostKeys unboxes them.
            queryNearbyPostKeys();
            if (latitude != null && longitude != null && userId != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        userGeoQuery.setLocation(userId, new GeoPoint(latitude, longitude));


                    }
                }).start();
            }

        }
    };


    /**
     * Creates the player lazily and binds it to playerView. After releasePlayer sets player to
     * null, the next play tap builds a fresh one.
     */
    private void initPlayer() {


        if (player == null) {
            ExoPlayer.Builder builder;
            builder = new ExoPlayer.Builder(getActivity());
            player = builder.build();
            playerView.setPlayer(player);

        }
    }


    /**
     * True when either the GPS or the network provider is on. Other providers are not checked.
     */
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Builds an adapter bound to query, installs it on the recycler, and re-installs the scroll
     * listener that drives paging. Callers must call startListening on feedAdapter afterwards.
     */
    private void setupAdapter(Query query) {

        FirestoreRecyclerOptions<xpression_main_java> options =
                new FirestoreRecyclerOptions.Builder<xpression_main_java>()
                        .setQuery(query, xpression_main_java.class)
                        .build();

        // The old adapter is stopped so its Firestore listener does not keep running behind the
        // new one.
        if (feedAdapter != null) {
            feedAdapter.stopListening();
        }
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
                TextView follow = holder.itemView.findViewById(R.id.btnfollow);

                // The play button is shown only for a non-null, non-empty thumbnail; a thumbnail
                // is what marks a post as playable.
                if (post.getThumbnail() != null) {
                    if (post.getThumbnail().equals("")) {

                        playBtn.setVisibility(View.INVISIBLE);
                    } else {

                        playBtn.setVisibility(View.VISIBLE);
                    }
                } else {

                    playBtn.setVisibility(View.INVISIBLE);
                }
        if (post.getPostkey() != null && userId != null) {
            // An entry at xpress_likes/postKey/userId means this user already liked the post. The
            // button is then disabled so the post can't be liked twice. Skipped when the post key
            // or userId is null.
            likesRef.child("xpress_likes").child(post.getPostkey()).child(userId).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // The liked drawable is paired with a disabled button. Otherwise the button is
                    // reset, because a recycled holder may still show another post's state.
                    if (dataSnapshot.exists()) {
                        likeButton.setImageResource(R.drawable.liked);

                        likeButton.setEnabled(false);

                    } else {
                        likeButton.setImageResource(R.drawable.like);

                        likeButton.setEnabled(true);
                    }
                }

                @Override
                public void onCancelled(@NonNull com.google.firebase.database.DatabaseError databaseError) {

                }
            });
        }

                // A node under "verified" keyed by the poster's uid puts a check mark in the
                // follow label, and its absence clears the label.
                verifiedRef.child(post.getUid()).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {

                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            follow.setText("\u2714");
                        } else {
                            follow.setText("");
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull com.google.firebase.database.DatabaseError databaseError) {

                    }
                });

                // Each setter receives the model field of the same name. The image, time and
                // profile setters also get the activity.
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


                ImageView imgimage = holder.itemView.findViewById(R.id.img_xpress_image);


                // An image tap switches to full-screen photo mode by hiding the list and both
                // containers. Posts without an image do nothing.
                imgimage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if
                        (!TextUtils.isEmpty(post.getImage())) {
                            // getActivity is null once the fragment is detached, and Glide needs
                            // it here.
                            if (getActivity() != null) {
                                Tab_xpressions_main.detailActive = true;
                                photoView.setVisibility(View.VISIBLE);
                                mainLayout.setVisibility(View.GONE);
                                tabContainer.setVisibility(View.GONE);
                                layoutsContainer.setVisibility(View.GONE);
                                com.bumptech.glide.Glide.with(getActivity()).load(post.getImage()).into(photoView);
                            }

                        }
                    }
                });
                playBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The player has to exist before playVideo calls setMediaItem on it.
                        initPlayer();
                        // This counts one view on tap. NearbyPlaybackListener adds another to the same
                        // post when the player reaches the ready state.
                        if (post.getPostkey() != null)
                            firestore.collection("xpression").document(post.getPostkey()).update("views", com.google.firebase.firestore.FieldValue.increment(1));
                        // Marks video mode on Tab_xpressions_main and swaps the list layout for
                        // the video container.
                        Tab_xpressions_main.searchActive = true;
                        videoContainer.setVisibility(View.VISIBLE);
                        videoProgress.setVisibility(View.VISIBLE);
                        mainLayout.setVisibility(View.GONE);
                        tabContainer.setVisibility(View.GONE);
                        layoutsContainer.setVisibility(View.GONE);
                        // The post's millisecond time becomes a 14-digit yyyyMMddHHmmss string in
                        // the device's default time zone, which playVideo stores as videoRefId.
                        long currentMillisecond = post.getTime();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                        String time = sdf.format(new Date(currentMillisecond));
                        // Playback starts only when both the video URL and the thumbnail are
                        // non-empty.
                        if (post.getVideo() != null && !post.getVideo().equals("") && post.getThumbnail() != null && !post.getThumbnail().equals("")) {


                            // Thumbnail, category and buddy id fill playVideo's key, searchTag and
                            // title slots.
                            playVideo(post.getVideo(), post.getThumbnail(), post.getCat(), post.getPostkey(), post.getViews(), post.getBuddyid(), time, post.getLikes(), post.getWacount(), post.getProf_pic(), post.getUid());


                        }

                    }
                });

                // Set again on every bind, each time replacing the previous listener. A tap on the
                // photo restores the list views and hides the photo.
                photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float v, float v1) {
                        mainLayout.setVisibility(View.VISIBLE);
                        tabContainer.setVisibility(View.VISIBLE);
                        layoutsContainer.setVisibility(View.VISIBLE);
                        photoView.setVisibility(View.GONE);
                    }
                });
            }

        };
        // Runs after each batch of items the adapter inserts, to manage the progress bar and
        // paging.
        feedAdapter.registerAdapterDataObserver(
                new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onItemRangeInserted(int positionStart, int itemCount) {
                        super.onItemRangeInserted(positionStart, itemCount);

                        int friendlyMessageCount = feedAdapter.getItemCount();
                        // Example: with 10 items, an insertion at position 9 while item 8 is the
                        // last fully visible one hides the bar. The same happens when nothing is
                        // fully visible, which gives -1.
                        int lastVisiblePosition =
                                layoutManager.findLastCompletelyVisibleItemPosition();
                        // Hide the list progress once items arrive at the end of the list.
                        if (lastVisiblePosition == -1 ||
                                (positionStart >= (friendlyMessageCount - 1) &&
                                        lastVisiblePosition == (positionStart - 1))) {

                            listProgress.setVisibility(View.GONE);
                        }
                        // Paging is allowed only when more than 10 keys exist. The batch just
                        // inserted plays no part in this check.
                        if (postKeys.size() > 10) {
                            noMoreItems = false;
                        } else {
                            noMoreItems = true;
                        }
                    }
                });

        recyclerView.setAdapter(feedAdapter);
        // Every call installs a whole new adapter, so a page replaces the rows on screen rather
        // than adding to them.
        feedAdapter.notifyDataSetChanged();


        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollx, int scrolly, int oldScrollx, int oldScrolly) {
                // The bottom is reached when scrolly reaches the last child's height minus the
                // viewport height. The move must also be downward and noMoreItems must be false.
                if (nestedScrollView.getChildAt(nestedScrollView.getChildCount() - 1) != null) {
                    if ((scrolly >= (nestedScrollView.getChildAt(nestedScrollView.getChildCount() - 1).getMeasuredHeight() - nestedScrollView.getMeasuredHeight())) &&
                            scrolly > oldScrolly && (!noMoreItems)) {
                        // code to fetch more data for endless scrolling
                        if (postKeys.size() <= pageSize + 10) {

                            // Example with 12 keys and pageSize 10: 12 <= 20, so pageSize becomes
                            // 12 and the slice below is 0..10.
                            pageSize = postKeys.size();
                        } else {
                            // Example with 25 keys: pageSize 10 becomes 20 and the slice is 5..15.
                            // On the next scroll 25 <= 30, so pageSize is 25 and the slice is
                            // 0..10, which it then stays at.
                            pageSize += 10;
                        }
                        // The slice spans 10 keys starting pageSize keys back from the end.
                        // pageSize must therefore stay between 10 and postKeys.size(), or subList
                        // throws.
                        Query query = firestore.collection("xpression").whereIn("postkey", postKeys.subList(postKeys.size() - pageSize, postKeys.size() - pageSize + 10)).whereEqualTo("visibleto", "all").orderBy("time", Query.Direction.DESCENDING);
                        setupAdapter(query);
                        feedAdapter.startListening();
                    }
                }
            }


        });
    }

    /**
     * Starts a radius-200 geo query around the current coordinates. Entered posts are collected
     * into postTimes, and once the query is ready the first page of the newest keys is shown, or
     * the news feed if none were found.
     */
    private void queryNearbyPostKeys() {


        nearbyQueryTask = postGeoQuery.queryAtLocation(new GeoPoint(latitude, longitude), 200);

        nearbyQueryTask.addGeoQueryDataEventListener(new org.imperiumlabs.geofirestore.listeners.GeoQueryDataEventListener() {
            @Override
            public void onGeoQueryReady() {

                // Rebuilds the key list from every entry postTimes holds, ordered oldest to
                // newest.
                postKeys = new ArrayList<>(postTimes.values());
                if (!postKeys.isEmpty()){
                    // Example: 4 keys set pageSize to 4. A pageSize grown past 10 by paging is cut
                    // back to 10, so a first page never exceeds 10 keys.
                    if (postKeys.size() < 10) {
                        pageSize = postKeys.size();
                    }
                    if (pageSize > 10) {

                        pageSize = 10;
                    }
                    // Example with 30 keys and pageSize 10: subList(20, 30), the 10 newest posts.
                    Query query = firestore.collection("xpression").whereIn("postkey", postKeys.subList(postKeys.size() - pageSize, postKeys.size())).whereEqualTo("visibleto", "all").orderBy("time", Query.Direction.DESCENDING);
                    setupAdapter(query);

                    feedAdapter.startListening();
                }
                else{
                    // Same fallback feed as in fetchNearbyPosts, used when no post lies inside the
                    // radius.
                    Query query = firestore.collection("xpression").whereArrayContainsAny("htags", Arrays.asList(newsTag, breakingTag, internationalTag)).whereEqualTo("visibleto", "all").orderBy("time", Query.Direction.DESCENDING).limit(15);
                    setupAdapter(query);

                    feedAdapter.startListening();
                }

            }

            @Override
            public void onGeoQueryError(Exception e) {


            }

            @Override
            public void onDocumentExited(DocumentSnapshot documentSnapshot) {


            }

            @Override
            public void onDocumentEntered(DocumentSnapshot documentSnapshot, GeoPoint location) {
                // The document's "time" field must be a Long: a missing value is a null key, which
                // a TreeMap with natural ordering rejects with a NullPointerException.
                postTimes.put((Long) documentSnapshot.get("time"), documentSnapshot.getId());

            }

            @Override
            public void onDocumentMoved(DocumentSnapshot documentSnapshot, GeoPoint location) {

            }

            @Override
            public void onDocumentChanged(DocumentSnapshot documentSnapshot, GeoPoint location) {

            }
        });
    }

    /**
     * Shows the thumbnail, publishes the current post to Tab_xpressions_main's static fields and
     * starts playback. The one-element arrays let NearbyPlaybackListener swap in the next video's values
     * in place.
     */
    final void playVideo(String vid, String key, String searchTag, String postKey, Long views, String title, String time, Long likesCount, Long waCount, String prof, String uid) {
        // Each value goes into a one-element array so NearbyPlaybackListener can replace it in
        // place.
        Long[] viewsArr = new Long[]{views};
        Long[] likesArr = new Long[]{likesCount};
        String[] titleArr = new String[]{title};
        Long[] waArr = new Long[]{waCount};
        String[] followArr = new String[]{prof};
        String[] bidderArr = new String[]{uid};
        HashtagVideoCache item = new HashtagVideoCache();
        // A fresh cache for each call, started with the caption and the thumbnail key. The touch
        // and restart helpers reach it through playbackListener.item.
        item.startSearch(searchTag, key);
        thumbnailView.setVisibility(View.VISIBLE);
        videoProgress.setVisibility(View.VISIBLE);
        // With this passed in, the load is tied to the fragment's lifecycle.
        com.bumptech.glide.Glide.with(this).load(key).into(thumbnailView);

        // These statics are overwritten on every call. title receives the buddy id and
        // followBuddyId the profile picture, exactly as the caller passes them.
        Tab_xpressions_main.videoTitle = title;
        Tab_xpressions_main.videoPath = vid;
        Tab_xpressions_main.postId = postKey;
        Tab_xpressions_main.videoRefId = time;
        Tab_xpressions_main.followBuddyId = prof;
        Tab_xpressions_main.bidderUid = uid;
        Tab_xpressions_main.likesCount = likesCount;
        Tab_xpressions_main.postCaption = searchTag;
        Tab_xpressions_main.waCount = waCount;

        // This needs a live player. The play button calls initPlayer first, and after resetState
        // releases the player there is none until initPlayer runs again.
        player.setMediaItem(MediaItem.fromUri(vid));

        player.prepare();

        // The old listener is detached so only the listener for the current post reacts to this
        // player.
        if (playbackListener != null) {
            player.removeListener(playbackListener);
        }
        playbackListener = new NearbyPlaybackListener(this, item, viewsArr, titleArr, likesArr, followArr, bidderArr, waArr);
        player.addListener(playbackListener);
        // Hidden straight after the start call. NearbyPlaybackListener shows it again for states 1 and
        // 2.
        videoProgress.setVisibility(View.GONE);
        player.setPlayWhenReady(true);
    }


    /**
     * The player is set to null after release so initPlayer builds a new one. resetState and
     * onDestroy call this.
     */
    private void releasePlayer() {
        if (player != null) {

            player.release();
            player = null;
        }
    }

    private void requestLocationUpdates() {
        LocationRequest locationRequest = new LocationRequest();
        // 100 is LocationRequest's high-accuracy priority. With zero intervals and one update,
        // locationCallback fires at most once.
        locationRequest.setPriority(100);
        locationRequest.setInterval(0);
        locationRequest.setFastestInterval(0);
        locationRequest.setNumUpdates(1);

        // Replaces the client built in onCreateView. Updates are delivered on the looper of the calling
        // thread.
        fusedLocationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(getActivity());
        // Called from the getLastLocation completion callback, so myLooper is the looper of the
        // thread running that callback.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
    }

    private void requestLocationPermission() {

        // Both grants are requested in one dialog, and the answer comes back with
        // LOCATION_PERMISSION_REQUEST.
        requestPermissions(new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION},
                LOCATION_PERMISSION_REQUEST);

    }


    /**
     * Shows up to five top tags under "hashtags/<language preference>/famous", ranked by the
     * per-day field named below, and keeps listening for changes.
     */
    private void loadTrendingTags() {
        Calendar calendar = Calendar.getInstance();

        // Yesterday's date (today's on the first of the month) as year, month and day digits.
        String thisDate = calendar.get(Calendar.DAY_OF_MONTH) > 1 ? ("" + (calendar.get(Calendar.YEAR)) + ((calendar.get(Calendar.MONTH)) + 1) + (calendar.get(Calendar.DAY_OF_MONTH) - 1)) : "" + (calendar.get(Calendar.YEAR)) + ((calendar.get(Calendar.MONTH)) + 1) + (calendar.get(Calendar.DAY_OF_MONTH));
        // Month and day are not zero-padded: day 15 of month 3 gives the suffix "314", and day 10
        // of month 11 gives "119". The query orders by that field and takes the top 6.
        firestore.collection("hashtags").document(Tab_xpressions_main.postThumbnail).collection("famous").orderBy(thisDate, Query.Direction.DESCENDING).limit(6).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot snapshots, FirebaseFirestoreException error) {
                if (error != null) {
                    // On a listener error the tag views keep whatever they showed before.
                    return;
                }
                List<String> tags = new ArrayList<>();
                // Only documents with a "cat" field contribute a tag, so fewer than 6 may come
                // back.
                for (QueryDocumentSnapshot snapshot : snapshots) {
                    if (snapshot.get("cat") != null)
                        tags.add(snapshot.getString("cat"));
                }
                // 3 or 4 tags fill the first three views, and 5 or 6 fill all five. With 0 to 2
                // tags the views are left as they were.
                if (tags.size() > 2 && tags.size() < 5) {

                    trendTag1.setText(tags.get(0));
                    trendTag1.setVisibility(View.VISIBLE);
                    trendTag2.setText(tags.get(1));
                    trendTag2.setVisibility(View.VISIBLE);
                    trendTag3.setText(tags.get(2));
                    trendTag3.setVisibility(View.VISIBLE);
                }
                if (tags.size() > 4) {

                    trendTag1.setText(tags.get(0));
                    trendTag1.setVisibility(View.VISIBLE);
                    trendTag2.setText(tags.get(1));
                    trendTag2.setVisibility(View.VISIBLE);
                    trendTag3.setText(tags.get(2));
                    trendTag3.setVisibility(View.VISIBLE);
                    trendTag4.setText(tags.get(3));
                    trendTag4.setVisibility(View.VISIBLE);
                    trendTag5.setText(tags.get(4));
                    trendTag5.setVisibility(View.VISIBLE);
                }


            }
        });

    }


    /**
     * Paging away from a visible fragment leaves video mode through resetState. The isVisible
     * check skips this before the view exists.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);


        if (this.isVisible()) {
            if (!visible) {
                resetState();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Paused but not released, so playback can resume at the same position.
        if (player != null) {

            player.pause();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        if (requestCode == 1) {
            if (grantResults.length > 0) {
                int permission1 = grantResults[0];
            }
        }
        // Only this request code leads back to fetchNearbyPosts.
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Only the first result, coarse location, is checked here. fetchNearbyPosts then
                // checks the grants again.
                fetchNearbyPosts();

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onStop, so the current adapter receives snapshots only while the fragment is
        // started.
        if (feedAdapter != null) {
            feedAdapter.startListening();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // userId stays null without a signed-in user. The like check and the users geo write are
        // then skipped.
        if (auth.getCurrentUser() != null) {
            userId = auth.getCurrentUser().getUid();
            // Runs after onCreateView has stored the language preference in
            // Tab_xpressions_main.postThumbnail, which this query uses as a document ID.
            loadTrendingTags();
        }

    }


    @Override
    public void onStop() {
        super.onStop();
        if (feedAdapter != null) {
            feedAdapter.stopListening();
        }
        if (player != null) {

            player.pause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    /**
     * Leaves video mode: the player is released, the list and its containers are shown again, and
     * the video views are hidden. VideoTouchListener and setUserVisibleHint call it.
     */
    public void resetState() {
        releasePlayer();
        tabContainer.setVisibility(View.VISIBLE);
        layoutsContainer.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.VISIBLE);

        videoProgress.setVisibility(View.INVISIBLE);
        videoContainer.setVisibility(View.INVISIBLE);
        thumbnailView.setVisibility(View.INVISIBLE);
        // Clears the cached lists and the saved fields of the last shown post.
        postCache.clear();

        savedBuddyId = null;
        savedPostKey = null;
        savedThumbnail = null;
        savedVideoUrl = null;
        savedCategory = null;

    }

    /**
     * A tap on a non-empty trend tag opens Xpress_category, with the tag text stripped of spaces
     * passed as "cat".
     */
    @Override
    public void onClick(View view) {
        if (view == trendTag1 && !TextUtils.isEmpty(trendTag1.getText())) {
            Intent intent = new Intent(getActivity(), Xpress_category.class);
            intent.putExtra("cat", trendTag1.getText().toString().replaceAll(" ", ""));
            startActivity(intent);
        }
        if (view == trendTag2 && !TextUtils.isEmpty(trendTag2.getText())) {
            Intent intent = new Intent(getActivity(), Xpress_category.class);
            intent.putExtra("cat", trendTag2.getText().toString().replaceAll(" ", ""));
            startActivity(intent);
        }
        if (view == trendTag3 && !TextUtils.isEmpty(trendTag3.getText())) {
            Intent intent = new Intent(getActivity(), Xpress_category.class);
            intent.putExtra("cat", trendTag3.getText().toString().replaceAll(" ", ""));
            startActivity(intent);
        }
        if (view == trendTag4 && !TextUtils.isEmpty(trendTag4.getText())) {
            Intent intent = new Intent(getActivity(), Xpress_category.class);
            intent.putExtra("cat", trendTag4.getText().toString().replaceAll(" ", ""));
            startActivity(intent);
        }
        if (view == trendTag5 && !TextUtils.isEmpty(trendTag5.getText())) {
            Intent intent = new Intent(getActivity(), Xpress_category.class);
            intent.putExtra("cat", trendTag5.getText().toString().replaceAll(" ", ""));
            startActivity(intent);
        }
    }

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View v = inflater.inflate(R.layout.xml_frag_tab_xpressions_nearby, container, false);


    setHasOptionsMenu(true);

    recyclerView = v.findViewById(R.id.recycle_xpression);
    // The recycler is a child of a NestedScrollView, so paging is driven by scroll position in
    // setupAdapter instead of by the recycler itself.
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(getActivity());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);


    mainLayout = v.findViewById(R.id.layout1);
    listProgress = v.findViewById(R.id.pbar);
    listProgress.setVisibility(View.VISIBLE);


    locationButton = v.findViewById(R.id.btn_location);
    scrollView = v.findViewById(R.id.nestedscroll);

    trendTag1 = v.findViewById(R.id.txt_trend1);
    trendTag1.setOnClickListener(this);

    trendTag2 = v.findViewById(R.id.txt_trend2);
    trendTag2.setOnClickListener(this);

    trendTag3 = v.findViewById(R.id.txt_trend3);
    trendTag3.setOnClickListener(this);

    trendTag4 = v.findViewById(R.id.txt_trend4);
    trendTag4.setOnClickListener(this);

    trendTag5 = v.findViewById(R.id.txt_trend5);
    trendTag5.setOnClickListener(this);

    // These video views come from the host activity's layout, not from this fragment's view. The
    // activity must already hold R.id.videoview, rel_lay, vbar and img_tn.
    playerView = getActivity().findViewById(R.id.videoview);
    videoContainer = getActivity().findViewById(R.id.rel_lay);
    videoProgress = getActivity().findViewById(R.id.vbar);
    videoProgress.setVisibility(View.INVISIBLE);

    thumbnailView = getActivity().findViewById(R.id.img_tn);
    thumbnailView.setVisibility(View.INVISIBLE);

    photoView = v.findViewById(R.id.photo_zoom);


    firestore = FirebaseFirestore.getInstance();
    // Likes are read from the default database's root. Verification status comes from the
    // "verified" node of a separate database instance.
    likesRef = FirebaseDatabase.getInstance().getReference();
    verifiedRef = FirebaseDatabase
            .getInstance("https://verified-users-db.example/").getReference().child("verified");
    auth = FirebaseAuth.getInstance();
    // Each GeoFirestore wraps one collection: posts for searching, users for writing the user's
    // position.
    postGeoQuery = new org.imperiumlabs.geofirestore.GeoFirestore(
            firestore.collection("xpression"));
    userGeoQuery = new org.imperiumlabs.geofirestore.GeoFirestore(firestore
            .collection("users"));
    fusedLocationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(getActivity());
    viewsCount = getActivity().findViewById(R.id.views);


    prefs = getActivity().getSharedPreferences("basicinfo", Context.MODE_PRIVATE);
    // loadTrendingTags uses the stored "language" value as the hashtag document ID.
    Tab_xpressions_main.postThumbnail = prefs.getString("language", null);


    // Lowercased, and for two of the tags stripped of spaces, before being matched against "htags"
    // in the fallback queries.
    newsTag = getResources().getString(R.string.hi_cat5).toLowerCase();
    breakingTag = getResources().getString(R.string.breakingnews).replaceAll(" ", "").toLowerCase();
    internationalTag = getResources().getString(R.string.internationalnews).replaceAll(" ", "").toLowerCase();


    Set<String> list = new HashSet<>();
    // Post keys cached under "nearbylist" give a first page before the geo query answers. A string
    // set has no defined order, so which keys the last slice picks is not tied to time.
    Set<String> postKeyList = prefs.getStringSet("nearbylist", null);
    if (postKeyList != null) {

        // onGeoQueryReady later replaces this list with the keys it found.
        postKeys.addAll(postKeyList);

        if (!postKeys.isEmpty()) {
            if (postKeys.size() < 10) {
                pageSize = postKeys.size();
            }
            if (pageSize > 10) {

                pageSize = 10;
            }    Query query = firestore.collection("xpression").whereIn("postkey", postKeys.subList(postKeys.size() - pageSize, postKeys.size())).whereEqualTo("visibleto", "all").orderBy("time", Query.Direction.DESCENDING);
            setupAdapter(query);
            feedAdapter.startListening();
        }
    }



// Must run after the Firebase clients, fusedLocationClient and recycler above are set, because its
// fallback paths call setupAdapter right away.
fetchNearbyPosts();

    // Activity-level containers that are hidden while a video or photo is shown and restored by
    // resetState.
    tabContainer = getActivity().findViewById(R.id.tablay);
    layoutsContainer = getActivity().findViewById(R.id.lays);

return v;
}

}
