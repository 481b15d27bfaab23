/*
 * Describes one ad event, a view or a click, together with the ad info it concerns. The type code
 * maps to the event name that tracking sends as the action name and as the "e" parameter.
 */
package com.miui.zeus.columbus.ad.nativead;

import com.miui.zeus.columbus.ad.enity.IAdInfoEntity;

public class AdEvent {
    public static final String TAG = "AdEvent";
    public static final int TYPE_VIEW = 0;
    public static final int TYPE_CLICK = 1;

    public int mType;
    public IAdInfoEntity mAdInfo;

    public AdEvent(final int eventType) {
        mType = eventType;
    }

    public AdEvent(final int eventType, final IAdInfoEntity adInfo) {
        mType = eventType;
        mAdInfo = adInfo;
    }

    /**
     * Codes other than 0 and 1 map to "UNKNOWN", so a bad type still yields a name instead of
     * failing.
     */
    public static String getEventName(int type) {
        switch (type) {
            case TYPE_VIEW:
                return "VIEW";
            case TYPE_CLICK:
                return "CLICK";
            default:
                return "UNKNOWN";
        }
    }

    public String name() {
        return getEventName(mType);
    }

    @Override
    public String toString() {
        return name();
    }
}
