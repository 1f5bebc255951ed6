/*
 * Success callback for a Firebase Storage upload. When the upload finishes, it asks the stored
 * reference for its download URL and hands that result to an ImageMessagePoster built from this
 * object and the upload's snapshot.
 */
package xyz.evdezo.hibuddy;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

class ThumbnailUploadTask implements OnSuccessListener<UploadTask.TaskSnapshot> {
    /**
     * Despite the name, this holds a StorageReference, and onSuccess asks it for the download URL.
     */
    final StorageReference uploadTask;
    final String fileName;
    final com.google.firebase.firestore.CollectionReference docRef;
    final Chatting_group outer;

    /**
     * Only stores its four arguments, with no null checks.
     */
    ThumbnailUploadTask(Chatting_group outer, StorageReference uploadTask, String fileName, com.google.firebase.firestore.CollectionReference docRef) {
        this.outer = outer;
        this.uploadTask = uploadTask;
        this.fileName = fileName;
        this.docRef = docRef;
    }

    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        // Getting the download URL is a second asynchronous request. Only its success is handled,
        // so nothing runs if it fails.
        uploadTask.getDownloadUrl().addOnSuccessListener(new ImageMessagePoster(this, taskSnapshot));
    }
}
