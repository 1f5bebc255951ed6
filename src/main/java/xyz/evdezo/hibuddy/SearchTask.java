/*
 * Runs the hashtag query for up to 30 xpression posts whose htags contain the lowercased tag,
 * ordered by video descending. size counts values, nine per post, so one cached post skips the
 * query.
 */
package xyz.evdezo.hibuddy;

import com.google.firebase.firestore.Query;

class SearchTask
        implements Runnable {
    final HashtagVideoCache cache;
    final String tag;

    @Override
    public void run() {
        if (this.cache.videoData.size() < 3) {
            this.cache.firestore.collection("xpression").whereArrayContains("htags", this.tag.toLowerCase()).orderBy("video", Query.Direction.DESCENDING).limit(30L).get().addOnCompleteListener(new SearchResultListener(this));
        }
    }

    SearchTask(HashtagVideoCache hashtagVideoCache, String tag) {
        this.cache = hashtagVideoCache;
        this.tag = tag;
    }
}
