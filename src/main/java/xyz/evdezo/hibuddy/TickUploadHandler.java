/*
 * When a tick upload for SendImageTask succeeds, requests the download URL of ref.
 * ImageUrlReadyHandler later reads that tempUri as the message thumbnail, so this chain must
 * finish before that write.
 */
package xyz.evdezo.hibuddy;

import com.google.firebase.storage.UploadTask;

import com.google.android.gms.tasks.OnSuccessListener;

class TickUploadHandler implements OnSuccessListener<UploadTask.TaskSnapshot> {
    final SendImageTask task;
    final com.google.firebase.storage.StorageReference ref;

    TickUploadHandler(SendImageTask task, com.google.firebase.storage.StorageReference ref) {
        this.task = task;
        this.ref = ref;
    }

    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        // The result of ref.getDownloadUrl() goes to TickUrlHandler, which stores it in tempUri.
        ref.getDownloadUrl()
                .addOnSuccessListener(new TickUrlHandler(this));
    }
}
