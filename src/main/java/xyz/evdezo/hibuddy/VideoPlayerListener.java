/*
 * Reacts to player state changes for the playing post and keeps the activity's overlay in step:
 * views, buddy id, share count, profile picture, and like and follow state. playVideo builds one
 * instance per post and hands it single-element holder arrays. When playback ends, the listener
 * either loops the same clip or switches to the video URL the cache holds, overwriting those
 * holders and the activity's post fields. The ready state then redraws the overlay from the
 * holders. viewedPostKey links the two states so that each play writes one Firestore views
 * increment.
 */
package xyz.evdezo.hibuddy;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.google.firebase.firestore.FieldValue;

import java.util.List;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

import com.bumptech.glide.request.RequestOptions;

class VideoPlayerListener implements Player.Listener{
    final frag_tab_xpression_main_videos activity;
    final HashtagVideoCache info;
    /**
     * These single-element arrays come from playVideo. The ended branch replaces index 0 and the
     * ready branch reads it, so only slot 0 is ever used.
     */
    final Long[] viewsHolder;
    final String[] buddyIdHolder;
    final Long[] likesHolder;
    final String[] profilePicHolder;
    final String[] buddyUidHolder;
    final Long[] waCountHolder;
    /**
     * Key of the post whose views increment this listener wrote last. Null makes the next ready
     * state with a non-null post key count a view.
     */
    private String viewedPostKey;

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                activity.videoLoadingBar.setVisibility(View.VISIBLE);
                break;
            // With no cached URL the same clip restarts at 1 ms. Clearing viewedPostKey lets the
            // ready state that follows count this replay as a new view.
            case Player.STATE_ENDED:
                if(TextUtils.isEmpty(info.video)) {
                    viewedPostKey = null;
                    activity.player.seekTo(1L);
                    activity.player.play();
                }else{
                    // Loads the cached URL into the same player. This listener stays attached, so
                    // the holders and activity fields below are rewritten to describe the new post
                    // before its ready state arrives.
                    activity.player.setMediaItem(MediaItem.fromUri(info.video));
                    activity.player.prepare();
                    activity.player.play();

                    viewsHolder[0] = info.views;
                    buddyIdHolder[0] = info.buddyId;
                    likesHolder[0] = info.likes;
                    profilePicHolder[0] = info.profPic;
                    buddyUidHolder[0] = info.uid;
                    waCountHolder[0] = info.waCount;

                    activity.buddyId = info.buddyId;
                    activity.videoUrl = info.video;
                    activity.timestamp = info.time;
                    activity.postKey = info.postKey;
                    activity.profilePicUrl = info.profPic;
                    activity.buddyUid = info.uid;
                    activity.likes = info.likes;
                    activity.category = info.searchTag;
                    activity.waCount = info.waCount;
                    activity.thumbnailUrl = info.currentKey;

                    // Counting here and recording the key keeps the ready state that follows from
                    // writing a second increment for the same post.
                    if (!TextUtils.isEmpty(activity.postKey)) {

                        activity.firestore.collection("xpression").document(info.postKey).update("views", FieldValue.increment(1L));
                        viewedPostKey = info.postKey;
                        activity.loadLikeState(info.postKey, info.likes);

                    }
                    activity.loadFollowState(info.uid, activity.currentUid);
                    try {
                        double roundOff;
                        if (info.views == null) {
                            activity.viewsText.setText(activity.getResources().getString(R.string.views) + " " + String.valueOf(0));
                        } else {
                            if (info.views > 999L) {
                                // Integer division drops the last two digits, then one decimal is
                                // kept: 12345 gives 123, then 12.3, shown as "12.3k"; 1000 gives
                                // "1.0k".
                                roundOff = Math.floor(info.views / 100L) / 10.0;
                                activity.viewsText.setText(activity.getResources().getString(R.string.views) + " " + roundOff + "k");
                            } else {
                                activity.viewsText.setText(activity.getResources().getString(R.string.views) + " " + info.views);
                            }
                        }
                        if (buddyIdHolder[0] == null) {
                            activity.buddyIdText.setText(String.valueOf(0));
                        } else {
                            activity.buddyIdText.setText(buddyIdHolder[0]);
                        }
                        if (waCountHolder[0] == null) {
                            activity.waCountText.setText(String.valueOf(0));
                        } else {
                            activity.waCountText.setText("" + String.valueOf(waCountHolder[0]));
                        }
                        if (profilePicHolder[0] == null) {
                            Glide.with(activity).load(R.mipmap.placeholder).apply(RequestOptions.circleCropTransform()).into(activity.profilePicView);
                        } else {
                            Glide.with(activity).load(profilePicHolder[0]).apply(RequestOptions.circleCropTransform()).into(activity.profilePicView);
                        }

                    } catch (Exception e) {

                    }
                }
                break;
            case Player.STATE_IDLE:
                activity.videoLoadingBar.setVisibility(View.VISIBLE);
                break;
            case Player.STATE_READY:
                // Runs once a frame can be drawn: the overlay appears, and the thumbnail and
                // loading bar are hidden.
                activity.relLayout.setVisibility(View.VISIBLE);
                activity.thumbnailView.setVisibility(View.GONE);
                activity.videoLoadingBar.setVisibility(View.GONE);

