// Stands for the BLE library's device AES helper: AES/ECB/PKCS5 with a 128-bit key given as 32 hex
// digits, or as text whose UTF-8 bytes are cut or zero-padded to 16.
package com.xiaomi.common.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DeviceAesCrypt {
    static byte[] keyBytes(String key) {
        if (key == null) {
            throw new IllegalArgumentException("no key");
        }
        if (key.length() == 32 && key.matches("[0-9a-fA-F]+")) {
            return ByteUtil.stringToBytes(key);
        }
        return Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
    }

    private static byte[] run(int mode, String key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes(key), "AES"));
        return cipher.doFinal(data);
    }

    public static byte[] encrypt(String key, byte[] data) throws Exception {
        return run(Cipher.ENCRYPT_MODE, key, data);
    }

    public static byte[] encrypt(String key, String data) throws Exception {
        return encrypt(key, data.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] decrypt(String key, byte[] data) throws Exception {
        return run(Cipher.DECRYPT_MODE, key, data);
    }
}
