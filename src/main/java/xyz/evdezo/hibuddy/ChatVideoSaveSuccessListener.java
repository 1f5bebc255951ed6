/*
 * Runs when a video has finished downloading to a local file. It posts ChatVideoShowThumbRunnable
 * to show the file in the row, then copies the file into the shared video collection through
 * MediaStore. On Android 10 and later, the entry is created under Movies with IS_PENDING set,
 * filled through a writable file descriptor, and published by clearing the flag. Older versions
 * insert a plain entry and copy into it.
 */
package xyz.evdezo.hibuddy;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import com.google.android.gms.tasks.OnSuccessListener;

class ChatVideoSaveSuccessListener implements OnSuccessListener<com.google.firebase.storage.FileDownloadTask.TaskSnapshot> {
  final ChatVideoDownloadClickListener videoClickListener;
  final File file;

  @Override
  public void onSuccess(com.google.firebase.storage.FileDownloadTask.TaskSnapshot chatDownloadVideo) {
    videoClickListener.videoItemListener.itemListener.chat.runOnUiThread(new ChatVideoShowThumbRunnable(this));
    try {
      ContentValues values = new ContentValues();
      Uri uri;
      // IS_PENDING keeps the half-written entry hidden from other apps until the update below sets
      // it to 0.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        values.put(MediaStore.Video.Media.DISPLAY_NAME, videoClickListener.videoItemListener.message.getFilename() + ".mp4");
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
        values.put(MediaStore.Video.Media.IS_PENDING, 1);
        uri = videoClickListener.videoItemListener.itemListener.chat.getContentResolver()
            .insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                values);
      } else {
        values.put(MediaStore.Video.Media.DISPLAY_NAME, videoClickListener.videoItemListener.message.getFilename() + ".mp4");
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        uri =
            videoClickListener.videoItemListener.itemListener.chat.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
      }
      try {
        ParcelFileDescriptor parcelFileDescriptor =
            videoClickListener.videoItemListener.itemListener.chat.getContentResolver().openFileDescriptor(uri, "w");
        FileOutputStream fos = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
        FileInputStream fis = new FileInputStream(file);
        // Copies in 8 KB chunks until read returns -1 at end of file; for example, a 20,000-byte
        // file is written as 8192, 8192 and 3616 bytes.
        byte[] buf = new byte[8192];
        int len;
        while ((len = fis.read(buf)) > 0) {
          fos.write(buf, 0, len);
        }
        fos.close();
        fis.close();
        parcelFileDescriptor.close();
      } catch (Exception ignored) {
      }
      // Reached even when the copy failed, because that error is swallowed above, so the entry is
      // published with whatever was written.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

        values.clear();
        values.put(MediaStore.Video.Media.IS_PENDING, 0);
        videoClickListener.videoItemListener.itemListener.chat.getContentResolver().update(uri, values, null, null);
      }
    } catch (Exception ignored) {
    }
  }

  ChatVideoSaveSuccessListener(ChatVideoDownloadClickListener videoClickListener, File file) {
    this.videoClickListener = videoClickListener;
    this.file = file;
  }
}
