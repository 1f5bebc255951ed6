package xyz.evdezo.hibuddy;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

class ImageUploadListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
    final ImageUploadTask imageTask;
    final StorageReference imageRef;

    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        // The download URL is requested only after the upload succeeds; ImageUrlListener stores
        // the result.
        imageRef.getDownloadUrl().addOnSuccessListener(new ImageUrlListener(this));
    }

    ImageUploadListener(ImageUploadTask imageUploadTask, StorageReference storageReference) {
        this.imageTask = imageUploadTask;
        imageRef = storageReference;
    }
}
