package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Runs once the file upload succeeds: keeps a local copy, then asks for the download URL and hands
 * it, with this upload's snapshot, to FileUrlListener.
 */
class FileSendSuccessListener implements OnSuccessListener<UploadTask.TaskSnapshot> {

    final String senderId;
    final FileSendTask sendTask;
    final String fileName;
    final StorageReference fileRef;
    final CollectionReference messageRef;
    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

        // save file to app internal storage
        copyToAppFiles(sendTask.uri);

        // The copy above finishes on this thread before this request starts.
        fileRef.getDownloadUrl().addOnSuccessListener(new FileUrlListener(this, taskSnapshot));

    }

    /**
     * Copies the source file into files/Bandhoo/files under fileName, overwriting any file of that
     * name. IO errors are printed and swallowed, so a failed copy can leave a partial or empty
     * file and does not stop the URL lookup.
     */
    private void copyToAppFiles(Uri uri) {
        File s = new File(sendTask.chatGroup.getFilePath(sendTask.chatGroup, uri));
        File mFileFolder = sendTask.chatGroup.getFilesDir();
        File f = new File(mFileFolder, "Bandhoo/" + "files");
        if (!f.exists()) {
            f.mkdirs();
        }
        File d = new File(f.getAbsolutePath(), fileName);
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            d.createNewFile();
            inputStream = new BufferedInputStream(new FileInputStream(s));
            outputStream = new BufferedOutputStream(new FileOutputStream(d, false));
            // Copies in 1024-byte chunks; read returns -1 at end of stream.
            byte[] my_buffer = new byte[1024];
            int lengt_;
            while ((lengt_ = inputStream.read(my_buffer)) != -1) {
                outputStream.write(my_buffer, 0, lengt_);
            }
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    FileSendSuccessListener(FileSendTask fileSendTask, StorageReference fileRef, String senderId, String fileName, CollectionReference messageRef) {
        this.sendTask = fileSendTask;
        this.fileRef = fileRef;
        this.senderId = senderId;
        this.fileName = fileName;
        this.messageRef = messageRef;
    }
}
