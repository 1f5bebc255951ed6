/*
 * Second step of the tick-image chain for a text message: after the upload, it requests the file's
 * download URL. It hands itself to ThumbnailUrlSuccessListener, which finds the message through
 * listener. A failed upload goes to SendMessageFailureListener instead.
 */
package xyz.evdezo.hibuddy;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

class ThumbnailUploadSuccessListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
    final SendMessageSuccessListener listener;
    final StorageReference thumbRef;

    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        thumbRef.getDownloadUrl().addOnSuccessListener(new ThumbnailUrlSuccessListener(ThumbnailUploadSuccessListener.this));
    }

    ThumbnailUploadSuccessListener(SendMessageSuccessListener sendMessageSuccessListener, StorageReference storageReference) {
        this.listener = sendMessageSuccessListener;
        this.thumbRef = storageReference;
    }
}
