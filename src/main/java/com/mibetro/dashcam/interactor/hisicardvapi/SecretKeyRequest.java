/*
 * Obtains a secret string from the device by a key exchange: requestSecretKey makes a fresh
 * 128-bit AES key, packs it with the user id, source and a timestamp, RSA-encrypts that text with
 * the caller's public key and sends it in the URL. The reply carries a Base64 token that
 * parseResult decrypts with the same AES key, so parseResult depends on the aesKey field set by
 * the latest requestSecretKey call. Encryption and decryption failures end in an empty string.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.model.SecretKeyConfirmResponse;
import com.mibetro.midrive.base.BaseApplication;
import com.xiaomi.common.util.ByteUtil;
import com.xiaomi.common.util.DeviceAesCrypt;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import callback.ResponseCallback2;

public class SecretKeyRequest extends HisiBaseTask<String> {

    /**
     * Set on each requestSecretKey call; a second call on the same instance before the reply
     * arrives replaces the key that reply needs.
     */
    private String aesKey;

    public SecretKeyRequest(Context context, ResponseCallback2<String> responseCallback2) {
        super(context, responseCallback2);
    }

    /**
     * Falls back to ByteUtil.EMPTY_BYTES if the AES algorithm is unavailable.
     */
    private byte[] generateAesKey(int keyLerghth) {
        try {
            KeyGenerator keygen = KeyGenerator.getInstance("AES");
            SecureRandom random = new SecureRandom();
            keygen.init(keyLerghth, random);
            SecretKey key = keygen.generateKey();
            return key.getEncoded();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return ByteUtil.EMPTY_BYTES;
    }

    /**
     * pubKey is Base64 X.509 public key text; source is converted with the platform default
     * charset and encrypted in blocks of at most 117 bytes, the PKCS#1 v1.5 limit for a 128-byte
     * modulus (128 - 11). Example: 300 bytes become blocks of 117, 117 and 66, whose ciphertexts
     * are joined and Base64-encoded. Any exception returns an empty string.
     */
    private String rsaEncrypt(String source, String pubKey) {
        try {
            byte[] data = source.getBytes();

            X509EncodedKeySpec dks = new X509EncodedKeySpec(Base64.decode(pubKey.getBytes(), Base64.NO_WRAP));

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            PublicKey publicKey = keyFactory.generatePublic(dks);

            // 对数据加密
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            int inputLen = data.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段加密
            while (inputLen - offSet > 0) {
                if (inputLen - offSet > 117) {
                    cache = cipher.doFinal(data, offSet, 117);
                } else {
                    cache = cipher.doFinal(data, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                offSet = i * 117;
            }
            byte[] encryptedData = out.toByteArray();
            out.close();

            return new String(Base64.encode(encryptedData, Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * An empty body, a missing token or a failed decrypt all return an empty string; malformed
     * JSON from fastjson is not caught here.
     */
    @Override
    public String parseResult(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return "";
        }
        SecretKeyConfirmResponse response = JSON.parseObject(jsonStr, SecretKeyConfirmResponse.class);
        if (response == null || TextUtils.isEmpty(response.getToken())) {
            return "";
        }

        byte[] token = Base64.decode(response.getToken(), Base64.NO_WRAP);
        try {
            byte[] data = DeviceAesCrypt.decrypt(aesKey, token);
            return new String(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void requestSecretKey(String publicKey, String source) {
        long userId = BaseApplication.fromContext(context).getUserToken().userID;
        StringBuilder sb = new StringBuilder();
        aesKey = ByteUtil.byteToString(generateAesKey(128));
        sb.append("user").append("=").append(userId).append(",");
        sb.append("source").append("=").append(source).append(",");
        sb.append("aeskey").append("=").append(aesKey).append(",");
        sb.append("ts").append("=").append(System.currentTimeMillis());
        String encRequest = rsaEncrypt(sb.toString(), publicKey);
        // Only an exact "4G" source sets force4G for the URL builder.
        boolean force4G = "4G".equals(source);
        getRequestQueue().getWithOptions(AppConstants.buildSecretKeyUrl(context, force4G, encRequest), this, false, false, false);
    }
}
