package miui.external;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Stand-in for the ROM's application base class: a real Application that creates its delegate
 * (onCreateApplicationDelegate) when its base context is attached, attaches the delegate to itself,
 * and hands it onCreate, configuration changes, low memory and termination after its own.
 */
public abstract class Application extends android.app.Application {
    private ApplicationDelegate applicationDelegate;

    public abstract ApplicationDelegate onCreateApplicationDelegate();

    public final ApplicationDelegate getApplicationDelegate() {
        return applicationDelegate;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        applicationDelegate = onCreateApplicationDelegate();
        if (applicationDelegate != null) {
            applicationDelegate.attach(this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (applicationDelegate != null) {
            applicationDelegate.onCreate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (applicationDelegate != null) {
            applicationDelegate.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (applicationDelegate != null) {
            applicationDelegate.onLowMemory();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (applicationDelegate != null) {
            applicationDelegate.onTerminate();
        }
    }
}
