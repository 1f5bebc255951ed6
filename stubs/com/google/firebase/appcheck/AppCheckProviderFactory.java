// Stand-in for com.google.firebase.appcheck.AppCheckProviderFactory (Firebase is not served here):
// what FirebaseAppCheck.installAppCheckProviderFactory takes.
package com.google.firebase.appcheck;

/**
 * Declares nothing here; the real interface has create(FirebaseApp).
 */
public interface AppCheckProviderFactory {
}
