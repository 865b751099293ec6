/*
 * md5 and sha1 hash a string's UTF-8 bytes and return lower-case hex. The AES pair builds a fresh
 * Cipher on every call, so it keeps no state between calls. Decrypt undoes encrypt only when given
 * the same key.
 */
package cn.com.garrivik.sdk.cloudapi.api;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's digests (lower-case hex) and its AES-256-CBC with PKCS#5 padding: the key is the UTF-8
 * bytes of a 32-character key (an md5 hex digest), the IV its first 16 bytes, the cipher text Base64.
 */
public class AbCrypto {

    public static String md5(String input) throws NoSuchAlgorithmException {
        return digest("MD5", input);
    }

    public static String sha1(String input) throws NoSuchAlgorithmException {
        return digest("SHA-1", input);
    }

    public static String aes256CBCPadEncrypt(String input, String key) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(input.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP gives a single line of Base64 with no line breaks.
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * @throws IllegalArgumentException when the input is not Base64
     */
    public static String aes256CBCPadDecrypt(String input, String key) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // A wrong key or damaged text usually fails the padding check with BadPaddingException
        // rather than returning garbage.
        byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(input, Base64.NO_WRAP));
        return new String(out, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, InvalidKeyException {
        // The key's byte length picks the AES size: 32 ASCII characters give AES-256 and 16 give
        // AES-128, while other lengths make init throw InvalidKeyException.
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // copyOf takes the first 16 key bytes as the IV, padding with zeros if the key is shorter.
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(Arrays.copyOf(keyBytes, 16)));
        return cipher;
    }

    private static String digest(String algorithm, String input) throws NoSuchAlgorithmException {
        byte[] hash = MessageDigest.getInstance(algorithm).digest(input.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            // %02x keeps the leading zero, so each byte gives two digits: byte 0x0a gives "0a",
            // and an md5 digest gives 32 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
