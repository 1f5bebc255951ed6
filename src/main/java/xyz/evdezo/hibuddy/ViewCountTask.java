/*
 * Runs on a background thread after the repost is saved: it resolves tagged buddies, marks one
 * view for the reposting user under today's ddMMyyyy date, and lists the post under the user's
 * buddyId with its negated time.
 */
package xyz.evdezo.hibuddy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class ViewCountTask implements Runnable {
    final PostCompleteListener listener;

    @Override
    public void run() {
        listener.repost.notifyTaggedBuddies(listener.postKey);
        String date = new SimpleDateFormat("ddMMyyyy", Locale.getDefault()).format(new Date());
        listener.repost.database.child("xpress_views").child(listener.postKey).child(listener.repost.uid).child(date).setValue(true);
        listener.repost.database.child("xpress_userby").child(listener.repost.buddyId).child(listener.postKey).setValue(-new Date().getTime());
    }

    ViewCountTask(PostCompleteListener listener) {
        this.listener = listener;
    }
}
