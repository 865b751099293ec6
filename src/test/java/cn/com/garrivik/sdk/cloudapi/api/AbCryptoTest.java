package cn.com.garrivik.sdk.cloudapi.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import java.security.InvalidKeyException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbCryptoTest {

    @Test
    public void digestsAreTheKnownHexValues() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", AbCrypto.md5("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", AbCrypto.sha1("abc"));
    }

    @Test
    public void aesRoundTripsUnderAnMd5KeyAndRefusesOtherInput() throws Exception {
        String key = AbCrypto.md5("message-id");
        String secret = AbCrypto.aes256CBCPadEncrypt("{\"孩子\":\"role-7\"}", key);

        assertNotEquals("{\"孩子\":\"role-7\"}", secret);
        assertEquals("{\"孩子\":\"role-7\"}", AbCrypto.aes256CBCPadDecrypt(secret, key));
        assertThrows(InvalidKeyException.class, () -> AbCrypto.aes256CBCPadEncrypt("x", "short"));
        assertThrows(IllegalArgumentException.class, () -> AbCrypto.aes256CBCPadDecrypt("not base64 !", key));
    }
}
