/*
 * Checks that the launcher's folder-ad helpers get their data from the system ad app's bound
 * service, and that they give empty answers while no such service can be bound. Every helper call
 * runs on one worker thread through offMain, while AdHost.idleUntil pumps the main looper so the
 * binder connection can arrive there. The first test calls the helpers before and after
 * registerMsaService. The second makes the service resolvable but not bindable, so the first icon
 * load fails and a later one succeeds.
 */
package com.miui.msa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;

import com.miui.msa.global.guessyoulike.v1.GlobalColudControlInfo;
import com.miui.msa.global.guessyoulike.v1.GlobalFolderInfo;
import com.miui.msa.global.guessyoulike.v1.GlobalFolderRecommendAdInfo;
import com.miui.msa.global.guessyoulike.v1.GlobalImageCallback;
import com.miui.msa.internal.preinstall.v1.FolderInfo;
import com.miui.msa.internal.preinstall.v1.InternalPreInstallAdHelper;
import com.miui.msa.preinstall.v1.GlobalGuessYouLikeAdHelper;
import com.miui.msa.preinstall.v1.PreinstallAdHelper;
import com.miui.msa.preinstall.v1.PreinstallAdInfo;
import com.xiaomi.miglobaladsdk.AdHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import standin.MsaAdService;

@RunWith(RobolectricTestRunner.class)
public class SystemAdAppTest {
    /**
     * One thread keeps helper calls in submission order and off the main thread: each submitted
     * call finishes before the next one starts.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * The helpers refuse the main thread; the binder connection arrives on it.
     */
    private <T> T offMain(Callable<T> call) throws Exception {
        Future<T> result = worker.submit(call);
        // Calling get() straight away would block the main thread, so the connection delivered
        // there could never arrive; idling until the future is done lets it through, and idleUntil
        // fails after 20 s.
        AdHost.idleUntil(result::isDone);
        return result.get();
    }

    @Test
    public void folderAdsComeFromTheSystemAdApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreinstallAdHelper preinstall = PreinstallAdHelper.getInstance(app);
        GlobalGuessYouLikeAdHelper global = GlobalGuessYouLikeAdHelper.getInstance(app);
        // With nothing registered yet, the preinstall helper answers null for the tag and false
        // for a click instead of throwing.
        assertNull(offMain(() -> preinstall.getPreinstallAdInfosByTagId(2, "1.1.1.1")));
        assertFalse(offMain(() -> preinstall.handleClick(new PreinstallAdInfo())));
        // Sets up one MsaAdService binding per action, so the preinstall, guess-you-like and
        // internal preinstall helpers can all bind from here on.
        AdHost.registerMsaService(app, "miui.intent.action.ad.PREINSTALL_SERVICE",
                "miui.intent.action.ad.GLOBAL_GUESS_YOU_LIKE_SERVICE", "miui.intent.action.ad.INTERNAL_PREINSTALL_SERVICE");

        List<PreinstallAdInfo> infos = offMain(() -> preinstall.getPreinstallAdInfosByTagId(2, "1.1.1.1"));
        assertEquals("Star Notes", infos.get(1).getTitle());
        // This click goes through the service; MsaAdService.events is checked for a click entry at
        // the end of the test.
        assertTrue(offMain(() -> preinstall.handleClick(infos.get(0))));

        GlobalColudControlInfo control = offMain(global::getGlobalColudControl);
        assertEquals("1.305.1.1", control.getConfigs().get(0).getTagId());
        GlobalFolderInfo folder = new GlobalFolderInfo();
        // One tag and one package: the service answers this folder with exactly one
        // recommendation.
        folder.setTagIds(new String[]{"1.305.1.1"});
        folder.setPackages(Collections.singletonList("com.example.skyweather"));
        List<GlobalFolderRecommendAdInfo> folderAds = offMain(() -> global.loadGlobalFolderRecommendAdInfo(folder));
        assertEquals(1, folderAds.size());
        // A one-element array, because the anonymous callback can only write into an effectively
        // final local.
        Uri[] icon = new Uri[1];
        // The check after this relies on the success callback having run by the time offMain
        // returns; a failure would leave icon[0] null.
        offMain(() -> {
            global.loadImage(folderAds.get(0).getIconUri(), new GlobalImageCallback() {
                @Override
                public void onImageLoadFailed(String url) {
                }

                @Override
                public void onImageLoadSuccess(String url, Uri uri) {
                    icon[0] = uri;
                }
            });
            return null;
        });
        // The Uri passed to the callback names a file on local storage, so the icon was saved to
        // disk.
        assertTrue(new File(icon[0].getPath()).exists());

        FolderInfo cnFolder = new FolderInfo();
        // An empty FolderInfo is enough for the internal helper to return recommendations; the
        // first one is titled "Pocket Chef".
        assertEquals("Pocket Chef", offMain(() -> InternalPreInstallAdHelper.getInstance(app).loadFolderRecommendAdInfo(cnFolder)).get(0).getTitle());
        // MsaAdService.events is read statically, and it holds the click sent through the
        // preinstall helper above.
        assertTrue(MsaAdService.events.contains("click Trail Runner"));
    }

    @Test
    public void aFolderAdIconLoadsOnceTheSystemAdAppCanBeReached() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GlobalGuessYouLikeAdHelper global = GlobalGuessYouLikeAdHelper.getInstance(app);
        String action = "miui.intent.action.ad.GLOBAL_GUESS_YOU_LIKE_SERVICE";
        String url = "https://icons.example/unreachable-first/ad-icon.png";
        // Outcomes are recorded in call order, so the final string shows the failure followed by
        // the later success.
        List<String> results = new ArrayList<>();
        GlobalImageCallback callback = new GlobalImageCallback() {
            @Override
            public void onImageLoadFailed(String url) {
                results.add("failed");
            }

            @Override
            public void onImageLoadSuccess(String url, Uri uri) {
                // Records whether the file behind the returned Uri exists, which gives "loaded
                // true" once the icon is stored on disk.
                results.add("loaded " + new File(uri.getPath()).exists());
            }
        };
        // The system ad app is installed, but its service can't be reached yet.
        ComponentName component = new ComponentName(AdHost.MSA_PACKAGE, MsaAdService.class.getName());
        // The action now resolves to the service, but no binder is set for binding to it, so the
        // first load cannot connect.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter(action));
        offMain(() -> {
            global.loadImage(url, callback);
            return null;
        });
        // addServiceIfNotPresent keeps the component added above; what this call adds is the
        // binder returned for a bind to this action.
        AdHost.registerMsaService(app, action);

        // The same URL is requested again, so the helper has to try connecting again rather than
        // repeat its earlier failure.
        offMain(() -> {
            global.loadImage(url, callback);
            return null;
        });
        assertEquals("[failed, loaded true]", results.toString());
    }
}
