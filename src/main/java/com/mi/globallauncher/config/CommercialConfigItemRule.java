package com.mi.globallauncher.config;

import android.support.annotation.Keep;

/**
 * The "rule" object of a config entry. The job reads none of it, so no field is kept.
 */
@Keep
public class CommercialConfigItemRule {
}
