/*
 * Prepares Firebase at app start: gives the legacy client its context and enables disk persistence
 * for the default Realtime Database.
 */
package xyz.evdezo.hibuddy;

import android.app.Application;

import com.firebase.client.Firebase;
import com.google.firebase.database.FirebaseDatabase;

public class HiBuddy extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Firebase.setAndroidContext(this);
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
    }
}
