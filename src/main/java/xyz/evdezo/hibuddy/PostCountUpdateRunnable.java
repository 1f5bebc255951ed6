package xyz.evdezo.hibuddy;

import com.google.firebase.firestore.m_2;
import com.google.firebase.firestore.u_2;

class PostCountUpdateRunnable implements Runnable {
    final private PostStatsListener parent;

    @Override
    public void run() {
        // Runs on the background thread started by PostStatsListener, not on the UI thread.
        parent.parent.parent.parent.parent.owner.tagUsersWall(parent.parent.parent.parent.parent.postKey);
        // followQuery.e is skipped unless both coordinates are set; tagging and posts_count still
        // run.
        if(parent.parent.parent.parent.parent.owner.latitude != null && parent.parent.parent.parent.parent.owner.longitude != null) {
            parent.parent.parent.parent.parent.owner.followQuery.e(parent.parent.parent.parent.parent.postKey, new u_2(parent.parent.parent.parent.parent.owner.latitude, parent.parent.parent.parent.parent.owner.longitude));
        }
        parent.parent.parent.parent.parent.owner.firestore.d("users")
                .U(parent.parent.parent.parent.parent.owner.userId)
                .z("posts_count", m_2.c(1L));
    }

    PostCountUpdateRunnable(PostStatsListener parent) {
        this.parent = parent;
    }
}
