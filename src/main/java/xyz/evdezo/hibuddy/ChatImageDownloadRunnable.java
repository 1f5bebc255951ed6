/*
 * Runs on a worker thread to fetch a message's image from Firebase Storage into an app-private
 * images folder under getFilesDir. The target name is chat plus the message filename plus .jpg.
 * The file is passed in a one-element array so that the success listener can replace the entry
 * after decrypting.
 */
package xyz.evdezo.hibuddy;

import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.IOException;

class ChatImageDownloadRunnable implements Runnable {
  final ChatImageDownloadClickListener clickListener;

  @Override
  public void run() {
    StorageReference storageRef;
    // If the default Storage instance cannot resolve the image URL, a second lookup uses a fixed
    // bucket instance; an exception from that second lookup is not caught.
    try {
      storageRef = com.google.firebase.storage.FirebaseStorage.getInstance().getReferenceFromUrl(clickListener.message.getImage_file());
    } catch (Exception exception) {
      storageRef = com.google.firebase.storage.FirebaseStorage.getInstance(
          "gs://media-bucket.example").getReferenceFromUrl(clickListener.message.getImage_file());
    }
    File cacheDir = clickListener.itemListener.chat.getFilesDir();
    File fileDir = new File(cacheDir, "Bandhoo/images");
    if (!fileDir.exists()) {
      fileDir.mkdirs();
    }
    File[] imageFiles = {
        new File(fileDir,
            "chat" + clickListener.message.getFilename() + ".jpg")};
    // A filename with path segments could resolve outside the folder; then the progress bar is
    // swapped back for the button and no download starts.
    if (!isInsideDir(fileDir, imageFiles[0])) {
      clickListener.itemListener.chat.runOnUiThread(
          new ChatHideProgressRunnable(new ChatImageDownloadFailureListener(this)));
      return;
    }
    storageRef.getFile(imageFiles[0])
        .addOnFailureListener(new ChatImageDownloadFailureListener(this))
        .addOnSuccessListener(new ChatImageDownloadSuccessListener(this, imageFiles))
        .addOnProgressListener(new ChatProgressListener(this));
  }

  ChatImageDownloadRunnable(ChatImageDownloadClickListener clickListener) {
    this.clickListener = clickListener;
  }

  /**
   * Compares canonical paths, which resolve .. and links. The trailing separator stops a sibling
   * such as images2 from matching images, and any I/O error counts as outside.
   */
  private static boolean isInsideDir(File dir, File file) {
    try {
      String dirPath = dir.getCanonicalPath() + File.separator;
      return file.getCanonicalPath().startsWith(dirPath);
    } catch (IOException e) {
      return false;
    }
  }
}
