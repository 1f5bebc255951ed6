/*
 * Runs once the file upload succeeds. It first copies the chosen file into the app's private files
 * directory. It then asks Storage for the uploaded object's download URL and passes the upload
 * snapshot to UrlListener, which writes the message. The key, file name and message collection
 * chosen in FileSender travel unchanged down the chain through these fields.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.firebase.storage.UploadTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import com.google.android.gms.tasks.OnSuccessListener;

class UploadListener
        implements OnSuccessListener<UploadTask.TaskSnapshot> {
     final FileSender sender;
    final com.google.firebase.storage.StorageReference ref;
     final String postKey;
     final String fileName;
     final com.google.firebase.firestore.CollectionReference msgRef;

    // Keeps a local copy of the sent file in the app's private files directory
    private void copyToAppFiles(Uri uri) {
        // The source is resolved to a filesystem path by the activity's getFilePath, so the copy
        // reads a plain file and does not go through a content resolver.
        File sFile = new File(sender.chatBuddy.getFilePath(sender.chatBuddy, uri));
         File dir = sender.chatBuddy.getFilesDir();
        File dFile = new File(dir, "Bandhoo/files");
         // All copies go into one flat folder and are named by file name only, so two sent files
         // with the same name overwrite each other.
         File hiddenFile = new File(dFile.getAbsolutePath(), fileName);
         BufferedInputStream bis = null;
         BufferedOutputStream bos = null;
         if (!dFile.exists()) dFile.mkdirs();
         try {
              hiddenFile.createNewFile();
            bis = new BufferedInputStream(new FileInputStream(sFile));
            // false opens the file in truncate mode, so an older copy with this name is replaced,
            // not appended to.
            bos = new BufferedOutputStream(new FileOutputStream(hiddenFile, false));
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of stream; only the len bytes read in each pass are written,
            // because the last chunk is usually shorter than 1024.
            while ((len = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
         bos.flush();

         } catch (IOException e) {
            // An IO error is only printed; onSuccess still goes on to fetch the URL, so the
            // message is sent without a local copy.
            e.printStackTrace();
        } finally {
            try {
                 if (bis != null) bis.close();
                 if (bos != null) bos.close();
              } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
     }

    @Override
    public void onSuccess(UploadTask.TaskSnapshot snapshot) {
        // The copy runs in full before the download URL is requested.
        copyToAppFiles(sender.fileUri);
        ref.getDownloadUrl().addOnSuccessListener(new UrlListener(this, snapshot));
    }

    /**
     * postKey is the message's key and fileName the file name stored in the message.
     */
    UploadListener(FileSender fileSender, com.google.firebase.storage.StorageReference ref, String postKey, String fileName, com.google.firebase.firestore.CollectionReference msgRef) {
        sender = fileSender;
         this.ref = ref;
        this.postKey = postKey;
        this.fileName = fileName;
         this.msgRef = msgRef;
    }
}
