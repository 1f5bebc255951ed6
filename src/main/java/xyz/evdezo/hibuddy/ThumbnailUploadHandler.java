/*
 * When the tick image upload from MessageSavedHandler succeeds, asks thumbRef for its download URL
 * and passes it to ThumbnailUrlHandler. savedHandler is kept so that handler can reach the
 * message's collection and key.
 */
package xyz.evdezo.hibuddy;

import com.google.firebase.storage.UploadTask;

import com.google.android.gms.tasks.OnSuccessListener;

class ThumbnailUploadHandler implements OnSuccessListener<UploadTask.TaskSnapshot> {

    final MessageSavedHandler savedHandler;
    final com.google.firebase.storage.StorageReference thumbRef;

    ThumbnailUploadHandler(MessageSavedHandler savedHandler, com.google.firebase.storage.StorageReference thumbRef) {
        this.savedHandler = savedHandler;
        this.thumbRef = thumbRef;
    }

    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        thumbRef.getDownloadUrl()
                .addOnSuccessListener(new ThumbnailUrlHandler(this));
    }
}
