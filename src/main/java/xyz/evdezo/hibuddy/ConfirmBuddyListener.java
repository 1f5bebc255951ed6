/*
 * Handles the Yes button of the add-buddy dialog: it starts the Firestore write on a new thread,
 * opens the buddy's chat screen, then dismisses the dialog.
 */
package xyz.evdezo.hibuddy;

import android.content.DialogInterface;
import android.content.Intent;

class ConfirmBuddyListener implements DialogInterface.OnClickListener {
    final find_buddy finder;
    final String myUid, buddyUid, buddyName, buddyImage;
    @Override
    public void onClick(DialogInterface dialog, int which) {
        new Thread(new AddBuddyRunnable(this)).start();
        // The chat opens without waiting for the write to finish, with the buddy uid passed as the
        // extra useruid.
        Intent intent = new Intent(finder, Chatting_buddy.class);
        intent.putExtra("useruid", buddyUid);
        finder.startActivity(intent);
        dialog.dismiss();
    }

    ConfirmBuddyListener(find_buddy find_buddy, String myUid, String buddyUid, String buddyName, String buddyImage) {
        this.finder = find_buddy;
        this.myUid = myUid;
        this.buddyUid = buddyUid;
        this.buddyName = buddyName;
        this.buddyImage = buddyImage;
    }
}
