/*
 * Runs the confirmed buddy write off the UI thread: run() reads the listener's ids, buddy name and
 * image and passes them to the activity's addBuddy.
 */
package xyz.evdezo.hibuddy;

class AddBuddyRunnable implements Runnable {
    final ConfirmBuddyListener listener;
    AddBuddyRunnable(ConfirmBuddyListener confirmBuddyListener) {
        this.listener = confirmBuddyListener;
    }

    @Override
    public void run() {
        ConfirmBuddyListener confirmBuddyListener = this.listener;
        confirmBuddyListener.finder.addBuddy(confirmBuddyListener.myUid, confirmBuddyListener.buddyUid,
                confirmBuddyListener.buddyName, confirmBuddyListener.buddyImage);
    }
}
