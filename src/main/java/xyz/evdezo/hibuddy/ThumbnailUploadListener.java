package xyz.evdezo.hibuddy;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

class ThumbnailUploadListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
    final StorageReference thumbnailRef;
    final VideoSendTask videoTask;
    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        // The download URL can only be fetched after the upload has succeeded, so the request is
        // chained here.
        thumbnailRef.getDownloadUrl().addOnSuccessListener(new ThumbnailUrlListener(this));
    }

    ThumbnailUploadListener(VideoSendTask videoSendTask, StorageReference storageReference) {
        this.videoTask = videoSendTask;
        this.thumbnailRef = storageReference;
    }
}
