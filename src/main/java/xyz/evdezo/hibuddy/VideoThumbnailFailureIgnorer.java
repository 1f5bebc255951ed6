package xyz.evdezo.hibuddy;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * A failed thumbnail upload is dropped; the video upload runs regardless.
 */
class VideoThumbnailFailureIgnorer implements OnFailureListener {
    final VideoSendTask videoTask;
    @Override
    public void onFailure(Exception e) {}

    VideoThumbnailFailureIgnorer(VideoSendTask videoSendTask) {
        this.videoTask = videoSendTask;
    }
}
