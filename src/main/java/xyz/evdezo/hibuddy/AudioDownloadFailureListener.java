/*
 * Handles a failed audio download: it posts a HideAudioProgressRunnable to the UI thread, which
 * hides the player's progress bar, then shows a short toast with the add_gp2 string.
 */
package xyz.evdezo.hibuddy;

import com.google.android.gms.tasks.OnFailureListener;

class AudioDownloadFailureListener implements OnFailureListener {
    final AudioDownloadTask task;

    @Override
    public void onFailure(Exception e) {
        task.parent.adapter.activity.runOnUiThread(new HideAudioProgressRunnable(this));
        android.widget.Toast.makeText(task.parent.adapter.activity, task.parent.adapter.activity.
                getResources().getString(R.string.add_gp2), android.widget.Toast.LENGTH_SHORT).show();
    }

    AudioDownloadFailureListener(AudioDownloadTask task) {
        this.task = task;
    }
}
