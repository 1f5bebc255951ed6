/*
 * Calls Get_buddyid.saveBuddyId on the thread running it, passing the current user's id and the
 * claimed id.
 */
package xyz.evdezo.hibuddy;

class BuddyIdSaveRunnable implements Runnable{
    final BuddyIdSaveListener saveListener;


    BuddyIdSaveRunnable(BuddyIdSaveListener saveListener) {
        this.saveListener = saveListener;
    }

    @Override
    public void run() {
        saveListener.checkListener.activity.saveBuddyId(saveListener.checkListener.activity.userId,saveListener.checkListener.buddyId);
    }
}
