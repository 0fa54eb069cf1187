/*
 * Returns the MD5 of the string's bytes in the platform default charset as 32 lowercase hex
 * characters, or an empty string if MD5 is unavailable.
 */
package com.dalmevio.eliolib.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    public static final String md5(final String toEncrypt) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(toEncrypt.getBytes());
            final byte[] bytes = digest.digest();
            final StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Pads each byte to two digits, so 0x0a gives "0a", and a negative byte such as -1
                // gives "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException exc) {
            exc.printStackTrace();
            return "";
        }
    }
}
