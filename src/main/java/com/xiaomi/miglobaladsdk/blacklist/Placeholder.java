/*
 * Empty final class, and ConfigLoader.init keeps one instance in a field.
 */
package com.xiaomi.miglobaladsdk.blacklist;

public final class Placeholder {
}
