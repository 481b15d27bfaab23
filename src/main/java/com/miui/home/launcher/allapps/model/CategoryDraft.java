package com.miui.home.launcher.allapps.model;

/**
 * Mutable pair of an entered text, starting as an empty string, and a modified flag.
 */
public final class CategoryDraft {
    public String text = "";
    public boolean modified;
}
