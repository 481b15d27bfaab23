package com.miui.home.launcher.transition;

/** A view whose translation the launcher resets when a transition ends. */
public interface TranslatableView {
}
