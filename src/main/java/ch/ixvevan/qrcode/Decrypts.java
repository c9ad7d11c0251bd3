package ch.ixvevan.qrcode;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the text of a scanned QR code. The text is the Base64 (standard alphabet, padded) of
 * salt (16 bytes), IV (16 bytes) and the AES/CBC/PKCS5Padding ciphertext of the UTF-8 JSON. The AES
 * key is PBKDF2WithHmacSHA1 of the password and the salt, 1000 iterations, 128 bits.
 */
public class Decrypts {

    /**
     * Returns the decrypted text, or "" when the text is not of this scheme or the password does
     * not fit.
     */
    public static String decryptPbkdf2(String text, String password) {
        try {
            byte[] data = Base64.decode(text, Base64.DEFAULT);
            byte[] salt = Arrays.copyOfRange(data, 0, 16);
            byte[] iv = Arrays.copyOfRange(data, 16, 32);
            byte[] cipherText = Arrays.copyOfRange(data, 32, data.length);

            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            byte[] key = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 1000, 128)).getEncoded();

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return new String(cipher.doFinal(cipherText), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
