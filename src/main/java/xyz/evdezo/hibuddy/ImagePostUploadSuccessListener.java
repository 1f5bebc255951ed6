/*
 * A second success callback on the same upload task as ImagePostUploadListener; it reaches the
 * Xpression_add activity through the runnable's owner.
 */
package xyz.evdezo.hibuddy;

import android.widget.Toast;

import com.google.firebase.storage.UploadTask;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Shows the toast as soon as the image upload succeeds, independent of the post document written
 * later.
 */
class ImagePostUploadSuccessListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
    final private ImageUploadRunnable parent;

    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        Toast.makeText(parent.owner, parent.owner.getResources().getString(R.string.uploaded),
                Toast.LENGTH_SHORT).show();
        // The review request follows the toast on every successful upload, and both use owner as
        // the context.
        parent.owner.requestInAppReview();

    }

    ImagePostUploadSuccessListener(ImageUploadRunnable parent) {
        this.parent = parent;
    }
}
