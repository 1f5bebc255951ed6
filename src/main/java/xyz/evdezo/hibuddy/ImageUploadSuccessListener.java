/*
 * After an image finishes uploading, requests the download URL of its storage reference and hands
 * it to ImageThumbnailUrlListener, which records it on the message document. Only a success
 * handler is attached, so a failed URL request writes nothing.
 */
package xyz.evdezo.hibuddy;

import com.google.firebase.storage.UploadTask;

import com.google.android.gms.tasks.OnSuccessListener;

class ImageUploadSuccessListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
    final MessageListener listener;
    final com.google.firebase.storage.StorageReference imageRef;
    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        imageRef.getDownloadUrl().addOnSuccessListener(new ImageThumbnailUrlListener(this));

    }

    ImageUploadSuccessListener(MessageListener listener, com.google.firebase.storage.StorageReference imageRef) {
        this.listener = listener;
        this.imageRef = imageRef;
    }
}
