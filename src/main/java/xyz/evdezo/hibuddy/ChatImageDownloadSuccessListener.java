/*
 * Finishes an image download by decrypting the file, showing it in the row, copying it to the
 * shared picture collection and asking the media scanner to index it. If an encrypted message
 * fails to decrypt, the file is deleted and the failure path runs instead. The decrypted file
 * replaces the entry in the shared imageFiles array, which ChatShowImageRunnable and the scan read
 * afterwards.
 */
package xyz.evdezo.hibuddy;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import com.google.android.gms.tasks.OnSuccessListener;

class ChatImageDownloadSuccessListener implements OnSuccessListener<com.google.firebase.storage.FileDownloadTask.TaskSnapshot> {
  final ChatImageDownloadRunnable downloadRunnable;
  final File[] imageFiles;

  @Override
  public void onSuccess(com.google.firebase.storage.FileDownloadTask.TaskSnapshot chatDownloadImage) {
    // Decrypt the downloaded image in place with the message's key and IV.
    boolean decrypted = false;
    // The message's esk is RSA-decrypted with the buddy's private key into the AES key. The whole
    // downloaded file is then read into memory and decrypted with GCM, using a 128-bit tag and the
    // message's IV, so a wrong key or altered bytes fail in doFinal instead of producing garbage.
    try {
      SecretKey decryptedKey = CryptoUtils.rsaDecryptAesKey(
          downloadRunnable.clickListener.message.getEsk().toBytes(), Chatting_buddy.buddyPrivateKey);
      byte[] encryptedBytes = CryptoUtils.readUriBytes(
          downloadRunnable.clickListener.itemListener.chat, Uri.fromFile(imageFiles[0]));
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(Cipher.DECRYPT_MODE, decryptedKey, new GCMParameterSpec(128,
          downloadRunnable.clickListener.message.getIv().toBytes()));
      byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
      // The file returned by writeBytesToFile becomes the one that every later step uses.
      imageFiles[0] = CryptoUtils.writeBytesToFile(decryptedBytes, imageFiles[0]);
      decrypted = true;
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (NoSuchPaddingException e) {
      e.printStackTrace();
    } catch (InvalidAlgorithmParameterException e) {
      e.printStackTrace();
    } catch (IllegalBlockSizeException e) {
      e.printStackTrace();
    } catch (BadPaddingException e) {
      e.printStackTrace();
    } catch (InvalidKeyException e) {
      e.printStackTrace();
    } catch (NullPointerException e) {
    }
    // An encrypted image that fails to decrypt is removed and reported as a failed download; a
    // plain one (stickers, forwarded posts) is shown as downloaded.
    if (!decrypted && Boolean.TRUE.equals(downloadRunnable.clickListener.message.getCrypted())) {
      imageFiles[0].delete();
      new ChatImageDownloadFailureListener(downloadRunnable).onFailure(null);
      return;
    }
    // Display is queued on the UI thread before the gallery copy, so the image appears without
    // waiting for the save.
    downloadRunnable.clickListener.itemListener.chat.runOnUiThread(
        new ChatShowImageRunnable(this));
    try {
      // The file is decoded to a bitmap and re-encoded at quality 100, so the gallery gets a
      // freshly compressed JPEG rather than a byte copy.
      Bitmap bitmap = BitmapFactory.decodeFile(String.valueOf(imageFiles[0]));
      // From Android 10, an entry is inserted under Pictures and the JPEG is written to its output
      // stream. Older versions use insertImage with a fixed title, and any error in either path is
      // swallowed.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, downloadRunnable.clickListener.message.getFilename() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        Uri uri = downloadRunnable.clickListener.itemListener.chat.getContentResolver()
            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        OutputStream fos = downloadRunnable.clickListener.itemListener.chat.getContentResolver().openOutputStream(uri);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.close();
      } else {
        MediaStore.Images.Media.insertImage(downloadRunnable.clickListener.itemListener.chat.getContentResolver(),
            bitmap, "buddy_chatting", null);
      }
    } catch (Exception e) {
    }
    // The scan is given the private file path, and its completion callback does nothing.
    MediaScannerConnection.scanFile(downloadRunnable.clickListener.itemListener.chat,
        new String[]{String.valueOf(imageFiles[0])},
        null, new ChatImageScanListener(this));
  }

  ChatImageDownloadSuccessListener(ChatImageDownloadRunnable runnable, File[] images) {
    this.downloadRunnable = runnable;
    this.imageFiles = images;
  }
}
