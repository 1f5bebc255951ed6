/*
 * Handles a finished video upload by requesting its download URL and passing it, with the upload
 * snapshot, to VideoMessageUrlListener, which builds the message. It also holds saveSentVideo.
 * That listener later runs saveSentVideo on a background thread to stream the original video from
 * its content URI into the app's files directory.
 */
package xyz.evdezo.hibuddy;

import com.google.firebase.storage.UploadTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.google.android.gms.tasks.OnSuccessListener;

class VideoFileUploadListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
    final SendVideoTask sendTask;
    final com.google.firebase.storage.StorageReference videoRef;

    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

        videoRef.getDownloadUrl().addOnSuccessListener(new VideoMessageUrlListener(this,taskSnapshot));

    }

    VideoFileUploadListener(SendVideoTask sendTask, com.google.firebase.storage.StorageReference videoRef) {
        this.sendTask = sendTask;
        this.videoRef = videoRef;
    }

    // Keeps a local copy of the sent video in the app's files directory
    void saveSentVideo(String filename) {
        // mkdirs creates every missing folder of the nested path in one call.
        File f = new File(sendTask.chat.getFilesDir(),"Bandhoo/videos/sent");

        if(!f.exists()){
            f.mkdirs();
        }

        // Example: filename vid123 becomes chatvid123.mp4 inside the sent folder.
        f = new File(f.getAbsolutePath(),"chat"+filename+".mp4");

        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            f.createNewFile();

            inputStream = sendTask.chat.getContentResolver().openInputStream(sendTask.videoUri);
            // Passing false truncates any existing file with this name rather than appending.
            outputStream = new BufferedOutputStream(new FileOutputStream(f,false));

            byte[] buffer = new byte[1024];
            int lengthRead;

            // read returns -1 at end of stream. Only lengthRead bytes are written each time, so
            // the final partial buffer adds no stale bytes.
            while ((lengthRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, lengthRead);
            }

            outputStream.flush();

        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try{
                // Closing happens in finally, so both streams close even after an IOException
                // during the copy.
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
    }

}
