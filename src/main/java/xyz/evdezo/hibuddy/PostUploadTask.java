/*
 * Builds one text-only post document and writes it to the "xpression" collection under a freshly
 * generated key. When the write completes successfully, it clears the input field and starts a
 * thread that tags users' walls, stores the location and raises the author's post count. It then
 * records today's view and indexes the post by buddy in the Realtime Database. A separate success
 * listener shows a toast and asks for an in-app review. A failed write does none of these.
 */
package xyz.evdezo.hibuddy;

import android.widget.Toast;

import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.GeoPoint;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

// Writes a new text post to Firestore.
 class PostUploadTask implements Runnable {
    final String postText;
    final Xpression_add owner;
    PostUploadTask(Xpression_add owner, String postText) {
        this.owner = owner;
        this.postText = postText;
    }

    @Override
    public void run() {
        final long currentTime = Calendar.getInstance().getTimeInMillis();
        // document() with no argument only generates an id on the client. The same key is used as
        // both the document id and the "postkey" field, so the two always match.
        final String postKey = owner.firestoreDb.collection("xpression").document().getId();

        Map<String, Object> xExpressionMap = new HashMap<>();
        xExpressionMap.put("msg", postText);
        // Media fields are stored as empty strings and a zero size because this task posts text
        // only.
        xExpressionMap.put("image", "");
        xExpressionMap.put("video", "");
        xExpressionMap.put("buddyid", owner.buddyId);
        xExpressionMap.put("time", currentTime);
        xExpressionMap.put("postkey", postKey);
        xExpressionMap.put("thumbnail", "");
        xExpressionMap.put("vid_size", 0);
        xExpressionMap.put("uid", owner.userId);
        xExpressionMap.put("comments", 0);
        xExpressionMap.put("likes", 0);
        // Views start at 1 to count the author, whose view is recorded after the write. Rank
        // starts at 1, the same base value that updateRank adds its points to.
        xExpressionMap.put("views", 1);
        xExpressionMap.put("cat", owner.category);
        xExpressionMap.put("langg", owner.selectedLanguage);
        xExpressionMap.put("wacount", 0);
        xExpressionMap.put("repostno", 0);
        xExpressionMap.put("visibleto", owner.visibility);
        xExpressionMap.put("name", owner.userName);
        xExpressionMap.put("rank", 1);
        // prof_pic falls back to an empty string, so the field is present on every post.
        if (owner.firebaseAuth.getCurrentUser().getPhotoUrl() != null) {
            xExpressionMap.put("prof_pic", owner.firebaseAuth.getCurrentUser().getPhotoUrl().toString());
        } else {
            xExpressionMap.put("prof_pic", "");
        }
        // Arrays.asList wraps the hashtag array as a List, which Firestore stores as an array
        // field.
        xExpressionMap.put("htags", Arrays.asList(owner.hashtagArray));


        owner.firestoreDb.collection("xpression")
                .document(postKey)
                .set(xExpressionMap)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // A failed write stops here. The success listener below does not fire
                        // either, so no toast appears.
                        if (!task.isSuccessful()) {
                            return;
                        }
                        owner.postEditText.setText("");

                        // Task listeners added without an executor run on the main thread, so the
                        // follow-up writes are started from a separate thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                owner.tagUsersWall(postKey);
                                // Store the post location only if both coordinates are set
                                if (owner.latitude != null && owner.longitude != null) {
                                    owner.followingQuery.setLocation(postKey,
                                            new GeoPoint(owner.latitude,
                                                    owner.longitude));
                                }
                                // FieldValue.increment is applied on the server, so concurrent
                                // posts by the same user each add one.
                                owner.firestoreDb.collection("users")
                                        .document(owner.userId)
                                        .update("posts_count", FieldValue.increment(1L));
                            }
                        }).start();

                        // To check if the user has viewed the xpression
                        String date;
                        // The key is eight digits: two-digit day, two-digit month, then four-digit
                        // year. This gives one entry per user per calendar day.
                        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy",
                                Locale.getDefault());
                        Date now = new Date();
                        date = sdf.format(now);
                        owner.database
                                .child("xpress_views")
                                .child(postKey)
                                .child(owner.userId)
                                .child(date)
                                .setValue(Boolean.TRUE);

                        // Index the post under the buddy; the negated time sorts newest first.
                        owner.database
                                .child("xpress_userby")
                                .child(owner.buddyId)
                                .child(postKey)
                                .setValue(-(new Date().getTime()));
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Runs only when the set succeeded. The review request follows the toast.
                        Toast.makeText(owner,
                                "uploaded successfully",
                                Toast.LENGTH_SHORT).show();

                        owner.requestInAppReview();
                    }
                });
    }
}
