/*
 * Checks that UuidManager returns a canonical UUID string, returns the same one on repeat calls,
 * and returns a new one once the stored expiry lies more than 90 days back.
 */
package com.miui.home.launcher.config;

import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.data.pref.DefaultPrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The analytics id: kept while in use, new after 90 days without use. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class UuidManagerTest {
    @Test
    public void uuidLastsUntilNinetyIdleDays() {
        String uuid = UuidManager.getUuid();
        // Round-tripping through UUID.fromString proves the string is in canonical form, since any
        // other spelling would throw or print differently.
        assertEquals(uuid, UUID.fromString(uuid).toString());
        assertEquals(uuid, UuidManager.getUuid());
        // Backdating the expiry by 91 days, one past the limit, forces a new id on the next call.
        DefaultPrefManager.sInstance.putLong("uuid_expire", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(91));
        assertNotEquals(uuid, UuidManager.getUuid());
    }
}
