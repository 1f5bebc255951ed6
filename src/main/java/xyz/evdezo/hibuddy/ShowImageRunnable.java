/*
 * Displays a downloaded chat image on the UI thread. Unless the activity is finishing, it hides
 * the progress bar and has Glide load the file into the message's image view.
 */
package xyz.evdezo.hibuddy;

import android.view.View;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

class ShowImageRunnable implements Runnable{
    final DownloadSuccessListener successListener;

    @Override
    public void run() {
        if(!successListener.task.clickListener.parent.activity.isFinishing())
        {
            successListener.task.clickListener.progressBar.setVisibility(View.GONE);
            // The image is scaled to fit within 750 by 1000 pixels and cached on disk in every
            // form. A thumbnail at 0.01 of that size shows first.
            com.bumptech.glide.Glide.with(successListener.task.clickListener.parent.activity)
                    .load(successListener.file)
                    .apply(((RequestOptions) RequestOptions.overrideOf(750, 1000).fitCenter()).diskCacheStrategy(DiskCacheStrategy.ALL))
                    .thumbnail(0.01f)
                    .into(successListener.task.clickListener.imageView);
        }
    }

    ShowImageRunnable(DownloadSuccessListener successListener) {
        this.successListener = successListener;
    }
}
