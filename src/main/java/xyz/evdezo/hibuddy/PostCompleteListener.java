package xyz.evdezo.hibuddy;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Re-enables the post button on every completion. ViewCountTask runs on a new thread only when
 * task.isSuccessful() holds.
 */
class PostCompleteListener implements OnCompleteListener<Void> {
    final Repost repost;
    final String postKey;

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        repost.postButton.setEnabled(true);
        if (task.isSuccessful()) {
            new Thread(new ViewCountTask(this)).start();
        }

    }

    PostCompleteListener(Repost repost, String postKey) {
        this.repost = repost;
        this.postKey = postKey;
    }
}
