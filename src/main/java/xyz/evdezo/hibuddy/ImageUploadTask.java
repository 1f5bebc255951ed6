package xyz.evdezo.hibuddy;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.firebase.storage.StorageReference;

import java.io.FileNotFoundException;
import java.io.IOException;

// Scales the picked image to a width of 600 and uploads it to storage.
class ImageUploadTask implements Runnable {
    /**
     * Scaled to a fixed width of 600; the height keeps the aspect ratio, so a 1200 x 800 image
     * becomes 600 x 400.
     */
    final Uri uri;
    final String imageName;
    final Xpression_add owner;

    ImageUploadTask(Xpression_add owner, Uri uri, String imageName) {
        this.owner = owner;
        this.uri = uri;
        this.imageName = imageName;
    }


    @Override
    public void run() {
        try {
            Bitmap bitmap =
                    MediaStore.Images.Media.getBitmap(owner.getContentResolver(), uri);
            int width = 600;
            float ratio = bitmap.getWidth() /
                    (float) bitmap.getHeight();
            int height = Math.round(width / ratio);

            Bitmap scaledBitmap;
            scaledBitmap = Bitmap.createScaledBitmap(
                    bitmap, width, height, true);

            // If saving the scaled copy returns null, the unscaled bitmap is saved instead.
            owner.imageUri = owner.saveImageToMediaStore(scaledBitmap, imageName);

            if (owner.imageUri == null) {
                owner.imageUri = owner.saveImageToMediaStore(bitmap, imageName);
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

        // Storage path: xpress_image/<buddyId>/<buddyId><imageName>
        StorageReference fileReference =
                owner.ximagesRef.d("xpress_image")
                        .d(owner.buddyId)
                        .d(owner.buddyId + imageName);


        fileReference.x(owner.imageUri)
                .i(new ImageUploadListener(this, fileReference))
                .g(new NoOpFailureListener(this))
                .K(new ImageProgressListener(this))
                .i(new ImageUploadSuccessListener(this));
    }
}
