/*
 * Keeps the parent so the next listener can reach owner through parent.parent. Keeps the storage
 * reference the upload went to, so the URL is requested for that same object.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.firebase.storage.UploadTask;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/**
 * Runs after the thumbnail upload succeeds and passes the Uri from thumbnailRef.getDownloadUrl() to
 * VideoPostThumbnailUrlListener, which stores it on owner.
 */
class VideoPostThumbnailUploadListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
    final com.google.firebase.storage.StorageReference thumbnailRef;
    final VideoPostUploadRunnable parent;

    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        // Only a success listener is attached, so if the URL lookup fails this chain never sets
        // thumbnailUri.
        final Task<Uri> downthumbUri = thumbnailRef.getDownloadUrl();
        downthumbUri.addOnSuccessListener(new VideoPostThumbnailUrlListener(this));
    }

    VideoPostThumbnailUploadListener(VideoPostUploadRunnable parent, com.google.firebase.storage.StorageReference thumbnailRef) {
        this.parent = parent;
        this.thumbnailRef = thumbnailRef;
    }
}
