/*
 * Reports whether a string holds any ideographic code point. It steps by code point, so a
 * surrogate pair is tested as one character, and an empty string gives false.
 */
package com.miui.home.launcher.util;

public final class IdeographUtils {
    public static boolean containsIdeograph(String string) {
        int stringLength = string.length();
        int offset = 0;
        while (offset < stringLength) {
            int character = Character.codePointAt(string, offset);
            if (Character.isIdeographic(character)) {
                return true;
            }
            offset += Character.charCount(character);
        }
        return false;
    }
}
