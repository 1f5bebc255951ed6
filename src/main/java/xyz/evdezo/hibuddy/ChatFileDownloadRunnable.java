/*
 * Downloads a file message's content from Firebase Storage into the app's files/Bandhoo/files
 * folder and updates the click listener's progress bar while it runs. When the download succeeds
 * and the activity is still open, it calls the click listener's onClick again.
 */
package xyz.evdezo.hibuddy;

import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;

import java.io.File;

/**
 * Downloads a file message to files/Bandhoo/files/<fileName>. Once it is there, the click
 * listener's own open path (FileProvider) shows it.
 */
class ChatFileDownloadRunnable implements Runnable {
    final ChatFileClickListener clickListener;
    final String url;
    final String fileName;

    @Override
    public void run() {
        StorageReference fileRef;
        // The default Storage instance is tried first; if it cannot resolve the URL, the named
        // bucket instance below is used instead.
        try {
            fileRef = com.google.firebase.storage.FirebaseStorage.getInstance().getReferenceFromUrl(url);
        } catch (Exception e) {
            fileRef = com.google.firebase.storage.FirebaseStorage.getInstance("gs://media-bucket.example").getReferenceFromUrl(url);
        }
        File dir = new File(clickListener.adapter.chat.getFilesDir(), "Bandhoo/files");
        // Creates the folder so that getFile has a place to write.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        fileRef.getFile(file).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // On failure the progress bar is hidden and a message is shown; no retry is made.
                clickListener.progressBar.setVisibility(View.GONE);
                Toast.makeText(clickListener.adapter.chat, clickListener.adapter.chat.getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
            }
        }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull FileDownloadTask.TaskSnapshot snapshot) {
                // Percent done, so 512 of 2048 bytes gives 25.0.
                clickListener.progressBar.setProgress((float) (snapshot.getBytesTransferred() * 100.0 / snapshot.getTotalByteCount()));
            }
        }).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot snapshot) {
                clickListener.progressBar.setVisibility(View.GONE);
                // The file now exists, so the click path opens it.
                if (!clickListener.adapter.chat.isFinishing()) clickListener.onClick(null);
            }
        });
    }

    /**
     * fileName is the name under files/Bandhoo/files, and url is the Storage location the file is
     * fetched from.
     */
    ChatFileDownloadRunnable(ChatFileClickListener clickListener, String url, String fileName) {
        this.clickListener = clickListener;
        this.url = url;
        this.fileName = fileName;
    }
}
