/*
 * Encrypts and decrypts strings with AES, using a Base64-encoded key; both methods return null
 * instead of throwing when any step fails.
 */
package app.crypto;

import android.util.Base64;

import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    private static String ALGORITHM = "AES";
    private static String CHARSET = "UTF-8";

    public static String decrypt(String content, String key) {
        try {
            // The key must decode to a length AES accepts, otherwise init throws and the method
            // returns null.
            byte[] keyByte = Base64.decode(key, 0);
            SecretKeySpec keySpec = new SecretKeySpec(keyByte, ALGORITHM);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            // Mode 2 is Cipher.DECRYPT_MODE; the ciphertext is Base64-decoded first.
            cipher.init(2, keySpec);
            return new String(cipher.doFinal(Base64.decode(content, 0)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String encrypt(String content, String key) {
        try {
            byte[] keyByte = Base64.decode(key, 0);
            SecretKeySpec keySpec = new SecretKeySpec(keyByte, ALGORITHM);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            byte[] byteContent = content.getBytes(CHARSET);
            // Mode 1 is Cipher.ENCRYPT_MODE.
            cipher.init(1, keySpec);
            // Flag 8 is Base64.URL_SAFE, and the regex strips all whitespace and line breaks, so
            // the result is one line.
            return Pattern.compile("\\s*|\t|\r|\n").matcher(Base64.encodeToString(cipher.doFinal(byteContent), 8)).replaceAll("");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
