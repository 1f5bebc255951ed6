// Stand-in for com.google.firebase.firestore.EventListener (Firebase is not served here): receives
// snapshot events on the main thread.
package com.google.firebase.firestore;

import androidx.annotation.Nullable;

public interface EventListener<T> {
    void onEvent(@Nullable T value, @Nullable FirebaseFirestoreException error);
}
