/*
 * Do-nothing authenticator for platforms below Marshmallow that reports no hardware and no
 * enrolled fingerprints and ignores requests.
 */
package com.miui.home.launcher.compat;

import com.miui.home.launcher.allapps.hideapps.FingerprintVerifyCallback;

/**
 * A noop implementation of {@link BiometricAuthenticator}, used on unsupported devices.
 */
public final class NoopBiometricAuthenticator extends BiometricAuthenticator {

    private static NoopBiometricAuthenticator sInstance;

    private NoopBiometricAuthenticator() {
    }

    /**
     * Lazily created, synchronized singleton.
     */
    public synchronized static NoopBiometricAuthenticator getInstance() {
        if (sInstance == null) {
            sInstance = new NoopBiometricAuthenticator();
        }
        return sInstance;
    }

    /**
     * The callback is never invoked; isHardwareDetected returning false is the sign that
     * authentication is unavailable.
     */
    @Override
	public final void authenticate(FingerprintVerifyCallback callback) {

    }

    @Override
    public final boolean isHardwareDetected() {
        return false;
    }

    @Override
    public final boolean hasEnrolledFingerprints() {
        return false;
    }

    @Override
    public final void cancelAuthentication() {

    }
}
