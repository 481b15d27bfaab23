/*
 * Produces hex digests of text with MD5 and SHA-256, and encrypts and decrypts with
 * AES/CBC/PKCS5Padding. The key comes from an app string resource, the IV comes from the caller,
 * and ciphertext travels as Base64. Cipher failures and a missing MD5 algorithm return an empty
 * string, while hash declares its exceptions instead. decrypt reverses encrypt when both are given
 * the same IV.
 */
package com.miui.home.launcher.util;

import android.text.TextUtils;
import android.util.Base64;

import com.miui.home.R;
import com.miui.home.launcher.MainApplication;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class PasswordHashUtils {
    public static String md5(String text) {
        // Null or empty input gives an empty string, not the digest of empty input.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            for (byte b : instance.digest(text.getBytes())) {
                // Masking with 255 turns a signed byte such as -1 into 255 (ff); the zero padding
                // below makes 0x0a read as 0a, so each byte is two hex digits and the result has
                // 32 characters.
                String hexString = Integer.toHexString(b & 255);
                if (hexString.length() == 1) {
                    hexString = "0".concat(String.valueOf(hexString));
                }
                sb.append(hexString);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * SHA-256 of the UTF-8 text as 64 lower-case hex digits.
     */
    public static String hash(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b & 255));
        }
        return sb.toString();
    }

    public static String encrypt(String iv, String plainText) {
        String string = MainApplication.getInstance().getResources().getString(R.string.secret_key);
        // The key's byte length must be a valid AES size (16, 24 or 32 bytes); otherwise init
        // throws InvalidKeyException and the method returns an empty string.
        byte[] keyBytes = string.getBytes();
        // The IV string must encode to 16 bytes for CBC; any other length makes init throw, and
        // the result is empty.
        byte[] ivBytes = iv.getBytes();
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Mode 1 is Cipher.ENCRYPT_MODE.
            instance.init(1, secretKeySpec, new IvParameterSpec(ivBytes));
            // Base64 with the default flag wraps long output onto several lines, so line breaks
            // are stripped to return a single line.
            return Base64.encodeToString(instance.doFinal(plainText.getBytes()), 0).replaceAll("[\r\n]", "");
        } catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String decrypt(String iv, String cipherText) {
        String string = MainApplication.getInstance().getResources().getString(R.string.secret_key);
        byte[] keyBytes = string.getBytes();
        byte[] ivBytes = iv.getBytes();
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE; a wrong key, or text whose padding no longer checks
            // out, gives an empty result through the catch.
            instance.init(2, secretKeySpec, new IvParameterSpec(ivBytes));
            byte[] doFinal = instance.doFinal(Base64.decode(cipherText, 0));
            // The bytes are decoded with the platform charset, the same one encrypt used to encode
            // them.
            String plainText = new String(doFinal);
            return plainText;
        } catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
            return "";
        }
    }
}
