package xyz.evdezo.hibuddy;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.google.firebase.firestore.FieldValue;

import java.util.List;

import q4.a0_2;

import s2.a2_2;
import s2.m2_2;
import s2.m3_2;
import s2.o_2;
import s2.p2_2;
import s2.q2_2;
import s2.r3_2;
import s2.s2_2;
import s2.v1_2;

import y1.h_2;

/**
 * Listener for one playVideo call. It shows and hides the spinners and counts views. On end it
 * moves to the next video from HashtagVideoCache and writes that post's values into the holders
 * shared with playVideo.
 */
class VideoPlayerListener implements q2_2.d_2{
    final frag_tab_xpression_main_videos activity;
    final HashtagVideoCache info;
    final Long[] viewsHolder;
    final String[] buddyIdHolder;
    final Long[] likesHolder;
    final String[] profilePicHolder;
    final String[] buddyUidHolder;
    final Long[] waCountHolder;

    @Override
    public void O(int playbackState) {
        switch (playbackState) {
            case 2: // buffering
                activity.videoLoadingBar.setVisibility(View.VISIBLE);
                break;
            case 4: // ended
                // An empty info.video means no next video is known, so the current item stays
                // loaded.
                if(TextUtils.isEmpty(info.video)) {
                    activity.player.A(1L);
                    activity.player.h();
                }else{
                    activity.player.p(v1_2.f(info.video));
                    activity.player.J();
                    activity.player.h();

                    // The holders are updated first because the ready branch reads them to show
                    // the new post's author, share count and picture.
                    viewsHolder[0] = info.views;
                    buddyIdHolder[0] = info.buddyId;
                    likesHolder[0] = info.likes;
                    profilePicHolder[0] = info.profPic;
                    buddyUidHolder[0] = info.uid;
                    waCountHolder[0] = info.waCount;

                    // The activity fields mirror the new post so its buttons act on it. postKey
                    // must be set before the like lookup below.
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

                    if (!TextUtils.isEmpty(activity.postKey)) {

                        activity.firestore.d("xpression").U(info.postKey).z("views", FieldValue.c(1L));
                        activity.loadLikeState(info.postKey, info.likes);

                    }
                    activity.loadFollowState(info.uid, activity.currentUid);
                    try {
                        double roundOff;
                        if (info.views == null) {
                            activity.viewsText.setText(activity.getResources().getString(R.string.views) + " " + String.valueOf(0));
                        } else {
                            if (info.views > 999L) {
                                // Example: 1234 views gives integer division 1234/100 = 12, then
                                // 12/10.0 = 1.2, shown as "1.2k". Counts of 999 and below are
                                // shown unchanged.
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
                            Glide.v(activity).w(R.mipmap.placeholder).a(h_2.q0()).C0(activity.profilePicView);
                        } else {
                            Glide.v(activity).y(profilePicHolder[0]).a(h_2.q0()).C0(activity.profilePicView);
                        }

                    } catch (Exception e) {

                    }
                }
                break;
            case 1: // idle
                activity.videoLoadingBar.setVisibility(View.VISIBLE);
                break;
            case 3: // ready
                activity.relLayout.setVisibility(View.VISIBLE);
                activity.thumbnailView.setVisibility(View.GONE);
                activity.videoLoadingBar.setVisibility(View.GONE);

                // Every report of the ready state adds one view to the post in Firestore.
                activity.firestore.d("xpression").U(activity.postKey).z("views", FieldValue.c(1L));

                activity.loadLikeState(activity.postKey, activity.likes);
                activity.loadFollowState(activity.buddyUid, activity.currentUid);
                try {
                    double roundOff;
                    if(viewsHolder[0]==null){
                        activity.viewsText.setText(String.valueOf(0));
                    }else {
                        if (viewsHolder[0] > 999L) {
                            roundOff = Math.floor(viewsHolder[0] / 100L) / 10.0;
                            // Same rounding as the ended branch, e.g. 25678 becomes "25.6k", but
                            // shown without the views label.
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
                        Glide.v(activity).w(R.mipmap.placeholder).a(h_2.q0()).C0(activity.profilePicView);
                    }else {
                        Glide.v(activity).y(profilePicHolder[0]).a(h_2.q0()).C0(activity.profilePicView);
                    }

                }catch (Exception e){

                }
                // setOnTouchListener replaces the previous listener, so only the newest gesture
                // listener is active.
                activity.playerView.setOnTouchListener(new PlayerGestureListener(this, activity));
                // Two seconds after the ready state, DelayedPlayRunnable calls loadLatest for the
                // current tag.
                new Handler().postDelayed(new DelayedPlayRunnable(this),2000);
                break;
        }


    }

    /**
     * Parameter names do not follow the fields: numL is likes, numS is the profile picture and
     * numLk is the share count. playVideo passes its arrays in exactly this order.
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
    public void B(int repeatMode) {
        // The remaining callbacks forward to s2_2 unchanged; only O, p0 and h0 have their own
        // behaviour.
        s2_2.p(this, repeatMode);
    }


    @Override
    public void C(boolean isLoading) {
        s2_2.i(this, isLoading);
    }

    @Override
    public void D(int reason) {
        s2_2.t(this, reason);
    }

    @Override
    public void E(m3_2 timeline, int reason) {
        s2_2.B(this, timeline, reason);
    }


    @Override
    public void F(v1_2 mediaItem, int reason) {
        s2_2.j(this, mediaItem, reason);
    }

    @Override
    public void G(q2_2.b_2 availableCommands) {
        s2_2.a(this, availableCommands);
    }

    @Override
    public void K(boolean isPlaying) {
        s2_2.g(this, isPlaying);
    }


    @Override
    public void L() {
        s2_2.x(this);
    }


    @Override
    public void R(boolean shuffleModeEnabled) {
        s2_2.y(this, shuffleModeEnabled);
    }



    @Override
    public void S(int state, boolean playWhenReady) {
        s2_2.e(this, state, playWhenReady);
    }




    @Override
    public void T(boolean playWhenReady, int reason) {
        s2_2.s(this, playWhenReady, reason);
    }

    @Override
    public void U(q2_2 player, q2_2.c_2 events) {
        s2_2.f(this, player, events);
    }

    @Override
    public void W(o_2 audioAttributes) {
        s2_2.d(this, audioAttributes);
    }



    @Override
    public void X(m2_2 error) {
        s2_2.r(this, error);
    }

    @Override
    public void a0( a2_2 mediaMetadata) {
        s2_2.k(this, mediaMetadata);
    }

    @Override
    public void b(boolean isActive) {
        s2_2.z(this, isActive);
    }

    @Override
    public void c0() {
        s2_2.v(this);
    }

    @Override
    public void e0( a0_2 trackGroups) {
        s2_2.C(this, trackGroups);
    }

    @Override
    public void h0(m2_2 error) {

    }

    @Override
    public void i( g4.f_2 cues) {
        s2_2.b(this, cues);
    }

    @Override
    public void l(k3.a_2 metadata) {
        s2_2.l(this, metadata);
    }


    @Override
    public void l0(boolean playWhenReady, int playbackState) {
        s2_2.m(this, playWhenReady, playbackState);
    }

    @Override
    public void m0 (int width, int height) {
        s2_2.A(this, width, height);
    }

    @Override
    public void n(u4.a0_2 videoSize) {
        s2_2.E(this, videoSize);
    }

    @Override
    public void n0(q2_2.e_2 oldPosition,q2_2.e_2 newPosition, int reason) {
        s2_2.u(this, oldPosition, newPosition, reason);
    }

    @Override
    public void o0(r3_2 playbackParameters) {
        s2_2.D(this, playbackParameters);
    }


    @Override
    public void p0(boolean isPlaying) {
        if (isPlaying){
            // The thumbnail is hidden once playback actually runs, in case the ready branch has
            // not yet hidden it.
            activity.thumbnailView.setVisibility(View.GONE);
        }

    }

    @Override
    public void q(p2_2 metadata) {
        s2_2.n(this, metadata);
    }


    @Override
    public void r(int repeatMode) {
        s2_2.w(this, repeatMode);
    }

    @Override
    public void s(List cues) {
        s2_2.c(this, cues);
    }






}
