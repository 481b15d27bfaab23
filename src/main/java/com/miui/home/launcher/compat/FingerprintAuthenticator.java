/*
 * Process-wide singleton that wraps the platform FingerprintManager and turns its callbacks into
 * FingerprintVerifyCallback calls. authenticate starts a scan with a fresh CancellationSignal kept
 * in a field, and cancelAuthentication cancels that signal and clears it, so cancelling only
 * affects the most recent request. Each call first checks the USE_FINGERPRINT permission and that
 * a manager was obtained, and does nothing or answers false otherwise.
 */
package com.miui.home.launcher.compat;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.support.v4.app.ActivityCompat;

import com.miui.home.launcher.allapps.hideapps.FingerprintVerifyCallback;

/**
 * A wrapper class for {@link FingerprintManager}.
 */
public final class FingerprintAuthenticator extends BiometricAuthenticator {
    private static FingerprintAuthenticator sInstance;
    private FingerprintManager fingerprintManager = null;
    private CancellationSignal cancellationSignal = null;
    /**
     * Application context, so the singleton does not hold on to an Activity.
     */
    private Context context;

    @TargetApi(23)
    private FingerprintAuthenticator(Context context) {
        this.context = context.getApplicationContext();
        // The manager may be null; each method below checks it before use.
        fingerprintManager = (FingerprintManager) context.getApplicationContext().getSystemService(Context.FINGERPRINT_SERVICE);
    }

    /**
     * Synchronized lazy creation; the Context is only used on the first call, and later callers
     * get the same instance whatever they pass.
     */
    public static synchronized FingerprintAuthenticator getInstance2(Context context) {
        if (sInstance == null) {
            sInstance = new FingerprintAuthenticator(context);
        }
        return sInstance;
    }

    @Override
    @TargetApi(23)
	public final void authenticate(final FingerprintVerifyCallback callback) {

        // The new signal replaces the previous one before the permission check, so a later
        // cancelAuthentication targets this request even when no scan is started.
        cancellationSignal = new CancellationSignal();

        if (ActivityCompat.checkSelfPermission(context, "android.permission.USE_FINGERPRINT")
                != PackageManager.PERMISSION_GRANTED || fingerprintManager==null) {
            return;
        }
        // No crypto object, flags 0 and a null handler, so results arrive on the main looper.
        fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Temporary and permanent lockout both map to onLockedOut, and cancellation and
                // all other error codes map to onAuthenticationError.
                if(errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                    || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT) {
                    callback.onLockedOut();
                } else {
                    callback.onAuthenticationError();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                // A finger was read but not recognised; the scan keeps running after this.
                callback.onAuthenticationFailed();
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                callback.onAuthenticated();
            }
        }, null);
    }

    @Override
    @TargetApi(23)
    public final boolean isHardwareDetected() {

        if (ActivityCompat.checkSelfPermission(context, "android.permission.USE_FINGERPRINT")
                != PackageManager.PERMISSION_GRANTED || fingerprintManager==null) {
            return false;
        }
        return fingerprintManager.isHardwareDetected();
    }

    @Override
    @TargetApi(23)
    public final boolean hasEnrolledFingerprints() {
        try {
            if (ActivityCompat.checkSelfPermission(context, "android.permission.USE_FINGERPRINT")
                    != PackageManager.PERMISSION_GRANTED || fingerprintManager==null) {
                return false;
            }
            return fingerprintManager.hasEnrolledFingerprints();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public final void cancelAuthentication() {
        // Cancelling a second time, or when nothing was started, does nothing.
        if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
            try {
                cancellationSignal.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared so that the next authenticate has to create a fresh signal.
            cancellationSignal = null;
        }
    }
}
