/*
 * Supplies NewsEnv with the application context and a debug flag.
 */
package com.mi.android.newsflow.env;

import android.content.Context;

public interface NewsEnvFactory {
    boolean isDebuggable();
    Context getContext();
}
