/*
 * Fetches the next lock-screen wallpaper set in the background and opens its preview activity with
 * the result. doInBackground queries the lock wallpaper provider and then a second ad provider
 * with the returned list. It stores the preview and dialog components on the Launcher.
 * onPostExecute reads the stored preview component on the main thread and starts it with the
 * bundle. isShortcutUpdateBlocked stays set from the start of the background work until the result
 * is delivered.
 */
package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.miui.home.launcher.lockwallpaper.mode.RequestInfo;
import com.miui.home.launcher.lockwallpaper.mode.ResultInfo;
import com.miui.home.launcher.lockwallpaper.mode.WallpaperInfo;
import com.miui.launcher.utils.ActivityUtilsCompat;
import com.miui.launcher.utils.ContentProviderUtils;
import com.miui.launcher.utils.PortableUtilsInRom;

final class Launcher$16 extends AsyncTask<Long, Void, Bundle> {
    final Launcher this$0;

    Launcher$16(Launcher launcher) {
        this.this$0 = launcher;
    }

    @Override
    protected final Bundle doInBackground(Long... params) {
        long requestTime = params[0];
        // Launcher fields are reset first, so a failed request cannot leave a previous preview
        // component behind for onPostExecute.
        this.this$0.isShortcutUpdateBlocked = true;
        this.this$0.lockWallpaperPreviewComponent = null;
        this.this$0.lastPackageName = null;
        String authority = ThemeUtils.getLockWallpaperAuthority(this.this$0);

        // Falls back to the default authority when the configured lock wallpaper authority is not
        // available.
        if (!ThemeUtils.isLockWallpaperAuthorityAvailable(this.this$0)) {
            authority = ThemeUtils.DEFAULT_AUTHORITY;
        }

        if (!ContentProviderUtils.isProviderExists(this.this$0, Uri.parse("content://" + authority))) {
            return Launcher.nullBundle();
        }

        // The current wallpaper info saved in the settings provider is both sent in the request
        // and passed into the result bundle.
        String info = PortableUtilsInRom.getCurrentWallpaperInfo(this.this$0, "content://com.mi.android.globallaunches.launcher.settings/preference");
        String infos = null;
        String display = null;

        try {
            RequestInfo requestInfo = new RequestInfo();
            requestInfo.mode = 2;
            requestInfo.currentWallpaperInfo = this.this$0.gson.fromJson(info, WallpaperInfo.class);
            String data = this.this$0.gson.toJson(requestInfo);
            String result = Launcher.requestNextLockWallpaperUri(this.this$0, "content://" + authority, data);
            ResultInfo resultInfo = this.this$0.gson.fromJson(result, ResultInfo.class);

            if (resultInfo != null) {
                this.this$0.lockWallpaperPreviewComponent = resultInfo.previewComponent;
                this.this$0.lastPackageName = resultInfo.dialogComponent;
                infos = this.this$0.gson.toJson(resultInfo.wallpaperInfos);
                // The wallpaper list from the first answer is added to the same request and sent
                // to the ad provider; that answer becomes the display string.
                requestInfo.wallpaperInfos = resultInfo.wallpaperInfos;

                String displayRequest = this.this$0.gson.toJson(requestInfo);
                String adAuthority = "com.xiaomi.ad.LockScreenAdProvider";
                String displayResult = Launcher.requestNextLockWallpaperUri(this.this$0, "content://" + adAuthority, displayRequest);
                ResultInfo displayInfo = this.this$0.gson.fromJson(displayResult, ResultInfo.class);

                if (displayInfo != null) {
                    display = this.this$0.gson.toJson(displayInfo.wallpaperInfos);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Launcher.buildWallpaperBundle(requestTime, info, infos, display, this.this$0.lastPackageName);
    }

    @Override
    protected final void onPostExecute(Bundle bundle) {
        this.this$0.isShortcutUpdateBlocked = false;
        if (bundle == null) {
            Launcher.sendLockWallpaperFailedBroadcast(this.this$0);
            return;
        }

        ComponentName previewComp = null;
        // A missing or unparseable preview component is reported as a failure, like a null bundle.
        if (this.this$0.lockWallpaperPreviewComponent != null) {
            previewComp = ComponentName.unflattenFromString(this.this$0.lockWallpaperPreviewComponent);
        }
        if (previewComp == null) {
            Launcher.sendLockWallpaperFailedBroadcast(this.this$0);
            return;
        }

        Intent intent = new Intent();
        intent.setComponent(previewComp);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        Bundle options = ActivityUtilsCompat.makeCustomAnimation(this.this$0, 0, 0, new Handler()).toBundle();
        try {
            this.this$0.startActivity(intent, options);
        } catch (Exception e) {
            Log.e("Launcher", "start activity failed.", e);
        }
    }
}
