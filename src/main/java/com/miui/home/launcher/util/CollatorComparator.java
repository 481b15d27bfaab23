/*
 * Orders strings so that any string whose first code point is a letter or digit comes before one
 * that is empty or starts otherwise. Strings in the same group are ordered by the default-locale
 * Collator.
 */
package com.miui.home.launcher.util;

import java.text.Collator;
import java.util.Comparator;

public final class CollatorComparator implements Comparator {
    private final Collator collator = Collator.getInstance();

    public final int compareStrings(String lhs, String rhs) {
        boolean lhsStartsAlnum = lhs.length() > 0 && Character.isLetterOrDigit(lhs.codePointAt(0));
        boolean rhsStartsAlnum = rhs.length() > 0 && Character.isLetterOrDigit(rhs.codePointAt(0));
        if (lhsStartsAlnum && !rhsStartsAlnum) {
            return -1;
        } else if (!lhsStartsAlnum && rhsStartsAlnum) {
            return 1;
        }
        return collator.compare(lhs, rhs);
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        // Both arguments are cast to String, so elements of any other type throw
        // ClassCastException.
        return compareStrings((String) lhs, (String) rhs);
    }
}
