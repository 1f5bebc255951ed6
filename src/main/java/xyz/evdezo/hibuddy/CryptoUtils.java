package xyz.evdezo.hibuddy;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/*CryptoUtils, a class for handling all the cryptography required by the application*/

public class CryptoUtils {
    /**
     * Reads the whole content into memory in 4096-byte chunks. Returns null if the content cannot
     * be opened or read, so callers must check for null.
     */
    public static byte[] readUriBytes(Context context, Uri uri) {
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length = 0;
                while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }

            return outputStream.toByteArray();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.i("mmggs1", e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("mmggs2", e.getMessage());
        }
        return null;
    }

    /*Function to decrypt received AES key using rsa
     * param encAesKey byte[] containing the encrypted aes key
     * param key KeyStore decrypter key
     * returns the AES key as a SecretKey
     */
    public static SecretKey rsaDecryptAesKey(byte[] encAesKey, PrivateKey key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The padding must match rsaEncryptAesKey. With a 2048-bit key the input is 256 bytes. The
        // length of the recovered bytes is not checked before they are used as the AES key.
        Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsaCipher.init(Cipher.DECRYPT_MODE,key);
        byte[] aesKeyBytes = rsaCipher.doFinal(encAesKey);

        return new SecretKeySpec(aesKeyBytes,0,aesKeyBytes.length,"AES");

    }
    /*Function to encrypt an AES key using rsa
     * param key SecretKey the AES key
     * param pubKey PublicKey the encrypting public key
     * returns the encrypted AES key
     */
    public static byte[] rsaEncryptAesKey(SecretKey key, PublicKey pubKey) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // PKCS#1 v1.5 with a 2048-bit key accepts at most 245 bytes. A 256-bit AES key is 32 bytes
        // and encrypts to 256 bytes.
        Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsaCipher.init(Cipher.ENCRYPT_MODE,pubKey);

        return rsaCipher.doFinal(key.getEncoded());
    }

    /*Function to store byte[] to file
     * param message the byte[]
     * param file the File the output file
     * returns the File
     */
    public static File writeBytesToFile(byte[] message, File file) {
        try {
            // Errors are only printed, and the same file is returned either way, so a returned
            // file does not mean the bytes were written.
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(message);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /*Function to decrypt using AES key
     * param message byte[] containing the encrypted text
     * param key SecretKey the AES key
     * param iv byte[] the GCM iv
     * returns the decrypted text as a UTF-8 String
     */
    public static String aesGcmDecryptToString(byte[] message, SecretKey key, byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The key and iv must be the ones used by aesGcmEncrypt. A mismatch or altered data fails
        // with AEADBadTagException, a BadPaddingException, instead of returning text.
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        GCMParameterSpec spec = new GCMParameterSpec(128, iv);
        cipher.init(Cipher.DECRYPT_MODE, key, spec);
        byte[] res = cipher.doFinal(message);
        return new String(res, StandardCharsets.UTF_8);
    }

    /*Function to encrypt using AES key
     * param plainText byte[] containing the plain text
     * param key SecretKey the AES key
     * returns the encrypted text as byte[]
     */
    public static byte[] aesGcmEncrypt(byte[] plainText, SecretKey key, byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The 128-bit tag is appended, so the output is 16 bytes longer than the input; for
        // example, 100 bytes in gives 116 out. Each call with the same key needs a new iv from
        // generateGcmIv.
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        GCMParameterSpec spec = new GCMParameterSpec(128, iv);
        cipher.init(Cipher.ENCRYPT_MODE, key, spec);
        return cipher.doFinal(plainText);
    }


    /*Function to generate AES key into keystore
     * return SecretKey instance
     */
    public static SecretKey generateKeystoreAesKey(String alias) throws NoSuchAlgorithmException, NoSuchProviderException {
        // On M and above the key is held in AndroidKeyStore under alias, for GCM with no padding.
        // If the spec is rejected, or below M, a plain 256-bit init is used instead.
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setKeySize(256)
                    .setBlockModes("GCM")
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build();

            try {
                keyGenerator.init(keyGenParameterSpec);
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
                keyGenerator.init(256);

            }
        } else {
            keyGenerator.init(256);
        }

        return keyGenerator.generateKey();
    }

    /*Function to generate AES key
     * return SecretKey instance
     */
    public static SecretKey generateAesKey() throws NoSuchAlgorithmException {
        // This is a software key whose encoded bytes can be wrapped by rsaEncryptAesKey.
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(256);
        return keyGenerator.generateKey();
    }


    /*Function to generate rsa key pair
     * return KeyPair the rsa key pair
     * throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException
     */
    public static KeyPair generateRsaKeyPair(String alias) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        SecureRandom secureRandom = new SecureRandom();
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            // The stored alias is "assy" + alias, so later lookups must add the same prefix.
            KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder("assy" + alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setKeySize(2048)
                    .setRandomizedEncryptionRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .build();
            keyPairGenerator.initialize(keyGenParameterSpec);

        }else {
            // Below M the generator is replaced by a plain one. The alias is then unused and the
            // pair is not kept in the keystore.
            keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA);
            keyPairGenerator.initialize(2048,secureRandom);
        }

        return keyPairGenerator.generateKeyPair();
    }

    /*Function to generate a random 12-byte iv for AES/GCM*/
    public static byte[] generateGcmIv(){
        // 12 bytes (96 bits) is the standard GCM nonce length. SecureRandom makes each iv
        // unpredictable.
        byte[] iv = new byte[12];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(iv);
        return iv;
    }
}
