package miui.external;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.Configuration;

/**
 * Stand-in for the ROM's application delegate: a context on the Application that created it
 * (miui.external.Application), which hands it the application's lifecycle calls.
 */
public class ApplicationDelegate extends ContextWrapper {
    private Application application;

    public ApplicationDelegate() {
        super(null);
    }

    final void attach(Application application) {
        this.application = application;
        attachBaseContext(application);
    }

    public final Application getApplication() {
        return application;
    }

    public void onCreate() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onLowMemory() {
    }

    public void onTerminate() {
    }

    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        application.registerActivityLifecycleCallbacks(callback);
    }

    public void unregisterActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        application.unregisterActivityLifecycleCallbacks(callback);
    }
}
