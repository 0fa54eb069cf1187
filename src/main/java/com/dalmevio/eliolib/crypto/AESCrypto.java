/*
 * Encrypts and decrypts strings with AES/ECB/PKCS7Padding, using the passphrase's UTF-8 bytes
 * directly as the key. The passphrase must therefore encode to 16, 24 or 32 bytes, or cipher.init
 * throws. AESEncrypt encodes the text, encrypts it and returns the result as Base64 text, and
 * AESDecrypt reverses those steps.
 */
package com.dalmevio.eliolib.crypto;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public class AESCrypto {

    private static final String CHARSET = "UTF-8";

    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES/ECB/NoPadding");

        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

        // PKCS7 pads up to the next 16-byte block: 5 bytes become 16, and exactly 16 bytes become
        // 32.
        byte[] encrypted = cipher.doFinal(clear);

        return encrypted;
    }

    public static String AESEncrypt(String clave, String cadena) throws Exception {
        byte[] skeyEncoded = clave.getBytes(CHARSET);

        byte[] skey = getRawKey(skeyEncoded);

        byte[] cadenaEncoded = cadena.getBytes(CHARSET);

        byte[] encryptedCadena = encrypt(skey, cadenaEncoded);
        // Base64.DEFAULT wraps lines and adds a trailing newline, so 16 encrypted bytes give 24
        // characters plus a newline.
        byte[] base64EncryptedCadena = Base64.encode(encryptedCadena, Base64.DEFAULT);
        String resultEncryptedCadena = new String(base64EncryptedCadena, CHARSET);

        return resultEncryptedCadena;
    }

    public static String AESDecrypt(String clave, String cadena) throws Exception {
        byte[] skeyEncoded = clave.getBytes(CHARSET);
        byte[] skey = getRawKey(skeyEncoded);

        byte[] cadenaEncoded = cadena.getBytes(CHARSET);
        // Decoding skips the line breaks that encryption added.
        byte[] cadenaB64Decoded = Base64.decode(cadenaEncoded, Base64.DEFAULT);

        byte[] decrypted = decrypt(skey, cadenaB64Decoded);
        String result = new String(decrypted, CHARSET);

        return result;
    }

    private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES/ECB/NoPadding");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    // The generated key is discarded; the seed bytes themselves are used as the key.
    private static byte[] getRawKey(byte[] seed) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
        sr.setSeed(seed);
        kgen.init(128);
        kgen.generateKey().getEncoded();

        return seed;
    }
}
