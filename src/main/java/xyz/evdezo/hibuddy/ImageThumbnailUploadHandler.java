/*
 * After the tick image upload succeeds, requests the download URL of the same thumbRef it was
 * given and passes it to ImageThumbnailUrlHandler. It keeps savedHandler so the next step can walk
 * back to the chat collection and message key.
 */
package xyz.evdezo.hibuddy;

import com.google.firebase.storage.UploadTask;

import com.google.android.gms.tasks.OnSuccessListener;

class ImageThumbnailUploadHandler implements OnSuccessListener<UploadTask.TaskSnapshot> {

    final ImageMessageSavedHandler savedHandler;
    final com.google.firebase.storage.StorageReference thumbRef;

    ImageThumbnailUploadHandler(ImageMessageSavedHandler savedHandler, com.google.firebase.storage.StorageReference thumbRef) {
        this.savedHandler = savedHandler;
        this.thumbRef = thumbRef;
    }

    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        thumbRef.getDownloadUrl()
                .addOnSuccessListener(new ImageThumbnailUrlHandler(this));
    }
}
