package com.miui.home.launcher.shortcuts;

public class PinItemRequestCompat {
}
