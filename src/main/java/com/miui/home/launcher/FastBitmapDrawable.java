package com.miui.home.launcher;

public class FastBitmapDrawable extends android.graphics.drawable.BitmapDrawable {
}
