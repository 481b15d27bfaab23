/*
 * Drives DefaultLauncherPresenter with a host that says it is not the default launcher, while the
 * package manager prefers another app's home activity. Confirming the prompt's dialog should start
 * the system home settings with the source extra and show a guide toast whose step text starts
 * with "2.".
 */
package com.miui.home.launcher.defaultlauncher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.DrawerHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Asking to become the default home app. */
@RunWith(RobolectricTestRunner.class)
public class DefaultLauncherTest {
    /** The dialog's confirm opens the system's home settings with a guide toast. */
    @Test
    public void promptLeadsToTheHomeSettings() throws Exception {
        // another app is the home app chosen
        ComponentName home = new ComponentName("com.example.home", "com.example.home.Home");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Robolectric's package manager resolves only the activities it has been given, so the
        // activity and its MAIN/HOME/DEFAULT filter are registered before being made preferred.
        shadowOf(pm).addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(home, filter);
        // Making the other activity preferred for the HOME filter means this launcher is not the
        // chosen home app.
        pm.addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY, null, home);
        Activity activity = Robolectric.setupActivity(Activity.class);
        DefaultLauncherPresenter presenter = new DefaultLauncherPresenter(new DefaultLauncherContract.Host() {
            @Override
            public Context getContext() {
                return activity;
            }

            @Override
            public boolean isDefaultLauncher() {
                return false;
            }
        });
        // blockingFirst takes the first value the observable emits, which is false while the host
        // answers false.
        assertFalse(presenter.observeIsDefault().blockingFirst());
        presenter.promptSetDefault(DefaultDialogs.SOURCE_SETTINGS, "", true);
        // The dialog's OK button is its confirm action.
        DrawerHost.tap(ShadowDialog.getLatestDialog(), ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        Intent started = null;
        // The start may come only after queued main-thread work runs, so the loop idles the main
        // looper and polls for up to 10000 ms, sleeping 10 ms between tries. If nothing starts in
        // time, started stays null and the next assertion throws a NullPointerException.
        long end = System.currentTimeMillis() + 10000;
        while (started == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertEquals(Settings.ACTION_HOME_SETTINGS, started.getAction());
        // The extra must carry the same source passed to promptSetDefault. The fallback 0 is
        // returned only when the extra is absent.
        assertEquals(DefaultDialogs.SOURCE_SETTINGS, started.getIntExtra("source_from", 0));
        // The toast uses a custom view, and its step line is looked up by id.
        TextView step = ShadowToast.getLatestToast().getView().findViewById(R.id.txt_find_poco_launcher);
        assertTrue(step.getText().toString().startsWith("2."));
    }
}
