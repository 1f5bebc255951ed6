package xyz.evdezo.hibuddy;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * If the tick image upload fails, image_tick_one is never set.
 */
class TickUploadFailureIgnorer implements OnFailureListener {
    final VideoTickUploadListener tickListener;
    @Override
    public void onFailure(Exception e) {}

    TickUploadFailureIgnorer(VideoTickUploadListener videoTickUploadListener) {
        this.tickListener = videoTickUploadListener;
    }
}
