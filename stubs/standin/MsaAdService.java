package standin;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miui.msa.global.guessyoulike.v1.GlobalColudControlInfo;
import com.miui.msa.global.guessyoulike.v1.GlobalFolderInfo;
import com.miui.msa.global.guessyoulike.v1.GlobalFolderRecommendAdInfo;
import com.miui.msa.global.guessyoulike.v1.IGlobalGuessYouLikeAd;
import com.miui.msa.global.guessyoulike.v1.IGlobalImageCallback;
import com.miui.msa.internal.preinstall.v1.CNColudControlInfo;
import com.miui.msa.internal.preinstall.v1.FolderInfo;
import com.miui.msa.internal.preinstall.v1.FolderRecommendAdInfo;
import com.miui.msa.internal.preinstall.v1.IImageCallback;
import com.miui.msa.internal.preinstall.v1.IInternalPreInstallAd;
import com.miui.msa.preinstall.v1.IPreinstallAd;
import com.miui.msa.preinstall.v1.PreinstallAdInfo;
import com.xiaomi.ad.mediationconfig.internal.IMediationConfigProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the services of the phone's system ad app (package com.miui.systemAdSolution, or
 * com.miui.msa.global on global builds), one binder per intent action:
 * miui.intent.action.MSA_MEDIATON_CONFIG (the mediation config, the same entries as
 * DspConfigHandler), miui.intent.action.ad.PREINSTALL_SERVICE, GLOBAL_GUESS_YOU_LIKE_SERVICE and
 * INTERNAL_PREINSTALL_SERVICE (folder ads and their cloud control from stubs/data/msa-ads.json;
 * an image URL of an ad is copied from stubs/data to this service's cache and answered as a file
 * Uri). Apps whose download the market started (its DesktopRecommendDownloadStart broadcast) are
 * not recommended again. Views, clicks and dislikes are kept in events. Tests and the start
 * register it with the host's package manager and bind it.
 */
public class MsaAdService extends Service {
    /**
     * "view|click|dislike <title>" for each report, oldest first.
     */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /**
     * The ad ids of the apps the market started downloading.
     */
    private final Set<String> downloading = Collections.synchronizedSet(new HashSet<String>());

