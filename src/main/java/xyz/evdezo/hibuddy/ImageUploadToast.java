package xyz.evdezo.hibuddy;

import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.UploadTask;

class ImageUploadToast implements OnSuccessListener<UploadTask.TaskSnapshot> {
    final ImageUploadTask imageTask;
    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        // Shows the done message as soon as the upload succeeds, before the download URL has been
        // fetched.
        Toast.makeText(imageTask.chatGroup, imageTask.chatGroup.getResources().getString(R.string.done), Toast.LENGTH_SHORT).show();
    }

    ImageUploadToast(ImageUploadTask imageUploadTask) {
        this.imageTask = imageUploadTask;
    }
}
