/*
 * Last step of the thumbnail chain: it reaches the owner through the upload listener's parent and
 * stores the download Uri there, replacing any earlier value.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;

class VideoPostThumbnailUrlListener implements OnSuccessListener<Uri> {
    final private VideoPostThumbnailUploadListener parent;

    @Override
    public void onSuccess(Uri downloadUri) {
        // VideoMetadataListener reads this field for the post's thumbnail entry.
        parent.parent.owner.thumbnailUri = downloadUri;
    }

    VideoPostThumbnailUrlListener(VideoPostThumbnailUploadListener parent) {
        this.parent = parent;
    }
}
