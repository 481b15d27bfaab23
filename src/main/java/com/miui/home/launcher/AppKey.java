/*
 * Identifies one launcher entry by its component and user together, so keys can index hash maps
 * and sets; equality and hash use the same two fields, and either field may be null.
 */
package com.miui.home.launcher;

import android.content.ComponentName;
import android.os.UserHandle;

import java.util.Objects;

/**
 * An app's launcher activity for one user; equal keys name the same icon.
 */
public final class AppKey {
    public final ComponentName componentName;
    public final UserHandle user;

    public AppKey(ComponentName componentName, UserHandle user) {
        this.componentName = componentName;
        this.user = user;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AppKey)) {
            return false;
        }
        AppKey other = (AppKey) o;
        return Objects.equals(componentName, other.componentName) && Objects.equals(user, other.user);
    }

    @Override
    public int hashCode() {
        return Objects.hash(componentName, user);
    }

    @Override
    public String toString() {
        // Prints as component#user, with a null field shown as the text null.
        return componentName + "#" + user;
    }
}
