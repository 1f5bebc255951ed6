package xyz.evdezo.hibuddy;

import android.view.View;

import i1.j_2;

import y1.h_2;

class ShowImageRunnable implements Runnable{
    final DownloadSuccessListener successListener;

    @Override
    public void run() {
        // Skips the whole update once the activity is finishing, so the views of a closing screen
        // are left alone.
        if(!successListener.task.clickListener.parent.activity.isFinishing())
        {
            // Progress is hidden before the downloaded file is put into the message's imageView.
            successListener.task.clickListener.progressBar.setVisibility(View.GONE);
            com.bumptech.glide.b_2.v(successListener.task.clickListener.parent.activity)
                    .v(successListener.file)
                    .a(((h_2) h_2.t0(750, 1000).m()).i(j_2.a))
                    .P0(0.01f)
                    .C0(successListener.task.clickListener.imageView);
        }
    }

    ShowImageRunnable(DownloadSuccessListener successListener) {
        this.successListener = successListener;
    }
}
