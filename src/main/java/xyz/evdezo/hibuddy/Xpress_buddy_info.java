/*
 * Profile screen for one buddy. It resolves the buddy's uid from an intent extra, a buddy id or a
 * dynamic link, then loads the profile details, counters and a paged Firestore feed of that
 * buddy's xpression posts. Tapping a video in the feed opens an overlay with a single ExoPlayer;
 * playVideoPost pairs it with a PlayerListener and a HashtagVideoCache, so the next cached post
 * plays when a video ends or the user swipes up, and the overlay's post fields are rewritten to
 * match. onClick serves the views registered with setOnClickListener(this), covering follow, like,
 * link sharing, blocking, and WhatsApp-bound video sharing with download on demand. The player is
 * built by ensurePlayer and released in showFeedList, onPause and onStop, while Firestore snapshot
 * registrations collect in snapshotRegistrations until onDestroy removes them.
 */
package xyz.evdezo.hibuddy;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

public class Xpress_buddy_info extends AppCompatActivity implements View.OnClickListener {
    /**
     * Kept current by the block snapshot listener in loadBuddyProfile. The share sheet reads it to
     * label its button and to choose between unblocking and the block dialog.
     */
    private Boolean isBlocked = false;
    TextView hobbyText, joinedText;
    private Button followSelfButton, makeBuddyButton;
    /**
     * buddyUid is the profile being shown and currentUid the signed-in user. currentCity and
     * currentCountry are copied from the user's display name and photo URL in loadBuddyFeed and
     * passed on to addBuddy. profileImageUrl starts empty, and the avatar click checks for that
     * before zooming.
     */
    String buddyUid, buddyId, myBuddyId, buddyName, profileImageUrl = "", currentUid, currentCity = "", currentCountry = "", aboutUserHobby = "", aboutUserText = "";
    TextView buddyIdText, chatLabel, videosLabel, walletAmountText, likesText, viewsText, homeLabel, profileLabel;
    ImageView avatarView, profilePicView, thumbnailView;
    TextView nameText;
    private TextView followingCountText;
    ProgressBar loadingBar;
    /**
     * lastPostTime is the paging cursor passed to startAt() for the next page. It starts at 13L and is
     * replaced once more than 13 posts are loaded. The other three belong to the post in the
     * overlay.
     */
    Long lastViewCount, lastPostTime = 13L, postWaCount, postLikes;
    TextView followersCountText;
    TextView postCountText;
    private TextView prizesText;
    private Button badgeButton;
    ImageButton chatButton;
    private ImageButton homeButton, expressButton, trendsButton, profileButton;
    FrameLayout overlayLayout;
    PlayerView playerView;
    ExoPlayer player;
    private PlayerListener playerListener;
    /**
     * Fields of the post now shown in the overlay. They are set by playVideoPost and by
     * PlayerListener when the next post starts. postThumbnailUrl holds the post's uid, and
     * postDateText becomes part of the local video file name used by the WhatsApp share.
     */
    String postKey, postBuddyId, postVideoId, postDateText, postCategory, postProfilePicUrl, postThumbnailUrl;
    private String postCaption, postUid, postImageUrl, postVideoUrl, postTime;
    private ImageButton shareImageButton;
    ImageButton waShareButton;
    Button followButton;
    ImageButton likeButton, backButton, shareButton;
    ListMultimap<String, String> tagMap = ArrayListMultimap.create();
    /**
     * Screen width in pixels, and that width times 1.33 rounded, measured in onCreate; a
     * 1080-pixel screen gives 1436. Being static, they start at 600 and 800 and keep the last
     * measured values across instances.
     */
    static int screenWidth = 600, imageMaxHeight = 800;
    Toolbar toolbar;
    static FirebaseAuth firebaseAuth;
    /**
     * Language code from the saved preferences. onCreate applies it as the locale, and the like
     * button passes it to likePost.
     */
    static String appLanguage;
    /**
     * Set true each time scrolling settles to idle, whatever the position, and cleared when a page
     * load starts. This allows at most one page load per settled scroll.
     */
    private boolean atTopFlag = false;
    SharedPreferences prefs;
    CircularProgressBar progressCircle;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    ImageButton prizesImageButton;
    PhotoView photoZoomView;
    /**
     * Realtime Database references built in onCreate: the default database, a buddy-id database,
     * the verified node of a verification database, and a refer database holding prize counts.
     * Because they are static, each new instance of the screen replaces them.
     */
    static DatabaseReference databaseMain, databaseBuddyId, databaseVerified, databaseRefer;
    FirebaseFirestore firestore;
    /**
     * Replaced by setupFeed for every page. onStart, onStop, loadBuddyFeed and the paging code
     * start or stop whichever adapter is current.
     */
    private FirestoreRecyclerAdapter<xpression_main_java, XpressionHolder> feedAdapter;
    /**
     * Collects the Firestore snapshot listeners added by loadBuddyProfile and UserRetryListener,
     * so onDestroy can remove them all at once.
     */
    final List<ListenerRegistration> snapshotRegistrations = new ArrayList<>();

