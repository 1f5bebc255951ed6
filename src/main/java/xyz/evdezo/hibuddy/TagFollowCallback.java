package xyz.evdezo.hibuddy;

import android.util.Log;

import com.google.android.gms.tasks.Task;

/**
 * Runs when a tag's follow batch completes. Only when set.isSuccessful() is true does it start
 * TopicSubscribeTask on a new thread.
 */
class TagFollowCallback implements com.google.android.gms.tasks.OnCompleteListener<Void>
{
    final Whatdoulike activity;
    final String tag;

    @Override
    public void onComplete(Task<Void> set)
    {
        if (set.isSuccessful())
        {
            // Logs each tag whose follow batch succeeded.
            Log.i("uuhhw", tag);

            Thread topicSubscribeThread = new Thread(new TopicSubscribeTask(this));
            topicSubscribeThread.start();

        }

    }

    TagFollowCallback(Whatdoulike activity, String tag)
    {
        this.activity = activity;
        this.tag = tag;

    }
}
