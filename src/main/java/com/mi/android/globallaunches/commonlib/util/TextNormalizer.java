package com.mi.android.globallaunches.commonlib.util;

import java.text.Normalizer;

/**
 * Folds accented letters to their base letter, one character for one, so that offsets found in
 * the result also hold in the original text.
 */
public final class TextNormalizer {

    private TextNormalizer() {
    }

    /**
     * A null text gives "".
     */
    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x80) {
                builder.append(c);
            } else {
                String decomposed = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD);
                builder.append(decomposed.isEmpty() ? c : decomposed.charAt(0));
            }
        }
        return builder.toString();
    }
}
