/*
 * Applies remote config flags to the branch search manager and the stored preferences when a fetch
 * ends, whether it succeeded or failed. Both paths set the all-user branch flag, may clear the
 * stored new-user flag, recompute branch state, notify the callback, and push the quick search and
 * new feature flags. Only the success path then copies the remote new-user flag into both places,
 * sets a switch default for users who never touched it, and recomputes again.
 */
package com.mi.globallauncher;

import com.mi.globallauncher.branch.BranchSearchManager;
import com.mi.globallauncher.config.CommercialRemoteConfig;

public final class CommercialConfigListener implements CommercialRemoteConfig.RemoteConfigListener {

    /**
     * May be null; each path checks before calling it.
     */
    final CommercialBootstrap.RemoteConfigCallback callback;

    public CommercialConfigListener(CommercialBootstrap.RemoteConfigCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        boolean branchOpenAll = CommercialRemoteConfig.mInstance.getBoolean("branch_open_all");
        // Read once up front and used after the callback below; "branch_open" is also the key the
        // preference store uses for its new-user flag.
        boolean isBranchOpenForNewUsers = CommercialRemoteConfig.mInstance.getBoolean("branch_open");

        if (branchOpenAll) {
            BranchSearchManager.sInstance.setAllUserBranchEnabled(true);
        } else {
            BranchSearchManager.sInstance.setAllUserBranchEnabled(false);
            // Clears the new-user flag only when it was stored true and the remote value is now
            // false; a stored false is left alone.
            if (CommercialPreference.sInstance.isBranchOpenForNewUsers()&&
                    !CommercialRemoteConfig.mInstance.getBoolean("branch_open")) {
                CommercialPreference.sInstance.setBranchOpenForNewUsers(false);
                BranchSearchManager.sInstance.setNewUserBranchEnabled(false);
            }
        }
        // The callback fires after this first recompute, so it sees the all-user result but not
        // the new-user flag or switch default set below.
        BranchSearchManager.sInstance.updateBranchOpen(); 
        if (callback != null) {
            callback.onRemoteConfigResult();
        }

        // Overwrites both the manager flag and the stored flag with the remote value, whatever the
        // block above did.
        if(isBranchOpenForNewUsers){
            BranchSearchManager.sInstance.setNewUserBranchEnabled(true);
            CommercialPreference.sInstance.setBranchOpenForNewUsers(true);
        } else {
            BranchSearchManager.sInstance.setNewUserBranchEnabled(false);
            CommercialPreference.sInstance.setBranchOpenForNewUsers(false);
        }

        if(!CommercialPreference.sInstance.containKey(CommercialPreference.BRANCH_SWITCH_ON)){
            // If user has not operated the preference yet,it is the first time to use branch
            BranchSearchManager.sInstance.setBranchSwitchOn(false);
        }

        // Recomputed again because the new-user flag and the switch may have changed since the
        // first call.
        BranchSearchManager.sInstance.updateBranchOpen();

        if(CommercialPreference.sInstance.isBranchOpenForNewUsers()){
            if(!CommercialPreference.sInstance.containKey(CommercialPreference.BRANCH_SWITCH_ON)){
                // If user has not operated the preference yet ,it is the first time to use branch
                BranchSearchManager.sInstance.setBranchSwitchOn(true);
            }
        }

        // Open Search on GlobalLauncher drawer fetched from RemoteConfig
        boolean openSearchOnEnterDrawer =CommercialRemoteConfig.mInstance.getBoolean("open_search_on_enter_drawer");
        BranchSearchManager.sInstance.setQuickSearchRemoteConfigEnabled(openSearchOnEnterDrawer);
        // Set before update so the recompute uses the fresh remote value.
        BranchSearchManager.sInstance.updateQuickSearchOpen();

        // Show New Feature fetch from RemoteConfig
        boolean showNewFeature = CommercialRemoteConfig.mInstance.getBoolean("show_new_feature");
        BranchSearchManager.sInstance.setShowNewFeatureRemoteConfigEnabled(showNewFeature);
    }

    @Override
    public void onFailure() {
        // Same reads as the success path; this path does not rewrite the new-user flag or set any
        // switch default.
        boolean branchOpenAll = CommercialRemoteConfig.mInstance.getBoolean("branch_open_all");
        if (branchOpenAll) {
            BranchSearchManager.sInstance.setAllUserBranchEnabled(true);
        } else {
            BranchSearchManager.sInstance.setAllUserBranchEnabled(false);
            if (CommercialPreference.sInstance.isBranchOpenForNewUsers()&&
                    !CommercialRemoteConfig.mInstance.getBoolean("branch_open")) {
                CommercialPreference.sInstance.setBranchOpenForNewUsers(false);
                BranchSearchManager.sInstance.setNewUserBranchEnabled(false);
            }
        }
        BranchSearchManager.sInstance.updateBranchOpen();
        // The callback is notified on failure too, so callers continue either way.
        if (callback != null) {
            callback.onRemoteConfigResult();
        }

        // Open Search on GlobalLauncher drawer fetched from RemoteConfig
        boolean openSearchOnEnterDrawer =CommercialRemoteConfig.mInstance.getBoolean("open_search_on_enter_drawer");
        BranchSearchManager.sInstance.setQuickSearchRemoteConfigEnabled(openSearchOnEnterDrawer);
        BranchSearchManager.sInstance.updateQuickSearchOpen();

        // Show New Feature fetch from RemoteConfig
        boolean showNewFeature = CommercialRemoteConfig.mInstance.getBoolean("show_new_feature");
        BranchSearchManager.sInstance.setShowNewFeatureRemoteConfigEnabled(showNewFeature);
    }
}
