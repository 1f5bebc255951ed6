/*
 * Completes an id claim once the user's Firestore document holds the id. It marks the id as taken
 * in the realtime registry, stores it locally, and starts a background thread that writes the
 * follower records through BuddyIdSaveRunnable. It then closes the claim screen and opens
 * Xpression_add with the id.
 */
package xyz.evdezo.hibuddy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.google.android.gms.tasks.OnSuccessListener;

class BuddyIdSaveListener implements OnSuccessListener<Void>{
    final BuddyIdCheckListener checkListener;

    BuddyIdSaveListener(BuddyIdCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    @Override
    public void onSuccess(Void aVoid) {
        checkListener.activity.buddyIdRef.child(checkListener.buddyId).child("id").setValue(checkListener.buddyId);
        // This is the node Get_buddyid reads to test availability, so writing the owner's uid here
        // makes later checks report the id as taken.
        checkListener.activity.buddyIdRef.child(checkListener.buddyId).child(checkListener.buddyId).setValue(checkListener.activity.userId);
        SharedPreferences.Editor editor=checkListener.activity.prefs.edit();
        editor.putString("buddyid",checkListener.buddyId);
        editor.commit();
        Thread saveThread =new Thread(new BuddyIdSaveRunnable(this));
        saveThread.start();
        if (checkListener.activity.progressDialog !=null && checkListener.activity.progressDialog.isShowing()){
            checkListener.activity.progressDialog.dismiss();
        }
        checkListener.activity.checkButton.setVisibility(View.INVISIBLE);
        checkListener.activity.getIdButton.setVisibility(View.INVISIBLE);
        Intent intent=new Intent(checkListener.activity,Xpression_add.class);
        intent.putExtra("buddyid",checkListener.buddyId);
        checkListener.activity.startActivity(intent);
        checkListener.activity.finish();
    }
}
