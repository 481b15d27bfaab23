/*
 * Enum singleton wrapping Firebase Remote Config. init creates and configures the client once.
 * fetchRemoteConfig runs only after both init and enable(); it activates fetched values on success
 * and notifies the listener either way. The typed getters read the active or default values and
 * fall back to false, 0 or an empty string before init.
 */
package com.mi.globallauncher.config;

import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.mi.globallauncher.R;

public enum CommercialRemoteConfig {
    mInstance;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Starts true, so fetches are ignored until enable() is called.
     */
    private boolean disabled = true;
    private RemoteConfigListener mRemoteConfigListener;

    /**
     * Only the first call does work, and later calls return at once. Errors from the settings or
     * defaults are printed, but the client reference is kept, so isInitialized still reports true.
     */
    public final CommercialRemoteConfig init() {
        if (mFirebaseRemoteConfig == null) {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            try {
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setDeveloperModeEnabled(false)
                        .build();
                mFirebaseRemoteConfig.setConfigSettings(configSettings);
                mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    public final boolean isInitialized() {
        return mFirebaseRemoteConfig != null;
    }

    public final void disable() {
        disabled = true;
    }

    public final void enable() {
        disabled = false;
    }

    public interface RemoteConfigListener {
        void onSuccess();

        void onFailure();
    }

    public final CommercialRemoteConfig setRemoteConfigListener(RemoteConfigListener remoteConfigListener) {
        mRemoteConfigListener = remoteConfigListener;
        return this;
    }

    public final void fetchRemoteConfig() {
        if (!isInitialized() || disabled) {
            return;
        }
        Log.d("CommercialLogger", "fetch remote config");
        // Cache lifetime in seconds: 0 in developer mode, otherwise 3600, so a second fetch within
        // an hour can be served from cache. init turns developer mode off.
        long cacheExpiration = mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() ? 0L : 3600L;
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnSuccessListener(this::onFetchSuccess)
                .addOnFailureListener(this::onFetchFailure);
    }

    private void onFetchSuccess(Void aVoid) {
        Log.d("CommercialLogger", "fetch remote config successful");
        // Makes the fetched values the active set the getters read; without it they keep returning
        // the previous or default values.
        mFirebaseRemoteConfig.activateFetched();
        if (mRemoteConfigListener != null) {
            mRemoteConfigListener.onSuccess();
        }
    }

    private void onFetchFailure(Exception e) {
        Log.d("CommercialLogger", "fetch remote config failed: " + e.getMessage());
        if (mRemoteConfigListener != null) {
            mRemoteConfigListener.onFailure();
        }
    }

    /**
     * Boxed return that is never null; it is false before init.
     */
    public final Boolean getBoolean(String code) {
        return mFirebaseRemoteConfig != null && mFirebaseRemoteConfig.getBoolean(code);
    }

    public final long getLong(String code) {
        return mFirebaseRemoteConfig != null ? mFirebaseRemoteConfig.getLong(code) : 0;
    }

    public final String getString(String code) {
        return mFirebaseRemoteConfig != null ? mFirebaseRemoteConfig.getString(code) : "";
    }
}
