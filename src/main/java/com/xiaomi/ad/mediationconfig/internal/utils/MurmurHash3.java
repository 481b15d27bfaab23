/*
 * Computes a 32-bit Murmur-style hash of a byte range with a fixed seed of 131, then clears the
 * sign bit so the result lies in 0 to 2^31-1.
 */
package com.xiaomi.ad.mediationconfig.internal.utils;

public final class MurmurHash3 {

    /**
     * Reads only the first length bytes, so length must not exceed data.length or an
     * ArrayIndexOutOfBoundsException is thrown; the same bytes always give the same value.
     */
    public static int murmurHash3(byte[] data, int length) {
        int c1 = 0xcc9e2d51;
        int c2 = 0x1b873593;
        int r1 = 15;
        int r2 = 13;
        int m = 5;
        int n = 0xe6546b64;

        int hash = 131;
        int curLen = length;
        int i = 0;
        while (curLen >= 4) {
            // Packs four bytes little-endian, so bytes 01 02 03 04 become 0x04030201.
            int k = data[i] & 0xFF
                    | ((data[i + 1] & 0xFF) << 8)
                    | ((data[i + 2] & 0xFF) << 16)
                    | (data[i + 3] << 24);

            k *= c1;
            k = (k << r1) | (k >>> (32 - r1));  // ROTL32(k,15);
            k *= c2;

            hash ^= k;
            hash = (hash << r2) | (hash >>> (32 - r2));  // ROTL32(h,13);
            hash = hash * m + n;

            i += 4;
            curLen -= 4;
        }

        int t = 0;
        // Cases fall through on purpose: with 3 leftover bytes all three are folded into t before
        // mixing, and with 0 the tail step is skipped.
        switch (curLen) {
            case 3:
                t ^= (data[i + 2] & 0xFF) << 16;
            case 2:
                t ^= (data[i + 1] & 0xFF) << 8;
            case 1: {
                t ^= (data[i] & 0xFF);
                t *= c1;
                t = (t << r1) | (t >>> (32 - r1)); // ROTL32(t,15);
                t *= c2;
                hash ^= t;
            }
            case 0:
            default:
                break;
        }

        hash ^= length;

        // finalization
        int c3 = 0x85ebca6b;
        int c4 = 0xc2b2ae35;
        int r3 = 16;
        int r4 = 13;

        hash ^= (hash >>> r3); // fmix(hash)
        hash *= c3;
        hash ^= (hash >>> r4);
        hash *= c4;
        hash ^= (hash >>> r3);
        hash &= 0x7FFFFFFF; // 将最高位变成0, 保证结果为正数

        return hash;
    }
}
