/*
 * Runs on its own thread after a tag follow commits: it copies recent posts for the tag onto the
 * user's wall, then subscribes to that tag's messaging topic.
 */
package xyz.evdezo.hibuddy;

import com.google.firebase.messaging.FirebaseMessaging;

class TopicSubscribeTask implements Runnable
{
    final TagFollowCallback callback;

    @Override
    public void run()
    {
        // Both calls lowercase the tag so they match the keys followTag writes.
        callback.activity.copyTagPostsToWall(callback.tag.toLowerCase(), callback.activity.currentUserId);
        FirebaseMessaging.getInstance()
                .subscribeToTopic(callback.tag.toLowerCase())
                .addOnCompleteListener(new TopicSubscribeListener(this));

    }

    TopicSubscribeTask(TagFollowCallback callback)
    {
        this.callback = callback;
    }

}
