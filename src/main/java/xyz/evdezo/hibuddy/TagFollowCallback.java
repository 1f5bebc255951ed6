package xyz.evdezo.hibuddy;

import android.util.Log;

import m6.l_2;

/**
 * Runs when a tag's follow batch completes. Only when set.s() is true does it start
 * TopicSubscribeTask on a new thread.
 */
class TagFollowCallback implements m6.f_2<Void>
{
    final Whatdoulike activity;
    final String tag;

    @Override
    public void onComplete(l_2<Void> set)
    {
        if (set.s())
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
