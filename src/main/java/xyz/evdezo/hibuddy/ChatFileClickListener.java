/*
 * Opens or fetches the document attached to a chat message when its file name is tapped. In
 * selection mode, a tap clears the selection instead: the action bar is reset, the row turns white
 * and the selected position goes back to 0. Otherwise the file is looked up under the app's
 * private "Bandhoo/files" folder. A missing file is downloaded on a background thread while the
 * progress bar shows. An existing file is handed to another app through an ACTION_VIEW intent.
 */
package xyz.evdezo.hibuddy;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.io.IOException;

class ChatFileClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final LinearLayout chatLayout;
    final chatting_buddy_java message;
    final CircularProgressBar progressBar;

    /**
     * Returns true only when the file's canonical path starts with the folder's canonical path
     * plus a separator. Adding the separator stops a sibling folder such as "files2" from matching
     * "files". Resolving the paths means a name like "../x" lands outside the folder and is
     * refused. An IOException while resolving counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The progress bar is shown before the thread starts. ChatFileDownloadRunnable gets this
     * listener, the URL and the name, and works off the UI thread.
     */
    private void startDownload(String url, String fileName) {
        progressBar.setVisibility(View.VISIBLE);
        Thread downloadThread= new Thread(new ChatFileDownloadRunnable(this, url, fileName));
        downloadThread.start();
    }

    @Override
    public void onClick(View v) {
        if (Chatting_buddy.selectionMode) {
            adapter.chat.resetActionBar();
            chatLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            adapter.chat.selectedItems = 0;
        } else {
            File root = adapter.chat.getFilesDir();
            File appDir = new File(root, "Bandhoo/files");
            File file = new File(appDir, message.getFilename());
            // A stored file name that resolves outside the folder ends the tap with no download
            // and no viewer.
            if (!isInsideDir(appDir, file)) {
                return;
            }
            if (!file.exists()) {
                startDownload(message.getOther_file(), message.getFilename());
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri fileUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    fileUri = FileProvider.getUriForFile(adapter.chat.getApplicationContext(), "xyz.evdezo.hibuddy.fileProvider", file);
                } else {
                    fileUri = Uri.fromFile(file);
                }
                // Pick the MIME type from the file extension
                if (file.toString().contains(".doc") || file.toString().contains(".docx")) {
                    intent.setDataAndType(fileUri, "application/msword");
                } else if (file.toString().contains(".pdf")) {
                    intent.setDataAndType(fileUri, "application/pdf");
                } else if (file.toString().contains(".ppt") || file.toString().contains(".pptx")) {
                    intent.setDataAndType(fileUri, "application/vnd.ms-powerpoint");
                } else if (file.toString().contains(".xls") || file.toString().contains(".xlsx")) {
                    intent.setDataAndType(fileUri, "application/vnd.ms-excel");
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    adapter.chat.startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                    Toast.makeText(adapter.chat, adapter.chat.getResources().getString(R.string.ftbcsf1), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    ChatFileClickListener(ChatMessageAdapter adapter, LinearLayout chatLayout, chatting_buddy_java chatting_buddy_java, CircularProgressBar circularProgressBar) {
        this.adapter = adapter;
        this.chatLayout = chatLayout;
        this.message = chatting_buddy_java;
        this.progressBar = circularProgressBar;
    }
}
