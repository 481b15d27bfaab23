package com.miui.zeus.columbus.util;

import java.math.BigInteger;
import java.security.MessageDigest;

public final class Md5Utils {
    private Md5Utils() {
    }

    /**
     * 返回字符串的md5值, 调用的对象皆为{@code String.getBytes()}提供, 稍微简洁点.
     *
     * @param src 要取md5值的字符串, null按""处理
     * @return 对应的md5值, 若md5计算失败, 则为"".
     */
    public static String md5(String src) {
        if (src == null) {
            src = "";
        }
        // getBytes uses the platform default charset, so non-ASCII input can hash differently
        // under different defaults.
        return md5(src.getBytes());
    }

    /**
     * 取得bytes的md5值.
     *
     * @param src 要计算的bytes.
     * @return 对应md5值, 若md5计算失败, 则为"".
     */
    public static String md5(byte[] src) {
        String result = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(src);
            // Signum 1 keeps the value non-negative, and %032X restores leading zeros BigInteger
            // drops; a digest starting with byte 0x0f would otherwise print 31 digits.
            result = String.format("%1$032X", new BigInteger(1, md5.digest()));
        } catch (Exception uex) {
            // ASSERTED: MD5 一直都有, 没有异常.
        }
        return result.toLowerCase();
    }
}
