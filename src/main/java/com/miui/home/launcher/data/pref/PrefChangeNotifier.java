/*
 * Base for observers told of changes by name: subclasses implement onPrefChanged, and NotifyTask
 * forwards its held string value to it.
 */
package com.miui.home.launcher.data.pref;

import android.os.Handler;

import com.miui.home.launcher.util.ValueHolder;

// Listens to preference changes.
public abstract class PrefChangeNotifier {
    Handler handler;

    public PrefChangeNotifier(Handler handler) {
        this.handler = handler;
    }

    public abstract void onPrefChanged(String name);

    /**
     * Running this task calls onPrefChanged on the outer notifier with the string this holder
     * carries.
     */
    final class NotifyTask extends ValueHolder<String> {
        @Override
        public final void run() {
            onPrefChanged(getValue());
        }
    }
}
