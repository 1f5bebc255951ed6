package xyz.evdezo.hibuddy;

import android.view.View;

import com.google.firebase.firestore.e0_2;

import m6.h_2;

class ChatFirestoreSuccessListener implements h_2<e0_2> {
  final ChatItemListener itemListener;

  @Override
  public void onSuccess(e0_2 documentSnapshots) {
    if (documentSnapshots != null) {
      itemListener.chat.loadingText.setVisibility(View.INVISIBLE);
    } else {
      if (!itemListener.chat.isFinishing()) itemListener.chat.loadingText.setText(itemListener.chat.getApplicationContext().getResources()
          .getString(R.string.ftbcs));
    }
  }

  ChatFirestoreSuccessListener(ChatItemListener itemListener) {
    this.itemListener = itemListener;
  }
}
