/*
 * Listens for the end of the topic subscription that TopicSubscribeTask starts; its onComplete
 * ignores the outcome.
 */
package xyz.evdezo.hibuddy;

import com.google.android.gms.tasks.Task;

class TopicSubscribeListener implements com.google.android.gms.tasks.OnCompleteListener<Void>
{

    final TopicSubscribeTask task;

    TopicSubscribeListener(TopicSubscribeTask task)
    {
        this.task = task;
    }

    @Override
    public void onComplete(Task<Void> task)
    {
    }
}
