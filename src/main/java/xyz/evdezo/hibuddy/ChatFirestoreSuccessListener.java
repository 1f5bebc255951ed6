/*
 * Handles a finished Firestore query for the chat. A non-null result hides the loading text. A
 * null result replaces that text with a string resource, but only while the activity is not
 * finishing.
 */
package xyz.evdezo.hibuddy;

import android.view.View;

import com.google.firebase.firestore.QuerySnapshot;

import com.google.android.gms.tasks.OnSuccessListener;

class ChatFirestoreSuccessListener implements OnSuccessListener<QuerySnapshot> {
  final ChatMessageAdapter itemListener;

  @Override
  public void onSuccess(QuerySnapshot documentSnapshots) {
    if (documentSnapshots != null) {
      itemListener.chat.loadingText.setVisibility(View.INVISIBLE);
    } else {
      if (!itemListener.chat.isFinishing()) itemListener.chat.loadingText.setText(itemListener.chat.getApplicationContext().getResources()
          .getString(R.string.ftbcs));
    }
  }

  ChatFirestoreSuccessListener(ChatMessageAdapter itemListener) {
    this.itemListener = itemListener;
  }
}
