/*
 * Pins AesEncryptUtils to AES in ECB mode with PKCS5 padding and Base64 text, with the key's UTF-8
 * bytes copied into a 16-byte array. It does this by rebuilding the expected ciphertext with the
 * JDK Cipher. It also checks the round trip, including an empty text, and that ciphertext made
 * with another key throws on decryption.
 */
package com.elvirio.studio.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class AesEncryptUtilsTest {

    private static final String KEY = "YOUR_AES_KEY";

    @Test
    public void encryptsAsAesEcbWithTheKeyPaddedTo16BytesAndDecryptsBack() throws Exception {
        // The non-ASCII character checks that the text is encoded as UTF-8, not just as ASCII.
        String json = "{\"identity\":\"device-ä\",\"identityType\":6}";
        // The key bytes go into a zero-filled 16-byte array, so a shorter key is padded with zero
        // bytes. KEY.length() counts chars, which equals the byte count only for an ASCII key.
        byte[] key = new byte[16];
        System.arraycopy(KEY.getBytes(StandardCharsets.UTF_8), 0, key, 0, KEY.length());
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        String expected = Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)));

        String encrypted = AesEncryptUtils.aesEncrypt(json, KEY);
        assertEquals(expected, encrypted);
        assertEquals(json, AesEncryptUtils.aesDecrypt(encrypted, KEY));
        // An empty text survives the round trip, because PKCS5 padding still produces one full
        // block.
        assertEquals("", AesEncryptUtils.aesDecrypt(AesEncryptUtils.aesEncrypt("", KEY), KEY));
    }

    @Test
    public void aTextThatWasNotEncryptedWithTheKeyDoesNotDecrypt() throws Exception {
        String other = AesEncryptUtils.aesEncrypt("{}", "ANOTHER_KEY");
        // Any Exception passes the test; no particular type is required.
        assertThrows(Exception.class, () -> AesEncryptUtils.aesDecrypt(other, KEY));
    }
}
