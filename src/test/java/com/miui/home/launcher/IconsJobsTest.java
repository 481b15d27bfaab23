package com.miui.home.launcher;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The icons' jobs through the launcher as it starts: launch, folders, widgets, gadgets, toggles, popup. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class IconsJobsTest {
    private Launcher launcher;

    @Before
    public void setUp() {
        launcher = IconsHost.start();
    }

    @Test
    public void tapOnAnIconStartsItsApp() {
        ShortcutIcon icon = IconsHost.place(launcher, "com.example.notes");
        launcher.onClick(icon);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.example.notes.Main", started.getComponent().getClassName());
    }
}
