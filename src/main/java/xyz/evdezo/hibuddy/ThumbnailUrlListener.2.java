package xyz.evdezo.hibuddy;

import android.net.Uri;

import m6.h_2;

class ThumbnailUrlListener implements h_2<Uri> {
    final private ThumbnailUploadListener parent;

    @Override
    public void onSuccess(Uri downloadUri) {
        // VideoMetadataListener reads this field for the post's thumbnail entry.
        parent.parent.owner.thumbnailUri = downloadUri;
    }

    ThumbnailUrlListener(ThumbnailUploadListener parent) {
        this.parent = parent;
    }
}
