/*
 * Empty abstract base parameterized by a key type K and value type V.
 */
package com.miui.home.launcher.util.storage;

public abstract class BaseStorage<K, V> {
}
