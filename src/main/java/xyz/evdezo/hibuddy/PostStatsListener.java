/*
 * Handles completion of the video post's Firestore write. On success it starts
 * PostCountUpdateRunnable on a new thread, then writes the day's view marker, the poster's index
 * entry, and the storage path, language and content type to the Realtime Database. The parent
 * links run through VideoMetadataListener, VideoUrlListener and VideoUploadListener to
 * VideoPostUploadRunnable, which holds owner and postKey.
 */
package xyz.evdezo.hibuddy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Runs after the post document write; the writes below run only when it succeeded.
 */
class PostStatsListener implements OnCompleteListener<Void> {
    final VideoMetadataListener parent;
    final private String contentType;

    @Override
    public void onComplete(Task<Void> task) {
        if (!task.isSuccessful()) {
            return;
        }
        new Thread(new PostCountUpdateRunnable(this)).start();

        String currentDate = new SimpleDateFormat("ddMMyyyy", Locale.getDefault())
                .format(new Date());
        // Keyed by post, user and ddMMyyyy date, so repeat writes on the same day land on one key.
        parent.parent.parent.parent.owner.database.child("xpress_views")
                .child(parent.parent.parent.parent.postKey).child(parent.parent.parent.parent.owner.userId)
                .child(currentDate).setValue(true);
        // Stored as negated epoch milliseconds, so ascending order by value lists newer posts
        // first: a post at 2000 ms stores -2000 and sorts before one at 1000 ms, which stores
        // -1000.
        parent.parent.parent.parent.owner.database.child("xpress_userby")
                .child(parent.parent.parent.parent.owner.buddyId).child(parent.parent.parent.parent.postKey)
                .setValue(-new Date().getTime());
        parent.parent.parent.parent.owner.database.child("storage_path_image")
                .child(parent.parent.parent.parent.owner.userId).child(parent.parent.parent.parent.postKey)
                .child("path").setValue(parent.storagePath);
        parent.parent.parent.parent.owner.database.child("storage_path_image")
                .child(parent.parent.parent.parent.owner.userId).child(parent.parent.parent.parent.postKey)
                .child("lang").setValue(parent.parent.parent.parent.owner.selectedLanguage);
        parent.parent.parent.parent.owner.database.child("storage_path_image")
                .child(parent.parent.parent.parent.owner.userId).child(parent.parent.parent.parent.postKey)
                .child("type").setValue(contentType);
    }

    PostStatsListener(VideoMetadataListener parent, String contentType) {
        this.parent = parent;
        this.contentType = contentType;
    }
}
