package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.firebase.firestore.a_2;
import com.google.firebase.firestore.b_2;
import com.google.firebase.storage.h_2;
import com.google.firebase.storage.u_2;

import java.io.File;
import java.util.Calendar;

/**
 * Starts the thumbnail and full-image uploads for one image message, both keyed by currentUid,
 * buddyUid and postKey under different first keys.
 */
class SendImageTask implements Runnable {
    final Chatting_buddy chat;
    final String postKey;
    final Uri thumbUri;
    final Uri imageUri;
    final File tempFile;
    final Uri sourceUri;
    final a_2 docRef;
    final b_2 collectionRef;

    @Override
    public void run() {
        h_2 tR = chat.storageRef.d("sent_image_thumbnail_buddy").d(Chatting_buddy.currentUid).d(chat.buddyUid).d(postKey);

        u_2 ut = tR.x(thumbUri);
        ut.i(new TickUploadHandler(this,tR)).g(new TickUploadFailureListener(this));

        // Stored on the shared chat object, not this task, and read back from there by later
        // listeners. For example "img123".
        chat.pendingName = "img"+Calendar.getInstance().getTimeInMillis();

        h_2 imageRef = chat.storageRef.d("sent_image_buddy").d(Chatting_buddy.currentUid).d(chat.buddyUid).d(postKey);
        u_2 uploadTask = imageRef.x(imageUri);
        // Only this second upload drives the progress bar and completion listeners; the thumbnail
        // upload registers just success and failure.
        uploadTask.i(new ImageUploadHandler(this,imageRef)).g(new UploadErrorListener(this))
                .K(new UploadProgressListener(this))
                .e(new UploadCompleteListener(this));
    }

    SendImageTask(Chatting_buddy chat, String postKey, Uri thumbUri, Uri imageUri, File tempFile, Uri sourceUri, a_2 docRef, b_2 collectionRef) {
        this.chat = chat;
        this.postKey = postKey;
        this.thumbUri = thumbUri;
        this.imageUri = imageUri;
        this.tempFile = tempFile;
        this.sourceUri = sourceUri;
        this.docRef = docRef;
        this.collectionRef = collectionRef;
    }
}
