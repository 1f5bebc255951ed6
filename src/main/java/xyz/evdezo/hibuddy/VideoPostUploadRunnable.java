package xyz.evdezo.hibuddy;

import android.net.Uri;

class VideoPostUploadRunnable implements Runnable {
    final Xpression_add owner;
    final String postKey;
    final Uri thumbnailUri;
    final private Uri videoUri;

    @Override
    public void run() {
        // Thumbnail and video upload in parallel; the post is written once the video's URL and metadata arrive
        com.google.firebase.storage.h_2 thumbnailRef = owner.xvideosRef
                .d("xpress_thumbnail").d(owner.buddyId).d(owner.buddyId + postKey);
        // ThumbnailUrlListener stores the resulting Uri on owner, where VideoMetadataListener
        // reads it for the thumbnail field.
        thumbnailRef.x(thumbnailUri)
                .i(new ThumbnailUploadListener(this, thumbnailRef))
                .g(new ThumbnailUploadFailureListener(this));
        com.google.firebase.storage.h_2 videoRef = owner.xvideosRef
                .d("xpress_video").d(owner.buddyId).d(owner.buddyId + postKey);
        videoRef.x(videoUri)
                .i(new VideoUploadListener(this, videoRef))
                .g(new VideoUploadFailureListener(this))
                .K(new VideoProgressListener(this))
                .i(new VideoUploadSuccessListener(this));
    }

    VideoPostUploadRunnable(Xpression_add owner, String postKey, Uri thumbnailUri, Uri videoUri) {
        this.owner = owner;
        this.postKey = postKey;
        this.thumbnailUri = thumbnailUri;
        this.videoUri = videoUri;
    }
}
