// Stand-in for com.google.firebase.auth.ActionCodeSettings (Firebase is not served here): where an
// email sign-in link leads (continue url, link domain, app package).
package com.google.firebase.auth;

/**
 * The SDK class exposes getUrl, canHandleCodeInApp and Android getters, and its builder has
 * setIOSBundleId; this stub has neither, keeping the settings in package-private fields.
 */
public class ActionCodeSettings {
    final String url;
    final boolean handleCodeInApp;
    final String androidPackageName;
    final boolean androidInstallApp;
    final String androidMinimumVersion;
    final String dynamicLinkDomain;

    private ActionCodeSettings(Builder builder) {
        url = builder.url;
        handleCodeInApp = builder.handleCodeInApp;
        androidPackageName = builder.androidPackageName;
        androidInstallApp = builder.androidInstallApp;
        androidMinimumVersion = builder.androidMinimumVersion;
        dynamicLinkDomain = builder.dynamicLinkDomain;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String url;
        private boolean handleCodeInApp;
        private String androidPackageName;
        private boolean androidInstallApp;
        private String androidMinimumVersion;
        private String dynamicLinkDomain;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setHandleCodeInApp(boolean status) {
            handleCodeInApp = status;
            return this;
        }

        public Builder setAndroidPackageName(String packageName, boolean installIfNotAvailable, String minimumVersion) {
            androidPackageName = packageName;
            androidInstallApp = installIfNotAvailable;
            androidMinimumVersion = minimumVersion;
            return this;
        }

        public Builder setDynamicLinkDomain(String dynamicLinkDomain) {
            this.dynamicLinkDomain = dynamicLinkDomain;
            return this;
        }

        public ActionCodeSettings build() {
            if (url == null) {
                throw new IllegalArgumentException("Cannot build ActionCodeSettings with null URL. Call #setUrl(String) before calling build()");
            }
            return new ActionCodeSettings(this);
        }
    }
}
