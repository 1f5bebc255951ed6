// Stand-in for the legacy com.firebase.client.Firebase (its jar talks only to its remote server): a URL's
// path on the same in-process tree as com.google.firebase.database, where .info/connected reads true.
package com.firebase.client;

import android.content.Context;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.net.URI;

public class Firebase {
    private static Context context;
    private final DatabaseReference ref;

    public Firebase(String url) {
        URI uri = URI.create(url);
        String path = uri.getPath() == null ? "" : uri.getPath();
        ref = FirebaseDatabase.getInstance(uri.getScheme() + "://" + uri.getHost()).getReference(path);
    }

    /**
     * This only stores the context, which nothing here reads; the legacy client fails without this
     * call, but this stub works without it.
     */
    public static synchronized void setAndroidContext(Context androidContext) {
        context = androidContext.getApplicationContext() != null ? androidContext.getApplicationContext() : androidContext;
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        ref.addValueEventListener(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                listener.onDataChange(new DataSnapshot(snapshot));
            }

            @Override
            public void onCancelled(DatabaseError error) {
                listener.onCancelled(new FirebaseError(error.getCode(), error.getMessage()));
            }
        });
        return listener;
    }
}
