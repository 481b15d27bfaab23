package com.mi.game.net;

public final class Crc32Util {
    private static final long[] crcTable = {};

    // 计算CRC32
    private static String crc32(String str) {
        final byte[] bytes = str.getBytes();
        int i, j;
        long crc = 0xffffffffL;
        long tmp;
        final int len = bytes.length;
        for (i = 0, j = len + 0; i < j; i++) {
            tmp = (crc ^ bytes[i]) & 0xffL;
            tmp = crcTable[(int) tmp];
            crc = (crc >> 8) & 0x00FFFFFFL;
            crc = (crc ^ tmp) & 0xffffffffL;
        }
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
}
