package xyz.evdezo.hibuddy;

import android.net.Uri;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import m6.h_2;
import m6.l_2;

/**
 * Builds and writes an image post; unlike the video path, there is no size limit.
 */
class ImageMetadataListener implements h_2<com.google.firebase.storage.g_2> {
    final ImageUrlListener parent;
    final private Uri downloadUri;
    final String storagePath;

    @Override
    public void onSuccess(com.google.firebase.storage.g_2 storageMetadata) {
        String contentType = storageMetadata.v();
        // A null download Uri ends the chain silently: nothing is written.
        if (downloadUri != null) {
            long timeStamp = Calendar.getInstance().getTimeInMillis();

            Map<String, Object> param = new HashMap<>();
            param.put("msg", parent.parent.parent.owner.postContent);
            // Image posts leave video and thumbnail empty and set vid_size to 0; counters start at
            // zero, views at one.
            param.put("image", downloadUri.toString());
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
            param.put("langg", parent.parent.parent.owner.language);
            param.put("wacount", 0);
            param.put("repostno", 0);
            param.put("visibleto", parent.parent.parent.owner.visibility);

            param.put("name", parent.parent.parent.owner.userName);
            param.put("rank", 1);
            // An empty string stands in when y1() returns null, so prof_pic is always set.
            if(parent.parent.parent.owner.auth.g().y1() != null) {
                param.put("prof_pic", parent.parent.parent.owner.auth.g().y1().toString());
            }
            else {
                param.put("prof_pic", "");
            }
            param.put("htags", Arrays.asList(parent.parent.parent.owner.tagArray));

            // The document id is postKey, the same key that names the storage object and the
            // database entries written after it.
            l_2<Void> documentReference = parent.parent.parent.owner.firestore.d("xpression")
                    .U(parent.parent.parent.postKey).w(param);
            documentReference.e(new ImagePostStatsListener(this, contentType));
        }
    }

    ImageMetadataListener(ImageUrlListener parent, Uri downloadUri, String storagePath) {
        this.parent = parent;
        this.downloadUri = downloadUri;
        this.storagePath = storagePath;
    }
}
