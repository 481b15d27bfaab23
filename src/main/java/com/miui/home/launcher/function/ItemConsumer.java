package com.miui.home.launcher.function;

/**
 * Accepts a single value, like java.util.function.Consumer.
 */
@FunctionalInterface
public interface ItemConsumer<T> {
    /**
     * Has a single abstract method, so lambdas and method references can implement it.
     */
    void accept(T item);
}