    /**
     * On another user's profile, shows chatButton and reads followers/<buddy>/user_followers/<me>
     * once. An existing document turns followSelfButton into a disabled 'following'; a missing one
     * makes it an enabled 'follow'. On the user's own profile nothing is changed, and a failed
     * read leaves the button as it was.
     */
    private void updateFollowButton(final String buddyUidT, final String currentUidT) {
        if (!buddyUidT.equals(currentUidT)) {
            chatButton.setVisibility(View.VISIBLE);
            firestore.collection("followers").document(buddyUidT).collection("user_followers").document(currentUidT).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();
                        if (document.exists()) {
                            followSelfButton.setText(R.string.following);
                            followSelfButton.setEnabled(false);
                            followSelfButton.setVisibility(View.VISIBLE);
                        } else {
                            followSelfButton.setText(R.string.follow);
                            followSelfButton.setEnabled(true);
                            followSelfButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds a short dynamic link for the site root and shares it through a chooser, together with
     * the invite message and a posts link that ends in buddyId. If the link cannot be built, only
     * a 'Try again' toast appears.
     */
    private void shareInviteLink() {
        FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(Uri.parse("https://palzone.example/")).setDomainUriPrefix("https://palzone-links.example").setAndroidParameters(new DynamicLink.AndroidParameters.Builder("xyz.evdezo.hibuddy").build()).buildShortDynamicLink().addOnCompleteListener(new OnCompleteListener<com.google.firebase.dynamiclinks.ShortDynamicLink>() {
            @Override
            public void onComplete(@NonNull Task<com.google.firebase.dynamiclinks.ShortDynamicLink> task) {
                if (task.isSuccessful()) {
                    Uri shortLink = task.getResult().getShortLink();
                    Uri flowchartLink = task.getResult().getPreviewLink();
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, Xpress_buddy_info.this.getString(R.string.invite_friends_message) + "\n" + shortLink + "\n\nMy Posts -\nhttps://palzone.example/ids/" + buddyId);

                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Palzone - Indian Social Platform!");
                    shareIntent.setType("text/plain");
                    startActivity(Intent.createChooser(shareIntent, "Invite via : "));
                } else {
                    Toast.makeText(Xpress_buddy_info.this, "Try again", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Creates the player lazily and binds it to playerView. It runs in onStart and before each
     * feed play, because releasePlayer sets the field back to null.
     */
    private void ensurePlayer() {
        if (player == null) {
            player = new ExoPlayer.Builder(this).build();
            playerView.setPlayer(player);
        }
    }

    /**
     * Starts one post in the overlay. The per-post values are wrapped in one-element arrays shared
     * with a new PlayerListener, and a HashtagVideoCache starts its search from searchTag and
     * currentKey. The thumbnail is shown and the post fields are copied before the media item is
     * prepared. player must already exist, so callers run ensurePlayer first.
     */
    final void playVideoPost(String video, String currentKey, String searchTag, final String postKeyT, Long viewsT, String buddyIdT, String timeT, Long likesT, Long waCountT, final String profPicT, final String uidT) {
        final Long[] viewsHolder = {viewsT};
        final Long[] likesHolder = {likesT};
        final Long[] waCountHolder = {waCountT};
        final String[] buddyIdHolder = {buddyIdT};
        final String[] uidHolder = {uidT};
        final String[] profPicHolder = {profPicT};
        HashtagVideoCache cache = new HashtagVideoCache();
        cache.startSearch(searchTag, currentKey);
        thumbnailView.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
        // currentKey is loaded as an image here; the feed passes the post's thumbnail URL in this
        // position.
        Glide.with(this).load(currentKey).into(thumbnailView);
        postBuddyId = buddyIdT;
        postVideoId = video;
        postKey = postKeyT;
        postDateText = timeT;
        postProfilePicUrl = profPicT;
        postThumbnailUrl = uidT;
        postLikes = likesT;
        postCategory = searchTag;
        postWaCount = waCountT;
        player.setMediaItem(MediaItem.fromUri(video));
        player.prepare();
        // Removing the previous listener keeps an earlier post's PlayerListener from advancing the
        // player or counting views for this post.
        if (playerListener != null) {
            player.removeListener(playerListener);
        }
        playerListener = new PlayerListener(this, cache, viewsHolder, buddyIdHolder, likesHolder, profPicHolder, uidHolder, waCountHolder);
        player.addListener(playerListener);
        // The bar is hidden right after prepare(); PlayerListener shows it again on IDLE or
        // BUFFERING and hides it on READY.
        loadingBar.setVisibility(View.GONE);
        player.setPlayWhenReady(true);
    }

    /**
     * Setting the field to null makes ensurePlayer build a fresh player next time; a second call
     * does nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Overlay version of updateFollowButton: it checks whether currentUidT follows buddyUidT and
     * sets followButton to a disabled 'following' or an enabled 'follow'. Unlike
     * updateFollowButton, it also runs when both uids are equal. PlayerListener passes the post's
     * uid as buddyUidT.
     */
    final void updateFollowLabel(final String buddyUidT, String currentUidT) {
        firestore.collection("followers").document(buddyUidT).collection("user_followers").document(currentUidT).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        followButton.setText(R.string.following);
                        followButton.setEnabled(false);
                    } else {
                        followButton.setText(getResources().getString(R.string.follow));
                        followButton.setEnabled(true);
                    }
                }
            }
        });
    }

    /**
     * Copies city and country from the signed-in user, hides makeBuddyButton on the user's own
     * profile, then builds the first page. Does nothing when firebaseAuth.getCurrentUser() is null.
     */
    private void loadBuddyFeed(final String buddyUidT) {
        if (firebaseAuth.getCurrentUser() != null) {
            String currentUidT = firebaseAuth.getCurrentUser().getUid();
            if (firebaseAuth.getCurrentUser().getDisplayName() != null) {
                currentCity = firebaseAuth.getCurrentUser().getDisplayName();
            }
            if (firebaseAuth.getCurrentUser().getPhotoUrl() != null) {
                currentCountry = firebaseAuth.getCurrentUser().getPhotoUrl().toString();
            }
            if (firebaseAuth.getCurrentUser().getUid().equals(buddyUidT)) {
                makeBuddyButton.setVisibility(View.GONE);
            } else {
                makeBuddyButton.setVisibility(View.VISIBLE);
            }
            updateFollowButton(buddyUidT, currentUidT);
            firestore = FirebaseFirestore.getInstance();
            Query feedQuery1;
            // The owner sees all of their posts; everyone else sees only posts whose visibleto is
            // 'all'. Both queries order by time, newest first, and load 15 posts per page.
            if (firebaseAuth.getCurrentUser().getUid().equals(buddyUidT)) {
                feedQuery1 = firestore.collection("xpression").whereEqualTo("uid", buddyUidT).orderBy("time", Query.Direction.DESCENDING).limit(15L);
            } else {
                feedQuery1 = firestore.collection("xpression").whereEqualTo("uid", buddyUidT).whereEqualTo("visibleto", "all").orderBy("time", Query.Direction.DESCENDING).limit(15L);
            }
            setupFeed(feedQuery1, currentUidT);
            // setupFeed only builds the adapter. When the uid comes straight from the intent, this
            // runs inside onCreate before the activity is started, and onStart then starts the
            // adapter. When the uid arrives later from a lookup, the activity is usually started
            // already and listening begins here.
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                feedAdapter.startListening();
            }
        }

    }

    /**
     * Attaches everything that describes the buddy: a ProfileListener on users/<uid>, a one-time
     * read of the verified badge and about text, a live block-status listener, and on a new thread
     * the following count and the two prize counts. Firestore snapshot registrations are added to
     * snapshotRegistrations.
     */
    final void loadBuddyProfile(final String buddyUidT) {
        // The highlight check reads the buddyUid field, not the buddyUidT parameter.
        if (firebaseAuth.getCurrentUser().getUid().equals(buddyUid)) {
            profileButton.setColorFilter(getResources().getColor(R.color.bk_gd_register));
            profileLabel.setTextColor(getResources().getColor(R.color.bk_gd_register));
        }
        snapshotRegistrations.add(firestore.collection("users").document(buddyUidT).addSnapshotListener(new ProfileListener(this, buddyUidT)));
        databaseVerified.child(buddyUidT).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    badgeButton.setVisibility(View.VISIBLE);
                    try {
                        // A missing aboutu child makes getValue() return null, so toString()
                        // throws; the catch then shows the hobby text alone.
                        aboutUserText = dataSnapshot.child("aboutu").getValue().toString();
                        hobbyText.setText(aboutUserText + "  " + aboutUserHobby);
                    } catch (Exception e) {
                        hobbyText.setText(aboutUserHobby);
                    }
                } else {
                    badgeButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        snapshotRegistrations.add(firestore.collection("blocked_bandhoo").document(firebaseAuth.getCurrentUser().getUid()).collection("block").document(buddyUidT).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                if ((documentSnapshot != null) && documentSnapshot.exists()) {
                    isBlocked = true;
                } else {
                    isBlocked = false;
                }
            }
        }));
        // Every UI update below goes through runOnUiThread, so it lands on the main thread
        // whichever thread delivers the callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                firestore.collection("followings").document(buddyUidT).collection("user_followings").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            // The following count is the number of documents in
                            // followings/<buddy>/user_followings.
                            final long followingCount = task.getResult().size();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    followingCountText.setText("" + followingCount);
                                }
                            });
                        }
                    }
                });
                databaseRefer.child("prizes_refer").child(buddyUidT).child("prize").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            // The cast expects a whole number; Realtime Database returns a decimal
                            // value as a Double, which would fail this cast.
                            final long prizeNo1 = (Long) dataSnapshot.getValue();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Each prize read adds its value to the number prizesText
                                    // already shows, so both arrive as one sum in either order. If
                                    // the text shows 0 and the values are 3 and 5, it ends at 8.
                                    // parseInt throws if the text is not a plain integer.
                                    prizesText.setText(String.valueOf(Integer.parseInt(prizesText.getText().toString()) + prizeNo1));
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
                databaseRefer.child("prizes_post").child(buddyUidT).child("prize").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            final long prizeNo2 = (Long) dataSnapshot.getValue();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    prizesText.setText(String.valueOf(Integer.parseInt(prizesText.getText().toString()) + prizeNo2));
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }
        }).start();
    }

    /**
     * Asks for confirmation. On yes, it calls addBuddy with the user's city and country fields,
     * opens Chatting_buddy for buddyUidId and dismisses the dialog. The dialog is not shown while
     * the activity is finishing.
     */
    private void showChatDialog(final String currentUID, final String buddyUidId, final String buddyUidName, final String buddyUidProfileImage) {
        AlertDialog.Builder buildersInside = new AlertDialog.Builder(this);
        buildersInside.setMessage(getResources().getString(R.string.sendpost));
        buildersInside.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                XpressionService buddyService = new XpressionService();
                buddyService.addBuddy(currentUID, currentCity, currentCountry, buddyUidId, buddyUidName, buddyUidProfileImage);
                Intent chatActivity = new Intent(Xpress_buddy_info.this, Chatting_buddy.class);
                chatActivity.putExtra("useruid", buddyUidId);
                startActivity(chatActivity);
                dialog.dismiss();
            }
        });
        buildersInside.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        if (!isFinishing()) {
            buildersInside.create().show();
        }
    }

    /**
     * Leaves the overlay. It releases the player, so the next play builds a new one through
     * ensurePlayer, shows the list again and clears the leftover overlay state. postKey and the
     * other overlay post fields are kept until the next playVideoPost overwrites them.
     */
    final void showFeedList() {
        releasePlayer();
        recyclerView.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.INVISIBLE);
        overlayLayout.setVisibility(View.INVISIBLE);
        thumbnailView.setVisibility(View.GONE);
        tagMap.clear();
        postCaption = null;
        postTime = null;
        postUid = null;
        postImageUrl = null;
        postVideoUrl = null;
    }

    /**
     * Chooses the download source. If getDownloadUrl finds a file at
     * xpress_video/<buddy>/changed/<postKey>, newVideo downloads that file; on any failure
     * oldVideo downloads from pos, the post's stored video URL. The path uses the postKey field as
     * it is at call time. If the named storage instance throws, the default instance is used
     * instead.
     */
    private void getVideoforUri(final String pos, final String buddy, final String date) {
        StorageReference refFile12;
        try {
            refFile12 = FirebaseStorage.getInstance("gs://palzone-xvideos.example").getReference().child("xpress_video/" + buddy + "/changed/" + postKey);
        } catch (Exception E) {
            refFile12 = FirebaseStorage.getInstance().getReference().child("xpress_video/" + buddy + "/changed/" + postKey);
        }
        refFile12.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri downloadUrl) {
                newVideo(buddy, date);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                oldVideo(pos, buddy, date);
            }
        });
    }

    /**
     * Returns true only when the active network's type is Wi-Fi or mobile; any other type, or no
     * active network, gives false. Only the type is checked, not whether the network is connected.
     */
    private boolean isConnectedtoInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != cm) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (null != activeNetwork) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Downloads to files/videos/vid_<buddy>_<date>.mp4, the same name the WhatsApp button checks
     * before downloading, so a finished file is reused next time. Success passes the file to
     * shareVideotoWA. Failure fires both the toast and the delete of the partial file.
     */
    private void newVideo(String buddy, String date) {
        StorageReference refFile;
        try {
            refFile = FirebaseStorage.getInstance("gs://palzone-xvideos.example").getReference().child("xpress_video/" + buddy + "/changed/" + postKey);
        } catch (Exception E) {
            refFile = FirebaseStorage.getInstance().getReference().child("xpress_video/" + buddy + "/changed/" + postKey);
        }
        File rootpath = new File(getFilesDir(), "videos");
        if (!rootpath.exists()) {
            rootpath.mkdirs();
        }
        final File file = new File(rootpath, "vid_" + buddy + "_" + date + ".mp4");
        refFile.getFile(file).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Xpress_buddy_info.this, getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<FileDownloadTask.TaskSnapshot> task) {
                if (task.isSuccessful()) {
                    shareVideotoWA(file);
                } else {
                    file.delete();
                }
            }
        }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                // Percent of bytes received: 2,500,000 of 10,000,000 gives 25.0, and the cast
                // truncates 25.9 to 25.
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                final int finalProgress1 = (int) progress;
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        progressCircle.setProgress(finalProgress1);
                    }
                });
            }
        });
    }

    /**
     * Builds a new FirestoreRecyclerAdapter for query, installs it on recyclerView and adds a
     * scroll listener. At the end of the list, that listener builds the next page's query from
     * lastPostTime and calls setupFeed again. Each page therefore replaces the adapter instead of
     * appending to it. Starting the new adapter is left to the callers.
     */
    private void setupFeed(Query query, final String currentUidT) {
        FirestoreRecyclerOptions<xpression_main_java> options = new FirestoreRecyclerOptions.Builder<xpression_main_java>().setQuery(query, xpression_main_java.class).build();
        feedAdapter = new FirestoreRecyclerAdapter<xpression_main_java, XpressionHolder>(options) {
            @Override
            protected void onBindViewHolder(final XpressionHolder holderMain, int position, final xpression_main_java model) {
                final ImageButton playButton = (ImageButton) (holderMain.itemView.findViewById(R.id.btn_play));
                final ImageButton likeButton = (ImageButton) (holderMain.itemView.findViewById(R.id.btn_xpress_like));
                ImageView imgView = (ImageView) holderMain.itemView.findViewById(R.id.img_visible);
                // This local badgeButton is the row's R.id.btnfollow view; it shadows the field
                // and serves as the row's verified mark.
                final TextView badgeButton = (TextView) (holderMain.itemView.findViewById(R.id.btnfollow));
                // The play button is hidden when the thumbnail is null or empty, the same
                // thumbnail test the play click applies.
                if (model.getThumbnail() != null) {
                    if (model.getThumbnail().equals("")) {
                        playButton.setVisibility(View.INVISIBLE);
                    } else {
                        playButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    playButton.setVisibility(View.INVISIBLE);
                }
                if (model.getPostkey() != null) {
                    // Reads xpress_likes/<postkey>/<current uid> once; any entry there marks the
                    // row as liked and disables its like button.
                    databaseMain.child("xpress_likes").child(model.getPostkey()).child(currentUidT).addListenerForSingleValueEvent(new ValueEventListener() {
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
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
                }
                // visibleto 'all' or missing shows the global icon, 'followersonly' the follower
                // icon, and any other value the addbuddy icon.
                if (model.getVisibleto() != null) {
                    if (model.getVisibleto().equals("all")) {
                        imgView.setImageResource(R.drawable.global);
                    } else if (model.getVisibleto().equals("followersonly")) {
                        imgView.setImageResource(R.drawable.you_follow);
                    } else {
                        imgView.setImageResource(R.drawable.addbuddy);
                    }
                } else {
                    imgView.setImageResource(R.drawable.global);
                }
                // The verified mark appears when the poster's uid has an entry under the verified
                // node.
                databaseVerified.child(model.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            badgeButton.setVisibility(View.VISIBLE);
                        } else {
                            badgeButton.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
                holderMain.setPostKey(model.getPostkey());
                holderMain.setName(model.getName());
                holderMain.setMsg(model.getMsg());
                holderMain.setTime(Xpress_buddy_info.this, model.getTime());
                holderMain.setBuddyid(model.getBuddyid());
                holderMain.setImage(Xpress_buddy_info.this, model.getImage());
                holderMain.setThumbnail(Xpress_buddy_info.this, model.getThumbnail());
                holderMain.setProfilePic(Xpress_buddy_info.this, model.getProf_pic());
                holderMain.setLikeCount(model.getLikes());
                holderMain.setWaCount(model.getWacount());
                holderMain.setVideoSize(model.getVid_size());
                holderMain.setVideoUrl(model.getVideo());
                holderMain.setCommentCount(model.getComments());
                holderMain.setUid(model.getUid());
                holderMain.setViewCount(model.getViews());
                holderMain.setCat(model.getCat());
                holderMain.setUserKey(model.getLangg());
                holderMain.setRepostCount(model.getRepostno());
                holderMain.resetVideo(model.getVisibleto());
                holderMain.setLatestBy(model.getLatest_comment_by());
                holderMain.setLatestComment(model.getLatest_comment());

                ImageView mPostImage = holderMain.itemView.findViewById(R.id.img_xpress_image);
                mPostImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Images open in photoZoomView with the list hidden; the photo-tap
                        // listener set below brings the list back.
                        if (!TextUtils.isEmpty(model.getImage())) {

                            photoZoomView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.INVISIBLE);
                            Glide.with(getApplicationContext()).load(model.getImage()).into(photoZoomView);
                        }
                    }
                });

                ImageButton mPostVideoPlayButton = holderMain.itemView.findViewById(R.id.btn_play);
                mPostVideoPlayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Needed because showFeedList, onPause and onStop release the player,
                        // while playVideoPost calls methods on it directly.
                        ensurePlayer();
                        // This increment runs before the video check below, so posts without a
                        // video or thumbnail are counted too. A post that does play gets its own
                        // increment from PlayerListener on its first READY.
                        firestore.collection("xpression").document(model.getPostkey()).update("views", FieldValue.increment(1L));
                        overlayLayout.setVisibility(View.VISIBLE);
                        loadingBar.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.INVISIBLE);
                        try {
                            if (model.getViews() == null) {
                                viewsText.setText(getResources().getString(R.string.views) + " " + String.valueOf(0));
                            } else {
                                viewsText.setText(getResources().getString(R.string.views) + " " + String.valueOf(model.getViews()));
                            }
                        } catch (Exception e) {
                        }
                        // Post time in milliseconds, formatted as yyyyMMddHHmmss in the US locale.
                        // The result becomes postDateText and so part of the cached video's file
                        // name.
                        String dateText = new java.text.SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new java.util.Date(model.getTime()));
                        // Only posts with both a video and a thumbnail are played; for the others
                        // the overlay stays open with the loading bar showing.
                        if (model.getVideo() != null && !model.getVideo().equals("") && model.getThumbnail() != null && !model.getThumbnail().equals("")) {
                            playVideoPost(model.getVideo(), model.getThumbnail(), model.getCat(), model.getPostkey(), model.getViews(), model.getBuddyid(), dateText, model.getLikes(), model.getWacount(), model.getProf_pic(), model.getUid());
                        }
                    }
                });
                // Set again on every bind; each listener only hides the zoom view and shows the
                // list.
                photoZoomView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float v, float v1) {
                        recyclerView.setVisibility(View.VISIBLE);
                        photoZoomView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public XpressionHolder onCreateViewHolder(ViewGroup group, int i) {
                View view = LayoutInflater.from(group.getContext())
                        .inflate(R.layout.xpression_main_layout, group, false);
                return new XpressionHolder(view);
            }
        };
        // After each insert, once more than 13 items exist, the time of the item at index 13
        // becomes lastPostTime, the inclusive startAt cursor for the next page. With 15 posts per
        // page, the next page starts at the 14th post, so the 14th and 15th appear again at the
        // top of the new page.
        feedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                int lastcount = feedAdapter.getItemCount();
                if (lastcount > 13) {
                    lastPostTime = feedAdapter.getItem(13).getTime();
                }
            }
        });
        recyclerView.setAdapter(feedAdapter);
        feedAdapter.notifyDataSetChanged();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Idle re-arms paging; onScrolled below acts only while the flag is set.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    atTopFlag = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                // Load the next page once the end of the list is reached
                if (atTopFlag && firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 13) {
                    // With 15 items and 5 visible from position 10, 10 + 5 equals 15, so reaching
                    // the bottom loads the next page; lists of 13 or fewer items never page.
                    // Clearing the flag stops further onScrolled calls from loading again before
                    // the next idle.
                    atTopFlag = false;
                    Query nextFeedQuery = null;
                    if (firebaseAuth.getCurrentUser().getUid().equals(buddyUid)) {
                        nextFeedQuery = firestore.collection("xpression").whereEqualTo("uid", buddyUid).orderBy("time", Query.Direction.DESCENDING).startAt(lastPostTime).limit(15L);
                    } else {
                        nextFeedQuery = firestore.collection("xpression").whereEqualTo("uid", buddyUid).whereEqualTo("visibleto", "all").orderBy("time", Query.Direction.DESCENDING).startAt(lastPostTime).limit(15L);
                    }
                    FirestoreRecyclerAdapter<xpression_main_java, XpressionHolder> previousAdapter = feedAdapter;
                    // This listener removes itself before setupFeed adds a fresh one, so one
                    // paging listener stays attached.
                    recyclerView.removeOnScrollListener(this);
                    setupFeed(nextFeedQuery, currentUidT);
                    // The previous adapter stops listening only after the new one is installed,
                    // and the new one starts right away.
                    previousAdapter.stopListening();
                    feedAdapter.startListening();
                }
            }
        });
    }

    /**
     * Same download and share flow as newVideo, but the storage reference comes from pos, the
     * post's stored video URL. pos must therefore be a URL that getReferenceFromUrl accepts.
     */
    private void oldVideo(String pos, String buddy, String date) {
        StorageReference refFile;
        try {
            refFile = FirebaseStorage.getInstance("gs://palzone-xvideos.example").getReferenceFromUrl(pos);
        } catch (Exception E) {
            refFile = FirebaseStorage.getInstance().getReferenceFromUrl(pos);
        }
        File rootpath = new File(getFilesDir(), "videos");
        if (!rootpath.exists()) {
            rootpath.mkdirs();
        }
        final File file = new File(rootpath, "vid_" + buddy + "_" + date + ".mp4");
        refFile.getFile(file).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Xpress_buddy_info.this, getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<FileDownloadTask.TaskSnapshot> task) {
                if (task.isSuccessful()) {
                    shareVideotoWA(file);
                } else {
                    file.delete();
                }
            }
        }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                final int finalProgress1 = (int) progress;
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        progressCircle.setProgress(finalProgress1);
                    }
                });
            }
        });
    }

    /**
     * Shares the file through the FileProvider authority with read permission granted, addressed
     * only to the com.whatsapp package. If no activity in that package handles the intent,
     * startActivity throws ActivityNotFoundException and a toast is shown.
     */
    private void shareVideotoWA(File file) {
        Uri fileUri = FileProvider.getUriForFile(this, "xyz.evdezo.hibuddy.fileProvider", file);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        intent.putExtra(Intent.EXTRA_TEXT, "Palzone" + "\n" + getResources().getString(R.string.invite_friends_message) + "\n" + "https://play.google.com/store/apps/details?id=xyz.evdezo.hibuddy");
        intent.setType("text/plain");
        // This second setType replaces the first, so the intent is sent as video/mp4.
        intent.setType("video/mp4");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setPackage("com.whatsapp");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, getResources().getString(R.string.ftxmp2), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Back first closes the video overlay and leaves the screen only when the overlay is hidden;
     * RetryCheckListener relies on this.
     */
    @Override
    public void onBackPressed() {
        if (overlayLayout.getVisibility() == View.VISIBLE) {
            showFeedList();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * One handler for every view registered with this. Each branch compares v against a different
     * field, and the connectivity checks return early when offline.
     */
    @Override
    public void onClick(View v) {
        if (v == prizesText || v == prizesImageButton) {
            startActivity(new Intent(this, Win_contest.class));
        }
        if (v == followSelfButton) {
            if (!isConnectedtoInternet(this)) {
                Toast.makeText(this, getResources().getString(R.string.internet), Toast.LENGTH_SHORT).show();
                return;
            }
            if (buddyId != null) {
                // The button is disabled and ticked before followUser runs, without waiting for
                // its result; nothing happens while buddyId is null.
                followSelfButton.setText("✔");
                followSelfButton.setEnabled(false);
                XpressionService followService = new XpressionService();
                followService.followUser(buddyId, profileImageUrl, buddyUid, currentUid);
            }
        }
        if (v == makeBuddyButton) {
            if (!isConnectedtoInternet(this)) {
                Toast.makeText(this, getResources().getString(R.string.internet), Toast.LENGTH_SHORT).show();
                return;
            }
            // On the user's own profile only a toast appears. Otherwise the chat dialog needs a
            // non-empty uid and name and a non-null image URL.
            if (buddyUid.equals(currentUid)) {
                Toast.makeText(this, getResources().getString(R.string.fb8), Toast.LENGTH_SHORT).show();
            } else if (buddyName != null && profileImageUrl != null && !TextUtils.isEmpty(buddyUid) && !TextUtils.isEmpty(buddyName)) {
                this.showChatDialog(currentUid, buddyUid, buddyName, profileImageUrl);
            } else {
                Toast.makeText(this, getResources().getString(R.string.fb9), Toast.LENGTH_SHORT).show();
            }
        }
        if (v == shareImageButton) {
            final BottomSheetDialog sheet = new BottomSheetDialog(this);
            LayoutInflater inflater = LayoutInflater.from(this);

            // The signed-in owner gets the self sheet with share, settings, invite and treasure;
            // anyone else gets share plus block or unblock.
            if (firebaseAuth.getCurrentUser().getUid().equals(buddyUid)) {
                View view = inflater.inflate(R.layout.bottom_sheet_buddyinfo_self, null);
                sheet.setContentView(view);
                final LinearLayout btnshare = (LinearLayout) view.findViewById(R.id.btn_share);
                final LinearLayout btnsetting = (LinearLayout) view.findViewById(R.id.btn_setting);
                final LinearLayout btninvite = (LinearLayout) view.findViewById(R.id.btn_invite);
                final LinearLayout btntreasure = (LinearLayout) view.findViewById(R.id.btn_treasure);
                btnshare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (sheet.isShowing()) {
                            sheet.dismiss();
                        }
                        // Short link to the buddy's ids page, with a fallback URL and a social
                        // preview built from buddyName and profileImageUrl. A failed build shows
                        // 'Try again'.
                        com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(Uri.parse("https://palzone.example/ids/" + buddyId)).setDomainUriPrefix("https://palzone-links.example").setAndroidParameters(new com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder("xyz.evdezo.hibuddy").setFallbackUrl(Uri.parse("https://palzone.example/ids/" + buddyId)).build()).setSocialMetaTagParameters(new com.google.firebase.dynamiclinks.DynamicLink.SocialMetaTagParameters.Builder().setTitle(buddyName + " on Palzone").setDescription(getResources().getString(R.string.invite_friends_message)).setImageUrl(Uri.parse(profileImageUrl)).build()).buildShortDynamicLink().addOnCompleteListener(new OnCompleteListener<com.google.firebase.dynamiclinks.ShortDynamicLink>() {
                            @Override
                            public void onComplete(@NonNull Task<com.google.firebase.dynamiclinks.ShortDynamicLink> task) {
                                if (!task.isSuccessful()) {
                                    Toast.makeText(Xpress_buddy_info.this, "Try again", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Uri shortLink = task.getResult().getShortLink();
                                Uri flowchartLink = task.getResult().getPreviewLink();
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shortLink.toString());
                                shareIntent.setType("text/plain");
                                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
                            }
                        });
                    }
                });
                btnsetting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (sheet.isShowing()) {
                            sheet.dismiss();
                        }
                        Intent uploadIntent = new Intent(Xpress_buddy_info.this, Profile_settings.class);
                        startActivity(uploadIntent);
                    }
                });
                btninvite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (sheet.isShowing()) {

                            sheet.dismiss();
                        }
                        shareInviteLink();
                    }
                });
                btntreasure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (sheet.isShowing()) {

                            sheet.dismiss();
                        }
                        Intent tipsIntent = new Intent(Xpress_buddy_info.this, X_treasure.class);
                        startActivity(tipsIntent);
                    }
                });
            } else {
                View view = inflater.inflate(R.layout.bottom_sheet_buddyinfo, null);
                sheet.setContentView(view);
                final LinearLayout otherShareLayout = (LinearLayout) view.findViewById(R.id.btn_share_other);
                final LinearLayout otherBlockLayout = (LinearLayout) view.findViewById(R.id.btn_block);
                final TextView otherBlockText = (TextView) view.findViewById(R.id.btnblock);
                // isBlocked comes from the live listener, so the label reflects the block document
                // at the moment the sheet opens.
                if (isBlocked) {
                    otherBlockText.setText(getResources().getString(R.string.unblock));
                } else {
                    otherBlockText.setText(getResources().getString(R.string.block));
                }

                otherShareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (sheet.isShowing()) {
                            sheet.dismiss();
                        }
                        com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(Uri.parse("https://palzone.example/ids/" + buddyId)).setDomainUriPrefix("https://palzone-links.example").setAndroidParameters(new com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder("xyz.evdezo.hibuddy").setFallbackUrl(Uri.parse("https://palzone.example/ids/" + buddyId)).build()).setSocialMetaTagParameters(new com.google.firebase.dynamiclinks.DynamicLink.SocialMetaTagParameters.Builder().setTitle(buddyName + " on Palzone").setDescription(getResources().getString(R.string.invite_friends_message)).setImageUrl(Uri.parse(profileImageUrl)).build()).buildShortDynamicLink().addOnCompleteListener(new OnCompleteListener<com.google.firebase.dynamiclinks.ShortDynamicLink>() {
                            @Override
                            public void onComplete(@NonNull Task<com.google.firebase.dynamiclinks.ShortDynamicLink> task) {
                                if (!task.isSuccessful()) {
                                    Toast.makeText(Xpress_buddy_info.this, "Try again", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Uri shortLink = task.getResult().getShortLink();
                                Uri flowchartLink = task.getResult().getPreviewLink();
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shortLink.toString());
                                shareIntent.setType("text/plain");
                                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
                            }
                        });
                    }
                });
                otherBlockLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (sheet.isShowing()) {
                            sheet.dismiss();
                        }
                        // Unblock runs delete() on blocked_bandhoo/<me>/block/<buddy> with no
                        // confirmation; block asks first.
                        if (isBlocked) {
                            firestore.collection("blocked_bandhoo").document(currentUid).collection("block").document(buddyUid).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        Toast.makeText(Xpress_buddy_info.this, getResources().getString(R.string.unblocked), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(Xpress_buddy_info.this, getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } else {
                            showBlockDialog(currentUid, buddyUid);
                        }
                    }

                    // Writes {block: true} at blocked_bandhoo/<me>/block/<other>. The live
                    // listener from loadBuddyProfile watches the same path and then sets
                    // isBlocked. On failure only a toast appears.
                    private void showBlockDialog(final String currentUid, final String otherUid) {
                        AlertDialog.Builder buildersInside = new AlertDialog.Builder(Xpress_buddy_info.this);

                        buildersInside.setMessage(getResources().getString(R.string.block_user));

                        buildersInside.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                                int which) {
                                final Map<String, Object> blockedMap = new HashMap<>();
                                blockedMap.put("block", true);
                                firestore.collection("blocked_bandhoo").document(currentUid).collection("block").document(otherUid).set(blockedMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            dialog.dismiss();
                                            Toast.makeText(Xpress_buddy_info.this, getResources().getString(R.string.blocked), Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(Xpress_buddy_info.this, getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        });

                        buildersInside.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        buildersInside.create().show();
                    }
                });
            }
            sheet.show();
        }
        if (v == chatButton || v == chatLabel) {
            startActivity(new Intent(Xpress_buddy_info.this, Chatscreen.class));
        }
        if (v == homeButton || v == homeLabel) {
            startActivity(new Intent(Xpress_buddy_info.this, Tab_xpressions_main.class));
        }
        // Xpression_add opens whenever a buddy is being viewed. With no buddyUid, it opens only
        // when a buddy id is saved in preferences, and otherwise Get_buddyid opens.
        if (v == expressButton) {
            if (buddyUid != null) {
                startActivity(new Intent(Xpress_buddy_info.this, Xpression_add.class));
            } else {
                if (myBuddyId != null) {
                    startActivity(new Intent(Xpress_buddy_info.this, Xpression_add.class));
                } else {
                    startActivity(new Intent(Xpress_buddy_info.this, Get_buddyid.class));
                }
            }
        }
        if (v == trendsButton || v == videosLabel) {
            startActivity(new Intent(Xpress_buddy_info.this, frag_tab_xpression_main_videos.class));
        }
        if (v == profileButton || v == profileLabel) {
            // Opens the user's own profile in a new screen unless that profile is already showing.
            if (!firebaseAuth.getCurrentUser().getUid().equals(buddyUid)) {
                if (!TextUtils.isEmpty(currentUid)) {
                    Intent profIntent = new Intent(Xpress_buddy_info.this, Xpress_buddy_info.class);
                    profIntent.putExtra("buddy_uid", currentUid);
                    startActivity(profIntent);
                }
            }
        }
        if (v == likeButton) {
            // Shown at once, before likePost runs: a postLikes of 41 shows 42, and null counts as
            // 0. postLikes itself is not changed, so the next updateLikeCount from PlayerListener
            // shows the stored count again.
            likeButton.setImageResource(R.drawable.liked);
            likeButton.setEnabled(false);
            likesText.setText("" + ((postLikes == null ? 0L : postLikes) + 1));
            XpressionService likeService = new XpressionService();
            likeService.likePost(postKey, currentUid, postCategory, appLanguage);
        }
        if (v == followButton) {
            // Follows the overlay post's author, passing postThumbnailUrl as the uid in the same
            // argument position where the profile follow passes buddyUid.
            followButton.setEnabled(false);
            followButton.setText("✔");
            XpressionService followService = new XpressionService();
            followService.followUser(postBuddyId, postProfilePicUrl, postThumbnailUrl, currentUid);
        }
        if (v == waShareButton) {
            // The Firestore wacount and the displayed count both go up before any download starts,
            // even when no video can be shared afterwards.
            if (!TextUtils.isEmpty(postKey)) {
                firestore.collection("xpression").document(postKey).update("wacount", FieldValue.increment(1L));
                walletAmountText.setText("" + ((postWaCount == null ? 0L : postWaCount) + 1));
            }
            if ((postVideoId != null) && (postBuddyId != null)) {
                if (!postVideoId.isEmpty() && !postBuddyId.isEmpty()) {
                    File rootpath = new File(getFilesDir(), "videos");
                    final File file = new File(rootpath, "vid_" + postBuddyId + "_" + postDateText + ".mp4");
                    // File.length() is 0 for a missing file, so only a non-empty cached file is
                    // shared directly; otherwise the download goes through getVideoforUri.
                    if (file.length() > 0) {
                        shareVideotoWA(file);
                    } else {
                        if (!isConnectedtoInternet(this)) {
                            Toast.makeText(this, getResources().getString(R.string.internet), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(Xpress_buddy_info.this, getResources().getString(R.string.ftxmp), Toast.LENGTH_LONG).show();
                        // The new thread only starts the storage calls; the thread reads
                        // postVideoId, postBuddyId and postDateText when it runs, not at the
                        // click.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getVideoforUri(postVideoId, postBuddyId, postDateText);
                            }
                        }).start();
                    }
                }
            }
        }
        if (v == shareButton) {
            // Short link to the post's onepost page, with a fallback URL and a title built from
            // postBuddyId; a failed build shows 'Try again'.
            com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(Uri.parse("https://palzone.example/onepost/" + postKey))
                    .setDomainUriPrefix("https://palzone-links.example")
                    .setAndroidParameters(new com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder("xyz.evdezo.hibuddy")
                            .setFallbackUrl(Uri.parse("https://palzone.example/onepost/" + postKey)).build())
                    .setSocialMetaTagParameters(new com.google.firebase.dynamiclinks.DynamicLink.SocialMetaTagParameters.Builder().setTitle(postBuddyId + " on Palzone")
                            .build()).buildShortDynamicLink().addOnCompleteListener(new OnCompleteListener<com.google.firebase.dynamiclinks.ShortDynamicLink>() {
                @Override
                public void onComplete(@NonNull Task<com.google.firebase.dynamiclinks.ShortDynamicLink> task) {
                    if (!task.isSuccessful()) {
                        Toast.makeText(Xpress_buddy_info.this, "Try again", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Uri shortLink = task.getResult().getShortLink();
                    Uri flowchartLink = task.getResult().getPreviewLink();
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shortLink.toString());
                    shareIntent.setType("text/plain");
                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
                }
            });
        }
        if (v == backButton) {
            showFeedList();
        }
        if (v == buddyIdText) {
            // Opens the post author's profile, using the uid held in postThumbnailUrl.
            if (!TextUtils.isEmpty(postThumbnailUrl)) {
                Intent profIntent = new Intent(Xpress_buddy_info.this, Xpress_buddy_info.class);
                profIntent.putExtra("buddy_uid", postThumbnailUrl);
                startActivity(profIntent);
            }
        }

        if (v == followersCountText || v == followingCountText) {
            // Both counts open Xpressions_follow for the shown buddy.
            if (!TextUtils.isEmpty(buddyUid)) {
                Intent followIntent = new Intent(this, Xpressions_follow.class);
                followIntent.putExtra("uid", buddyUid);
                startActivity(followIntent);
            }
        }
    }

    /**
     * Order matters here. Views, click listeners and database references are set up before the
     * sign-in check, and the buddy is loaded only after currentUid is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xpress_buddy_info);
        prefs = getSharedPreferences("basicinfo", MODE_PRIVATE);
        // A saved buddy id decides where the express button leads when no buddy is shown.
        myBuddyId = prefs.getString("buddyid", null);
        appLanguage = prefs.getString("language", null);
        // Apply the language saved in the preferences
        if (appLanguage != null) {
            // Only the resource configuration changes; the layout was already inflated by
            // setContentView above.
            Locale locale = new Locale(appLanguage);
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration conf = resources.getConfiguration();
            conf.locale = locale;
            resources.updateConfiguration(conf, dm);
        }
        toolbar = (Toolbar) findViewById(R.id.t1);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_xpress_buddy_info);
        avatarView = (ImageView) findViewById(R.id.img_self);
        nameText = (TextView) findViewById(R.id.txt_name);
        followersCountText = findViewById(R.id.txt_followersno);
        followersCountText.setOnClickListener(this);
        followingCountText = findViewById(R.id.txt_followno);
        followingCountText.setOnClickListener(this);
        postCountText = findViewById(R.id.txt_postno);
        followSelfButton = findViewById(R.id.btn_follow1);
        hobbyText = findViewById(R.id.txt_hobby);
        joinedText = findViewById(R.id.txt_joined);
        followSelfButton.setOnClickListener(this);
        makeBuddyButton = findViewById(R.id.btn_make_buddy);
        makeBuddyButton.setOnClickListener(this);
        shareImageButton = (ImageButton) findViewById(R.id.btn_share);
        shareImageButton.setOnClickListener(this);
        prizesText = findViewById(R.id.txt_prizes);
        prizesText.setOnClickListener(this);
        prizesImageButton = (ImageButton) findViewById(R.id.txt_prizes1);
        prizesImageButton.setOnClickListener(this);
        viewsText = (TextView) findViewById(R.id.views);
        badgeButton = findViewById(R.id.btnbadge);
        chatButton = findViewById(R.id.btn_chatting);
        homeButton = findViewById(R.id.btn_home);
        expressButton = findViewById(R.id.btn_express);
        trendsButton = findViewById(R.id.btn_trends);
        profileButton = findViewById(R.id.btn_profile);
        expressButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        trendsButton.setOnClickListener(this);
        profileButton.setOnClickListener(this);
        homeLabel = findViewById(R.id.txt_home);
        homeLabel.setOnClickListener(this);
        videosLabel = findViewById(R.id.txt_videos);
        videosLabel.setOnClickListener(this);
        chatLabel = findViewById(R.id.txt_chat);
        chatLabel.setOnClickListener(this);
        profileLabel = findViewById(R.id.txt_profile);
        profileLabel.setOnClickListener(this);
        walletAmountText = findViewById(R.id.was);
        viewsText = findViewById(R.id.views);
        likesText = findViewById(R.id.likes);
        profilePicView = (ImageView) findViewById(R.id.img_prof_pic);
        buddyIdText = findViewById(R.id.txt_bid);
        buddyIdText.setOnClickListener(this);

        followButton = findViewById(R.id.btn_follow);
        followButton.setOnClickListener(this);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        likeButton = (ImageButton) findViewById(R.id.btn_likes);
        likeButton.setOnClickListener(this);
        waShareButton = findViewById(R.id.btn_wa);
        waShareButton.setOnClickListener(this);
        progressCircle = (CircularProgressBar) findViewById(R.id.circularProgressBar);
        shareButton = findViewById(R.id.btn_share1);
        shareButton.setOnClickListener(this);
        playerView = findViewById(R.id.videoview);
        loadingBar = (ProgressBar) findViewById(R.id.vbar);
        loadingBar.setVisibility(View.INVISIBLE);
        overlayLayout = (FrameLayout) findViewById(R.id.rel_lay);
        thumbnailView = (ImageView) findViewById(R.id.img_tn);
        thumbnailView.setVisibility(View.INVISIBLE);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_xpression);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        photoZoomView = (PhotoView) findViewById(R.id.photo_zoom);
        firestore = FirebaseFirestore.getInstance();
        databaseMain = FirebaseDatabase.getInstance().getReference();
        databaseBuddyId = FirebaseDatabase.getInstance("https://palzone-buddyid.example/").getReference();
        databaseVerified = FirebaseDatabase.getInstance("https://palzone-verification.example/").getReference().child("verified");
        databaseRefer = FirebaseDatabase.getInstance("https://refer-details.example/").getReference();
        firebaseAuth = FirebaseAuth.getInstance();
        // When firebaseAuth.getCurrentUser() is null the screen hands off to Language_select and returns before
        // currentUid and the profile lookups read it.
        if (firebaseAuth.getCurrentUser() == null) {
            startActivity(new Intent(Xpress_buddy_info.this, Language_select.class));
            finish();
            return;
        }
        currentUid = firebaseAuth.getCurrentUser().getUid();
        // The buddy is chosen in this order: the buddy_uid extra directly; else the buddyid extra,
        // looked up at buddyid/<id>/<id> in the buddy-id database; else the last path segment of a
        // dynamic link, looked up the same way. A lookup without a value loads nothing. When
        // getExtras() is null, none of these paths runs.
        if (getIntent().getExtras() != null) {
            if (getIntent().hasExtra("buddy_uid")) {
                buddyUid = getIntent().getStringExtra("buddy_uid");
                loadBuddyProfile(buddyUid);
                loadBuddyFeed(buddyUid);
            } else {
                if (getIntent().hasExtra("buddyid")) {
                    buddyId = getIntent().getStringExtra("buddyid");
                    databaseBuddyId.child("buddyid").child(buddyId).child(buddyId).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.getValue() != null) {
                                // The profile and feed load only once the stored uid has arrived.
                                buddyUid = dataSnapshot.getValue().toString();
                                loadBuddyProfile(buddyUid);
                                loadBuddyFeed(buddyUid);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
                } else {
                    FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent()).addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData data) {
                            if (data != null) {
                                Uri deepLink = data.getLink();
                                if (deepLink != null) {
                                    buddyId = deepLink.getLastPathSegment();
                                    databaseBuddyId.child("buddyid").child(buddyId).child(buddyId).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.getValue() != null) {
                                                buddyUid = dataSnapshot.getValue().toString();
                                                loadBuddyProfile(buddyUid);
                                                loadBuddyFeed(buddyUid);
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }
        }
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zooms the profile image. Unlike the post images, the list is not hidden.
                if (!TextUtils.isEmpty(profileImageUrl)) {

                    photoZoomView.setVisibility(View.VISIBLE);
                    Glide.with(getApplicationContext()).load(profileImageUrl).into(photoZoomView);
                }
            }
        });
        try {
            // Example: a display 720 pixels wide gives imageMaxHeight 958 (957.6 rounded). A
            // failure keeps the previous values.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            imageMaxHeight = (int) (Math.round(screenWidth * 1.33));
        } catch (Exception e) {
        }
    }

    /**
     * Losing the foreground releases the player and finishes the activity, so onStop and onDestroy
     * follow, and returning to this profile creates a new screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        releasePlayer();
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter is still null while the uid is being looked up. One retry runs after 4000
        // ms; an adapter built later than that is started by loadBuddyFeed, since the activity is
        // then started.
        if (feedAdapter != null) {
            feedAdapter.startListening();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (feedAdapter != null) {
                        feedAdapter.startListening();
                    }
                }
            }, 4000);
        }
        ensurePlayer();
    }

    @Override
    public void onStop() {
        // Stops the current page's adapter and releases the player; onStart brings both back
        // through startListening and ensurePlayer.
        super.onStop();
        if (feedAdapter != null) {
            feedAdapter.stopListening();
        }
        releasePlayer();
    }

    /**
     * Both branches show likesT, or 0 when it is null. Only the like button's image and enabled
     * state depend on whether xpress_likes/<post>/<me> exists, and a null postKeyT skips the read
     * entirely.
     */
    final void updateLikeCount(final String postKeyT, final Long likesT) {
        if (postKeyT != null) {
            databaseMain.child("xpress_likes").child(postKeyT).child(currentUid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        likeButton.setImageResource(R.drawable.liked);
                        likeButton.setEnabled(false);
                        if (likesT == null) {
                            likesText.setText(String.valueOf(0));
                        } else {
                            likesText.setText("" + String.valueOf(likesT));
                        }
                    } else {
                        likeButton.setImageResource(R.drawable.like);
                        likeButton.setEnabled(true);
                        if (likesT == null) {
                            likesText.setText(String.valueOf(0));
                        } else {
                            likesText.setText("" + String.valueOf(likesT));
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Removes each Firestore snapshot registration collected so far; the feed adapter was
        // already stopped in onStop.
        for (ListenerRegistration registration : snapshotRegistrations) {
            registration.remove();
        }
        snapshotRegistrations.clear();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
