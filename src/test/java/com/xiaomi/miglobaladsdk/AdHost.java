package com.xiaomi.miglobaladsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.miui.zeus.columbus.ad.AdGlobalSdk;
import com.xiaomi.miglobaladsdk.config.ConfigManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.AdServerHandler;
import standin.BlacklistHandler;
import standin.DspConfigHandler;
import standin.MsaAdService;
import standin.StandInServer;

/**
 * The host's part for the ad tests: the stand-in servers, the system ad app's stand-in service,
 * and the SDK set up as the launcher does it.
 */
public final class AdHost {
    public static final String MSA_PACKAGE = "com.miui.systemAdSolution";

    private AdHost() {
    }

    /**
     * Starts the stand-in servers and initializes the ad SDKs the way AdvertiseManager does.
     */
    public static Application start() throws Exception {
        StandInServer server = StandInServer.start();
        AdServerHandler.register(server);
        server.register(DspConfigHandler.HOST, DspConfigHandler.PATH, new DspConfigHandler());
        server.register("staging.ads-config.example", DspConfigHandler.PATH, new DspConfigHandler());
        server.register(BlacklistHandler.HOST, BlacklistHandler.PATH, new BlacklistHandler());
        // On a phone the runtime always has a default handler, which the crash monitor hands on to.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        }
        Application app = RuntimeEnvironment.getApplication();
        AdGlobalSdk.initialize(app, "YOUR_APP_ID", "YOUR_APP_KEY");
        MiAdManager.initSdk(app, "YOUR_APP_ID", "miglobaladsdk_commonapp", true);
        MiAdManager.setDefaultParam("mi", "com.xiaomi.miadsdkdemo.adsdk.adapter.ColumbusNativeAdapter");
        return app;
    }

    /**
     * Fetches the ad config from the stand-in server and waits until it holds the position.
     */
    public static void awaitConfig(String positionId) throws Exception {
        ConfigManager manager = ConfigManager.getInstance();
        manager.requestConfig(true);
        boolean[] found = new boolean[1];
        idleUntil(() -> {
            manager.getConfig(positionId, (position, items) -> found[0] = items != null);
            return found[0];
        });
    }

    /**
     * Registers MsaAdService as the system ad app's service for these actions.
     */
    public static void registerMsaService(Application app, String... actions) {
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        ComponentName component = new ComponentName(MSA_PACKAGE, MsaAdService.class.getName());
        packageManager.addServiceIfNotPresent(component);
        for (String action : actions) {
            packageManager.addIntentFilterForService(component, new IntentFilter(action));
            Intent intent = new Intent(action).setPackage(MSA_PACKAGE);
            MsaAdService service = Robolectric.buildService(MsaAdService.class, intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));
        }
    }

    /**
     * Runs the main looper, its clock going on with real time, until done holds; at most 20 s.
     */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