                // The views write is made once per play of a post: a repeated ready state, or the
                // ready state of a post the ended branch already counted, adds nothing.
                if (!TextUtils.equals(viewedPostKey, activity.postKey)) {
                    viewedPostKey = activity.postKey;
                    activity.firestore.collection("xpression").document(activity.postKey).update("views", FieldValue.increment(1L));
                }

                // Like and follow state are reloaded on every ready state, so they reflect the
                // post now in the activity fields.
                activity.loadLikeState(activity.postKey, activity.likes);
                activity.loadFollowState(activity.buddyUid, activity.currentUid);
                try {
                    double roundOff;
                    if(viewsHolder[0]==null){
                        activity.viewsText.setText(String.valueOf(0));
                    }else {
                        // This branch shows the bare number without the views label: 850 shows
                        // "850" and 2500 shows "2.5k".
                        if (viewsHolder[0] > 999L) {
                            roundOff = Math.floor(viewsHolder[0] / 100L) / 10.0;
                            activity.viewsText.setText(roundOff + "k");
                        } else {
                            activity.viewsText.setText("" + String.valueOf(viewsHolder[0]));
                        }
                    }
                    if(buddyIdHolder[0]==null){
                        activity.buddyIdText.setText(String.valueOf(0));
                    }else {
                        activity.buddyIdText.setText(buddyIdHolder[0]);
                    }
                    if(waCountHolder[0]==null){
                        activity.waCountText.setText(String.valueOf(0));
                    }else {
                        activity.waCountText.setText(""+String.valueOf(waCountHolder[0]));
                    }
                    if(profilePicHolder[0]==null){
                        Glide.with(activity).load(R.mipmap.placeholder).apply(RequestOptions.circleCropTransform()).into(activity.profilePicView);
                    }else {
                        Glide.with(activity).load(profilePicHolder[0]).apply(RequestOptions.circleCropTransform()).into(activity.profilePicView);
                    }

                }catch (Exception e){

                }
                // A new gesture listener replaces the previous one on the view each time playback
                // becomes ready.
                activity.playerView.setOnTouchListener(new PlayerGestureListener(this, activity));
                // Handler() binds to the looper of the thread running this callback; the runnable
                // receives this listener after 2000 ms.
                new Handler().postDelayed(new VideoDelayedPlayRunnable(this),2000);
                break;
        }


    }

    /**
     * The arrays are matched by position: views, buddy id, likes, profile picture, author uid,
     * share count. playVideo passes them in this order.
     */
    VideoPlayerListener(frag_tab_xpression_main_videos act, HashtagVideoCache hvc, Long numV[], String numB[], Long numL[], String numS[], String numU[], Long numLk[]){
        this.activity = act;
        this.info = hvc;
        this.viewsHolder = numV;
        this.likesHolder = numL;
        this.buddyIdHolder = numB;
        this.waCountHolder = numLk;
        this.profilePicHolder=numS;
        this.buddyUidHolder=numU;
    }

    @Override
    public void onPlayerError(PlaybackException error) {

    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // Hides the thumbnail as soon as playback actually runs, including when a paused clip
        // resumes.
        if (isPlaying){
            activity.thumbnailView.setVisibility(View.GONE);
        }

    }










}
