// Stand-in for com.google.firebase.auth.PhoneAuthProvider (Firebase is not served here): "sends" a
// 6-digit SMS code (logs it) and hands the verification id to the callbacks.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.firebase.FirebaseException;

import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    /** A resend is a new request: a new verification id and code. */
    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        // The timeout and unit are ignored here, and so is the resend token: a resend is just a
        // new id and code. onVerificationCompleted is never called, whereas Firebase may call it
        // on instant verification or SMS auto-retrieval.
        Preconditions.checkNotNull(activity, "Activity cannot be null");
        Preconditions.checkNotNull(callbacks, "You must specify callbacks on your PhoneAuthOptions. Please call #setCallbacks()");
        if (phoneNumber == null || !phoneNumber.matches("\\+[1-9][0-9]{6,14}")) {
            FirebaseAuth.onMain(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER",
                            "The format of the phone number provided is incorrect. Please enter the phone number in a format that can be parsed into E.164 format."));
                }
            });
            return;
        }
        FirebaseAuth auth = FirebaseAuth.getInstance();
        final String verificationId = FirebaseAuth.randomString(40);
        String code = String.valueOf(100000 + new java.security.SecureRandom().nextInt(900000));
        synchronized (auth) {
            auth.verifications.put(verificationId, new String[]{phoneNumber, code});
        }
        // Firebase sends a real SMS. Here the code is only written to Logcat and stored in the
        // pair above, under the verification id.
        Log.i(FirebaseAuth.TAG, "SMS to " + phoneNumber + ": your verification code is " + code);
        FirebaseAuth.onMain(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken(verificationId));
            }
        });
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public void onCodeSent(String verificationId, ForceResendingToken forceResendingToken) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);
    }

    public static class ForceResendingToken extends AbstractSafeParcelable {
        public static final Parcelable.Creator<ForceResendingToken> CREATOR = new Parcelable.Creator<ForceResendingToken>() {
            @Override
            public ForceResendingToken createFromParcel(Parcel in) {
                return new ForceResendingToken(in.readString());
            }

            @Override
            public ForceResendingToken[] newArray(int size) {
                return new ForceResendingToken[size];
            }
        };

        private final String verificationId;

        ForceResendingToken(String verificationId) {
            this.verificationId = verificationId;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(verificationId);
        }
    }
}
