/*
 * Loads folder recommendation ads through GlobalGuessYouLikeAdHelper and feeds them into the
 * RecommendManager base class. loadFolderAds describes the folder (title, package list, host
 * package, tag ids) and requests ads on an io thread. It wraps each result in a RecommendAdInfo
 * and hands the list, or null on error, to onAdsLoaded on the main thread. Views and clicks are
 * reported back to the helper through AsyncThreadHelper by unwrapping each rawInfo, and loadIcon
 * fetches an ad's icon image, then decodes it and applies it to the bound ShortcutIcon.
 */
package com.miui.home.launcher.commercial.recommend.ad;

import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.mi.android.globallaunches.commonlib.concurrent.AsyncThreadHelper;
import com.miui.home.launcher.AppItemInfo;
import com.miui.home.launcher.FolderInfo;
import com.miui.home.launcher.GridUtils;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.commercial.AdDataFilter;
import com.miui.home.launcher.commercial.recommend.RecommendAdInfo;
import com.miui.home.launcher.commercial.recommend.RecommendManager;
import com.miui.msa.global.guessyoulike.v1.GlobalFolderInfo;
import com.miui.msa.global.guessyoulike.v1.GlobalFolderRecommendAdInfo;
import com.miui.msa.global.guessyoulike.v1.GlobalImageCallback;
import com.miui.msa.preinstall.v1.GlobalGuessYouLikeAdHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class GuessYouLikeAdLoader extends RecommendManager {
    public GuessYouLikeAdLoader(FolderInfo info) {
        super(info);
    }

    /**
     * rawInfo must be a GlobalFolderRecommendAdInfo, or this cast throws.
     */
    private void handleAdView(RecommendAdInfo info, int index) {
        GlobalGuessYouLikeAdHelper.getInstance(context).handleView((GlobalFolderRecommendAdInfo) info.rawInfo, index);
    }

    /**
     * A null list is passed on as null; otherwise each rawInfo is cast and kept in the same order,
     * so index still points at the same ad.
     */
    private void handleAdClick(List<RecommendAdInfo> ads, int index, long eventId) {
        GlobalGuessYouLikeAdHelper instance = GlobalGuessYouLikeAdHelper.getInstance(context);
        List<GlobalFolderRecommendAdInfo> globalFolderRecommendAdInfoList = null;
        if (ads != null) {
            globalFolderRecommendAdInfoList = new ArrayList<>();
            for (RecommendAdInfo info : ads) {
                globalFolderRecommendAdInfoList.add((GlobalFolderRecommendAdInfo) info.rawInfo);
            }
        }
        instance.handleClick(globalFolderRecommendAdInfoList, index, eventId);
    }

    @Override
    public final boolean isAdEnabled() {
        // Ads need both GridUtils checks to pass.
        return GridUtils.isRecommendAppsEnabled() && GridUtils.isAdAllowed();
    }

    @Override
    public final void initAds() {
        // Nothing is requested while the folder is closed.
        if (folderInfo.isOpened) {
            loadAds();
        }
    }

    @Override
    public final void loadFolderAds(FolderInfo folderInfo) {
        GlobalFolderInfo globalFolderInfo = new GlobalFolderInfo();
        // The recommend folder is always sent under the fixed title "recommend"; other folders
        // send their displayed title.
        globalFolderInfo.setFolderTitle(folderInfo.isRecommendFolder() ? "recommend" : folderInfo.getDisplayTitle(context).toString());
        ArrayList<String> pkgs = new ArrayList<>();
        for (int i = 0; i < folderInfo.items.size(); i++) {
            pkgs.add(folderInfo.items.get(i).getPackageName());
        }
        globalFolderInfo.setPackages(pkgs);
        globalFolderInfo.setPackageName(MainApplication.getCurrentDelegate().getPackageName());
        globalFolderInfo.setTagIds(folderInfo.getFolderIds());
        // The request runs on an io thread and results arrive on the main thread; any error
        // reaches onAdError, which turns it into a null list.
        Observable.just(globalFolderInfo).subscribeOn(Schedulers.io())
                .map((Function<GlobalFolderInfo, List>) folder -> requestAdsForFolder(folder))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<List>) list -> showAds(list), (Consumer<Throwable>) throwable -> onAdError(throwable));
    }

    /**
     * Runs on the io thread. A null reply from the helper yields a null list, which still goes
     * through filterValidAds and is returned as is; RxJava's map then reports it as an error, so
     * onAdError delivers null.
     */
    private List<RecommendAdInfo> requestAdsForFolder(GlobalFolderInfo globalFolderInfo) {
        List<GlobalFolderRecommendAdInfo> globalFolderRecommendAdInfo = GlobalGuessYouLikeAdHelper.getInstance(context).loadGlobalFolderRecommendAdInfo(globalFolderInfo);
        List<RecommendAdInfo> dataList = null;
        if (globalFolderRecommendAdInfo != null) {
            dataList = new ArrayList<>();
            for (GlobalFolderRecommendAdInfo ad : globalFolderRecommendAdInfo) {
                dataList.add(new RecommendAdInfo(ad));
            }
        }
        AdDataFilter.filterValidAds(dataList);
        return dataList;
    }

    /**
     * Returns true only when ads are loaded and not yet expired: with one ad and expiryTime 1000,
     * a current time of 999 gives true and 1000 gives false, and an expiryTime of -1 with a
     * non-empty list always gives true.
     */
    @Override
    public final boolean isAdExpired() {
        boolean notExpired = true;
        // An expiry time of -1 means no expiry.
        if (expiryTime != -1 && System.currentTimeMillis() >= expiryTime) {
            notExpired = false;
        }
        if (!notExpired || adInfos.isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public final void loadIcon(AppItemInfo info) {
        // Requests nothing unless the info has both a package name and an icon URL.
        if (info != null && !TextUtils.isEmpty(info.packageName) && !TextUtils.isEmpty(info.iconUrl)) {
            final AppItemInfo appItemInfo = info;
            GlobalImageCallback imageCallback = new GlobalImageCallback() {
                @Override
                public final void onImageLoadSuccess(String packageName, Uri uri) {
                    new StringBuilder("load icon success, label=").append(appItemInfo.label);
                    // Clearing cachedIcon means the following getIconDrawable call is passed null
                    // instead of the old cached drawable.
                    appItemInfo.iconUri = uri;
                    appItemInfo.cachedIcon = null;
                    Launcher launcher = MainApplication.getLauncher();
                    // Without a launcher, the new URI is only stored and no drawable is built.
                    if (launcher != null) {
                        // Decoding runs on an io thread; the color filter and setIcon are applied
                        // on the main thread, and errors are only printed.
                        Observable.fromCallable((Callable<Drawable>) () -> loadDrawable(appItemInfo, launcher)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<Drawable>) drawable -> applyDrawable(appItemInfo, drawable), (Consumer<Throwable>) e -> printError(e));
                    }
                }

                private static Drawable loadDrawable(AppItemInfo info, Launcher context) {
                    return info.getIconDrawable(MainApplication.getInstance(), context.iconCache, info.cachedIcon);
                }

                private static void applyDrawable(AppItemInfo info, Drawable icon) {
                    ColorFilter filter = info.getColorFilter();
                    if (icon != null) {
                        icon.setColorFilter(filter);
                    }
                    ShortcutIcon shortcutIcon = info.getIconView();
                    // If no icon view is bound to the item, the drawable is dropped.
                    if (shortcutIcon != null) {
                        shortcutIcon.setIcon(icon, null);
                    }
                }

                private static void printError(Throwable throwable) {
                    throwable.printStackTrace();
                }

                @Override
                public final void onImageLoadFailed(String url) {
                    new StringBuilder("load icon failed, label=").append(appItemInfo.label);
                }
            };
            AsyncThreadHelper.post(() -> loadAdIcon(appItemInfo, imageCallback));
        }
    }

    private static void loadAdIcon(AppItemInfo info, GlobalImageCallback imageCallback) {
        new StringBuilder("begin to request image, label=").append(info.label);
        GlobalGuessYouLikeAdHelper.getInstance(MainApplication.getInstance()).loadImage(info.iconUrl, imageCallback);
    }

    @Override
    public final void onAdViewed(RecommendAdInfo ad, int position) {
        AsyncThreadHelper.post(() -> handleAdView(ad, position));
    }

    @Override
    public final void onAdClicked(List<RecommendAdInfo> list, int position, long eventId) {
        // The list is captured, not copied, and is only iterated when the posted task runs, so
        // callers should leave it unchanged until then.
        AsyncThreadHelper.post(() -> handleAdClick(list, position, eventId));
    }

    private void showAds(List list) {
        onAdsLoaded(list);
    }

    /**
     * The throwable is dropped; the base class only sees a null list, as it does for any failed
     * request.
     */
    private void onAdError(Throwable throwable) {
        onAdsLoaded((List<RecommendAdInfo>) null);
    }
}
