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
        com.google.firebase.storage.StorageReference thumbnailRef = owner.xvideosRef
                .child("xpress_thumbnail").child(owner.buddyId).child(owner.buddyId + postKey);
        // VideoPostThumbnailUrlListener stores the resulting Uri on owner, where VideoMetadataListener
        // reads it for the thumbnail field.
        thumbnailRef.putFile(thumbnailUri)
                .addOnSuccessListener(new VideoPostThumbnailUploadListener(this, thumbnailRef))
                .addOnFailureListener(new VideoPostThumbnailFailureListener(this));
        com.google.firebase.storage.StorageReference videoRef = owner.xvideosRef
                .child("xpress_video").child(owner.buddyId).child(owner.buddyId + postKey);
        videoRef.putFile(videoUri)
                .addOnSuccessListener(new VideoUploadListener(this, videoRef))
                .addOnFailureListener(new VideoPostUploadFailureListener(this))
                .addOnProgressListener(new VideoProgressListener(this))
                .addOnSuccessListener(new VideoUploadSuccessListener(this));
    }

    VideoPostUploadRunnable(Xpression_add owner, String postKey, Uri thumbnailUri, Uri videoUri) {
        this.owner = owner;
        this.postKey = postKey;
        this.thumbnailUri = thumbnailUri;
        this.videoUri = videoUri;
    }
}
