package com.mi.globallauncher.config;

import android.support.annotation.Keep;

/**
 * The "head" object of the config response. The job reads none of it, so no field is kept.
 */
@Keep
public class CommercialHead {
}
