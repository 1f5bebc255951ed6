/*
 * Fetches a video message's file from Firebase Storage into the app's private files, at the first
 * path ChatVideoPlayClickListener checks. It runs on the thread that listener starts and reads the
 * message and chat activity through it. The result goes to the failure, save-success and progress
 * listeners, each given this runnable.
 */
package xyz.evdezo.hibuddy;

import com.google.firebase.storage.StorageReference;

import java.io.File;

/**
 * Downloads a video message to files/Bandhoo/videos/chat<filename>.mp4, where
 * ChatVideoPlayClickListener looks for it.
 */
class ChatVideoDownloadClickListener implements Runnable {
  final ChatVideoPlayClickListener videoItemListener;

  @Override
  public void run() {
    StorageReference storageRef;
    try {
      // The reference comes from the default storage instance. If that throws for any reason, the
      // same URL is resolved again on a second, named instance, and an exception there is not
      // caught.
      storageRef = com.google.firebase.storage.FirebaseStorage.getInstance().getReferenceFromUrl(videoItemListener.message.getVideo_file());
    } catch (Exception exception) {
      storageRef = com.google.firebase.storage.FirebaseStorage.getInstance(
          "gs://media-bucket.example").getReferenceFromUrl(videoItemListener.message.getVideo_file());
    }
    File fileDir = new File(videoItemListener.itemListener.chat.getFilesDir(), "Bandhoo/videos");
    if (!fileDir.exists()) {
      // getFile writes into this folder, so it is created first.
      fileDir.mkdirs();
    }
    File videoFile = new File(fileDir, "chat" + videoItemListener.message.getFilename() + ".mp4");
    storageRef.getFile(videoFile)
        .addOnFailureListener(new ChatVideoDownloadFailureListener(this))
        .addOnSuccessListener(new ChatVideoSaveSuccessListener(this, videoFile))
        .addOnProgressListener(new ChatVideoProgressListener(this));
  }

  ChatVideoDownloadClickListener(ChatVideoPlayClickListener videoItemListener) {
    this.videoItemListener = videoItemListener;
  }
}
