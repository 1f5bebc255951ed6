/*
 * Success callback for a group video upload. It holds the uploaded StorageReference and the
 * VideoSendTask that supplies chatGroup and videoUri. On success it asks fileRef for its download
 * URL and passes that, with the upload snapshot, to VideoMessagePoster.
 */
package xyz.evdezo.hibuddy;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs when the video upload succeeds; chains the download-URL fetch and provides the local save
 * used by SaveVideoTask.
 */
class GroupVideoFileUploadListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
    final StorageReference fileRef;
    final VideoSendTask videoTask;
    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        fileRef.getDownloadUrl().addOnSuccessListener(new VideoMessagePoster(this, taskSnapshot));
    }

    /**
     * Copies the picked video into files/Bandhoo/videos/sent, e.g. genName "vid123" gives
     * "chatvid123.mp4", overwriting any file of that name. IO errors are printed and swallowed,
     * which can leave a partial file.
     */
    final void saveVideoToAppFiles(String genName) {
        File mFileFolder = videoTask.chatGroup.getFilesDir();
        // This is the sent folder that ChatVideoPlayClickListener falls back to when no received
        // copy exists.
        File f = new File(mFileFolder, "Bandhoo/" + "videos/sent");
        if (!f.exists()) {
            f.mkdirs();
        }
        File d = new File(f.getAbsolutePath(), "chat" + genName + ".mp4");
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // createNewFile does nothing when the file already exists. The stream below opens it
            // with append false, which truncates the old contents.
            d.createNewFile();
            inputStream = videoTask.chatGroup.getContentResolver().openInputStream(videoTask.videoUri);
            outputStream = new BufferedOutputStream(new FileOutputStream(d, false));
            byte[] my_buffer = new byte[1024];
            int lengt_;
            // read returns -1 at the end of the stream. Only the count actually read is written,
            // so a last chunk of 300 bytes writes 300, not 1024.
            while ((lengt_ = inputStream.read(my_buffer)) != -1) {
                outputStream.write(my_buffer, 0, lengt_);
            }
            // Flushing pushes the buffered tail into the file before the streams are closed.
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

    GroupVideoFileUploadListener(VideoSendTask videoSendTask, StorageReference storageReference) {
        this.videoTask = videoSendTask;
        this.fileRef = storageReference;
    }
}
