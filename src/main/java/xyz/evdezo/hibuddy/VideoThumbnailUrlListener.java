/*
 * Stores the thumbnail's download URL in the chat's shared tempUri. VideoMessageUrlListener later
 * copies it into the video message's thumbnail field.
 */
package xyz.evdezo.hibuddy;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;

class VideoThumbnailUrlListener implements OnSuccessListener<Uri> {
    final VideoThumbnailUploadListener thumbnailListener;
    @Override
    public void onSuccess(Uri uri) {
        thumbnailListener.sendTask.chat.tempUri = uri;
    }

    VideoThumbnailUrlListener(VideoThumbnailUploadListener thumbnailListener) {
        this.thumbnailListener = thumbnailListener;
    }
}
