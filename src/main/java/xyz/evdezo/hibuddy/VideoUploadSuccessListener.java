package xyz.evdezo.hibuddy;

import android.widget.Toast;

import com.google.firebase.storage.u_2;

import m6.h_2;

/**
 * Shows the toast as soon as the video upload succeeds, independent of the post document written
 * later.
 */
class VideoUploadSuccessListener implements h_2<u_2.b_2> {
    final private VideoPostUploadRunnable parent;

    @Override
    public void onSuccess(u_2.b_2 taskSnapshot) {
        Toast.makeText(parent.owner, parent.owner.getResources().getString(R.string.uploaded),
                Toast.LENGTH_SHORT).show();
        parent.owner.requestInAppReview();
    }

    VideoUploadSuccessListener(VideoPostUploadRunnable parent) {
        this.parent = parent;
    }
}
