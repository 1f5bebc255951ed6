/*
 * Downloads one audio message from a Firebase Storage URL into the app's files directory under
 * Bandhoo/audio_gp, using fileName as its name. The failure, progress and success listeners
 * attached to the download report back to the AudioMessagePlayer through runnables posted on the
 * UI thread.
 */
package xyz.evdezo.hibuddy;

import com.google.firebase.storage.StorageReference;

import java.io.File;

class AudioDownloadTask implements Runnable {
    final AudioMessagePlayer parent;
    final String path;
    final String fileName;

    @Override
    public void run() {
        StorageReference fileRef = com.google.firebase.storage.FirebaseStorage.getInstance().getReferenceFromUrl(path);
        File file = new File(parent.adapter.activity.getFilesDir(), "Bandhoo/audio_gp");
        boolean exists = file.exists();
        // mkdirs also creates any missing parent folders, so the download has a directory to write
        // into on first use.
        if (!exists) {
            file.mkdirs();
        }
        File file1 = new File(file, fileName);
        fileRef.getFile(file1).addOnFailureListener(new AudioDownloadFailureListener(this))
                .addOnProgressListener(new AudioProgressListener(this)).addOnSuccessListener(new AudioDownloadSuccessListener(this, file1));
    }

    AudioDownloadTask(AudioMessagePlayer parent, String path, String fileName) {
        this.parent = parent;
        this.path = path;
        this.fileName = fileName;
    }
}
