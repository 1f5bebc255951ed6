// Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android-Image-Cropper is not served here):
// only the nested types the app uses; the crop itself is done by CropImageActivity without a view.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public class CropImageView {
    private CropImageView() {}

    public enum Guidelines {
        OFF,
        ON_TOUCH,
        ON
    }

    /**
     * Unlike the library's CropResult, this holds no crop rectangle, points or rotation.
     */
    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /** The cropped image's Uri (a JPEG in the cache dir), or null on failure. */
        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
