// Stand-in for com.google.firebase.dynamiclinks.DynamicLink (Firebase is not served here): the builder
// makes the long link (prefix/?link=…&apn=…) and a short one, prefix + "/" + a code derived from it.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DynamicLink {
    private DynamicLink() {
    }

    public static final class Builder {
        private final FirebaseDynamicLinks owner;
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;
        private SocialMetaTagParameters socialMetaTagParameters;

        Builder(FirebaseDynamicLinks owner) {
            this.owner = owner;
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters socialMetaTagParameters) {
            this.socialMetaTagParameters = socialMetaTagParameters;
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (domainUriPrefix == null || link == null) {
                return FirebaseDynamicLinks.fail(new IllegalArgumentException(
                        domainUriPrefix == null ? "Missing domain uri prefix." : "Link must be set."));
            }
            String prefix = domainUriPrefix.endsWith("/") ? domainUriPrefix.substring(0, domainUriPrefix.length() - 1) : domainUriPrefix;
            Uri.Builder longLink = Uri.parse(prefix + "/").buildUpon().appendQueryParameter("link", link.toString());
            if (androidParameters != null) {
                put(longLink, "apn", androidParameters.packageName);
                put(longLink, "afl", androidParameters.fallbackUrl);
            }
            if (socialMetaTagParameters != null) {
                put(longLink, "st", socialMetaTagParameters.title);
                put(longLink, "sd", socialMetaTagParameters.description);
                put(longLink, "si", socialMetaTagParameters.imageUrl);
            }
            // The code is derived deterministically from the long link, so the same parameters
            // always give the same short link. The real service makes the short link on its server
            // instead.
            final Uri shortLink = Uri.parse(prefix + "/" + code(longLink.build().toString()));
            // The preview link here is just the short link with d=1 appended, not one returned by
            // the service.
            final Uri previewLink = shortLink.buildUpon().appendQueryParameter("d", "1").build();
            // Only this process remembers the mapping, so the short link resolves only through
            // getDynamicLink here, never as a real URL.
            owner.remember(shortLink.toString(), link);
            return FirebaseDynamicLinks.complete((ShortDynamicLink) new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }

                @Override
                public Uri getPreviewLink() {
                    return previewLink;
                }
            });
        }

        private static void put(Uri.Builder builder, String key, Object value) {
            if (value != null) {
                builder.appendQueryParameter(key, value.toString());
            }
        }

        /** 17 base-62 characters from the long link's SHA-256, like the real unguessable suffix. */
        private static String code(String longLink) {
            try {
                byte[] hash = MessageDigest.getInstance("SHA-256").digest(longLink.getBytes(StandardCharsets.UTF_8));
                String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
                BigInteger n = new BigInteger(1, hash);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 17; i++) {
                    BigInteger[] qr = n.divideAndRemainder(BigInteger.valueOf(62));
                    sb.append(chars.charAt(qr[1].intValue()));
                    n = qr[0];
                }
                return sb.toString();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class AndroidParameters {
        final String packageName;
        final Uri fallbackUrl;

        AndroidParameters(String packageName, Uri fallbackUrl) {
            this.packageName = packageName;
            this.fallbackUrl = fallbackUrl;
        }

        public static final class Builder {
            private final String packageName;
            private Uri fallbackUrl;

            /** For the app's own package (that of the initialised FirebaseApp). */
            public Builder() {
                String name;
                try {
                    name = FirebaseApp.getInstance().getApplicationContext().getPackageName();
                } catch (IllegalStateException e) {
                    // Without an initialised FirebaseApp, this stub leaves the package name null,
                    // where the real builder throws IllegalStateException.
                    name = null;
                }
                packageName = name;
            }

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public Builder setFallbackUrl(Uri fallbackUrl) {
                this.fallbackUrl = fallbackUrl;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName, fallbackUrl);
            }
        }
    }

    public static final class SocialMetaTagParameters {
        final String title;
        final String description;
        final Uri imageUrl;

        SocialMetaTagParameters(String title, String description, Uri imageUrl) {
            this.title = title;
            this.description = description;
            this.imageUrl = imageUrl;
        }

        public static final class Builder {
            private String title;
            private String description;
            private Uri imageUrl;

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public Builder setDescription(String description) {
                this.description = description;
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                this.imageUrl = imageUrl;
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(title, description, imageUrl);
            }
        }
    }
}
