package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;

class ThumbnailUrlListener implements OnSuccessListener<Uri> {
    final ThumbnailUploadListener uploadListener;
    @Override
    public void onSuccess(Uri uri) {
        // Stores the thumbnail URL on the activity, where VideoMessagePoster reads it.
        uploadListener.videoTask.chatGroup.fileUri = uri;
    }

    ThumbnailUrlListener(ThumbnailUploadListener thumbnailUploadListener) {
        this.uploadListener = thumbnailUploadListener;
    }
}
