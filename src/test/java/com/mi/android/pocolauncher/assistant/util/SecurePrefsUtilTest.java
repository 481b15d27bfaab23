/*
 * Stores a value with SecurePrefsUtil under an encryption key name, checks that the plain
 * preference under the same key does not hold the text as given, and reads it back through
 * SecurePrefsUtil with the same key name.
 */
package com.mi.android.pocolauncher.assistant.util;

import static com.mi.android.pocolauncher.assistant.AssistDevice.miui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.mi.android.pocolauncher.assistant.AssistDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurePrefsUtilTest {

    @After
    public void plainDevice() {
        // Restores the plain device after the miui("IN") setup so it does not carry into other
        // tests.
        AssistDevice.plain();
    }

    @Test
    public void anEncryptedValueIsStoredUnreadableAndReadBack() {
        Application app = miui("IN");
        SecurePrefsUtil.putSecureString(app, "pref_last_latitude", "12.9716", "key_encrypt_assi");

        assertNotEquals("12.9716", PrefsUtil.getString("pref_last_latitude", ""));
        assertEquals("12.9716", SecurePrefsUtil.getSecureString(app, "pref_last_latitude", "", "key_encrypt_assi"));
    }
}
