package xyz.evdezo.hibuddy;

import android.view.View;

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

// Callbacks not handled here fall back to the listener's default implementations.
class PlayerEventListener implements q2_2.d_2{
    final AudioMessagePlayer parent;

    /**
     * This and every other override except O and p0 pass their arguments unchanged to s2_2, with
     * this as the first argument.
     */
    @Override
    public void B(int reason) {
        s2_2.p(this, reason);
    }

    @Override
    public void C(boolean isLoading) {
        s2_2.i(this, isLoading);
    }

    @Override
    public void D(int repeatMode) {
        s2_2.t(this, repeatMode);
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
    public void K(boolean shuffleModeEnabled) {
        s2_2.g(this, shuffleModeEnabled);
    }

    @Override
    public void L() {
        s2_2.x(this);
    }

    /**
     * The value is ignored, and nothing is passed to s2_2 for this callback.
     */
    @Override
    public void O(int playWhenReadyChangeReason) {

    }

    @Override
    public void R(boolean playWhenReady) {
        s2_2.y(this, playWhenReady);
    }

    @Override
    public void S(int x, boolean playing) {
        s2_2.e(this, x, playing);
    }

    @Override
    public void T(boolean playing, int playbackState) {
        s2_2.s(this, playing, playbackState);
    }

    @Override
    public void U(q2_2 player, q2_2.c_2 events) {
        s2_2.f(this, player, events);
    }

    @Override
    public void W(o_2 metadata) {
        s2_2.d(this, metadata);
    }

    @Override
    public void X(m2_2 error) {
        s2_2.r(this, error);
    }

    @Override
    public void a0(a2_2 mediaMetadata) {
        s2_2.k(this, mediaMetadata);
    }

    @Override
    public void b(boolean playbackSuppressionReason) {
        s2_2.z(this, playbackSuppressionReason);
    }

    @Override
    public void c0() {
        s2_2.v(this);
    }

    @Override
    public void e0(a0_2 tracks) {
        s2_2.C(this, tracks);
    }

    @Override
    public void h0(m2_2 error) {
        s2_2.q(this, error);
    }

    @Override
    public void i(g4.f_2 cueGroup) {
        s2_2.b(this, cueGroup);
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
    public void m0(int width, int height) {
        s2_2.A(this, width, height);
    }

    @Override
    public void n(u4.a0_2 trackGroups) {
        s2_2.E(this, trackGroups);
    }

    @Override
    public void n0(q2_2.e_2 oldPosition, q2_2.e_2 newPosition, int reason) {
        s2_2.u(this, oldPosition, newPosition, reason);
    }

    @Override
    public void o0(r3_2 trackSelections) {
        s2_2.D(this, trackSelections);
    }

    @Override
    public void p0(boolean isLoading) {
        // Hides loadingView only when the flag is true; false never shows it again, so it stays
        // hidden once hidden here.
        if(isLoading)
        {
            parent.loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void q(p2_2 metadata) {
        s2_2.n(this, metadata);
    }

    @Override
    public void r(int shuffleModeEnabled) {
        s2_2.w(this, shuffleModeEnabled);
    }

    @Override
    public void s(List list) {
        s2_2.c(this, list);
    }

    PlayerEventListener(AudioMessagePlayer parent) {
        this.parent = parent;
    }
}
