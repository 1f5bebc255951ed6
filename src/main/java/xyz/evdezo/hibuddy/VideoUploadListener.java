/*
 * After the video file upload succeeds, requests its download URL and passes the upload snapshot
 * on to VideoUrlListener, which fetches the metadata next. Only a success listener is attached to
 * the URL request, so a failed request ends the chain without a post document.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.firebase.storage.UploadTask;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

class VideoUploadListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
    final com.google.firebase.storage.StorageReference videoRef;
    final VideoPostUploadRunnable parent;

    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        final Task<Uri> downloadUri = videoRef.getDownloadUrl();
        downloadUri.addOnSuccessListener(new VideoUrlListener(this, taskSnapshot));
    }

    VideoUploadListener(VideoPostUploadRunnable parent, com.google.firebase.storage.StorageReference videoRef) {
        this.parent = parent;
        this.videoRef = videoRef;
    }
}
