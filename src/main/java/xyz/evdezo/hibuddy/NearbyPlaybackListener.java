/*
 * Drives a nearby-feed video's screen state from ExoPlayer callbacks, using the fragment's views
 * and player and the Tab_xpressions_main activity. On the ready state it reveals the video, counts
 * a view once per post, refreshes the activity's displays from the shared arrays and statics, and
 * schedules DelayedRestartTask. On the ended state it either loops the current video or loads the
 * cached next item, copying its values into those arrays and statics so the next ready state shows
 * them.
 */
package xyz.evdezo.hibuddy;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.google.firebase.firestore.FieldValue;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

/**
 * Player state listener. The states 1–4 are ExoPlayer's idle, buffering, ready and ended.
 */
class NearbyPlaybackListener implements Player.Listener {
    final frag_tab_xpressions_nearby fragment;
    /**
     * Holds the next video's values. An empty video field means there is no next video, and the
     * current one loops.
     */
    final HashtagVideoCache item;
    /**
     * The same one-element arrays that playVideo created. Case 4 writes the next video's values
     * into them.
     */
    final Long[] viewsArr;
    final String[] titleArr;
    final Long[] likesArr;
    final String[] followArr;
    final String[] bidderArr;
    final Long[] waArr;
    /**
     * The post key whose view was last counted. Trace: the first ready for post P finds null,
     * increments views and stores P. A later ready after buffering finds P and skips. Looping
     * resets it to null, so the replay counts again.
     */
    private String viewedPostKey;

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        switch(playbackState) {
            case Player.STATE_IDLE:
                // Idle and buffering both show the spinner; only the ready state hides it.
                this.fragment.videoProgress.setVisibility(View.VISIBLE);
                break;
            case Player.STATE_BUFFERING:
                this.fragment.videoProgress.setVisibility(View.VISIBLE);
                break;
            case Player.STATE_READY:
                this.fragment.videoContainer.setVisibility(View.VISIBLE);
                this.fragment.thumbnailView.setVisibility(View.GONE);
                this.fragment.videoProgress.setVisibility(View.GONE);

                // Any exception here, including a failed cast to Tab_xpressions_main, is
                // swallowed, so playback is not interrupted.
                try {
                    // The views write is made once per play of a post.
                    if (!TextUtils.equals(viewedPostKey, Tab_xpressions_main.postId)) {
                        // The key is stored before the write is sent, so the same post is not
                        // counted again on later ready states whatever that write's outcome.
                        viewedPostKey = Tab_xpressions_main.postId;
                        // FieldValue.increment is applied on the server, so concurrent viewers add
                        // to the count rather than overwrite it. The calls that follow read the
                        // postId, likesCount and bidderUid statics plus the arrays.
                        this.fragment.firestore.collection("xpression").document(Tab_xpressions_main.postId).update("views", FieldValue.increment(1L));
                    }
                    ((Tab_xpressions_main)this.fragment.getActivity()).updateLikeState(Tab_xpressions_main.postId, Tab_xpressions_main.likesCount);
                    ((Tab_xpressions_main)this.fragment.getActivity()).updateFollowState(Tab_xpressions_main.bidderUid, this.fragment.userId);
                    ((Tab_xpressions_main)this.fragment.getActivity()).setViewsText(this.viewsArr[0]);
                    ((Tab_xpressions_main)this.fragment.getActivity()).setWaText(this.waArr[0]);
                    ((Tab_xpressions_main)this.fragment.getActivity()).setBidText(this.titleArr[0]);
                    ((Tab_xpressions_main)this.fragment.getActivity()).loadProfileImage(this.followArr[0]);
                } catch (Exception e) {
                }

                // Attached on every ready state, so each return to ready adds a new touch listener
                // and another delayed load.
                this.fragment.playerView.setOnTouchListener(new VideoTouchListener(this, this.fragment.getActivity()));
                (new Handler()).postDelayed(new DelayedRestartTask(this), 2000L);
                break;
            case Player.STATE_ENDED:
                // Playback ended: replay, or move on to the next cached video.
                if ( (TextUtils.isEmpty(this.item.video))) {
                    // Nothing cached: seek to 1 ms and play the same video again.
                    viewedPostKey = null;
                    // seekTo(1L) positions 1 ms into the same item, so play starts again without
                    // setting a new media item.
                    this.fragment.player.seekTo(1L);
                    this.fragment.player.play();
                    break;
                }
                // Switches to the cached next video and copies its fields into the arrays and
                // statics before updating the activity.
                this.fragment.player.setMediaItem(MediaItem.fromUri(this.item.video));
                this.fragment.player.prepare();
                this.fragment.player.play();
                this.viewsArr[0] = this.item.views;
                String buddyId = this.item.buddyId;
                String postKey = this.item.postKey;
                Long likes = this.item.likes;
                String prof = this.item.profPic;
                String uid = this.item.uid;
                Long waCount = this.item.waCount;
                // titleArr takes buddyId and followArr the profile picture, matching what the
                // ready case passes to setBidText and loadProfileImage.
                this.titleArr[0] = buddyId;
                this.likesArr[0] = likes;
                this.followArr[0] = prof;
                this.bidderArr[0] = uid;
                this.waArr[0] = waCount;
                // These statics are what the next ready state reads: postId for the view guard and
                // the write, likesCount for the like state, and bidderUid for the follow state.
                Tab_xpressions_main.videoTitle = buddyId;
                Tab_xpressions_main.videoPath = this.item.video;
                Tab_xpressions_main.videoRefId = this.item.time;
                Tab_xpressions_main.postId = postKey;
                Tab_xpressions_main.followBuddyId = prof;
                Tab_xpressions_main.bidderUid = uid;
                Tab_xpressions_main.likesCount = likes;
                Tab_xpressions_main.postCaption = this.item.searchTag;
                Tab_xpressions_main.waCount = waCount;

                try {
                    // The view count and like state update only when the next video has a post
                    // key.
                    if (!TextUtils.isEmpty(postKey)) {
                        // Storing the new key here means the ready state reached after prepare
                        // sees postId equal to viewedPostKey and skips the count. Switching to
                        // post Q therefore writes one increment here and none on the following
                        // ready.
                        viewedPostKey = this.item.postKey;
                        this.fragment.firestore.collection("xpression").document(this.item.postKey).update("views", FieldValue.increment(1L));
                        ((Tab_xpressions_main)this.fragment.getActivity()).updateLikeState(this.item.postKey, this.item.likes);
                    }

                    ((Tab_xpressions_main)this.fragment.getActivity()).updateFollowState(this.item.uid, this.fragment.userId);
                    ((Tab_xpressions_main)this.fragment.getActivity()).setViewsText(this.item.views);
                    ((Tab_xpressions_main)this.fragment.getActivity()).setWaText(this.item.waCount);
                    ((Tab_xpressions_main)this.fragment.getActivity()).setBidText(this.item.buddyId);
                    ((Tab_xpressions_main)this.fragment.getActivity()).loadProfileImage(this.item.profPic);
                } catch (Exception e) {
                }
        }

    }

    @Override
    public void onPlayerError(PlaybackException error) {
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // The thumbnail is hidden as soon as playback actually starts, not just on the ready
        // state.
        if (isPlaying) {
            this.fragment.thumbnailView.setVisibility(View.GONE);
        }

    }

    /**
     * The arrays are stored by reference, so the in-place writes in the ended case are visible to
     * the code that passed them in.
     */
    NearbyPlaybackListener(frag_tab_xpressions_nearby fragment, HashtagVideoCache item, Long[] viewsArr, String[] titleArr, Long[] likesArr, String[] followArr, String[] bidderArr, Long[] waArr) {
        this.fragment = fragment;
        this.item = item;
        this.viewsArr = viewsArr;
        this.titleArr = titleArr;
        this.likesArr = likesArr;
        this.followArr = followArr;
        this.bidderArr = bidderArr;
        this.waArr = waArr;
    }
}
