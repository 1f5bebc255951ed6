/*
 * When the tick image upload succeeds, requests the stored object's download URL and passes it to
 * TickImageUrlListener, which writes it onto the video message. Holding the upload listener keeps
 * the path back to the send task.
 */
package xyz.evdezo.hibuddy;

import com.google.firebase.storage.UploadTask;

import com.google.android.gms.tasks.OnSuccessListener;

class TickImageUploadListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
    final MessageWriteSuccessListener listener;
    final com.google.firebase.storage.StorageReference tickRef;

    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

        tickRef.getDownloadUrl().addOnSuccessListener(new TickImageUrlListener(this));
    }

    TickImageUploadListener(MessageWriteSuccessListener listener, com.google.firebase.storage.StorageReference tickRef) {
        this.listener = listener;
        this.tickRef = tickRef;
    }
}
