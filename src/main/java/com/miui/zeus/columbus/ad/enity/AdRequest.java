/*
 * Plain holder for the fields of one ad request, set and read directly by callers.
 */
package com.miui.zeus.columbus.ad.enity;

public class AdRequest {
    public String tagId;
    public int adCount;
    public String exceptPackages;
    public String mraidver;
}
