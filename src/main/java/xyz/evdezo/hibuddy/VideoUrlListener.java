/*
 * Receives the video's download Uri, records the object's storage path and requests its metadata.
 * It then hands the Uri, the path and the kept upload snapshot to VideoMetadataListener. The path
 * ends in xpress_video/<buddyId>/<buddyId><postKey>, as built by VideoPostUploadRunnable.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.firebase.storage.UploadTask;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

class VideoUrlListener implements OnSuccessListener<Uri> {
    final VideoUploadListener parent;
    final UploadTask.TaskSnapshot snapshot;

    @Override
    public void onSuccess(final Uri downloadUri) {
        final String storagePath = parent.videoRef.getPath().toString();
        Task<com.google.firebase.storage.StorageMetadata> metadata = parent.videoRef.getMetadata();
        metadata.addOnSuccessListener(new VideoMetadataListener(this, downloadUri, storagePath));
    }

    VideoUrlListener(VideoUploadListener parent, UploadTask.TaskSnapshot snapshot) {
        this.parent = parent;
        this.snapshot = snapshot;
    }
}
