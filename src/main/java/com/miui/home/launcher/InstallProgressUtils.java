package com.miui.home.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.home.launcher.install.PendingInstallTracker;
import com.miui.home.launcher.install.ProgressShortcutInfo;

import java.lang.ref.WeakReference;

/**
 * Progress icons of apps being installed. A store's progress (its broadcast, or the installer's
 * sessions through PendingInstallTracker) reaches updateProgress: the first report of a package
 * puts a ProgressShortcutInfo (itemType 15) on the home screen, later ones move its progress. The
 * icon goes when the app arrives; a tap on it opens the store.
 */
public final class InstallProgressUtils {
    private static InstallProgressUtils sInstance;
    private static BroadcastReceiver sReceiver;
    public final Context context;
    public final ProgressTracker progressTracker;
    public final PendingIconRenderer renderer = new PendingIconRenderer();
    public final ProgressManager progressManager = new ProgressManager();
    public ReadyListener readyListener;
    /** When the last report arrived; 0 once the launcher is ready for new ones. */
    public long lastUpdateTime;
    private WeakReference<Launcher> launcher = new WeakReference<>(null);

    /** Told when the launcher can show progress icons. */
    public interface ReadyListener {
        void onReady();
    }

    /** Forgets the icons of installs that ended. */
    public final class ProgressManager {
        public void removeShortcut(ProgressShortcutInfo shortcut) {
            String packageName = shortcut.getPackageName();
            progressTracker.pendingItems.remove(packageName);
            renderer.iconCache.remove(packageName);
            PendingInstallTracker.getInstance(context).removeTrackedPackage(packageName);
        }
    }

    private InstallProgressUtils(Context context) {
        this.context = context.getApplicationContext();
        this.progressTracker = new ProgressTracker(this);
    }

    public static synchronized InstallProgressUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InstallProgressUtils(context);
        }
        return sInstance;
    }

    /**
     * The store's progress broadcast: arrays "packageNames", "titles", "progress" and "iconUris",
     * and the store "storePackage".
     */
    public static synchronized BroadcastReceiver getReceiver(Context context) {
        if (sReceiver == null) {
            sReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    String[] packages = intent.getStringArrayExtra("packageNames");
                    int[] progress = intent.getIntArrayExtra("progress");
                    if (packages == null || progress == null) {
                        return;
                    }
                    getInstance(c).updateProgress(packages, intent.getStringArrayExtra("titles"), progress,
                            intent.getStringArrayExtra("iconUris"), intent.getStringExtra("storePackage"));
                }
            };
        }
        return sReceiver;
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = new WeakReference<>(launcher);
    }

    /** The item shows an install not yet finished. */
    public static boolean isInstalling(ShortcutInfo2 shortcut) {
        if (shortcut instanceof ProgressShortcutInfo) {
            int state = ((ProgressShortcutInfo) shortcut).progressState;
            return state != -5 && state < 100;
        }
        return !TextUtils.isEmpty(shortcut.progressTag) && shortcut.progress >= 0 && shortcut.progress < 100;
    }

    public static boolean isProgressFinished(ShortcutInfo2 shortcut) {
        if (shortcut instanceof ProgressShortcutInfo) {
            return ((ProgressShortcutInfo) shortcut).progressState >= 100;
        }
        return shortcut.progress >= 100;
    }

    /** Shows each package's progress (0..100, or a negative status), adding its icon at first. */
    public void updateProgress(String[] packages, String[] titles, int[] progress, String[] iconUris, String storePackage) {
        lastUpdateTime = System.currentTimeMillis();
        Launcher current = launcher.get();
        for (int i = 0; i < packages.length && i < progress.length; i++) {
            String packageName = packages[i];
            String title = titles != null && i < titles.length ? titles[i] : null;
            Uri iconUri = iconUris != null && i < iconUris.length && iconUris[i] != null ? Uri.parse(iconUris[i]) : null;
            ProgressShortcutInfo item = progressTracker.pendingItems.get(packageName);
            if (item == null) {
                item = new ProgressShortcutInfo();
                item.setPackageName(packageName);
                item.intent = new Intent(Intent.ACTION_MAIN).setPackage(packageName);
                item.progressTag = packageName;
                item.title = title != null ? title : packageName;
                if (storePackage != null) {
                    item.storePackage = storePackage;
                }
                progressTracker.pendingItems.put(packageName, item);
                renderer.iconCache.add(packageName, 15, item.storePackage);
                PendingInstallTracker.getInstance(context).addTrackedPackage(packageName);
                if (current != null && !progressTracker.paused) {
                    current.addItemAtPosition(item, -1L, LauncherSettings.Favorites.CONTAINER_DESKTOP, 0, 0, null);
                }
            }
            item.progress = progress[i];
            if (current != null && !progressTracker.paused) {
                item.updateProgress(current, progress[i], title, iconUri);
            } else {
                item.progressState = progress[i];
                item.progressText = title;
            }
        }
    }

    /** The install of the package ended or was dropped. */
    public void removeProgress(String packageName) {
        progressTracker.pendingItems.remove(packageName);
        renderer.iconCache.remove(packageName);
    }

    /** A tap on the icon of another store's install opens that store's page of the app. */
    public void onProgressShortcutClick(ProgressShortcutInfo shortcut) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + shortcut.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(shortcut.storePackage)) {
            intent.setPackage(shortcut.storePackage);
        }
        context.startActivity(intent);
    }
}
