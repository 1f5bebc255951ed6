/*
 * First link of the post chain. It is registered on the putFile task and holds the uploaded
 * reference and the runnable that started the upload.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.firebase.storage.UploadTask;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/**
 * After the image upload succeeds, passes the Uri from imageRef.getDownloadUrl() to ImagePostUrlListener, which
 * continues the post chain.
 */
class ImagePostUploadListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
    final com.google.firebase.storage.StorageReference imageRef;
    final ImageUploadRunnable parent;

    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        // The URL arrives through another asynchronous task. ImagePostUrlListener is given this
        // listener so it can reach imageRef again for the path and metadata.
        final Task<Uri> downloadUri = imageRef.getDownloadUrl();
        downloadUri.addOnSuccessListener(new ImagePostUrlListener(this));
    }

    ImagePostUploadListener(ImageUploadRunnable parent, com.google.firebase.storage.StorageReference imageRef) {
        this.parent = parent;
        this.imageRef = imageRef;
    }
}
