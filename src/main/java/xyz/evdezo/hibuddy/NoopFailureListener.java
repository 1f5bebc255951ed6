/*
 * Failure listener for the counter transaction that does nothing, so a failed transaction ends
 * buddy-id creation with no message or retry.
 */
package xyz.evdezo.hibuddy;

import com.google.android.gms.tasks.OnFailureListener;

class NoopFailureListener implements OnFailureListener {
    private final BuddyIdCreator creator;

    NoopFailureListener(BuddyIdCreator creator) {
        this.creator = creator;
    }

    @Override
    public void onFailure(Exception exception) {

    }
}
