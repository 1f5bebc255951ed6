/*
 * Receives the finished upload for SendImageTask and fetches its download URL for
 * ImageUrlReadyHandler; it also offers saveSentImage, which that handler calls to keep a local
 * copy.
 */
package xyz.evdezo.hibuddy;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.google.android.gms.tasks.OnSuccessListener;

class SentImageUploadHandler implements OnSuccessListener<UploadTask.TaskSnapshot> {

    final com.google.firebase.storage.StorageReference ref;
    final SendImageTask task;

    SentImageUploadHandler(SendImageTask task, com.google.firebase.storage.StorageReference ref) {
        this.task = task;
        this.ref = ref;
    }

    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        ref.getDownloadUrl()
                .addOnSuccessListener(new ImageUrlReadyHandler(this, taskSnapshot));
    }

    // keeps a local JPEG copy of the sent image in the app's files directory
    final void saveSentImage(String sentName, Uri imageSrc) throws IOException {
        // Decodes the full image through the content resolver; an unreadable URI throws
        // IOException to the caller.
        Bitmap bmp = MediaStore.Images.Media.getBitmap(task.chatting.getContentResolver(), imageSrc);
        File path = task.chatting.getFilesDir();
        File letDirectory = new File(path, "Bandhoo/images/sent");
        if (!letDirectory.exists()) {
            letDirectory.mkdirs();
        }
        // Named chat plus sentName plus .jpg, so a repeated name overwrites the earlier copy and a
        // null name gives chatnull.jpg.
        File mypath = new File(letDirectory, "chat" + sentName + ".jpg");
        FileOutputStream fos = new FileOutputStream(mypath);
        // Quality 100 keeps the most detail at the largest file size.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.close();
    }
}
