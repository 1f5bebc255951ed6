package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;

class ImageUrlListener implements OnSuccessListener<Uri> {
    final ImageUploadListener uploadListener;
    @Override
    public void onSuccess(Uri downloadUrl) {
        // Stores the image URL in the shared fileUri field, the same one video thumbnails use.
        uploadListener.imageTask.chatGroup.fileUri = downloadUrl;
    }

    ImageUrlListener(ImageUploadListener imageUploadListener) {
        this.uploadListener = imageUploadListener;
    }
}
