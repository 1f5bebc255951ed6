package xyz.evdezo.hibuddy;

import m6.l_2;

/**
 * Completion listener for the FirebaseMessaging call. It ignores the outcome, success or failure.
 */
class TopicSubscribeListener implements m6.f_2<Void>
{

    final TopicSubscribeTask task;

    TopicSubscribeListener(TopicSubscribeTask task)
    {
        this.task = task;
    }

    @Override
    public void onComplete(l_2<Void> task)
    {
    }
}
