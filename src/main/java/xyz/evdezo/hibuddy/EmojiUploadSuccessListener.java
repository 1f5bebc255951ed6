/*
 * Second step of the emoji tick-image chain: once the upload finishes, it asks Storage for the
 * file's download URL. It passes itself to EmojiUrlSuccessListener, which reaches back through
 * sendListener to find the message key. No failure listener is attached to the URL request.
 */
package xyz.evdezo.hibuddy;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

class EmojiUploadSuccessListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
    final EmojiSendSuccessListener sendListener;
    final StorageReference emojiRef;

    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot2) {
        emojiRef.getDownloadUrl().addOnSuccessListener(new EmojiUrlSuccessListener(EmojiUploadSuccessListener.this));
    }

    EmojiUploadSuccessListener(EmojiSendSuccessListener emojiSendSuccessListener, StorageReference storageReference) {
        this.sendListener = emojiSendSuccessListener;
        this.emojiRef = storageReference;
    }
}
