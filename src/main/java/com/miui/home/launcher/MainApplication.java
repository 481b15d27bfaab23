/*
 * Process-wide application object: it sets up the base contexts, decides at startup whether
 * launcher data needs its one-time upgrade, and gives static access to the instance, its delegate
 * and the launcher. attachBaseContext reads the current app version and the stored "app_version"
 * preference before choosing a path. needsUpgrade is true only while no version was stored, the
 * SDK is at least N and startup has not set initDone. If Utilities.shouldRecreate says no,
 * initDone stays false, so a later upgrade call can still migrate. ProcessState records an upgrade
 * that ran without reloading preferences.
 */
package com.miui.home.launcher;

import com.miui.home.launcher.util.LauncherUtils2;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.globallaunches.commonlib.util.LocaleContextUtils;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.gadget.ConfigableGadget;
import com.miui.home.launcher.util.Utilities;

import miui.external.Application;
import miui.external.ApplicationDelegate;

public class MainApplication extends Application {
    private static MainApplication instance;
    /**
     * One per process, shared by every caller of getProcessState.
     */
    private static final ProcessState processState = new ProcessState();
    private Context baseContext;
    private int currentVersion = -1;
    /**
     * Once set, needsUpgrade stays false for the rest of the process.
     */
    private boolean initDone = false;
    private int savedVersion = -1;

    public static LauncherApplication getDelegate(Context context) {
        // The context's application object must be this class, or the cast fails.
        return (LauncherApplication) ((MainApplication) context.getApplicationContext()).getApplicationDelegate();
    }

    public static LauncherApplication getCurrentDelegate() {
        // instance is null until attachBaseContext has run.
        return getDelegate(instance);
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public static Launcher getLauncher() {
        return LauncherCore.getInstance(getDelegate(instance)).launcher;
    }

    /**
     * Whether this process must end so that it starts afresh: an upgrade ran here without
     * reloading the preferences, so the ones in memory are those from before the migration.
     */
    public static ProcessState getProcessState() {
        return processState;
    }

    public static final class ProcessState {
        private boolean upgradedWithoutReload;
        private boolean killing;

        public boolean needKill() {
            return upgradedWithoutReload && !killing;
        }

        public void setKilling(boolean killing) {
            this.killing = killing;
        }
    }

    private void saveAppVersion() {
        DefaultPrefManager.sInstance.setAppVersion(this.currentVersion);
    }

    public final void upgrade(boolean updatePref) {
        if (needsUpgrade()) {
            // Migrates settings, then the provider data, then the gadget paths, and only then
            // stores the new version so a failed run is retried.
            Utilities.migrateSettings(this.baseContext);
            LauncherProvider.upgrade(this.baseContext);
            ConfigableGadget.GadgetPaths.initPaths(this.baseContext);
            if (updatePref) {
                DefaultPrefManager.sInstance.updateSharePreference();
            }
            // Without a preference reload the in-memory values predate the migration, which
            // needKill reports.
            processState.upgradedWithoutReload = !updatePref;
            saveAppVersion();
        }
    }

    public final boolean needsUpgrade() {
        return this.savedVersion == -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !this.initDone;
    }

    @Override
    public void attachBaseContext(Context context) {
        SystemUtil.initDefaultValue();
        this.baseContext = context;
        SystemUtil.setCEBaseContext(this.baseContext);
        Context newBase = LocaleContextUtils.wrap(context);
        // The framework gets the locale-wrapped context, while the unwrapped one stays in
        // baseContext for upgrade work.
        super.attachBaseContext(newBase);
        MultiDex.install(this);
        SystemUtil.setNormalBaseContext(newBase);
        instance = this;
        this.currentVersion = Utilities.getAppVersion(context);
        // Reads through the normal context that was set just above; -1 means no version was ever
        // stored.
        this.savedVersion = PreferenceManager.getDefaultSharedPreferences(SystemUtil.getNormalBaseContext()).getInt("app_version", -1);
        if (needsUpgrade()) {
            if (Utilities.shouldRecreate()) {
                upgrade(false);
                this.initDone = true;
            }
        } else if (this.savedVersion < this.currentVersion) {
            saveAppVersion();
            this.initDone = true;
        } else {
            this.initDone = true;
        }
        LauncherUtils2.setup(context, false);
    }

    @Override
    public ApplicationDelegate onCreateApplicationDelegate() {
        return new LauncherApplication();
    }
}
