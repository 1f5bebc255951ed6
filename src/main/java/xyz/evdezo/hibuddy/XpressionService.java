/*
 * Performs the app's social write actions against Firestore and the Realtime Database: comments,
 * likes, follows, mutual buddy entries, post rank, wall copies and inactivity marking. Every
 * public method returns at once, and several hand follow-up writes to new threads. Writes complete
 * asynchronously, and their outcome is not reported back to the caller. The three Firebase handles
 * are taken when the object is built and shared by all methods. addComment ends by calling
 * updateRank. followUser chains copyPostsToWall and a topic subscription after its batch, while
 * its markInactive call starts immediately.
 */
package xyz.evdezo.hibuddy;

import android.text.TextUtils;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class XpressionService {

    /**
     * Handles come from the default Firebase instances; each XpressionService holds its own
     * references to them.
     */
    FirebaseFirestore db = FirebaseFirestore.getInstance()
            ;
    FirebaseAuth auth=FirebaseAuth.getInstance();
    DatabaseReference realtimeDb = FirebaseDatabase.getInstance().getReference();

    /**
     * Reads the followed user's five newest posts whose visibleto is "all", newest first. Each
     * post key is added to the follower's users_wall document, with one write per post. A failed
     * query writes nothing.
     */
    final void copyPostsToWall(String uid, String followerUid) {
        db.collection("xpression")
                .whereEqualTo("uid", uid)
                .whereEqualTo("visibleto", "all")
                .orderBy("time", Query.Direction.DESCENDING).limit(5L).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>(){
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Map<String, Object> wall = new HashMap<>();
                                // arrayUnion appends the key only if it is absent. Merge creates
                                // the wall document when it is missing and keeps its other fields,
                                // so repeated follows add no duplicates.
                                wall.put("postkey", FieldValue.arrayUnion((String) document.get("postkey")));

                                db.collection("users_wall")
                                        .document(followerUid)
                                        .set(wall, SetOptions.merge());
                            }
                        }
                    }
                });
    }

    /**
     * Returns without writing when buddyId is null or empty. The comment write comes first. The
     * post's counters, the hashtag stats and the rank are updated only after it succeeds, and the
     * rank uses the counts passed in, not the incremented comment count.
     */
    public void addComment(String buddyId, String msg, String name, String profile, String uid, String postKey,
                    String category, String language, Long views, Long likes, Long comments, Long repost, Long wa) {
        if (TextUtils.isEmpty(buddyId)) {
            return;
        }
        DocumentReference documentReference = db.collection("Comments")
                .document(postKey).collection("comments")
                .document()           //Auto-generated id for the comment.
                ;
        // Only the generated id is taken from this reference; the write below rebuilds the same
        // path with it.
        final String commentKey = documentReference.getId();

        Map<String, Object> commentsmap = new HashMap<>();
        commentsmap.put("profile", profile);
        commentsmap.put("buddyid", buddyId);
        commentsmap.put("time", Calendar.getInstance().getTimeInMillis());
        commentsmap.put("msg", msg);
        commentsmap.put("name", name);
        commentsmap.put("uid", uid);

        db.collection("Comments")
                .document(postKey).collection("comments")
                .document(commentKey)
                .set(commentsmap)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            //commented successfully

                            // Updating latest comment and comment count on the post
                            Map<String, Object> commentFields = new HashMap<>();
                            // The count is incremented on the server, and the latest comment text
                            // and author overwrite the previous ones.
                            commentFields.put("comments", FieldValue.increment(1L));
                            commentFields.put("latest_comment", msg);
                            commentFields.put("latest_comment_by", buddyId);

                            db.collection("xpression").document(postKey)
                                    .update(commentFields);

                            // Updating counters in hashtags, then the post rank
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    Calendar calendar = Calendar.getInstance();
                                    // Calendar months are zero-based, hence the +1. Year, month
                                    // and day are joined as text without zero padding.
                                    String dateTagKey = "" + calendar.get(Calendar.YEAR) +
                                            (calendar.get(Calendar.MONTH) + 1) +
                                            calendar.get(Calendar.DATE);

                                    // This is the same key with the day number reduced by one; the
                                    // month and year are left as they are.
                                    String dateBeforeTagKey = "" + calendar.get(Calendar.YEAR) +
                                            (calendar.get(Calendar.MONTH) + 1) +
                                            (calendar.get(Calendar.DATE) - 1);

                                    Map<String, Object> tagFieldUpdates = new HashMap<>();
                                    tagFieldUpdates.put("time", Calendar.getInstance().getTimeInMillis());
                                    tagFieldUpdates.put("cat", category);

                                    // Both day keys and the running counter are incremented. With
                                    // merge, a missing document or field starts from the increment
                                    // value.
                                    tagFieldUpdates.put(dateTagKey, FieldValue.increment(1L));
                                    tagFieldUpdates.put(dateBeforeTagKey, FieldValue.increment(1L));
                                    tagFieldUpdates.put("counter", FieldValue.increment(1L));

                                    db.collection("hashtags").document(language).collection("famous")
                                            .document(category)
                                            .set(tagFieldUpdates, SetOptions.merge());

                                    // An empty postKey skips only the rank update.
                                    if (!TextUtils.isEmpty(postKey)) {
                                        updateRank(postKey, views, likes, comments, repost, wa);
                                    }
                                }
                            }).start();
                        }
                    }
                });
    }

    /**
     * Writes a buddy entry for each side from a new thread, each with unread_post reset to 0. set
     * replaces the whole document, so adding an existing buddy again overwrites its entry and
     * resets its unread count.
     */
    public void addBuddy(String userId, String userName, String userImage, String buddyUid, String buddyName, String buddyImage) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, Object> buddiesField = new HashMap<>();
                buddiesField.put("user_uid", buddyUid);
                buddiesField.put("name", buddyName);
                buddiesField.put("image", buddyImage);
                buddiesField.put("unread_post", 0);
                // The buddy's side is written only after this write succeeds
                db.collection("users")
                        .document(userId)
                        .collection("buddies").document(buddyUid)
                        .set(buddiesField)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                final Map<String, Object> buddyUserDetails = new HashMap<>();
                                buddyUserDetails.put("user_uid", userId);
                                buddyUserDetails.put("name", userName);
                                buddyUserDetails.put("image", userImage);
                                buddyUserDetails.put("unread_post", 0);
                                db.collection("users").document(buddyUid)
                                        .collection("buddies").document(userId)
                                        .set(buddyUserDetails);
                            }
                        });
            }
        }).start();
    }

    /**
     * Records a follow in one batch with three writes: the follower's followings entry, an
     * increment of the followed user's followers_count, and the followed user's followers entry.
     * After the commit completes, whether or not it succeeded, a thread copies recent posts to the
     * follower's wall. The same thread subscribes this device to the messaging topic named by
     * followedUid.
     */
    public void followUser(String buddyId, String buddyProPic, String followedUid, String followerUid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One timestamp is shared by both entries, so their time fields match.
                long time = Calendar.getInstance().getTimeInMillis();

                Map<String, Object> followers = new HashMap<>();
                followers.put("buddyid", buddyId);
                followers.put("pro_pic", buddyProPic);
                followers.put("time", time);
                followers.put("uid", followedUid);

                // A batch commits all its writes together or none of them. The update below fails
                // if the users document does not exist, and that fails the whole batch.
                WriteBatch batchWrite = db.batch();
                batchWrite
                        .set(db.collection("followings").document(followerUid)
                                        .collection("user_followings").document(followedUid),
                                followers);

                DocumentReference userDocumentRef = db.collection("users").document(followedUid);
                batchWrite.update(userDocumentRef,
                        "followers_count", FieldValue.increment(1L));

                DocumentReference followDocumentRef = db.collection("followers")
                        .document(followedUid)
                        .collection("user_followers").document(followerUid);
                Map<String, Object> followerData = new HashMap<>();
                followerData.put("uid", followerUid);
                // The follower's photo and name come from the signed-in account, not from the
                // arguments. An absent photo is stored as an empty string.
                if (auth.getCurrentUser().getPhotoUrl() != null) {
                    followerData.put("pro_pic", auth.getCurrentUser().getPhotoUrl().toString());
                } else {
                    followerData.put("pro_pic", "");
                }
                followerData.put("name", auth.getCurrentUser().getDisplayName());
                followerData.put("time", time);

                batchWrite.set(followDocumentRef, followerData);

                batchWrite.commit()
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        copyPostsToWall(followedUid, followerUid);

                                        FirebaseMessaging.getInstance().subscribeToTopic(followedUid)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(Task<Void> task) {
                                                    }
                                                });
                                    }
                                }).start();

                            }
                        });

            }
        }).start();

        // Started right away on the calling thread, without waiting for the batch.
        markInactive(followedUid);

    }

    /**
     * Returns without writing if postKey or uid is null. The like is stored in the Realtime
     * Database keyed by uid, so a repeated like rewrites the same entry, while the likes counter
     * below increments on every call. Hashtag stats are then updated the same way as in
     * addComment.
     */
    public void likePost(String postKey, String uid, String category, String language) {
        if (postKey == null || uid == null) {
            return;
        }
        realtimeDb.child("xpress_likes").child(postKey).child(uid).setValue(uid);

        DocumentReference updateFirestorePostRef = db.collection("xpression").document(postKey);
        updateFirestorePostRef.update("likes", FieldValue.increment(1L));

        new Thread(new Runnable() {
            @Override
            public void run() {
                Calendar calendar = Calendar.getInstance();
                String dateTagKey = "" + calendar.get(Calendar.YEAR) +
                        (calendar.get(Calendar.MONTH) + 1) +
                        calendar.get(Calendar.DATE);

                String dateBeforeTagKey = "" + calendar.get(Calendar.YEAR) +
                        (calendar.get(Calendar.MONTH) + 1) +
                        (calendar.get(Calendar.DATE) - 1);

                Map<String, Object> tagFieldUpdates = new HashMap<>();
                tagFieldUpdates.put("time", Calendar.getInstance().getTimeInMillis());
                tagFieldUpdates.put("cat", category);

                tagFieldUpdates.put(dateTagKey, FieldValue.increment(1L));
                tagFieldUpdates.put(dateBeforeTagKey, FieldValue.increment(1L));
                tagFieldUpdates.put("counter", FieldValue.increment(1L));

                db.collection("hashtags").document(language).collection("famous")
                        .document(category)
                        .set(tagFieldUpdates, SetOptions.merge());
            }
        }).start();
    }

    /**
     * Computes the rank with integer division: 1, plus one point per 200 views, plus one point per
     * 4 of each of likes, comments, repost and wa. For example, views 450, likes 9, comments 3,
     * repost 0 and wa 4 give 1+2+2+0+0+1 = 6. A null argument throws on unboxing. Merge writes
     * only the rank field.
     */
    public void updateRank(String postKey, Long views, Long likes, Long comments, Long repost, Long wa) {
        Long rank = 1 + (views / 200)
                + (likes / 4) + (comments / 4)
                + (repost / 4) + (wa / 4);
        Map<String, Object> updateRank = new HashMap<>();
        updateRank.put("rank", rank);
        db.collection("xpression").document(postKey)
                .set(updateRank, SetOptions.merge());
    }

    // Marks the user inactive when last seen online more than 30 days ago.
    private void markInactive(String uid) {
        db.collection("users").document(uid).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            // getLong returns null when last_online is missing, and unboxing that
                            // null into a long then throws.
                            long lastSeenTime = task.getResult().getLong("last_online");
                            long timeSinceLastSeen = (Calendar.getInstance().getTimeInMillis() -
                                    lastSeenTime) / 1000;
                            long thresholdTime = 30 * 24 * 60 * 60L; //30 days.

                            // The comparison is strictly greater. Exactly 30 days (2,592,000
                            // seconds) does not mark the user; 31 days (2,678,400 seconds) does.
                            if (timeSinceLastSeen > thresholdTime) {
                                Map<String, Object> userInactiveMarker = new HashMap<>();
                                userInactiveMarker.put("active", false);

                                db.collection("users").document(uid)
                                        .set(userInactiveMarker, SetOptions.merge());
                            }
                        }
                    }
                });
    }
}
