package xyz.evdezo.hibuddy;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Image upload failures are dropped without telling the user.
 */
class ImageUploadFailureIgnorer implements OnFailureListener {
    final ImageUploadTask imageTask;
    @Override
    public void onFailure(Exception e) {}

    ImageUploadFailureIgnorer(ImageUploadTask imageUploadTask) {
        this.imageTask = imageUploadTask;
    }
}
