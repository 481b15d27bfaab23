/*
 * Builds random tokens by picking characters uniformly from a 62-symbol alphabet with one shared
 * SecureRandom.
 */
package com.mi.android.globallaunches.commonlib.util;

import java.security.SecureRandom;

/**
 * One-time random strings for signed requests.
 */
public final class NonceUtils {
    private static final char[] CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();

    private NonceUtils() {
    }

    /**
     * 16 random letters and digits.
     */
    public static String generateNonce() {
        char[] out = new char[16];
        for (int i = 0; i < out.length; i++) {
            // nextInt(62) is uniform, so 16 picks give about 95 bits of randomness (16 × log2 62).
            out[i] = CHARS[RANDOM.nextInt(CHARS.length)];
        }
        return new String(out);
    }
}
