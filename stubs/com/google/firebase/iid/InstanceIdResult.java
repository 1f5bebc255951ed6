// Stand-in for com.google.firebase.iid.InstanceIdResult (Firebase is not served here): the messaging
// token of the instance.
package com.google.firebase.iid;

/**
 * Unlike the real interface, this one has no getId.
 */
public interface InstanceIdResult {
    String getToken();
}
