/*
 * Fluent crash-reporting configuration: the setters return the builder for chaining, and start
 * takes a context and an app id.
 */
package com.miui.zeus.crash;

import android.content.Context;

import java.util.List;

public interface ConfigBuilder {
    ConfigBuilder setWhitelist(List<String> packageNames);

    ConfigBuilder setEnabled(boolean enabled);

    void start(Context context, String appId);

    ConfigBuilder build();
}
