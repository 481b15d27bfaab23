package com.miui.home.launcher.badge;

public class BadgeInfo {
}
