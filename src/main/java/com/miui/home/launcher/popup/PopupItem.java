package com.miui.home.launcher.popup;

public class PopupItem {
}
