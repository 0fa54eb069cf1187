// Replacement for the app's web services, not the real server: the server side of the app's
// encodings E1-E5 (AES-256-ECB with the raw UTF-8 bytes of the app's key placeholders as keys,
// Base64, '=' -> '_' and '+' -> '-' where the app does it).
package replacement;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Crypto {

    /** ws/WebserviceAES.AES_SECRET: mdownload.php requests (k) and responses. */
    static final String WEBSERVICE_KEY = "REPLACE_WITH_32_BYTE_AES_SECRET_";
    /** cryto/SimpleCrypto.AES_SECRET: download.php k and the sync answer. */
    static final String SIMPLE_KEY = "YOUR_32_CHARACTER_AES_SECRET_KEY";
    /** CLAVE_CIFRADO of ws/DescargaAnuncios and ws/EnvioEstadisticas (the 32-byte placeholder). */
    static final String ADS_KEY = "ENCRYPTION_KEY_PLACEHOLDER_32_BY";

    private Crypto() {
    }

    /** AES/ECB with PKCS7 padding, as the app's encrypt() (PKCS5 is the same padding for AES). */
    static byte[] encrypt(String key, byte[] clear) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return c.doFinal(clear);
    }

    /** AES/ECB without padding, then the PKCS7 padding the app's encrypt() added is removed. */
    static byte[] decrypt(String key, byte[] cipherText) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] plain = c.doFinal(cipherText);
        if (plain.length > 0) {
            int pad = plain[plain.length - 1] & 0xff;
            if (pad >= 1 && pad <= 16 && pad <= plain.length) {
                boolean ok = true;
                for (int i = plain.length - pad; i < plain.length; i++) {
                    ok &= (plain[i] & 0xff) == pad;
                }
                if (ok) {
                    return Arrays.copyOf(plain, plain.length - pad);
                }
            }
        }
        return plain;
    }

    /** E1 (key WEBSERVICE_KEY) and E4 (key SIMPLE_KEY): answer text the app decrypts. */
    static String encodeAnswer(String key, String text) throws GeneralSecurityException {
        byte[] enc = encrypt(key, text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(enc).replace("=", "_").replace("+", "-");
    }

    /**
     * E2 (key WEBSERVICE_KEY, body k) and E3 (key SIMPLE_KEY, query k after URL decoding): '_' and
     * '-' back to '=' and '+', Base64 with line breaks, AES.
     */
    static String decodeRequest(String key, String k) throws GeneralSecurityException {
        String b64 = k.replace("_", "=").replace("-", "+");
        return decodeBase64Aes(key, b64);
    }

    /** E5 (ads and stats p): plain Base64 with line breaks; a '+' turned into ' ' is put back. */
    static String decodeAds(String p) throws GeneralSecurityException {
        return decodeBase64Aes(ADS_KEY, p.replace(' ', '+'));
    }

    private static String decodeBase64Aes(String key, String b64) throws GeneralSecurityException {
        StringBuilder clean = new StringBuilder();
        for (char ch : b64.toCharArray()) {
            if (!Character.isWhitespace(ch)) {
                clean.append(ch);
            }
        }
        byte[] raw;
        try {
            raw = Base64.getDecoder().decode(clean.toString());
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("bad Base64: " + e.getMessage());
        }
        if (raw.length == 0 || raw.length % 16 != 0) {
            throw new GeneralSecurityException("cipher text of " + raw.length + " bytes");
        }
        return new String(decrypt(key, raw), StandardCharsets.UTF_8);
    }
}
