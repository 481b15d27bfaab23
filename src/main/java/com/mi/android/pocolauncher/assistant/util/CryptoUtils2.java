/*
 * Wraps AES string encryption and SHA-256 hashing for text carried as Base64. The CTR pair pads or
 * cuts the password to 16 characters with padKey, so it builds a 128-bit key, uses a fixed IV and
 * returns null on failure instead of throwing. decryptCbc takes its key and IV bytes as given and
 * lets cipher exceptions reach the caller. hashConcatenated joins two strings, Base64-encodes them
 * and hashes that text to lowercase hex.
 */
package com.mi.android.pocolauncher.assistant.util;

import android.util.Base64;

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

public final class CryptoUtils2 {
    // AES/CTR needs a 16-byte IV (one block); all zeros
    private static final byte[] EMPTY_IV = new byte[16];

    // Cuts or pads the key with '0' to exactly 16 characters
    private static String padKey(String key) {
        if (key == null) {
            return null;
        }
        int length = key.length();
        if (length == 16) {
            return key;
        }
        if (length > 16) {
            return key.substring(0, 16);
        }
        StringBuffer stringBuffer = new StringBuffer(key);
        while (stringBuffer.length() < 16) {
            stringBuffer.append(0);
        }
        return stringBuffer.toString();
    }

    /**
     * Mode 1 is Cipher.ENCRYPT_MODE. The plaintext is encoded with the platform default charset,
     * and Base64 flag 0 (DEFAULT) wraps the output into lines. CTR adds no padding, so the
     * ciphertext is as long as the plaintext. Null input returns null.
     */
    public static String encryptCtr(String origData, String password) {
        if (origData == null || password == null) {
            return null;
        }
        String padKey = padKey(password);
        try {
            byte[] bytes = padKey.getBytes("US-ASCII");
            SecretKeySpec secretKeySpec = new SecretKeySpec(bytes, "AES");
            Cipher instance = Cipher.getInstance("AES/CTR/NoPadding");
            instance.init(1, secretKeySpec, new IvParameterSpec(EMPTY_IV));
            return Base64.encodeToString(instance.doFinal(origData.getBytes()), 0);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            return null;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            return null;
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            return null;
        } catch (BadPaddingException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Key and IV bytes use the platform charset and must have AES sizes: 16, 24 or 32 key bytes
     * and a 16-byte IV, or init throws. Mode 2 is DECRYPT_MODE, and PKCS5 removes the padding.
     */
    public static String decryptCbc(String origData, String keyString, String ivString) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (origData == null || ivString == null) {
            throw new IllegalArgumentException("params error.");
        }
        byte[] key = keyString.getBytes();
        byte[] iv = ivString.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(2, skeySpec, new IvParameterSpec(iv));
        return new String(cipher.doFinal(Base64.decode(origData, 0)));
    }

    /**
     * Each byte is masked to 0–255 and written as two lowercase hex digits, so 10 becomes "0a" and
     * a SHA-256 digest gives 64 characters; an encoding failure returns null.
     */
    private static String sha256Hex(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
            digest.update(s.getBytes("UTF-8"));
            byte[] hash = digest.digest();
            String hex = "";
            for (int i = 0; i < hash.length; i++) {
                String hexString = Integer.toHexString(hash[i] & 255);
                if (hexString.length() == 1) {
                    hex = hex + "0";
                }
                hex = hex + hexString;
            }
            return hex;
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike encryptCtr, null input throws here instead of returning null; other failures still
     * return null. Because the IV is fixed, it reverses encryptCtr whenever the same padded
     * password is used.
     */
    public static String decryptCtr(String origData, String password) {
        if (origData == null || password == null) {
            throw new IllegalArgumentException("params error.");
        }
        String padKey = padKey(password);
        try {
            byte[] bytes = padKey.getBytes("US-ASCII");
            SecretKeySpec secretKeySpec = new SecretKeySpec(bytes, "AES");
            Cipher instance = Cipher.getInstance("AES/CTR/NoPadding");
            instance.init(2, secretKeySpec, new IvParameterSpec(EMPTY_IV));
            return new String(instance.doFinal(Base64.decode(origData, 0)));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            return null;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            return null;
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            return null;
        } catch (BadPaddingException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64 flag 2 is NO_WRAP, so no line breaks enter the hashed text, and the same token and
     * payload always give the same 64-character hex.
     */
    public static String hashConcatenated(String token, String payload) {
        return sha256Hex(new String(Base64.encode(new StringBuffer().append(token).append(payload).toString().getBytes(), 2)));
    }
}
