/*
 * Single-method interface that produces a value of type T on each call to get.
 */
package com.mi.android.globallaunches.commonlib.interfaces.supplier;

public interface Supplier<T> {
  T get();
}
