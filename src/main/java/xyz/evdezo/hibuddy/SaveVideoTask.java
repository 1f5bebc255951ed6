package xyz.evdezo.hibuddy;

class SaveVideoTask implements Runnable {
    final VideoMessagePoster poster;
    @Override
    public void run() {
        // Runs on its own thread so copying a large video does not block the callback.
        poster.fileListener.saveVideoToAppFiles(poster.fileListener.videoTask.chatGroup.uploadFileName);
    }

    SaveVideoTask(VideoMessagePoster videoMessagePoster) {
        this.poster = videoMessagePoster;
    }
}
