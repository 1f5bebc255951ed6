/*
 * Handles the hashtag query result for a SearchTask: on success each post document with a
 * thumbnail adds nine field strings to the cache's multimap under that thumbnail, then the same
 * selection as HashtagVideoCache.loadLatest runs. A failed query leaves the cache untouched.
 */
package xyz.evdezo.hibuddy;

import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class SearchResultListener
                implements OnCompleteListener<QuerySnapshot> {
            final SearchTask task;

            @Override
            public void onComplete(Task<QuerySnapshot> resultTask) {
                if (resultTask.isSuccessful()) {
                    for (QueryDocumentSnapshot documentSnapshot : resultTask.getResult()) {
                        // Documents without a thumbnail are skipped; every other field read below
                        // must be present, since calling toString on a missing field throws.
                        if (documentSnapshot.get("thumbnail") == null) continue;
                        // The put order fixes the value indexes read back as 0 to 8; a thumbnail
                        // repeated across documents collects 18 values, and only the first nine
                        // are read.
                        this.task.cache.videoData.put(documentSnapshot.get("thumbnail").toString(), documentSnapshot.get("video").toString());
                        this.task.cache.videoData.put(documentSnapshot.get("thumbnail").toString(), documentSnapshot.get("postkey").toString());
                        this.task.cache.videoData.put(documentSnapshot.get("thumbnail").toString(), documentSnapshot.get("views").toString());
                        this.task.cache.videoData.put(documentSnapshot.get("thumbnail").toString(), documentSnapshot.get("buddyid").toString());
                        // time must be stored as a Long of epoch milliseconds; it is rewritten as
                        // a 14-digit yyyyMMddHHmmss string in the device's time zone.
                        this.task.cache.videoData.put(documentSnapshot.get("thumbnail").toString(), new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date((Long)documentSnapshot.get("time"))));
                        this.task.cache.videoData.put(documentSnapshot.get("thumbnail").toString(), documentSnapshot.get("likes").toString());
                        this.task.cache.videoData.put(documentSnapshot.get("thumbnail").toString(), documentSnapshot.get("wacount").toString());
                        this.task.cache.videoData.put(documentSnapshot.get("thumbnail").toString(), documentSnapshot.get("prof_pic").toString());
                        this.task.cache.videoData.put(documentSnapshot.get("thumbnail").toString(), documentSnapshot.get("uid").toString());
                    }
                    if (this.task.cache.videoData.size() > 0) {
                        // Drops the post shown last so it is not picked again; on the first run
                        // lastKey is null and nothing is removed.
                        this.task.cache.videoData.removeAll(this.task.cache.lastKey);
                        if (this.task.cache.videoData.size() > 0) {
                            this.task.cache.searchTag = this.task.tag;
                            // Picks the last key in the key set's iteration order and records it
                            // in lastKey so the next pick removes it.
                            this.task.cache.currentKey = this.task.cache.videoData.keySet().toArray()[this.task.cache.videoData.keySet().size() - 1].toString();
                            this.task.cache.lastKey = this.task.cache.currentKey;
                            this.task.cache.video = this.task.cache.videoData.get(this.task.cache.currentKey).get(0);
                            this.task.cache.postKey = this.task.cache.videoData.get(this.task.cache.currentKey).get(1);
                            // Long.valueOf throws NumberFormatException if the stored number's
                            // text is not an integer, for example 12.0.
                            this.task.cache.views = Long.valueOf(this.task.cache.videoData.get(this.task.cache.currentKey).get(2));
                            this.task.cache.buddyId = this.task.cache.videoData.get(this.task.cache.currentKey).get(3);
                            this.task.cache.time = this.task.cache.videoData.get(this.task.cache.currentKey).get(4);
                            this.task.cache.likes = Long.valueOf(this.task.cache.videoData.get(this.task.cache.currentKey).get(5));
                            this.task.cache.waCount = Long.valueOf(this.task.cache.videoData.get(this.task.cache.currentKey).get(6));
                            this.task.cache.profPic = this.task.cache.videoData.get(this.task.cache.currentKey).get(7);
                            this.task.cache.uid = this.task.cache.videoData.get(this.task.cache.currentKey).get(8);
                        }
                    }
                }
            }

            /**
             * Ties the listener to its task so it can reach both the cache and the searched tag.
             */
            SearchResultListener(SearchTask searchTask) {
                this.task = searchTask;
            }
        }