    private final BroadcastReceiver downloads = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            downloading.add(intent.getStringExtra("appId"));
        }
    };

    @Override
    public void onCreate() {
        registerReceiver(downloads, new IntentFilter("com.xiaomi.market.DesktopRecommendDownloadStart"));
    }

    private static JsonObject data() {
        try {
            return new JsonParser().parse(StandInServer.dataText("msa-ads.json")).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T read(JsonElement json, Type type) {
        return json == null ? null : new Gson().<T>fromJson(json, type);
    }

    /**
     * The ads of a section whose tagId is one of tagIds (all when tagIds is null), without the
     * apps already in packages, at most count.
     */
    private static <T> List<T> ads(String section, List<String> tagIds, List<String> packages, int count, Type type) {
        List<T> ads = new ArrayList<>();
        for (JsonElement ad : data().getAsJsonArray(section)) {
            JsonObject object = ad.getAsJsonObject();
            boolean tagged = tagIds == null || tagIds.contains(object.get("tagId").getAsString());
            boolean present = packages != null && packages.contains(object.get("packageName").getAsString());
            if (tagged && !present && ads.size() < count) {
                ads.add(new Gson().<T>fromJson(object, type));
            }
        }
        return ads;
    }

    /**
     * A file Uri of the image a URL of the data names ("{images}/ad-icon.png"), or null.
     */
    private Uri image(String url) {
        String name = url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
        if (!name.matches("ad-[a-z]+\\.png")) {
            return null;
        }
        File file = new File(getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(StandInServer.data(name));
            return Uri.fromFile(file);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        if ("miui.intent.action.MSA_MEDIATON_CONFIG".equals(action)) {
            return new IMediationConfigProxy.Stub() {
                @Override
                public String getConfig() {
                    try {
                        return DspConfigHandler.configEntries(new String[]{"1", "3", "4"}).toString();
                    } catch (IOException e) {
                        return null;
                    }
                }
            };
        }
        if ("miui.intent.action.ad.PREINSTALL_SERVICE".equals(action)) {
            return new PreinstallAd();
        }
        if ("miui.intent.action.ad.GLOBAL_GUESS_YOU_LIKE_SERVICE".equals(action)) {
            return new GlobalGuessYouLikeAd();
        }
        if ("miui.intent.action.ad.INTERNAL_PREINSTALL_SERVICE".equals(action)) {
            return new InternalPreInstallAd();
        }
        return null;
    }

    private static final class PreinstallAd extends IPreinstallAd.Stub {
        @Override
        public List<PreinstallAdInfo> getPreinstallAdInfos(int count) {
            return ads("preinstall", null, null, count, PreinstallAdInfo.class);
        }

        @Override
        public List<PreinstallAdInfo> getPreinstallAdInfosByTagId(int count, String tagId) {
            return ads("preinstall", Collections.singletonList(tagId), null, count, PreinstallAdInfo.class);
        }

        @Override
        public boolean handleClick(PreinstallAdInfo adInfo) {
            events.add("click " + adInfo.getTitle());
            return true;
        }

        @Override
        public void handleDislike(PreinstallAdInfo adInfo) {
            events.add("dislike " + adInfo.getTitle());
        }

        @Override
        public void handleDislikeByTagId(PreinstallAdInfo adInfo, String tagId) {
            events.add("dislike " + adInfo.getTitle());
        }

        @Override
        public void handleView(List<PreinstallAdInfo> adObjectList) {
            for (PreinstallAdInfo info : adObjectList) {
                events.add("view " + info.getTitle());
            }
        }
    }

    private final class GlobalGuessYouLikeAd extends IGlobalGuessYouLikeAd.Stub {
        @Override
        public List<GlobalFolderRecommendAdInfo> loadDesktopRecommendAdInfo(GlobalFolderInfo folderInfo) {
            List<String> tagIds = folderInfo.getTagIds() == null ? null : Arrays.asList(folderInfo.getTagIds());
            List<GlobalFolderRecommendAdInfo> ads = ads("globalFolder", tagIds, folderInfo.getPackages(), Integer.MAX_VALUE, GlobalFolderRecommendAdInfo.class);
            ads.removeIf(ad -> downloading.contains(String.valueOf(ad.getId())));
            return ads;
        }

        @Override
        public void loadImage(String url, IGlobalImageCallback callback) throws RemoteException {
            Uri uri = image(url);
            if (uri != null) {
                callback.onImageLoadSuccess(url, uri);
            } else {
                callback.onImageLoadFailed(url);
            }
        }

        @Override
        public void handleView(GlobalFolderRecommendAdInfo info, int position) {
            events.add("view " + info.getTitle());
        }

        @Override
        public void handleClick(List<GlobalFolderRecommendAdInfo> infos, int appIndex, long folderId) {
            events.add("click " + infos.get(appIndex).getTitle());
        }

        @Override
        public void handleDislike(GlobalFolderRecommendAdInfo info, int position) {
            events.add("dislike " + info.getTitle());
        }

        @Override
        public GlobalColudControlInfo getGlobalColudControl() {
            return read(data().get("globalControl"), GlobalColudControlInfo.class);
        }
    }

    private final class InternalPreInstallAd extends IInternalPreInstallAd.Stub {
        @Override
        public List<FolderRecommendAdInfo> loadDesktopRecommendAdInfo(FolderInfo folderInfo) {
            return ads("cnFolder", null, folderInfo.getPackages(), Integer.MAX_VALUE, FolderRecommendAdInfo.class);
        }

        @Override
        public void loadImage(String url, IImageCallback callback) throws RemoteException {
            Uri uri = image(url);
            if (uri != null) {
                callback.onImageLoadSuccess(url, uri);
            } else {
                callback.onImageLoadFailed(url);
            }
        }

        @Override
        public void handleView(FolderRecommendAdInfo info, int position) {
            events.add("view " + info.getTitle());
        }

        @Override
        public void handleClick(List<FolderRecommendAdInfo> infos, int appIndex, long folderId) {
            events.add("click " + infos.get(appIndex).getTitle());
        }

        @Override
        public void handleDislike(FolderRecommendAdInfo info, int position) {
            events.add("dislike " + info.getTitle());
        }

        @Override
        public CNColudControlInfo getCNColudControl() {
            return read(data().get("cnControl"), CNColudControlInfo.class);
        }
    }
}
