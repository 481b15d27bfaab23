/*
 * Resolves an icon pack's drawable for a component and caches it under the component's string
 * form. IconLoader fills in the pack package, resources and component-to-icon-name map. loadIcon
 * looks names up synchronously, and loadIconAsync runs the same lookup on the work handler's
 * thread through an RxJava scheduler built in setHandler.
 */
package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.HashMap;

final public class IconPackCache
{
    private Handler workHandler;
    private Scheduler scheduler;
    private static ComponentName launcherComponent = new ComponentName("com.mi.android.globallaunches",
            "com.miui.home.launcher.Launcher");
    private static ComponentName calendarComponent = new ComponentName("com.android.calendar",
            "com.android.calendar.homepage.AllInOneActivity");
    HashMap<String, String> iconNameMap;
    Resources iconPackResources;
    String iconPackPackage;
    /**
     * Keyed by ComponentName.toString(); cleared when a new name map arrives.
     */
    HashMap<String, Drawable> drawableCache = new HashMap<>();

    public IconPackCache() {
        this.iconNameMap = new HashMap<>();
    }

    /**
     * Emits at most one drawable and always completes, so a missing icon shows up as an empty
     * stream.
     */
    private void emitIcon(ComponentName component, ObservableEmitter emitter) {
        Drawable drawable = loadIcon(component);
        if (drawable != null) {
            emitter.onNext(drawable);
        }
        emitter.onComplete();
    }
    private void postToWorker(Runnable runnable) {
        this.workHandler.post(runnable);
    }
    public final Drawable loadIcon(ComponentName component) {
        if (component == null) {
            return null;
        }
        // The calendar skips the cache, so its day-of-month variant is looked up again on each
        // call.
        if (!calendarComponent.equals(component) && drawableCache.get(component.toString()) != null) {
            return drawableCache.get(component.toString());
        }
        String iconName = iconNameMap.get(component.toString());
        if (iconName == null) {
            return null;
        }
        int resourceId = 0;
        // The calendar icon has a variant per day of the month
        if (calendarComponent.equals(component)) {
            int date = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            // On the 17th this asks for the pack drawable named iconName + "_17", and it falls
            // back to the plain name if there is none.
            resourceId = iconPackResources.getIdentifier(iconName + "_" + date, "drawable", iconPackPackage);
        }
        if (resourceId == 0) {
            resourceId = iconPackResources.getIdentifier(iconName, "drawable", iconPackPackage);
        }

        if (resourceId != 0) {
            Drawable drawable =  iconPackResources.getDrawable(resourceId);
            // Calendar results are stored here too but never read back.
            drawableCache.put(component.toString(), drawable);
            return drawable;
        }
        return null;
    }

    public final void setHandler(Handler handler) {
        this.workHandler = handler;
        // Each task the scheduler runs is posted to the work handler, so it runs on that handler's
        // looper thread.
        scheduler = Schedulers.from(runnable -> postToWorker(runnable));
    }

    /**
     * Throws if setHandler has not been called; the lookup runs only once the Observable is
     * subscribed.
     */
    public final Observable<Drawable> loadIconAsync(ComponentName component) {
        if (this.scheduler == null) {
            throw new RuntimeException(" icon load handler not defined");
        }
        return Observable.create((ObservableOnSubscribe<Drawable>) emitter -> {
            emitIcon(component, emitter);
        }).subscribeOn(this.scheduler);
    }
}
