/*
 * Encrypts strings with AES or RSA into Base64 text, and computes MD5 digests of strings or files
 * as raw bytes or 32-character lowercase hex. Each public method stands alone and keeps no state
 * between calls. Only rsaEncrypt reads the shared keySize field and the private parsePublicKey
 * helper. Most failures are caught and turned into null, an empty string or a placeholder array,
 * but rsaEncrypt passes its exceptions to the caller.
 */
package com.mibetro.midrive.base.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    /**
     * Sets the RSA chunk size in rsaEncrypt: 1024 / 8 - 11 = 117 bytes. It is fixed here and is
     * not read from the key that is passed in.
     */
    private static int keySize = 1024;

    public static String aesEncrypt(String txt, String password) {
        AppLogger.debug("content");
        try {
            // The password is taken as Base64 key bytes, not as its characters; for example, 24
            // Base64 characters with padding decode to 16 bytes, an AES-128 key. A length AES does
            // not accept makes init throw, so the method returns null.
            byte[] keyBytes = Base64.decode(password, Base64.DEFAULT);
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            // The bare "AES" transformation leaves the mode and padding to the provider's default.
            Cipher cipher = Cipher.getInstance("AES");
            byte[] contentBytes = txt.getBytes("UTF-8");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encryptionByte = cipher.doFinal(contentBytes);

            // URL_SAFE swaps '+' and '/' for '-' and '_', but it still wraps lines, so the pattern
            // below strips the breaks.
            String encryptedDataStr = Base64.encodeToString(encryptionByte, Base64.URL_SAFE);
            // "\\s*" already covers tab, CR and LF, and its empty matches are replaced by nothing,
            // so only whitespace is removed.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(encryptedDataStr);
            return m.replaceAll("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is reached only after an exception, so callers must expect null.
        return null;
    }

    /**
     * The content bytes are split into 117-byte chunks, and each chunk is encrypted separately.
     * For example, 250 bytes become chunks of 117, 117 and 16, and with a 1024-bit key that gives
     * three 128-byte blocks, 384 bytes in all. Empty content skips the loop and returns an empty
     * string.
     */
    public static String rsaEncrypt(String content, String publicKey) throws Exception {
        int blockSize = keySize / 8 - 11;
        int offSet = 0;
        byte[] cache;
        int i = 0;

        byte[] data = content.getBytes();
        PublicKey rsaPublicKey = parsePublicKey(publicKey);
        Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey);

        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > blockSize) {
                cache = cipher.doFinal(data, offSet, blockSize);
            } else {
                cache = cipher.doFinal(data, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            // The offset is rebuilt from the chunk counter, so the loop ends once i * 117 reaches
            // the input length.
            offSet = i * blockSize;
        }
        byte[] encryptedData = out.toByteArray();
        out.close();
        // DEFAULT wraps the output at 76 characters, and unlike aesEncrypt these breaks are kept.
        byte[] encodedBytes = Base64.encode(encryptedData, Base64.DEFAULT);
        return new String(encodedBytes, "UTF-8");
    }

    /**
     * Expects Base64 of a DER X.509 public key. Bad Base64 or a bad key spec throws, and the
     * exception reaches rsaEncrypt's caller.
     */
    private static PublicKey parsePublicKey(String publicKey) throws NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] dBytes = Base64.decode(publicKey.getBytes(), Base64.DEFAULT);
        X509EncodedKeySpec spec = new X509EncodedKeySpec(dBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(spec);
    }

    public static byte[] md5Bytes(String str) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            // Returns a fresh 16-byte array, the usual digest length, when MD5 is unavailable.
            return new byte[16];
        }
        return md.digest(str.getBytes(Charset.forName("UTF-8")));
    }

    public static String md5Hex(String str) {
        MessageDigest md;
        try {
            // 生成一个MD5加密计算摘要
            md = MessageDigest.getInstance("MD5");

        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            // When MD5 is unavailable, the empty string is returned in place of 32 hex characters.
            return "";
        }
        byte[] bytes = new byte[0];
        try {
            bytes = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] md5bytes = md.digest(bytes);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5bytes.length; i++) {
            // Masking turns the signed byte into 0–255: byte -1 becomes 255, which prints as "ff".
            // A value such as 10 is padded to "0a", so the result is always two characters per
            // byte.
            int val = ((int) md5bytes[i]) & 0xff;
            if (val < 16)
                hexValue.append("0");
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    //md5方法
    public static String md5File(File file) {
        // Returns null for anything that is not a regular file, including a missing path, and also
        // on any read or digest error.
        String value = null;
        if (!file.isFile()) {
            return null;
        }
        byte[] buffer = new byte[1024];
        int length = -1;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            // Reads in 1024-byte chunks, so a large file is never held in memory whole.
            while ((length = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, length);
            }
            in.close();
            // Signum 1 keeps the digest positive, but toString(16) drops leading zeros. A first
            // byte of 0x00 gives 30 characters, and the loop then prepends "00" to reach 32.
            BigInteger bi = new BigInteger(1, digest.digest());
            value = bi.toString(16);
            if (value.length() < 32) {
                int i = 0;
                int offset = 32 - value.length();
                String offSetStr = "";
                while (i < offset) {
                    offSetStr += "0";
                    i++;
                }
                value = offSetStr + value;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return value;
    }
}
