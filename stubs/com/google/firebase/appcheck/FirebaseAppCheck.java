// Stand-in for com.google.firebase.appcheck.FirebaseAppCheck (Firebase is not served here): installing a
// provider factory is recorded and changes nothing else.
package com.google.firebase.appcheck;

public class FirebaseAppCheck {
    private static final FirebaseAppCheck INSTANCE = new FirebaseAppCheck();

    private volatile AppCheckProviderFactory installedFactory;

    /**
     * Works without any FirebaseApp here; the real one then throws IllegalStateException.
     */
    public static FirebaseAppCheck getInstance() {
        return INSTANCE;
    }

    public void installAppCheckProviderFactory(AppCheckProviderFactory factory) {
        installedFactory = factory;
    }
}
