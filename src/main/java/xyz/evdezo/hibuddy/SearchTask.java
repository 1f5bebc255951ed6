package xyz.evdezo.hibuddy;

import com.google.firebase.firestore.Query;

class SearchTask
        implements Runnable {
    final HashtagVideoCache cache;
    final String tag;

    @Override
    public void run() {
        // A fetch starts only while fewer than three entries are cached. With three or more, run
        // does nothing.
        if (this.cache.videoData.size() < 3) {
            this.cache.firestore.d("xpression").N("htags", this.tag.toLowerCase()).z("video", Query.Direction.DESCENDING).v(30L).n().e(new SearchResultListener(this));
        }
    }

    SearchTask(HashtagVideoCache hashtagVideoCache, String tag) {
        this.cache = hashtagVideoCache;
        this.tag = tag;
    }
}
