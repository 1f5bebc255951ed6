package xyz.evdezo.hibuddy;

import android.net.Uri;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import m6.h_2;
import m6.l_2;

/**
 * Builds and writes the post document once the video's Uri and metadata are both known.
 */
class VideoMetadataListener implements h_2<com.google.firebase.storage.g_2> {
    final VideoUrlListener parent;
    final private Uri downloadUri;
    final String storagePath;

    @Override
    public void onSuccess(com.google.firebase.storage.g_2 storageMetadata) {
        String contentType = storageMetadata.v();
        // Size in KB
        Long videoSize = parent.snapshot.c().w()/1024L;
        // A null download Uri ends the chain silently: no document, no toast.
        if (downloadUri != null) {
            // The limit is 500000 KB: 524288000 bytes gives 512000 and is rejected, while
            // 409600000 gives 400000 and passes.
            if (videoSize < 500000) {
                long timeStamp = Calendar.getInstance().getTimeInMillis();

                Map<String, Object> param = new HashMap<>();
                param.put("msg", parent.parent.parent.owner.postContent);
                // Video posts leave image empty; counters start at zero, views at one.
                param.put("image", "");
                param.put("video", downloadUri.toString());
                param.put("buddyid", parent.parent.parent.owner.buddyId);
                param.put("time", timeStamp);
                param.put("postkey", parent.parent.parent.postKey);
                param.put("thumbnail", parent.parent.parent.owner.thumbnailUri.toString());
                param.put("vid_size", videoSize);
                param.put("uid", parent.parent.parent.owner.userId);
                param.put("comments", 0);
                param.put("likes", 0);
                param.put("views", 1);
                param.put("cat", parent.parent.parent.owner.category);
                param.put("langg", parent.parent.parent.owner.language);
                param.put("wacount", 0);
                param.put("repostno", 0);
                param.put("visibleto", parent.parent.parent.owner.visibility);

                param.put("name", parent.parent.parent.owner.userName);
                param.put("rank", 1);
                // Falls back to an empty string when y1() returns null, so prof_pic is always set.
                if(parent.parent.parent.owner.auth.g().y1() != null) {
                    param.put("prof_pic", parent.parent.parent.owner.auth.g().y1().toString());
                }
                else {
                    param.put("prof_pic", "");
                }
                param.put("htags", Arrays.asList(parent.parent.parent.owner.tagArray));

                // The document id is postKey, the same key that names the storage objects and the
                // database entries written after it.
                l_2<Void> documentReference = parent.parent.parent.owner.firestore.d("xpression")
                        .U(parent.parent.parent.postKey).w(param);
                documentReference.e(new PostStatsListener(this, contentType));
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
