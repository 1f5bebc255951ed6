package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.firebase.storage.u_2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import m6.h_2;

/**
 * Runs after the file upload; copies the file locally, then asks for its Uri to build the message.
 */
class UploadListener
        implements h_2<u_2.b_2> {
     final FileSender sender;
    final com.google.firebase.storage.h_2 ref;
     final String postKey;
     final String fileName;
     final com.google.firebase.firestore.b_2 msgRef;

    // Keeps a local copy of the sent file in the app's private files directory
    private void copyToAppFiles(Uri uri) {
        File sFile = new File(sender.chatBuddy.getFilePath(sender.chatBuddy, uri));
         File dir = sender.chatBuddy.getFilesDir();
        File dFile = new File(dir, "Bandhoo/files");
         // The copy is named by fileName alone, so a later file with the same name replaces it.
         File hiddenFile = new File(dFile.getAbsolutePath(), fileName);
         BufferedInputStream bis = null;
         BufferedOutputStream bos = null;
         // mkdirs also creates the parent Bandhoo folder when it is missing.
         if (!dFile.exists()) dFile.mkdirs();
         try {
              hiddenFile.createNewFile();
            bis = new BufferedInputStream(new FileInputStream(sFile));
            bos = new BufferedOutputStream(new FileOutputStream(hiddenFile, false));
            byte[] buffer = new byte[1024];
            int len;
            while ((len = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
         bos.flush();

         } catch (IOException e) {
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
    public void onSuccess(u_2.b_2 snapshot) {
        // The copy finishes before the Uri request is made, so a large file delays the message.
        copyToAppFiles(sender.fileUri);
        ref.l().i(new UrlListener(this, snapshot));
    }

    /**
     * string is the post key and string2 the file name stored in the message.
     */
    UploadListener(FileSender fileSender, com.google.firebase.storage.h_2 ref, String string, String string2, com.google.firebase.firestore.b_2 documentReference) {
        sender = fileSender;
         this.ref = ref;
        postKey = string;
        fileName = string2;
         msgRef = documentReference;
    }
}
