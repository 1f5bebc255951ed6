/*
 * Runs on a worker thread started by ImagePostStatsListener after the post document is written. It
 * tags users for the post, records the post's location when both coordinates are known, and
 * increments the poster's posts_count. All values come from the owner and post key reached through
 * five parent links.
 */
package xyz.evdezo.hibuddy;

import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.GeoPoint;

class ImagePostCountRunnable implements Runnable {
    final private ImagePostStatsListener parent;

    @Override
    public void run() {
        parent.parent.parent.parent.parent.owner.tagUsersWall(parent.parent.parent.parent.parent.postKey);
        // followingQuery.setLocation is skipped unless both coordinates are set; tagging and posts_count still
        // run.
        if(parent.parent.parent.parent.parent.owner.latitude != null && parent.parent.parent.parent.parent.owner.longitude != null) {
            parent.parent.parent.parent.parent.owner.followingQuery.setLocation(parent.parent.parent.parent.parent.postKey, new GeoPoint(parent.parent.parent.parent.parent.owner.latitude, parent.parent.parent.parent.parent.owner.longitude));
        }
        // FieldValue.increment adds 1 on the server, so concurrent posts do not overwrite each
        // other's counts; a missing field becomes 1.
        parent.parent.parent.parent.parent.owner.firestoreDb.collection("users")
                .document(parent.parent.parent.parent.parent.owner.userId)
                .update("posts_count", FieldValue.increment(1L));
    }

    ImagePostCountRunnable(ImagePostStatsListener parent) {
        this.parent = parent;
    }
}
