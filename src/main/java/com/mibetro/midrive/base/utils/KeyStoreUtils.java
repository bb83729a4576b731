/*
 * Wraps the Android Keystore for RSA work under named aliases. A lazily created singleton loads
 * the keystore once. createKeyPair then makes a key pair whose private key stays inside the
 * keystore. encrypt and decrypt process data in fixed-size RSA/PKCS#1 blocks, and sign and verify
 * use SHA1withRSA. Every operation needs a key created first under the same alias. Most failures
 * are printed and returned as null or false, so callers must check the results.
 */
package com.mibetro.midrive.base.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.security.KeyPairGeneratorSpec;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

/**
 * 此方案，不再使用。
 */
@Deprecated
public class KeyStoreUtils {
    /**
     * ECB here means each RSA block is processed on its own, with PKCS#1 v1.5 padding.
     */
    private final static String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /**
     * Ciphertext block length for a 2048-bit RSA modulus. decrypt splits its input into slices of
     * this size.
     */
    private final static int BLOCK_SIZE = 256;

    /**
     * 单例模式
     */
    private static KeyStoreUtils instance;
    /**
     * Guards only the creation step in getInstance.
     */
    private static Object lock = new Object();
    private KeyStore keyStore;
    private Context context;
    private X500Principal subject;

    private KeyStoreUtils(Context context){
        init(context);
    }

    /**
     * Never creates the instance. It throws IllegalStateException until getInstance has run at
     * least once.
     */
    public static KeyStoreUtils peekInstance(){
        if (instance == null)
            throw new IllegalStateException();
        return instance;
    }

    /**
     * Uses double-checked creation. The context is used only on the first call, and later
     * arguments are ignored.
     */
    public static  KeyStoreUtils getInstance(Context context){
        if(instance == null ){
            synchronized (lock){
                if(instance == null){
                    instance = new KeyStoreUtils(context);
                }
            }
        }
        return instance;
    }

