/*
 * Handles a tap on an image message row. While selection mode is on, the tap clears the selection:
 * the toolbar is reset, the row turns white and the selected position returns to 0. Otherwise the
 * tap looks for the image on disk, first as a received file in the images folder and then in its
 * sent subfolder. The first file found is shown full screen in photoZoom while the chat layout is
 * hidden.
 */
package xyz.evdezo.hibuddy;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;

class ChatImageToggleClickListener implements View.OnClickListener {
  final ChatMessageAdapter itemListener;
  final LinearLayout layout;
  final chatting_buddy_java message;

  @Override
  public void onClick(View v) {
    if (Chatting_buddy.selectionMode) {
      itemListener.chat.resetActionBar();
      layout.setBackgroundColor(Color.parseColor("#ffffff"));
      itemListener.chat.selectedItems = 0;
    } else {
      File cacheDir = itemListener.chat.getFilesDir();
      File fileDir = new File(cacheDir, "Bandhoo/images");
      if (!fileDir.exists()) {
        fileDir.mkdirs();
      }
      File sentDir = new File(fileDir, "sent");
      // Both names follow the download's pattern, chat plus the message filename plus .jpg, so an
      // image fetched by ChatImageDownloadRunnable is found at the received path.
      File receivedImageFile = new File(fileDir,
          "chat" + message.getFilename() + ".jpg");
      File sentImageFile =
          new File(sentDir, "chat" + message.getFilename() + ".jpg");

      // Each candidate must resolve inside its own folder, so a filename with path segments cannot
      // point the viewer elsewhere. If neither file exists, the tap does nothing.
      if (isInsideDir(fileDir, receivedImageFile) && receivedImageFile.exists()) {
        // Glide is not started for a finishing activity.
        if (!itemListener.chat.isFinishing()) {
          itemListener.chat.photoZoom.setVisibility(View.VISIBLE);
          com.bumptech.glide.Glide.with(itemListener.chat).load(receivedImageFile).into(itemListener.chat.photoZoom);
          itemListener.chat.chatLayout.setVisibility(View.INVISIBLE);
        }
      } else if (isInsideDir(sentDir, sentImageFile) && sentImageFile.exists()) {
        if (!itemListener.chat.isFinishing()) {
          itemListener.chat.photoZoom.setVisibility(View.VISIBLE);
          com.bumptech.glide.Glide.with(itemListener.chat).load(sentImageFile).into(itemListener.chat.photoZoom);
          itemListener.chat.chatLayout.setVisibility(View.INVISIBLE);
        }
      }
    }
  }

  ChatImageToggleClickListener(ChatMessageAdapter itemListener, LinearLayout layout,
      chatting_buddy_java message) {
    this.itemListener = itemListener;
    this.layout = layout;
    this.message = message;
  }

  /**
   * Same canonical-path containment test as the download runnable, where any I/O error means
   * outside.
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
