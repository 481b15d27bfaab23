/*
 * Checks the locale and region helpers. LocaleContextUtils.wrap gives a context whose
 * configuration uses the JVM default locale, and LocaleUtils reads language and locale from that
 * context. The region is read from a system property when one is set, otherwise from the locale,
 * and is then classified.
 */
package com.mi.android.globallaunches.commonlib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class LocaleTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void wrapGivesAContextInTheCurrentLocale() {
        // The default locale is global to the JVM, so it is saved here and put back in finally
        // even when an assertion fails.
        Locale old = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        try {
            Context wrapped = LocaleContextUtils.wrap(app);
            assertEquals(Locale.FRANCE, wrapped.getResources().getConfiguration().getLocales().get(0));
            assertEquals("fr", LocaleUtils.getLanguage(wrapped));
            assertEquals("fr_FR", LocaleUtils.getLocale(wrapped));
            // Already in the locale: the context comes back as it is.
            assertSame(wrapped, LocaleContextUtils.wrapContext(wrapped));
        } finally {
            Locale.setDefault(old);
        }
    }

    @Test
    public void regionComesFromThePropertyElseTheLocale() {
        // With no property set, the region comes from Robolectric's default locale and is expected
        // to be "US".
        assertEquals("US", LocaleUtils.getRegion(app));
        assertFalse(LocaleUtils.isRestrictedRegion(app));

        ShadowSystemProperties.override("ro.miui.region", "de");
        // The property value "de" comes back upper-cased as "DE", and that region is expected to
        // be both restricted and blocked.
        assertEquals("DE", LocaleUtils.getRegion(app));
        assertTrue(LocaleUtils.isRestrictedRegion(app));
        assertTrue(LocaleUtils.isBlockedRegion(app));
        // the game feed loads only where isSupported is false
        assertTrue(LocaleUtils.isSupported(app));

        // "IN" is expected to make isSupported false, unlike "DE"; the test does not reset the
        // override.
        ShadowSystemProperties.override("ro.miui.region", "IN");
        assertFalse(LocaleUtils.isSupported(app));
    }
}
