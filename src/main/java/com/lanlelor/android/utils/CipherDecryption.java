/*
 * Encrypts and decrypts with AES in CBC mode with PKCS7 padding, either on raw byte arrays or on
 * strings. The string methods turn text into UTF-8 bytes, turn a string key into a 16-byte AES key
 * through getKeyBytes, use a fixed 16-byte IV of zero bytes, and carry the ciphertext as Base64
 * text. Text from encrypt(String, String) only round-trips through decrypt(String, String) with
 * the same key string, because both sides derive the key and the IV the same way.
 */
package com.lanlelor.android.utils;

import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherDecryption {

    private final String characterEncoding = "UTF8";
    private final String cipherTransformation = "AES/CBC/PKCS7Padding";
    private final String aesEncryptionAlgorithm = "AES";

    /**
     * Builds a new Cipher on each call, so no cipher state is kept between calls. The key length
     * must suit AES (16, 24 or 32 bytes) and the IV must be 16 bytes, or init throws.
     */
    public byte[] decrypt(byte[] cipherText, byte[] key, byte[] initialVector) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        SecretKeySpec secretKeySpecy = new SecretKeySpec(key, "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(initialVector);
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpecy, ivParameterSpec);
        cipherText = cipher.doFinal(cipherText);
        return cipherText;
    }

    /**
     * Does the same as decrypt but in ENCRYPT_MODE. PKCS7 padding rounds the output up to the next
     * full 16-byte block, so 20 plaintext bytes give 32 bytes of ciphertext, and 16 bytes also
     * give 32.
     */
    public byte[] encrypt(byte[] plainText, byte[] key, byte[] initialVector) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        SecretKeySpec secretKeySpecy = new SecretKeySpec(key, "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(initialVector);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpecy, ivParameterSpec);
        plainText = cipher.doFinal(plainText);
        return plainText;
    }

    /**
     * Fits any key string into a 16-byte AES-128 key by copying at most 16 of its UTF-8 bytes and
     * leaving the rest zero. For example, "secret" fills 6 bytes and leaves 10 zero bytes, while a
     * 20-character ASCII key keeps only its first 16 bytes, so keys that share a 16-byte prefix
     * give the same AES key.
     */
    private byte[] getKeyBytes(String key) throws UnsupportedEncodingException {
        byte[] keyBytes = new byte[16];
        byte[] parameterKeyBytes = key.getBytes(characterEncoding);
        System.arraycopy(parameterKeyBytes, 0, keyBytes, 0,
                Math.min(parameterKeyBytes.length, keyBytes.length));
        return keyBytes;
    }

    public String encrypt(String plainText, String key) throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        byte[] plainTextbytes = plainText.getBytes(characterEncoding);
        byte[] keyBytes = getKeyBytes(key);

        byte[] initialVector = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Base64.DEFAULT is used on both sides, so decrypt(String, String) accepts exactly what
        // this method returns.
        return Base64.encodeToString(encrypt(plainTextbytes, keyBytes, initialVector), Base64.DEFAULT);
    }

    public String decrypt(String encryptedText, String key) throws KeyException, GeneralSecurityException,
            GeneralSecurityException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException, IOException {
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is not one of
        // the declared checked exceptions.
        byte[] cipheredBytes = Base64.decode(encryptedText, Base64.DEFAULT);
        byte[] keyBytes = getKeyBytes(key);
        byte[] initialVector = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        return new String(decrypt(cipheredBytes, keyBytes, initialVector), characterEncoding);
    }

}
