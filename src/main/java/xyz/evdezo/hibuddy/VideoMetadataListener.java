/*
 * Builds and saves the Firestore post document for a video once the uploaded file's storage
 * metadata is fetched, after first checking the size recorded in the upload snapshot.
 * VideoUrlListener supplies the download Uri, the storage path and, through its snapshot, the
 * size. After the write, PostStatsListener takes over with the content type. Videos at or above
 * the size limit get a toast and no document.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

class VideoMetadataListener implements OnSuccessListener<com.google.firebase.storage.StorageMetadata> {
    final VideoUrlListener parent;
    final private Uri downloadUri;
    final String storagePath;

    @Override
    public void onSuccess(com.google.firebase.storage.StorageMetadata storageMetadata) {
        String contentType = storageMetadata.getContentType();
        // Size in KB
        Long videoSize = parent.snapshot.getMetadata().getSizeBytes()/1024L;
        // videoSize holds whole kilobytes from integer division; for example, 1,536,000 bytes
        // gives 1,500.
        if (downloadUri != null) {
            // The limit is 500,000 KB. A file of 629,145,600 bytes gives 614,400 KB and takes the
            // toast branch, and by then the file is already in storage.
            if (videoSize < 500000) {
                long timeStamp = Calendar.getInstance().getTimeInMillis();

                Map<String, Object> param = new HashMap<>();
                param.put("msg", parent.parent.parent.owner.postText);
                param.put("image", "");
                param.put("video", downloadUri.toString());
                param.put("buddyid", parent.parent.parent.owner.buddyId);
                param.put("time", timeStamp);
                param.put("postkey", parent.parent.parent.postKey);
                // Converted to a string here, so the Uri from the parallel thumbnail upload has to
                // be stored on owner before this runs.
                param.put("thumbnail", parent.parent.parent.owner.thumbnailUri.toString());
                // Stored in kilobytes, whereas the image path stores 0.
                param.put("vid_size", videoSize);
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
                // Falls back to an empty string when getPhotoUrl() returns null, so prof_pic is always set.
                if(parent.parent.parent.owner.firebaseAuth.getCurrentUser().getPhotoUrl() != null) {
                    param.put("prof_pic", parent.parent.parent.owner.firebaseAuth.getCurrentUser().getPhotoUrl().toString());
                }
                else {
                    param.put("prof_pic", "");
                }
                param.put("htags", Arrays.asList(parent.parent.parent.owner.hashtagArray));

                // set() without merge replaces any document under this post key; PostStatsListener
                // receives completion and checks success itself.
                Task<Void> documentReference = parent.parent.parent.owner.firestoreDb.collection("xpression")
                        .document(parent.parent.parent.postKey).set(param);
                documentReference.addOnCompleteListener(new PostStatsListener(this, contentType));
            }
            else {
                Toast.makeText(parent.parent.parent.owner, "Video below 500 MB allowed !",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    VideoMetadataListener(VideoUrlListener parent, Uri downloadUri, String storagePath) {
        this.parent = parent;
        this.downloadUri = downloadUri;
        this.storagePath = storagePath;
    }
}
