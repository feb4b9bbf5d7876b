/*
 * Encryption and hashing helpers that all share one hex encoder: encrypt turns UTF-8 text into AES
 * ciphertext hex, decrypt parses the hex back and reverses it, and getMd5 and getSHA1 hash UTF-8
 * text to hex.
 */
package com.teldavo.apicall.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding of UTF-8 text, written as lowercase hex so that a value can stand in a URL
 * as it is. The key's UTF-8 bytes are the AES key (EncryptionVO hands 16 characters: AES-128).
 */
public class AESEncrypter {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private final SecretKeySpec keySpec;

    /**
     * The key's UTF-8 byte length must be 16, 24 or 32, or cipher.init throws InvalidKeyException
     * on first use.
     */
    public AESEncrypter(String key) throws Exception {
        keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
    }

    public String encrypt(String text) throws Exception {
        // A new Cipher on each call, since Cipher objects are not thread-safe; keySpec is the only
        // shared state.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        return toHex(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    public String decrypt(String hex) throws Exception {
        // An odd trailing hex digit is dropped by the halving; a non-hex digit throws
        // NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // parseInt gives 0 to 255 and the cast wraps the upper half, e.g. "ff" gives 255,
            // stored as -1 with the same bits.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
    }

    public static String getMd5(String text) throws Exception {
        return digest("MD5", text);
    }

    public static String getSHA1(String text) throws Exception {
        return digest("SHA-1", text);
    }

    private static String digest(String algorithm, String text) throws Exception {
        return toHex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Each byte gives exactly two lowercase digits, negatives included: -1 gives "ff", 10
            // gives "0a".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
