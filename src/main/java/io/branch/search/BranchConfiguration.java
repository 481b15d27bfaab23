package io.branch.search;

import android.text.TextUtils;

/**
 * The search client's settings: b is the app's key, which every request carries.
 */
public final class BranchConfiguration {
    public String b;

    /**
     * True when a key is set.
     */
    public final boolean a() {
        return !TextUtils.isEmpty(b);
    }
}
