package com.miui.home.launcher.util;

public interface LauncherCallback {
    void onAction();

    void onActionWithArg(String extra);

    void onSuccess();

    void onFailure();

    void onCancel();

    void onComplete();
}
