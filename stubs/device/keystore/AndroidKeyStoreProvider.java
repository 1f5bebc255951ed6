/*
 * Stand-in for the Android device key store: the "AndroidKeyStore" JCA provider that a device's
 * keystore service backs. Robolectric, the host here, has no such provider, so without it the
 * app's key setup (Chatting_buddy, CryptoUtils) fails and its fallback sends every chat message
 * unencrypted. It is no part of the app: the host installs it (Start and the tests call install()),
 * as a device's system does. It sits in a package of its own because android-all already has a
 * class named android.security.keystore.AndroidKeyStoreProvider (the device's, which needs the
 * keystore service).
 *
 * Only what the app's key code calls: KeyStore "AndroidKeyStore" (load(null), getEntry, getKey,
 * containsAlias, deleteEntry, aliases), KeyGenerator "AES" and KeyPairGenerator "RSA" initialised
 * from an android.security.keystore.KeyGenParameterSpec, whose alias names the key kept. Keys are
 * kept in memory for the life of the process. The JDK's own providers (SunJCE, SunRsaSign) make
 * the keys, and the app's Cipher calls do the crypto with them; unlike a device's, these keys are
 * plain software keys.
 */
package device.keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public final class AndroidKeyStoreProvider extends Provider {
    public static final String NAME = "AndroidKeyStore";

    /** alias -> kept entry, for the life of the process (of this class loader). */
    private static final Map<String, Kept> KEPT = Collections.synchronizedMap(new LinkedHashMap<>());

    private AndroidKeyStoreProvider() {
        super(NAME, "1.0", "Android device key store (stand-in)");
        putService(new Service(this, "KeyStore", NAME, Store.class.getName(), null, null) {
            @Override
            public Object newInstance(Object param) {
                return new Store();
            }
        });
        putService(new Service(this, "KeyGenerator", "AES", AesGenerator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object param) {
                return new AesGenerator();
            }
        });
        putService(new Service(this, "KeyPairGenerator", "RSA", RsaGenerator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object param) {
                return new RsaGenerator();
            }
        });
    }

    /**
     * Installs the provider (last, as on a device, so it never serves a plain getInstance). Robolectric
     * loads android classes per sandbox: one installed from another sandbox's class loader would not
     * know this sandbox's KeyGenParameterSpec, so it is replaced.
     */
    public static synchronized void install() {
        Provider installed = Security.getProvider(NAME);
        if (installed != null && installed.getClass() == AndroidKeyStoreProvider.class) return;
        if (installed != null) Security.removeProvider(NAME);
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    private static final class Kept {
        final KeyStore.Entry entry;
        final Key key;
        final Certificate[] chain;
        final Date created = new Date();

        Kept(SecretKey key) {
            this.entry = new KeyStore.SecretKeyEntry(key);
            this.key = key;
            this.chain = null;
        }

        Kept(KeyPair pair) {
            this.chain = new Certificate[]{new KeyCertificate(pair.getPublic())};
            this.entry = new KeyStore.PrivateKeyEntry(pair.getPrivate(), chain);
            this.key = pair.getPrivate();
        }
    }

    /**
     * The one certificate of a key pair's chain, holding its public key (a device makes a
     * self-signed X.509 one; the app reads only the private key, so this one has no encoding).
     */
    private static final class KeyCertificate extends Certificate {
        private final PublicKey publicKey;

        KeyCertificate(PublicKey publicKey) {
            super("X.509");
            this.publicKey = publicKey;
        }

        @Override
        public byte[] getEncoded() throws CertificateEncodingException {
            throw new CertificateEncodingException("the key store stand-in does not encode certificates");
        }

        @Override
        public void verify(PublicKey key) {
            throw new UnsupportedOperationException("the key store stand-in does not sign certificates");
        }

        @Override
        public void verify(PublicKey key, String sigProvider) {
            verify(key);
        }

        @Override
        public String toString() {
            return "AndroidKeyStore certificate for " + publicKey.getAlgorithm() + " key";
        }

        @Override
        public PublicKey getPublicKey() {
            return publicKey;
        }
    }

    private static KeyGenParameterSpec keySpec(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
        if (!(params instanceof KeyGenParameterSpec)) {
            throw new InvalidAlgorithmParameterException("Unsupported params class: "
                    + (params == null ? null : params.getClass().getName()) + ". Supported: " + KeyGenParameterSpec.class.getName());
        }
        return (KeyGenParameterSpec) params;
    }

    /** KeyGenerator "AES": a 128-bit (or the spec's size) AES key kept under the spec's alias. */
    public static final class AesGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;
        private SecureRandom random;

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            // Only the spec's alias and key size are read, so its purposes, block modes, paddings
            // and user-authentication rules are neither kept nor enforced, and the app's Cipher
            // calls are never refused as a device can refuse them.
            spec = keySpec(params);
            this.random = random;
        }

        @Override
        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("Cannot initialize without a " + KeyGenParameterSpec.class.getName() + " parameter");
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            engineInit(random);
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (spec == null) throw new IllegalStateException("Not initialized");
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES", "SunJCE");
                int size = spec.getKeySize() > 0 ? spec.getKeySize() : 128;
                if (random != null) generator.init(size, random);
                else generator.init(size);
                // The key that is returned and kept is the SunJCE key itself, so its getEncoded
                // gives the key bytes, whereas a device's keystore key gives null.
                SecretKey key = generator.generateKey();
                KEPT.put(spec.getKeystoreAlias(), new Kept(key));
                return key;
            } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** KeyPairGenerator "RSA": a 2048-bit (or the spec's size) pair kept under the spec's alias. */
    public static final class RsaGenerator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;
        private SecureRandom random;

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            // As with AES, only the alias, the key size and any RSA exponent are taken from the
            // spec, so digests, paddings and purposes go unchecked.
            spec = keySpec(params);
            this.random = random;
        }

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new IllegalArgumentException("Cannot initialize without a " + KeyGenParameterSpec.class.getName() + " parameter");
        }

        @Override
        public KeyPair generateKeyPair() {
            if (spec == null) throw new IllegalStateException("Not initialized");
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                int size = spec.getKeySize() > 0 ? spec.getKeySize() : 2048;
                BigInteger exponent = spec.getAlgorithmParameterSpec() instanceof RSAKeyGenParameterSpec
                        ? ((RSAKeyGenParameterSpec) spec.getAlgorithmParameterSpec()).getPublicExponent() : RSAKeyGenParameterSpec.F4;
                generator.initialize(new RSAKeyGenParameterSpec(size, exponent), random != null ? random : new SecureRandom());
                // The private key is a SunRsaSign key whose encoding can be read, whereas a
                // device's keystore private key gives null from getEncoded.
                KeyPair pair = generator.generateKeyPair();
                KEPT.put(spec.getKeystoreAlias(), new Kept(pair));
                return pair;
            } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** KeyStore "AndroidKeyStore": the kept keys, read and deleted by alias. */
    public static final class Store extends KeyStoreSpi {
        @Override
        public void engineLoad(InputStream stream, char[] password) {
            if (stream != null) throw new IllegalArgumentException("InputStream not supported");
            if (password != null) throw new IllegalArgumentException("password not supported");
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
            Kept kept = KEPT.get(alias);
            return kept == null ? null : kept.entry;
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            Kept kept = KEPT.get(alias);
            return kept == null ? null : kept.key;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Kept kept = KEPT.get(alias);
            return kept == null || kept.chain == null ? null : kept.chain.clone();
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Certificate[] chain = engineGetCertificateChain(alias);
            return chain == null ? null : chain[0];
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Kept kept = KEPT.get(alias);
            return kept == null ? null : new Date(kept.created.getTime());
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEPT.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            synchronized (KEPT) {
                return Collections.enumeration(new ArrayList<>(KEPT.keySet()));
            }
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEPT.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return KEPT.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEPT.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            synchronized (KEPT) {
                for (Map.Entry<String, Kept> e : KEPT.entrySet()) {
                    if (e.getValue().chain != null && e.getValue().chain[0] == cert) return e.getKey();
                }
            }
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // A device's AndroidKeyStore accepts imported keys, but here every key import throws.
            throw new UnsupportedOperationException("the app does not import keys; the key store stand-in has no setKeyEntry");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            engineSetKeyEntry(alias, (Key) null, null, chain);
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            // A device's store can hold trusted-certificate entries, but none can be set here,
            // which is why engineIsCertificateEntry is always false.
            throw new UnsupportedOperationException("the app stores no certificates; the key store stand-in has no setCertificateEntry");
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("the device key store is not written to a stream");
        }
    }
}
