/*
 * Abstract policy that reports whether an ad behaviour is enabled.
 */
package com.miui.home.launcher.commercial.cloudconfig;

public abstract class AdPolicy {
    public abstract boolean isEnabled();
}
