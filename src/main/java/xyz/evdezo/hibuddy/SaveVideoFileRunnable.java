/*
 * Copies the sent video to local storage under the chat's current pendingName.
 * VideoMessageUrlListener runs it on a new background thread.
 */
package xyz.evdezo.hibuddy;

class SaveVideoFileRunnable implements Runnable{
    final VideoMessageUrlListener messageListener;
    @Override
    public void run() {
        messageListener.fileListener.saveSentVideo(messageListener.fileListener.sendTask.chat.pendingName);

    }

    SaveVideoFileRunnable(VideoMessageUrlListener messageListener) {
        this.messageListener = messageListener;
    }
}
