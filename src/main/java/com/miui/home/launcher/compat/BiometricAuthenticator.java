/*
 * Abstract fingerprint authenticator whose static factory picks the concrete implementation by
 * platform level.
 */
package com.miui.home.launcher.compat;

import android.content.Context;

import com.miui.home.launcher.allapps.hideapps.FingerprintVerifyCallback;
import com.miui.home.launcher.util.LauncherUtils2;

/**
 * Basic abstract class for biometric authenticator.
 */
public abstract class BiometricAuthenticator {

    /**
     * On Marshmallow and later this returns the shared FingerprintAuthenticator; below that it
     * returns the shared no-op instance, which reports no hardware and never authenticates.
     */
    public static BiometricAuthenticator getInstance(Context context) {
        if (LauncherUtils2.ATLEAST_MARSHMALLOW) {
            return FingerprintAuthenticator.getInstance2(context);
        }
        return NoopBiometricAuthenticator.getInstance();
    }

    public abstract void authenticate(FingerprintVerifyCallback callback);

    public abstract boolean isHardwareDetected();

    public abstract boolean hasEnrolledFingerprints();

    public abstract void cancelAuthentication();
}
