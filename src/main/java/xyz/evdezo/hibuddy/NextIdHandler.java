/*
 * Turns the counter value into a candidate buddy id, reads that id once from the buddy database,
 * and passes the read result and the id to AutoBuddyIdCheckListener.
 */
package xyz.evdezo.hibuddy;

import com.google.android.gms.tasks.OnSuccessListener;

class NextIdHandler implements OnSuccessListener<Long> {
    final BuddyIdCreator creator;

    NextIdHandler(BuddyIdCreator creator) {
        this.creator = creator;
    }

    @Override
    public void onSuccess(Long aLong) {

        // candidate buddyid from the name prefix and the counter
        String punBId = creator.name.replaceAll(" ", "").replace(".", "a").substring(0, 5) +
                (aLong + 1);

        creator.activity.buddyDatabase.child("buddyid").child(punBId).child(punBId)
                .addListenerForSingleValueEvent(new AutoBuddyIdCheckListener(NextIdHandler.this, punBId));
    }
}
