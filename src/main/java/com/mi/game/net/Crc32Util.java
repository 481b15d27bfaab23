/*
 * Computes CRC-32 checksums returned as unsigned decimal strings. checksumOf uses a hand-built
 * lookup table, and sign uses java.util.zip.CRC32. Both produce the same value for the same bytes,
 * e.g. "123456789" gives 3421780262.
 */
package com.mi.game.net;

import java.util.zip.CRC32;

public final class Crc32Util {
    private static final long[] crcTable = new long[256];

    // CRC32 查表（多项式 0xEDB88320，与 java.util.zip.CRC32 相同）
    static {
        // Each of the 256 entries is the byte value run through eight reflected shift-and-xor
        // rounds.
        for (int n = 0; n < 256; n++) {
            long c = n;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? 0xEDB88320L ^ (c >>> 1) : c >>> 1;
            }
            crcTable[n] = c;
        }
    }

    // 计算CRC32
    private static String crc32(String str) {
        // Uses the platform default charset, so non-ASCII input can give different bytes, and so
        // different sums, on other defaults.
        final byte[] bytes = str.getBytes();
        int i, j;
        long crc = 0xffffffffL;
        long tmp;
        final int len = bytes.length;
        for (i = 0, j = len + 0; i < j; i++) {
            // The mask drops the sign extension of negative Java bytes before indexing the table.
            tmp = (crc ^ bytes[i]) & 0xffL;
            tmp = crcTable[(int) tmp];
            crc = (crc >> 8) & 0x00FFFFFFL;
            crc = (crc ^ tmp) & 0xffffffffL;
        }
        // The final inversion plus the 32-bit mask keeps the result between 0 and 4294967295.
        crc = crc ^ 0xffffffffL;
        return String.valueOf(crc);
    }

    /**
     * 计算两个字符串拼接后的校验和
     *
     * @return 校验和
     */
    public static String checksumOf(String url, String uid) {
        return crc32(url + uid);
    }

    /**
     * 请求体签名：拼接后的 CRC32 十进制值（与 crc32 同一算法，用 java.util.zip.CRC32 计算）
     */
    public static String sign(String body, String key) {
        CRC32 crc = new CRC32();
        crc.update((body + key).getBytes());
        return String.valueOf(crc.getValue());
    }
}