    private void init(Context context){
        // Keeps the application context so the singleton does not hold on to the Context that was
        // passed in.
        this.context = context.getApplicationContext();
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The AndroidKeyStore must be loaded before any query. If a step here fails, keyStore
            // can stay null. hasAlias and getAliases check for that, while the other methods use
            // it directly.
            keyStore.load(null);
            // This subject becomes the certificate subject of every key pair made by
            // createKeyPair.
            subject = new X500Principal("CN=Meldenix, OU=Meldenix, O=Meldenix, C=CN");//subject
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * set Locale
     * @param locale
     */
    private void setLocale(Locale locale) {
        // Changes both the process-wide default locale and the app's resource configuration. Other
        // threads see the change until it is restored.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config,resources.getDisplayMetrics());
    }

    public boolean hasAlias(String alias){
        // A missing keystore or an empty alias returns false without querying the keystore.
        if(keyStore == null || TextUtils.isEmpty(alias)){
            return false ;
        }
        boolean b = false ;
        try {
            b = keyStore.containsAlias( alias);
        }catch (Exception e){
            e.printStackTrace();
        }
        return b ;
    }



    /**
     * RSA decrypt, in blocks of BLOCK_SIZE bytes
     * @param encodeByte 密文
     * @param alias 别名，用于提取钥匙对
     * @return 明文
     */
    public byte[] decrypt(byte[] encodeByte,String alias) {

        Cipher cipher = null;
        // The block count is rounded up. For example, 768 bytes give 3 blocks, and 700 bytes give
        // 2 full blocks plus a remainder, so 3.
        int blocks =encodeByte.length/BLOCK_SIZE ;
        int d = encodeByte.length%BLOCK_SIZE ;
        if(d != 0){
            blocks += 1 ;
        }
        ByteArrayOutputStream outStream = null ;
        try {
            // The capacity is only a starting size; the stream grows as needed.
            outStream = new ByteArrayOutputStream(blocks * BLOCK_SIZE);
            // Keystore keys are read with a null password.
            PrivateKey key = (PrivateKey) keyStore.getKey(alias, null);
            cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key);
            for (int i=0 ;i<encodeByte.length;i+=BLOCK_SIZE){
                int l = encodeByte.length-i ;
                if(l>BLOCK_SIZE){
                   l= BLOCK_SIZE ;
                }
                // After each doFinal the cipher returns to its initialized state, so every
                // 256-byte slice is decrypted on its own and the plaintexts are joined in order.
                byte[] temp = cipher.doFinal(encodeByte, i, l);
                outStream.write(temp);
            }
            outStream.flush();
            // Any caught failure leads to the null return below. Closing a ByteArrayOutputStream
            // has no effect, so the finally block cannot change the result.
            return  outStream.toByteArray();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnrecoverableEntryException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(outStream != null){
                try {
                    outStream.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    /**
     * Any exception is printed and swallowed, including when the keystore is null, so callers
     * cannot tell whether the entry was removed.
     */
    public void deleteKey(String alias) {
        try {
            keyStore.deleteEntry(alias);
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    /**
     * RSA encrypt, in blocks of 245 bytes
     * @param src 源
     * @param alias 别名，用于提取钥匙对
     * @return  密文
     */
    public byte[] encrypt(byte[] src,String alias){
        Cipher cipher = null;
        // Each block holds 245 plaintext bytes, which is 256 minus the 11 bytes of PKCS#1 v1.5
        // padding. For example, 500 bytes give 2 full blocks plus a 10-byte remainder, so 3 blocks
        // and 768 bytes of ciphertext. An empty array skips the loop and returns an empty result.
        int blocks = src.length/245 ;
        int d = src.length%245;
        if(d != 0){
            blocks += 1 ;
        }
        ByteArrayOutputStream outStream = null ;
        try {
            outStream = new ByteArrayOutputStream(blocks * 245);
            // An unknown alias makes getCertificate return null. The resulting
            // NullPointerException is not among the caught types, so it reaches the caller.
            PublicKey publicKey = keyStore.getCertificate(alias).getPublicKey();
            cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            for (int i=0 ;i<src.length;i+=245){
                int l = src.length-i ;
                if(l>245){
                    l= 245 ;
                }
                Log.d("KeyStoreUtils", " encrypt soures : "+ l + " bytes");
                // Each slice of up to 245 bytes encrypts to a full 256-byte block. That lets
                // decrypt split the joined output at BLOCK_SIZE boundaries.
                byte[] temp = cipher.doFinal(src, i, l);
                outStream.write(temp);
            }
            outStream.flush();
            return outStream.toByteArray();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(outStream != null){
                try {
                    outStream.close();
                } catch (Exception e) {
                }
            }
        }
        return  null;
    }

    /**
     * for RSA , 该方法将对密钥对的生成进行设置
     *
     */
    public KeyPair createKeyPair(String alias) {
        // An existing alias returns null, the same result as a failure. Callers need hasAlias to
        // tell the two cases apart.
        if(hasAlias(alias)){
            return  null ;
        }

        KeyPairGenerator kpGenerator = null;
        KeyPair keyPair = null;
        Locale oldLocale = null  ;
        oldLocale = Locale.getDefault();
        // The default locale is switched to English while the key is generated. The finally block
        // restores the old locale even when generation throws.
        setLocale(Locale.ENGLISH);//设置英文

        try {

            Calendar start = Calendar.getInstance();

            Calendar end = Calendar.getInstance();
            // The certificate is valid from now until ten years from now.
            end.add(Calendar.YEAR, 10);

            // Every generated certificate has serial number 1 and the subject set in init.
            KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                    .setAlias(alias)
                    .setSubject(subject)
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .build();
            // The pair is created inside AndroidKeyStore under the alias. Afterwards getKey and
            // getCertificate can find it by that alias.
            kpGenerator = KeyPairGenerator.getInstance("RSA",
                    "AndroidKeyStore");
            kpGenerator.initialize(spec);
            keyPair = kpGenerator.generateKeyPair();
            return keyPair;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NullPointerException e){
            e.printStackTrace();
        }finally {

            setLocale(oldLocale);//还原
        }

        return  null;
    }

    /**
     * Returns null when the keystore is missing or listing the aliases fails.
     */
    public Enumeration<String> getAliases (){
        if(keyStore == null ){
            return null ;
        }
        try {
            return keyStore.aliases();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        return  null ;
    }

    /**
     * Signs with the private key under the alias and returns null on any caught failure.
     */
    public byte[] sign(byte[] data,String alias) {
        byte[] result = null ;
        Signature signatureAlgorithm = null;
        try {
            PrivateKey key = (PrivateKey) keyStore.getKey(alias, null);
            signatureAlgorithm = Signature.getInstance("SHA1withRSA");
            signatureAlgorithm.initSign(key);
            signatureAlgorithm.update(data);//put data
            result = signatureAlgorithm.sign();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (UnrecoverableEntryException e) {
            e.printStackTrace();
        } catch (SignatureException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return result ;
    }

    /**
     * Checks the signature against the certificate's public key. It returns false both for a
     * mismatch and for any caught exception, so the two cannot be told apart.
     */
    public boolean verify(byte[] data,byte[] sign ,String alias){
        try {
            Certificate certificate = keyStore.getCertificate(alias);
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(certificate);
            signature.update(data);
            return signature.verify(sign);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (SignatureException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        return false;
    }
}
