/*
 * Round-trips one JSON text through each of the three AES helpers and expects the original back;
 * AESCrypto takes its key as an argument, the other two take none.
 */
package com.norravio.vive.ws;

import static org.junit.Assert.assertEquals;

import com.dalmevio.eliolib.crypto.AESCrypto;
import com.norravio.vive.cryto.SimpleCrypto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CifradoTest {

    @Test
    public void whatEachCipherEncryptsDecryptsToTheSameText() throws Exception {
        String texto = "{\"email\":\"ana@correo.example\"}";

        assertEquals(texto, WebserviceAES.AESDecrypt(WebserviceAES.AESEncrypt(texto)));
        assertEquals(texto, SimpleCrypto.AESDecrypt(SimpleCrypto.AESEncrypt(texto)));
        String clave = "ENCRYPTION_KEY_PLACEHOLDER_32_BY";
        assertEquals(texto, AESCrypto.AESDecrypt(clave, AESCrypto.AESEncrypt(clave, texto)));
    }
}
