/*
 * Last step of the group photo chain: with the uploaded photo's download URL it starts a
 * background SaveGroupTask, then dismisses the dialog, shows a toast, opens Chatscreen and
 * finishes Add_group without waiting for the save.
 */
package xyz.evdezo.hibuddy;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;

class DownloadUrlListener implements OnSuccessListener<Uri> {

     /**
      * Gives access to the Add_group activity and to the group id and name.
      */
     final PhotoUploadListener photoUploadListener;
     DownloadUrlListener(final PhotoUploadListener listener) {
         photoUploadListener = listener;
     }

     @Override
     public void onSuccess(Uri downloadURL) {
         new Thread(new SaveGroupTask(this, downloadURL)).start();

         if(photoUploadListener.addGroup.progressDialog != null && photoUploadListener.addGroup.progressDialog.isShowing()){
             photoUploadListener.addGroup.progressDialog.dismiss();
         }

         Toast.makeText(photoUploadListener.addGroup, photoUploadListener.addGroup.getResources().getString(R.string.add_gp3), Toast.LENGTH_LONG).show();


         photoUploadListener.addGroup.startActivity(new Intent(photoUploadListener.addGroup, Chatscreen.class));
         photoUploadListener.addGroup.finish();
     }
}
