/*
 * Singleton wrapper around FirebaseRemoteConfig. init must run first: it obtains the instance,
 * turns developer mode off and loads defaults from an XML resource. Until then the getters return
 * false, 0 or an empty string. fetchRemoteConfig does nothing until init has run and enable(true)
 * has been called. A fetch reuses values up to an hour old, or none in developer mode. On success
 * the fetched values are activated before the listener's onSuccess runs; on failure onFailure is
 * called.
 */
package com.mi.android.globallaunches.commonlib.config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.mi.android.globallaunches.commonlib.R;

public enum RemoteConfig {
  mInstance;

  private FirebaseRemoteConfig mFirebaseRemoteConfig;
  private RemoteConfigListener mRemoteConfigListener;
  /**
   * Starts true, so fetching stays off until enable(true) is called.
   */
  private boolean disabled = true;

  private void onFetchFailure(Exception exception) {
    new StringBuilder("fetch remote config failed: ").append(exception.getMessage());
    if (mRemoteConfigListener != null) {
      mRemoteConfigListener.onFailure();
    }
  }

  private void onFetchSuccess(Void aVoid) {
    // Values are activated before the listener is notified, so onSuccess already reads the new
    // values.
    mFirebaseRemoteConfig.activateFetched();
    if (mRemoteConfigListener != null) {
      mRemoteConfigListener.onSuccess();
    }
  }

  public final void enable(boolean flag) {
    disabled = !flag;
  }

  public final void fetchRemoteConfig() {
    if (isInitialized() == false || disabled)
      return;

    long cacheExpiration = 3600; // 1 hour in seconds.
    if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
      // A zero expiration forces a fresh fetch on every call instead of reusing cached values.
      cacheExpiration = 0;
    }

    mFirebaseRemoteConfig.fetch(cacheExpiration)
        .addOnSuccessListener(this::onFetchSuccess)
        .addOnFailureListener(this::onFetchFailure);
  }

  public final Boolean getBoolean(String key) {
    // The boolean result is autoboxed, so this never returns null.
    return mFirebaseRemoteConfig != null && mFirebaseRemoteConfig.getBoolean(key);
  }

  public final long getLong(String key) {
    return mFirebaseRemoteConfig != null ? mFirebaseRemoteConfig.getLong(key) : 0;
  }

  public final String getString(String key) {
    return mFirebaseRemoteConfig != null ? mFirebaseRemoteConfig.getString(key) : "";
  }

  public final RemoteConfig init() {
    // Later calls return without initialising again.
    if (mFirebaseRemoteConfig == null) {
      mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
      try {
        FirebaseRemoteConfigSettings remoteConfigSettings =
            new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(remoteConfigSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return this;
  }

  public final boolean isInitialized() {
    return !(this.mFirebaseRemoteConfig == null);
  }

  public final RemoteConfig setRemoteConfigListener(RemoteConfigListener listener) {
    // A null listener is allowed; both callbacks check for it.
    mRemoteConfigListener = listener;
    return this;
  }

  public interface RemoteConfigListener {
    void onSuccess();
    void onFailure();
  }
}
