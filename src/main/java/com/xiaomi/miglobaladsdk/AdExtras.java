/*
 * Holds loose ad-request options in a string-keyed map that is assigned only in the constructor.
 * putExtra stores values under names chosen by the caller. The typed getters read fixed keys and
 * return a default when the key is absent. The boolean getters cast the stored value directly,
 * except isReportShowIgnoreView, which parses its text.
 */
package com.xiaomi.miglobaladsdk;

import android.text.TextUtils;

import com.xiaomi.miglobaladsdk.banner.AdSize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdExtras {
    private Map<String, Object> extras = null;

    public AdExtras() {
        extras = new HashMap<>();
    }

    /**
     * Returns null for a null or empty name as well as for a missing key.
     */
    public final Object getExtra(String name) {
        if (extras != null && !TextUtils.isEmpty(name)) {
            if (extras.containsKey(name)) {
                return extras.get(name);
            }
        }
        return null;
    }

    public final void setExtraObject(Object extraObject) {
        if (extras != null) {
            // Stored under a fixed key that getExtraObject reads. Unlike putExtra, a null value is
            // stored here.
            extras.put("key_extra_object", extraObject);
        }
    }

    public final void putExtra(String name, Object value) {
        // Null values and empty names are dropped silently, so putExtra cannot clear an entry.
        if (extras != null && !TextUtils.isEmpty(name) && value != null) {
            extras.put(name, value);
        }
    }

    public final boolean isReportShowIgnoreView() {
        if (extras != null) {
            Object value = extras.get("report_show_ignore_view");
            // Parses the value's string form, so Boolean.TRUE or the String "true" in any letter
            // case give true, and anything else, such as "yes" or 1, gives false.
            return value == null ? false : Boolean.valueOf(value.toString()).booleanValue();
        }
        return false;
    }

    public final boolean isFilterAdmobInstallAd() {
        if (extras != null && extras.containsKey("filer_admob_install_ad")) {
            // Direct cast: a non-Boolean value throws ClassCastException instead of defaulting to
            // false, and a stored null throws NullPointerException on unboxing.
            return (boolean)extras.get("filer_admob_install_ad");
        }
        return false;
    }

    public final boolean isFilterAdmobContentAd() {
        if (extras != null && extras.containsKey("filer_admob_content_ad")) {
            return (boolean)extras.get("filer_admob_content_ad");
        }
        return false;
    }

    public final Object getExtraObject() {
        if (extras != null && extras.containsKey("key_extra_object")) {
            return extras.get("key_extra_object");
        }
        return null;
    }

    public final boolean isInstream() {
        if (extras != null && extras.containsKey("is_instream")) {
            return (boolean)extras.get("is_instream");
        }
        return false;
    }

    public final Object getContainerWidth() {
        if (extras != null && extras.containsKey("container_width")) {
            return extras.get("container_width");
        }
        // An absent key returns the Integer 0 as an Object, not null, so callers get a zero size.
        return 0;
    }

    public final Object getContainerHeight() {
        if (extras != null && extras.containsKey("container_height")) {
            return extras.get("container_height");
        }
        return 0;
    }

    public final Object getAdContainerView() {
        if (extras != null && extras.containsKey("ad_container_view")) {
            return extras.get("ad_container_view");
        }
        return null;
    }

    public final boolean isBanner() {
        if (extras != null && extras.containsKey("is_banner")) {
            return (boolean)extras.get("is_banner");
        }
        return false;
    }

    public final boolean isSupportWebview() {
        if (extras != null && extras.containsKey("support_webview")) {
            return (boolean)extras.get("support_webview");
        }
        // Unlike the other flags, this one defaults to true when the key is absent.
        return true;
    }

    public final List<AdSize> getBannerAdSizes() {
        if (extras != null && extras.containsKey("banner_ad_sizes")) {
            // Unchecked cast: the element types are not verified until the list's items are used.
            return (List<AdSize>)extras.get("banner_ad_sizes");
        }
        return null;
    }

    public final Object getExceptPackages() {
        if (extras != null && extras.containsKey("except_packages")) {
            return extras.get("except_packages");
        }
        return null;
    }

    //
    // for unity
    //
    public final Object getUnityAppId() {
        if (extras != null && extras.containsKey("unity_app_id")) {
            return extras.get("unity_app_id");
        }
        return null;
    }

    public final Object getUnityLauncherActivity() {
        if (extras != null && extras.containsKey("unity_launcher_activity")) {
            return extras.get("unity_launcher_activity");
        }
        return null;
    }

    //
    // for ironSource
    //
    public final boolean hasIronSourceAppId() {
        // Reports only whether the key is present. Values put through putExtra are never null.
        return extras != null && extras.containsKey("ironSource_app_id");
    }

    public final Object getIronSourceAppId() {
        if (extras != null && extras.containsKey("ironSource_app_id")) {
            return extras.get("ironSource_app_id");
        }
        return null;
    }
}
