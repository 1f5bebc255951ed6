/*
 * Runs when the image post document write completes. On success it starts ImagePostCountRunnable
 * on a new thread, then writes entries to the Realtime Database under storage_path_image,
 * xpress_views and xpress_userby. The thread and these writes proceed concurrently, so their
 * relative order is not fixed. The storage path comes from ImageMetadataListener and the content
 * type from the constructor.
 */
package xyz.evdezo.hibuddy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Makes the same writes as PostStatsListener in a different order, only when the document write
 * succeeded.
 */
class ImagePostStatsListener implements OnCompleteListener<Void> {
    final ImageMetadataListener parent;
    final private String contentType;

    @Override
    public void onComplete(Task<Void> task) {
        // A failed write returns here, so neither the count thread nor the database entries are
        // created for a post whose document is missing.
        if (!task.isSuccessful()) {
            return;
        }
        new Thread(new ImagePostCountRunnable(this)).start();

        parent.parent.parent.parent.owner.database.child("storage_path_image")
                .child(parent.parent.parent.parent.owner.userId).child(parent.parent.parent.parent.postKey)
                .child("path").setValue(parent.storagePath);
        parent.parent.parent.parent.owner.database.child("storage_path_image")
                .child(parent.parent.parent.parent.owner.userId).child(parent.parent.parent.parent.postKey)
                .child("lang").setValue(parent.parent.parent.parent.owner.selectedLanguage);
        parent.parent.parent.parent.owner.database.child("storage_path_image")
                .child(parent.parent.parent.parent.owner.userId).child(parent.parent.parent.parent.postKey)
                .child("type").setValue(contentType);

        // Day, month and four-digit year, zero-padded in the device's time zone; the 5th of the
        // 3rd month gives 0503 followed by the year, so there is one key per calendar day.
        String currentDate = new SimpleDateFormat("ddMMyyyy", Locale.getDefault())
                .format(new Date());
        parent.parent.parent.parent.owner.database.child("xpress_views")
                .child(parent.parent.parent.parent.postKey).child(parent.parent.parent.parent.owner.userId)
                .child(currentDate).setValue(true);
        parent.parent.parent.parent.owner.database.child("xpress_userby")
                .child(parent.parent.parent.parent.owner.buddyId).child(parent.parent.parent.parent.postKey)
                .setValue(-new Date().getTime());
    }

    ImagePostStatsListener(ImageMetadataListener parent, String contentType) {
        this.parent = parent;
        this.contentType = contentType;
    }

}
