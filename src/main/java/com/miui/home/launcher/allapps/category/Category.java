/*
 * Serializable category value passed between screens in Intent extras; equals and hashCode use
 * both cateId and cateName and ignore isEnable.
 */
package com.miui.home.launcher.allapps.category;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class Category implements Serializable {
    public int cateId;
    public String cateName;
    public boolean isEnable;

    public Category(int id, String name) {
        cateId = id;
        cateName = name;
    }

    @Override
    public boolean equals(Object obj) {
        // cateName must be non-null here and in hashCode, or a NullPointerException is thrown.
        return obj instanceof Category && cateId == ((Category) obj).cateId && cateName.equals(((Category) obj).cateName);
    }

    @Override
    public int hashCode() {
        return (cateName.hashCode() + 620) * 31 + cateId;
    }

}
