/*
 * Captures the default locale's string form when an instance is created.
 */
package com.miui.home.launcher;

import java.util.Locale;

public final class LocaleInfo {
    protected String locale = Locale.getDefault().toString();

}
