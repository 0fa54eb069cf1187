/*
 * Encrypts and decrypts strings with AES, using ECB mode with PKCS7 padding and keyed by the UTF-8
 * bytes of AES_SECRET, with Base64 text on the outside. AESEncrypt goes from string to bytes to
 * cipher to Base64, and AESDecrypt runs the same steps backwards, so only text made by AESEncrypt
 * with the same secret round-trips. MyCypto uses the pair for its server tokens and replies.
 */
package com.norravio.vive.cryto;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public class SimpleCrypto {

    private static final String CHARSET = "UTF-8";
    private static final String AES_SECRET = "YOUR_32_CHARACTER_AES_SECRET_KEY";


    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        // The algorithm name given to SecretKeySpec is only a label; mode and padding come from
        // the Cipher transformation, and the AES key size follows raw.length.
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES/ECB/NoPadding");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE,skeySpec);
        return cipher.doFinal(clear);
    }

    public static String AESEncrypt(String texto_plano)throws Exception{
        byte[] raw = getRawKey(AES_SECRET.getBytes(CHARSET));
        byte[] texto_encriptado = encrypt(raw, texto_plano.getBytes(CHARSET));
        // Base64.DEFAULT pads with '=' and wraps lines, which is why MyCypto swaps characters and
        // URL-encodes afterwards.
        byte[] texto_codificado = Base64.encode(texto_encriptado,Base64.DEFAULT);
        return new String(texto_codificado,CHARSET);
    }

    public static String AESDecrypt(String texto_codificado)throws Exception{
        byte[] raw = getRawKey(AES_SECRET.getBytes(CHARSET));
        byte[] texto_encriptado = Base64.decode(texto_codificado.getBytes(CHARSET),Base64.DEFAULT);
        // A different key or altered text usually fails the padding check, and doFinal throws
        // instead of returning garbage.
        byte[] texto_plano = decrypt(raw, texto_encriptado);
        return new String(texto_plano, CHARSET);
    }

    private static byte[] decrypt(byte[] raw, byte[] cipherText) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES/ECB/NoPadding");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE,skeySpec);
        return cipher.doFinal(cipherText);
    }

    // The generated key is discarded; the seed itself is used as the key.
    public static byte[] getRawKey(byte[] seed) throws Exception {
        // Although the generated key is unused, these getInstance calls can still throw, and that
        // exception reaches AESEncrypt and AESDecrypt callers.
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
        sr.setSeed(seed);
        kgen.init(128);
        kgen.generateKey().getEncoded();
        return seed;
    }

}
