package com.mi.android.pocolauncher.assistant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.globallaunches.commonlib.config.RemoteConfig;
import com.mi.android.pocolauncher.assistant.model.TabInfo;
import com.mi.android.pocolauncher.assistant.model.TabListener;

import miui.util.FeatureParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the assistant's tests share: the phone they play, the cloud's remote config, and cards
 * bound the way AssistAdapter binds them.
 */
public final class AssistDevice {

    /**
     * A phone with the maker's ROM, of the region (ROM properties read by SystemUtil and LocaleUtils).
     */
    public static Application miui(String region) {
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        ShadowSystemProperties.override("ro.miui.region", region);
        SystemUtil.initDefaultValue();
        Application app = RuntimeEnvironment.getApplication();
        SystemUtil.setNormalBaseContext(app);
        return app;
    }

    /**
     * A plain device again (SystemUtil keeps what it read in statics, which outlive a test).
     */
    public static void plain() {
        ShadowSystemProperties.reset();
        SystemUtil.initDefaultValue();
        FeatureParser.FEATURES.clear();
    }

    /**
     * A value the cloud hands out; the Firebase stand-in keeps its values in "values".
     */
    @SuppressWarnings("unchecked")
    public static void remoteConfig(String key, String value) throws ReflectiveOperationException {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        RemoteConfig.mInstance.init();
        Field values = FirebaseRemoteConfig.class.getDeclaredField("values");
        values.setAccessible(true);
        ((Map<String, String>) values.get(FirebaseRemoteConfig.getInstance())).put(key, value);
    }

    /**
     * The card of the layout in an activity's window, handed its TabInfo as AssistAdapter does.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T card(int layout, int id, String key, int title, int icon, boolean expandable) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        View card = LayoutInflater.from(activity).inflate(layout, null);
        activity.setContentView(card);
        TabInfo.Builder builder = new TabInfo.Builder();
        builder.id = id;
        builder.key = key;
        builder.titleId = title;
        builder.iconId = icon;
        builder.expandable = expandable;
        ((TabListener) card).onTabSelected(builder.build());
        return (T) card;
    }

    /**
     * Lets the cards' pending loads finish.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /**
     * Lets time pass on the main looper until the condition holds: cards load on a pool and post
     * their results back.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }
}
