/*
 * Formats integers with leading zeros; if the default locale's zero digit is not ASCII '0', it
 * then shifts every ASCII digit into that locale's digit block. The locale and its zero digit are
 * cached in static fields shared by all calls, and refreshed only when formatPadded sees a
 * different default locale. Both helpers borrow a StringBuilder from the shared pool and release
 * it after toString.
 */
package com.mi.android.pocolauncher.assistant.util;

import com.mi.android.globallaunches.commonlib.util.Pools;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class LocalizedNumberFormat {
    private static Locale locale = Locale.getDefault();
    private static char zeroDigit = new DecimalFormatSymbols(locale).getZeroDigit();


    /**
     * 将target中的数字'0'-'9'转换为以zeroDigit为起点的本地数字字符
     */
    private static String replaceDigits(char zeroDigit, String target) {
        int length = target.length();
        // A locale's digits are contiguous, so adding the distance from '0' maps each one; e.g.
        // with zero digit U+0660, differ is 0x630 and '7' becomes U+0667. Non-digits such as '-'
        // pass unchanged.
        int differ = zeroDigit - '0';
        StringBuilder builder = Pools.stringBuilderPool().acquire();
        for (int i = 0; i < length; i++){
            char c = target.charAt(i);
            if (c>='0'&&c<='9'){
                c += differ;
            }
            builder.append(c);
        }
        String formattedStr = builder.toString();
        Pools.stringBuilderPool().release(builder);
        return formattedStr;
    }

    public static String formatPadded(int minNumDigits, int value) {
        Locale currentLocale = Locale.getDefault();
        if (currentLocale == null)
            throw new NullPointerException("locale == null");
        // The default locale can change while the process runs, so the cached zero digit is
        // recomputed on a mismatch before it is used.
        if (!currentLocale.equals(locale)) {
            zeroDigit = new DecimalFormatSymbols(currentLocale).getZeroDigit();
            locale = currentLocale;
        }
        char lZeroDigit = zeroDigit;
        String intPaddedStr = padZeros(minNumDigits, value);
        if (lZeroDigit != '0') {
            return replaceDigits(lZeroDigit, intPaddedStr);
        }
        return intPaddedStr;
    }
    
    /**
     * 将给定的整数值前面补零。
     */
    private static String padZeros(int minNumDigits, int value) {
        int maxDigits;
        StringBuilder builder = Pools.stringBuilderPool().acquire();
        // The minus sign takes one of the requested positions, so padZeros(3, -5) gives "-05".
        if (value < 0) {
            minNumDigits--;
            value = -value;
            builder.append('-');
        }
        // Values with five or more digits go through Integer.toString; smaller ones count their
        // digits by comparison instead. E.g. padZeros(4, 42) finds 2 digits and prints "0042"; a
        // minNumDigits at or below the digit count adds no zeros.
        if (value >= 10000) {
            String intStr = Integer.toString(value);
            int length = intStr.length();
            for (int i = length; i < minNumDigits; i++) {
                builder.append('0');
            }
            builder.append(intStr);
        } else {
            if (value >= 1000) {
                maxDigits = 4;
            } else if (value >= 100) {
                maxDigits = 3;
            } else if (value >= 10) {
                maxDigits = 2;
            } else {
                maxDigits = 1;
            }
            for (int i = maxDigits; i < minNumDigits; i++) {
                builder.append('0');
            }
            builder.append(value);
        }
        String formattedStr = builder.toString();
        Pools.stringBuilderPool().release(builder);
        return formattedStr;
    }
}
