package com.mi.android.pocolauncher.assistant.cards;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.pocolauncher.assistant.adapter.AssistAdapter;
import com.mi.android.pocolauncher.assistant.manager.AssistTaskManager;
import com.mi.android.pocolauncher.assistant.manager.CardManager;
import com.mi.android.pocolauncher.assistant.model.TabInfo;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The host's part for the card tests: a card bound the way the assistant screen binds it (its
 * CardManager entry through AssistAdapter, in a list of an activity), installed apps, waiting.
 */
public final class CardHost {
    public static Activity activity;
    public static AssistAdapter adapter;

    private CardHost() {
    }

    /**
     * Binds the card registered under this key and returns its view.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T bind(String key) {
        AssistHolderController.getInstance().context = RuntimeEnvironment.getApplication();
        SystemUtil.setNormalBaseContext(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new AssistAdapter(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
        List<TabInfo> cards = new ArrayList<>();
        for (TabInfo info : CardManager.getOrderedSourceList()) {
            if (key.equals(info.title)) {
                cards.add(info);
            }
        }
        adapter.setData(cards);
        shadowOf(Looper.getMainLooper()).idle();
        return (T) list.getChildAt(0);
    }

    /**
     * Installs an app, named as its class's simple name, whose launcher activity answers these
     * actions too.
     */
    public static void install(String packageName, String className, String... actions) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        app.applicationInfo.nonLocalizedLabel = className.substring(className.lastIndexOf('.') + 1);
        packageManager.installPackage(app);
        ComponentName component = new ComponentName(packageName, className);
        packageManager.addActivityIfNotPresent(component);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(component, launcher);
        for (String action : actions) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            packageManager.addIntentFilterForActivity(component, filter);
        }
    }

    /**
     * Waits until the assistant's pool has no card load left running (cards of earlier tests may
     * still be loading into the same singletons).
     */
    public static void awaitAssistantPool() throws Exception {
        ThreadPoolExecutor pool = ReflectionHelpers.getField(AssistTaskManager.getInstance(), "executor");
        idleUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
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
