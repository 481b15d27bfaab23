package com.miui.zeus.volley.toolbox;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Image requests of the ad views go through Glide; its RequestManager serves as the queue.
 */
public final class Volley {
    private Volley() {
    }

    public static RequestManager newRequestQueue(Context context) {
        return Glide.with(context);
    }
}
