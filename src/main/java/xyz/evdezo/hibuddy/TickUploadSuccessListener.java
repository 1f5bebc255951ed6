package xyz.evdezo.hibuddy;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

class TickUploadSuccessListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
    final StorageReference tickRef;
    final VideoTickUploadListener tickListener;
    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        // Fetches the tick image's download URL only after its upload succeeds, then stores it on
        // the message.
        tickRef.getDownloadUrl().addOnSuccessListener(new TickUrlSaveListener(this));
    }

    TickUploadSuccessListener(VideoTickUploadListener videoTickUploadListener, StorageReference storageReference) {
        this.tickListener = videoTickUploadListener;
        this.tickRef = storageReference;
    }
}
