/*
 * Encrypts and decrypts strings with AES using a fixed key taken from the UTF-8 bytes of
 * AES_SECRET, because getRawKey hands its seed back unchanged. Ciphertext is Base64-encoded, with
 * '=' turned into '_' and '+' into '-'. AESDecrypt reverses that mapping before decoding, so
 * values survive a round trip.
 */
package com.norravio.vive.ws;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class WebserviceAES {
    /**
     * This is the key material for both directions, so changing it makes values encrypted earlier
     * impossible to decrypt.
     */
    private static final String AES_SECRET = "REPLACE_WITH_32_BYTE_AES_SECRET_";
    private static final String CHARSET = "UTF-8";

    public static String AESEncrypt(String value) throws Exception {
        byte[] encryptedValue64 = Base64.encode(
                encrypt(getRawKey(AES_SECRET.getBytes(CHARSET)), value.getBytes(CHARSET)),
                Base64.DEFAULT);
        // Base64.DEFAULT wraps lines with newline characters, and '/' is left unchanged by the
        // replacements.
        return new String(encryptedValue64, CHARSET).replace("=", "_").replace("+", "-");
    }

    public static String AESDecrypt(String encryptedValue64) throws Exception {
        // Undoes the mapping applied in AESEncrypt, '_' back to '=' and '-' back to '+'.
        byte[] encryptedValue = Base64.decode(
                encryptedValue64.replace("_", "=").replace("-", "+").getBytes(CHARSET),
                Base64.DEFAULT);
        byte[] decryptedByteValue = decrypt(getRawKey(AES_SECRET.getBytes(CHARSET)), encryptedValue);
        return new String(decryptedByteValue, CHARSET);
    }

    // Returns the seed unchanged; the generated key is discarded.
    public static byte[] getRawKey(byte[] seed) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
        sr.setSeed(seed);
        kgen.init(128);
        SecretKey skey = kgen.generateKey();
        byte[] raw = skey.getEncoded();
        return seed;
    }

    private static byte[] encrypt(byte[] keySpecs, byte[] clear) throws Exception {
        // The algorithm string given to SecretKeySpec is only a label. The cipher is AES in ECB
        // mode with PKCS7 padding, so the output rounds up to whole 16-byte blocks: 5 input bytes
        // give 16, and 16 give 32.
        SecretKeySpec skeySpec = new SecretKeySpec(keySpecs, "AES/ECB/NoPadding");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");

        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    private static byte[] decrypt(byte[] keySpecs, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(keySpecs, "AES/ECB/NoPadding");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        // doFinal throws when the padding does not check out, for example after decrypting with a
        // different key, and the exception propagates to the AESDecrypt caller.
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }
}
