/*
 * Downloads a chat image from Firebase Storage into the files directory under Bandhoo/images and
 * attaches failure, success and progress listeners. If resolving the message's URL against the
 * default storage instance throws, it resolves it again against a second named bucket.
 */
package xyz.evdezo.hibuddy;

import com.google.firebase.storage.StorageReference;

import java.io.File;

class DownloadTask implements Runnable{
    final DownloadClickListener clickListener;

    @Override
    public void run() {
        StorageReference fileRef = null;
        try{
            fileRef = com.google.firebase.storage.FirebaseStorage.getInstance().getReferenceFromUrl(clickListener.message.getImage_file());
        }catch(java.lang.Exception e) {
            fileRef = com.google.firebase.storage.FirebaseStorage.getInstance("gs://chat-images.example").getReferenceFromUrl(clickListener.message.getImage_file());
        }
        File file = new File(clickListener.parent.activity.getFilesDir(), "Bandhoo/images");
        boolean exists = file.exists();
        if (!exists) {
            file.mkdirs();
        }
        // ImageClickListener looks for this same name, chat plus the filename plus .jpg, so the
        // two must stay in step. A filename of abc gives chatabc.jpg.
        File file1 = new File(file, "chat" + clickListener.message.getFilename() + ".jpg");
        // Failure, success and progress listeners are attached to the result of getFile(file1).
        fileRef.getFile(file1).addOnFailureListener(new DownloadFailureListener(this)).addOnSuccessListener(new DownloadSuccessListener(this, file1))
                .addOnProgressListener(new DownloadProgressListener(this));
    }

    DownloadTask(DownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
