/*
 * Second link of the post chain. With the download URL, it asks the same storage reference for its
 * metadata, then hands the URL, the path and this listener to ImageMetadataListener.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

class ImagePostUrlListener implements OnSuccessListener<Uri> {
    final ImagePostUploadListener parent;

    ImagePostUrlListener(ImagePostUploadListener parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(final Uri downloadUri) {
        // The path is captured before the metadata fetch and written later under
        // storage_path_image as path.
        final String storagePath = parent.imageRef.getPath().toString();
        Task<com.google.firebase.storage.StorageMetadata> metadata = parent.imageRef.getMetadata();
        metadata.addOnSuccessListener(new ImageMetadataListener(this, downloadUri, storagePath));
    }
}
