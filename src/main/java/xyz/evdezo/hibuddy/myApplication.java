/*
 * Gives the older com.firebase.client library the application context once, when the process
 * starts and before any activity is created.
 */
package xyz.evdezo.hibuddy;

import android.app.Application;

import com.firebase.client.Firebase;

public class myApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Firebase.setAndroidContext(this);

    }
}
