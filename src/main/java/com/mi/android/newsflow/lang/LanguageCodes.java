/*
 * Maps the language codes en, ta, hi and mr to the integers 1 through 4, filling the map once in
 * the static block when the class initializes.
 */
package com.mi.android.newsflow.lang;

import java.util.HashMap;

public final class LanguageCodes {

    private static HashMap<String, Integer> codeMap;

    // 四个语言
    static {
        codeMap = new HashMap<>();
        codeMap.put("en", 1);
        codeMap.put("ta", 2);
        codeMap.put("hi", 3);
        codeMap.put("mr", 4);
    }

    /**
     * The body is empty, but calling this static method still forces class initialization, which
     * runs the static block.
     */
    public static void init() {}

    public static void clear() {

    }



}
