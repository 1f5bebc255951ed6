/*
 * Handles taps on a group file entry, using the adapter's activity for paths, toasts and starting
 * the viewer. When the file is missing, the download's completion calls onClick again with the
 * same view, so the second pass finds the file and opens it.
 */
package xyz.evdezo.hibuddy;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.io.IOException;

/**
 * Tap on a group file row's name, as ChatFileClickListener is for the 1:1 chat (whose types it
 * cannot take): in selection mode it ends the selection; otherwise it opens
 * files/Bandhoo/files/<filename> with ACTION_VIEW through the FileProvider, downloading
 * other_file there first when it is absent.
 */
class GroupFileClickListener implements View.OnClickListener {
    final Chatting_group.GroupChatAdapter parent;
    final LinearLayout layout;
    final chatting_group_java message;
    final CircularProgressBar progressBar;

    @Override
    public void onClick(final View v) {
        if (Chatting_group.isActionMode) {
            parent.activity.resetToolbar();
            layout.setBackgroundColor(Color.parseColor("#ffffff"));
            parent.activity.selectedPosition = 0;
            return;
        }
        File dir = new File(parent.activity.getFilesDir(), "Bandhoo/files");
        File file = new File(dir, message.getFilename());
        // A name that resolves outside the folder is ignored, as in ChatFileClickListener.
        try {
            // The appended separator requires a real child of the folder. A name like ../x.pdf
            // canonicalizes to .../Bandhoo/x.pdf and fails, as does anything in a sibling such as
            // files2. An IOException while resolving either path also ends the tap.
            if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) return;
        } catch (IOException e) {
            return;
        }
        if (!file.exists()) {
            // getFile needs the parent folder to exist.
            dir.mkdirs();
            progressBar.setVisibility(View.VISIBLE);
            FirebaseStorage.getInstance().getReferenceFromUrl(message.getOther_file()).getFile(file)
                    .addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<FileDownloadTask.TaskSnapshot> task) {
                            // The bar is hidden whatever the outcome, and a failure shows the
                            // add_gp2 text. On success the method runs again unless the activity
                            // is finishing; that run checks selection mode first, then finds the
                            // file and opens it.
                            progressBar.setVisibility(View.GONE);
                            if (!task.isSuccessful()) {
                                Toast.makeText(parent.activity, parent.activity.getResources().getString(R.string.add_gp2), Toast.LENGTH_SHORT).show();
                            } else if (!parent.activity.isFinishing()) {
                                onClick(v);
                            }
                        }
                    });
            return;
        }
        // The content URI lets another app read a file in this app's private storage.
        Uri fileUri = FileProvider.getUriForFile(parent.activity.getApplicationContext(), "xyz.evdezo.hibuddy.fileProvider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type comes from the content resolver for that URI. The read flag lets the
        // receiving app open it, and NEW_TASK starts the viewer in its own task.
        intent.setDataAndType(fileUri, parent.activity.getContentResolver().getType(fileUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            parent.activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            Toast.makeText(parent.activity, parent.activity.getResources().getString(R.string.ftbcsf1), Toast.LENGTH_SHORT).show();
        }
    }

    GroupFileClickListener(Chatting_group.GroupChatAdapter parent, LinearLayout layout, chatting_group_java message,
                           CircularProgressBar progressBar) {
        this.parent = parent;
        this.layout = layout;
        this.message = message;
        this.progressBar = progressBar;
    }
}
