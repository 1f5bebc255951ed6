package xyz.evdezo.hibuddy;

import com.google.firebase.storage.UploadTask;

import com.google.android.gms.tasks.OnSuccessListener;

class VideoThumbnailUploadListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
    final SendVideoTask sendTask;
    final com.google.firebase.storage.StorageReference tR;
    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

        // The upload success is not stored itself; the URI from tR.getDownloadUrl() reaches chat.tempUri
        // through VideoThumbnailUrlListener.
        tR.getDownloadUrl().addOnSuccessListener(new VideoThumbnailUrlListener(this));

    }

    VideoThumbnailUploadListener(SendVideoTask sendTask, com.google.firebase.storage.StorageReference tR) {
        this.sendTask = sendTask;
        this.tR = tR;
    }
}
