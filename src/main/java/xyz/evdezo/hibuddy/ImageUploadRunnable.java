/*
 * Prepares and uploads a picked image for a post, sharing its result through owner.imageUri on the
 * Xpression_add activity. It loads the bitmap from the content URI, scales it and saves the scaled
 * copy through owner, falling back as the catch blocks show. It then uploads whatever
 * owner.imageUri holds, with four listeners on the task, two of them for success.
 */
package xyz.evdezo.hibuddy;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.firebase.storage.StorageReference;

import java.io.FileNotFoundException;
import java.io.IOException;

// Scales the picked image to a width of 600 and uploads it to storage.
class ImageUploadRunnable implements Runnable {
    /**
     * Scaled to a fixed width of 600; the height keeps the aspect ratio, so a 1200 x 800 image
     * becomes 600 x 400.
     */
    final Uri uri;
    final String postKey;
    final Xpression_add owner;

    ImageUploadRunnable(Xpression_add owner, Uri uri, String postKey) {
        this.owner = owner;
        this.uri = uri;
        this.postKey = postKey;
    }


    @Override
    public void run() {
        try {
            Bitmap bitmap =
                    MediaStore.Images.Media.getBitmap(owner.getContentResolver(), uri);
            // Portrait example: 800 x 1200 gives a ratio of about 0.667, so height = round(600 /
            // 0.667) = 900.
            int width = 600;
            float ratio = bitmap.getWidth() /
                    (float) bitmap.getHeight();
            int height = Math.round(width / ratio);

            Bitmap scaledBitmap;
            // The last argument turns on filtering, which smooths the result when the bitmap is
            // resized.
            scaledBitmap = Bitmap.createScaledBitmap(
                    bitmap, width, height, true);

            // If saving the scaled copy returns null, the unscaled bitmap is saved instead.
            owner.imageUri = owner.saveImageToMediaStore(scaledBitmap, postKey);

            if (owner.imageUri == null) {
                owner.imageUri = owner.saveImageToMediaStore(bitmap, postKey);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // When the picked image cannot be read, the picked URI itself is uploaded unchanged.
            owner.imageUri = uri;
        } catch (IOException e) {
            e.printStackTrace();
            owner.imageUri = uri;
        } catch (NullPointerException e) {
            // Ignored; the upload below goes on with the current image URI.
        }

        // Storage path: xpress_image/<buddyId>/<buddyId><postKey>
        StorageReference fileReference =
                owner.ximagesRef.child("xpress_image")
                        .child(owner.buddyId)
                        .child(owner.buddyId + postKey);


        // ImagePostUploadListener continues toward the post document, while
        // ImagePostUploadSuccessListener only shows the toast and the review request. Both get
        // this runnable.
        fileReference.putFile(owner.imageUri)
                .addOnSuccessListener(new ImagePostUploadListener(this, fileReference))
                .addOnFailureListener(new ImagePostFailureListener(this))
                .addOnProgressListener(new ImageProgressListener(this))
                .addOnSuccessListener(new ImagePostUploadSuccessListener(this));
    }
}
