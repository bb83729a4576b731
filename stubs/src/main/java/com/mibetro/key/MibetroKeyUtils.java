package com.mibetro.key;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the maker's native key library (not served). It signs request parts the way the
 * callers use the result: a 32-character lower-case hex text (HMAC-MD5) over channel, ts and
 * content, with a key taken from the setting "mibetro.key" (system property, default below).
 * The cloud back-end stand-in checks signatures with this same class.
 */
public class MibetroKeyUtils {
    public static final String KEY_PROPERTY = "mibetro.key";
    private static final String DEFAULT_KEY = "local-stand-in-key";

    private static volatile byte[] key;

    /**
     * Loads the key from the setting; signing loads it on first use when init was not called.
     */
    public static void init() {
        key = System.getProperty(KEY_PROPERTY, DEFAULT_KEY).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Signature of content for the given channel and time stamp. A null channel or ts is left out
     * of the signed text (the callers pass null ts to hash passwords and the config file).
     */
    public String sign(Long channel, Long ts, String content) {
        if (key == null) {
            init();
        }
        StringBuilder text = new StringBuilder();
        if (channel != null) {
            text.append(channel).append('|');
        }
        if (ts != null) {
            text.append(ts).append('|');
        }
        text.append(content == null ? "" : content);
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key, "HmacMD5"));
            byte[] digest = mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String b(Long channel, Long ts, String content) {
        return sign(channel, ts, content);
    }
}
