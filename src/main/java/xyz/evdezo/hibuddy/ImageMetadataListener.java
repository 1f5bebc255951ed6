/*
 * Builds the Firestore post document for an image once the uploaded file's storage metadata
 * arrives, then hands the file's content type to ImagePostStatsListener for the follow-up writes.
 * The object reached through parent.parent.parent supplies the post key and an owner holding the
 * post text, user fields, Firestore handle and auth. The download Uri and storage path come in
 * through the constructor. Nothing at all is written when downloadUri is null.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

class ImageMetadataListener implements OnSuccessListener<com.google.firebase.storage.StorageMetadata> {
    final ImagePostUrlListener parent;
    final private Uri downloadUri;
    final String storagePath;

    @Override
    public void onSuccess(com.google.firebase.storage.StorageMetadata storageMetadata) {
        // Read before the null check and forwarded to ImagePostStatsListener, which stores it
        // under the type key.
        String contentType = storageMetadata.getContentType();
        if (downloadUri != null) {
            long timeStamp = Calendar.getInstance().getTimeInMillis();

            Map<String, Object> param = new HashMap<>();
            param.put("msg", parent.parent.parent.owner.postText);
            param.put("image", downloadUri.toString());
            // The video-only fields get empty or zero values, so image posts carry the same 21
            // keys as the map VideoMetadataListener builds.
            param.put("video", "");
            param.put("buddyid", parent.parent.parent.owner.buddyId);
            param.put("time", timeStamp);
            param.put("postkey", parent.parent.parent.postKey);
            param.put("thumbnail", "");
            param.put("vid_size", 0);
            param.put("uid", parent.parent.parent.owner.userId);
            param.put("comments", 0);
            param.put("likes", 0);
            param.put("views", 1);
            param.put("cat", parent.parent.parent.owner.category);
            param.put("langg", parent.parent.parent.owner.selectedLanguage);
            param.put("wacount", 0);
            param.put("repostno", 0);
            param.put("visibleto", parent.parent.parent.owner.visibility);

            param.put("name", parent.parent.parent.owner.userName);
            param.put("rank", 1);
            // An empty string stands in when getPhotoUrl() returns null, so prof_pic is always set.
            if(parent.parent.parent.owner.firebaseAuth.getCurrentUser().getPhotoUrl() != null) {
                param.put("prof_pic", parent.parent.parent.owner.firebaseAuth.getCurrentUser().getPhotoUrl().toString());
            }
            else {
                param.put("prof_pic", "");
            }
            param.put("htags", Arrays.asList(parent.parent.parent.owner.hashtagArray));

            // set() without merge options replaces any document already stored under this post key
            // with exactly this map; the stats listener is called on completion, whether the write
            // succeeded or failed.
            Task<Void> documentReference = parent.parent.parent.owner.firestoreDb.collection("xpression")
                    .document(parent.parent.parent.postKey).set(param);
            documentReference.addOnCompleteListener(new ImagePostStatsListener(this, contentType));
        }
    }

    ImageMetadataListener(ImagePostUrlListener parent, Uri downloadUri, String storagePath) {
        this.parent = parent;
        this.downloadUri = downloadUri;
        this.storagePath = storagePath;
    }
}
