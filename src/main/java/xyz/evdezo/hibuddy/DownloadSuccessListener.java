/*
 * Runs when an image download completes. It first posts a ShowImageRunnable to display the file in
 * the chat row. It then decodes the downloaded JPEG and saves a copy to the shared image
 * collection, and finally asks the media scanner to scan the downloaded file.
 */
package xyz.evdezo.hibuddy;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

import com.google.android.gms.tasks.OnSuccessListener;

class DownloadSuccessListener implements OnSuccessListener<com.google.firebase.storage.FileDownloadTask.TaskSnapshot> {
    final DownloadTask task;
    final File file;

    @Override
    public void onSuccess(com.google.firebase.storage.FileDownloadTask.TaskSnapshot taskSnapshot) {
        task.clickListener.parent.activity.runOnUiThread(new ShowImageRunnable(this));

        try{
            // Any exception thrown while decoding or saving is caught and ignored by the empty
            // catch below, so the media scan after the block still runs.
            android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(String.valueOf(file));

            // Android 10 and later: save the copy into Pictures through MediaStore
            if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.Q)
            {
                ContentValues values = new ContentValues();
                android.net.Uri imageUri = null;
                // The gallery entry is named after the message's filename plus .jpg. A filename of
                // abc gives abc.jpg.
                values.put(MediaStore.Images.Media.DISPLAY_NAME, task.clickListener.message.getFilename() + ".jpg");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                imageUri = task.clickListener.parent.activity
                        .getContentResolver()
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                java.io.OutputStream output = null;
                output = task.clickListener.parent.activity
                        .getContentResolver().openOutputStream(imageUri);
                // Quality 100 is the highest JPEG setting. The stream is closed right after the
                // write.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                output.close();
            }
            else
            {
                // Below Android 10 the older insertImage call stores the bitmap under the fixed
                // title buddy_chatting.
                android.provider.MediaStore.Images.Media.insertImage(task.clickListener.parent.activity
                        .getContentResolver(), bitmap,"buddy_chatting", null);
            }
        }
        catch (java.lang.Exception e){}

        // The scan is run on the private downloaded path, and its completion callback does
        // nothing.
        MediaScannerConnection.scanFile(task.clickListener.parent.activity, new String[] { String.valueOf(file)},
                null, new MediaScanListener(this));
    }

    DownloadSuccessListener(DownloadTask task, File file) {
        this.task = task;
        this.file = file;
    }
}
