/*
 * Tells onRenderProcessGone whether the WebView renderer crashed or ended for another reason.
 */
package com.miui.zeus.columbus.ad.mraid;

public enum MraidErrorCode {
    RENDER_PROCESS_GONE_WITH_CRASH,
    RENDER_PROCESS_GONE_UNSPECIFIED
}
