package xyz.evdezo.hibuddy;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.google.firebase.firestore.FieldValue;

import s2.m2_2;
import s2.q2_2;
import s2.v1_2;

/**
 * Reacts to player state codes. The holder arrays are shared with playVideo, so values set on
 * advance are what state 3 shows.
 */
class PlayerEventListener implements q2_2.d_2 {
    final frag_tab_xpression_main_news fragment;
    final HashtagVideoCache hashtagVideo;
    final Long[] viewsHolder; final String[] buddyHolder; final Long[] likesHolder; final String[] profPicHolder;
    final String[] uidHolder; final Long[] waHolder;

    @Override
    public void O(int playbackState) {
        switch (playbackState) {
            case 2: // buffering
                fragment.progressBar.setVisibility(View.VISIBLE);
                break;
            case 4: // ended: play the next cached video, or restart the current one
                if (TextUtils.isEmpty(hashtagVideo.video)) {
                    fragment.player.A(1L);
                    fragment.player.h();
                }else{
                    fragment.player.p(v1_2.f(hashtagVideo.video));
                    fragment.player.J();
                    fragment.player.h();
                    // The cached video's fields go into the holders and activity statics so the
                    // next state 3 and the activity show this video.
                    viewsHolder[0] = hashtagVideo.views; buddyHolder[0] = hashtagVideo.buddyId; likesHolder[0] = hashtagVideo.likes;
                    profPicHolder[0] = hashtagVideo.profPic; uidHolder[0] = hashtagVideo.uid; waHolder[0] = hashtagVideo.waCount;
                    Tab_xpressions_main.videoTitle = buddyHolder[0]; Tab_xpressions_main.videoPath = hashtagVideo.video;
                    Tab_xpressions_main.videoRefId = hashtagVideo.time; Tab_xpressions_main.postId = hashtagVideo.postKey;
                    Tab_xpressions_main.followBuddyId = profPicHolder[0]; Tab_xpressions_main.bidderUid = uidHolder[0];
                    Tab_xpressions_main.likesCount = likesHolder[0]; Tab_xpressions_main.postCaption = hashtagVideo.searchTag;
                    Tab_xpressions_main.waCount = waHolder[0];
                    try {
                        // The view increment and like refresh run only when a post id is present.
                        // The follow and text updates below run regardless.
                        if (!TextUtils.isEmpty(Tab_xpressions_main.postId)) {
                            fragment.firestore.d("xpression").U(hashtagVideo.postKey).z("views", FieldValue.c(1L));
                            ((Tab_xpressions_main) fragment.i()).updateLikeState(hashtagVideo.postKey, hashtagVideo.likes);
                        }
                        ((Tab_xpressions_main) fragment.i()).updateFollowState(hashtagVideo.uid, fragment.currentUserId);
                        ((Tab_xpressions_main) fragment.i()).setViewsText(hashtagVideo.views);
                        ((Tab_xpressions_main) fragment.i()).setWaText(hashtagVideo.waCount);
                        ((Tab_xpressions_main) fragment.i()).setBidText(hashtagVideo.buddyId);
                        ((Tab_xpressions_main) fragment.i()).loadProfileImage(hashtagVideo.profPic);
                    } catch (Exception e) {
                    }
                }
                break;
            case 1: // idle
                fragment.progressBar.setVisibility(View.VISIBLE);
                break;
            case 3: // ready
                fragment.videoContainer.setVisibility(View.VISIBLE);
                fragment.thumbnailView.setVisibility(View.GONE); fragment.progressBar.setVisibility(View.GONE);
                try {
                    // This runs on every entry to state 3, including after buffering, so each
                    // entry adds 1 to views.
                    fragment.firestore.d("xpression").U(Tab_xpressions_main.postId).z("views", FieldValue.c(1L));
                    ((Tab_xpressions_main) fragment.i()).updateLikeState(Tab_xpressions_main.postId, Tab_xpressions_main.likesCount);
                    ((Tab_xpressions_main) fragment.i()).updateFollowState(Tab_xpressions_main.bidderUid, fragment.currentUserId);
                    ((Tab_xpressions_main) fragment.i()).setViewsText(viewsHolder[0]);
                    ((Tab_xpressions_main) fragment.i()).setWaText(waHolder[0]);
                    ((Tab_xpressions_main) fragment.i()).setBidText(buddyHolder[0]);
                    ((Tab_xpressions_main) fragment.i()).loadProfileImage(profPicHolder[0]);
                }catch(Exception e){}
                // Each state-3 entry installs a new gesture listener and posts a 2000 ms cache
                // refill.
                fragment.playerView.setOnTouchListener(new PlaybackGestureListener(this, fragment.i()));
                new Handler().postDelayed(new DelayedPlayRunnable(this), 2000L);
                break;
        }
    }

    PlayerEventListener(frag_tab_xpression_main_news fragment, HashtagVideoCache hashtagVideo,
                        Long[] viewsHolder, String[] buddyHolder, Long[] likesHolder, String[] profPicHolder,
                        String[] uidHolder, Long[] waHolder){
        this.fragment = fragment;
        this.hashtagVideo = hashtagVideo;
        this.viewsHolder = viewsHolder; this.buddyHolder = buddyHolder; this.likesHolder = likesHolder;
        this.profPicHolder = profPicHolder; this.uidHolder = uidHolder; this.waHolder = waHolder;
    }

    @Override
    public void h0(m2_2 error) {

    }

    @Override
    public void p0(boolean isLoading) {
        // Only hides the thumbnail. Nothing here shows it again when loading stops.
        if(isLoading) {
            fragment.thumbnailView.setVisibility(View.GONE);
        }
    }
}
