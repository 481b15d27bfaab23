package com.mi.android.globallaunches.commonlib.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives a context whose resources follow the current default locale, for attachBaseContext.
 */
public final class LocaleContextUtils {

    private LocaleContextUtils() {
    }

    /**
     * The context itself when it already uses the current locale (or is null), else a
     * configuration context in that locale.
     */
    public static Context wrap(Context context) {
        if (context == null || context.getResources() == null) {
            return context;
        }
        Locale locale = Locale.getDefault();
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        if (locale.equals(LocaleUtils.getCurrentLocale(context))) {
            return context;
        }
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }

    public static Context wrapContext(Context context) {
        return wrap(context);
    }
}
