package xyz.evdezo.hibuddy;

import androidx.annotation.NonNull;

import m6.f_2;
import m6.l_2;

/**
 * Re-enables the post button on every completion. ViewCountTask runs on a new thread only when
 * task.s() holds.
 */
class PostCompleteListener implements f_2<Void> {
    final Repost repost;
    final String postKey;

    @Override
    public void onComplete(@NonNull l_2<Void> task) {
        repost.postButton.setEnabled(true);
        if (task.s()) {
            new Thread(new ViewCountTask(this)).start();
        }

    }

    PostCompleteListener(Repost repost, String postKey) {
        this.repost = repost;
        this.postKey = postKey;
    }
}
