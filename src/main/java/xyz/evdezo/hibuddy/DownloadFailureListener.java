/*
 * Handles a failed image download. It posts a HideDownloadProgressRunnable to the UI thread and
 * shows a short toast with the add_gp2 string, reaching the activity through the task's click
 * listener and adapter.
 */
package xyz.evdezo.hibuddy;

import com.google.android.gms.tasks.OnFailureListener;

class DownloadFailureListener implements OnFailureListener {
        final DownloadTask task;

        @Override
        public void onFailure(Exception e) {
            task.clickListener.parent.activity.runOnUiThread(new HideDownloadProgressRunnable(this));
            android.widget.Toast.makeText(task.clickListener.parent.activity, task.clickListener.parent.activity.
                    getResources().getString(R.string.add_gp2), android.widget.Toast.LENGTH_SHORT).show();
        }

    DownloadFailureListener(DownloadTask task) {
        this.task = task;
    }
}
