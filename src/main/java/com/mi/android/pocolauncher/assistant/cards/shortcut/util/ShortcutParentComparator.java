/*
 * Orders shortcut parents by ascending level, then by display title, which getParentTitle resolves
 * from a string resource or from the first child's app label. Titles that start with a letter or
 * digit sort ahead of all others. Ties within each group are decided by a Collator for the default
 * locale. Objects that aren't ShortcutParent, or String for the nested comparator, fail the casts
 * with ClassCastException.
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut.util;

import android.content.Context;

import com.mi.android.pocolauncher.assistant.cards.shortcut.bean.ShortcutJsonModel;

import java.text.Collator;
import java.util.Comparator;

public final class ShortcutParentComparator implements Comparator {

    private Context context;

    private LocalizedLabelComparator labelComparator;

    public ShortcutParentComparator(Context context) {
        this.context = context;
        this.labelComparator = new LocalizedLabelComparator();
    }

    @Override
    public final int compare(Object a, Object b) {
        ShortcutJsonModel.ShortcutParent lhs = (ShortcutJsonModel.ShortcutParent) a;
        ShortcutJsonModel.ShortcutParent rhs = (ShortcutJsonModel.ShortcutParent) b;

        if (lhs.level != rhs.level) {
            // For example, levels 1 and 3 give -2, so the lower level sorts first. Titles are
            // resolved only when the levels are equal.
            return lhs.level - rhs.level;
        }

        return labelComparator.compareLabels(ShortcutUtil.getParentTitle(context, lhs),
                ShortcutUtil.getParentTitle(context, rhs));
    }

    public static final class LocalizedLabelComparator implements Comparator {
        private final Collator collator = Collator.getInstance();

        public final int compareLabels(String lhs, String rhs) {
            // An empty label counts as not starting with a letter or digit. So "" sorts after
            // "Notes" but is collated normally against "#tag".
            boolean l = lhs.length() > 0 && Character.isLetterOrDigit(lhs.codePointAt(0));
            boolean r = rhs.length() > 0 && Character.isLetterOrDigit(rhs.codePointAt(0));
            if (l && !r) {
                return -1;
            } else if (!l && r) {
                return 1;
            } else {
                return collator.compare(lhs, rhs);
            }
        }

        @Override
        public final int compare(Object o1, Object o2) {
            String lhs = (String) o1;
            String rhs = (String) o2;
            return compareLabels(lhs, rhs);
        }
    }
}
