/*
 * Callback contract for one fingerprint check: success, rejected finger, lockout or error.
 */
package com.miui.home.launcher.allapps.hideapps;

public interface FingerprintVerifyCallback {
    void onAuthenticated();

    void onAuthenticationFailed();

    void onLockedOut();

    void onAuthenticationError();
}
