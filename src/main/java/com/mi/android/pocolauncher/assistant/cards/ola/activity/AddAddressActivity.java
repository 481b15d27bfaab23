/*
 * Picks which of three fragments fills the content area for choosing a favourite address, based on
 * network availability and a saved login token, and swaps it in with a fragment transaction.
 * onResume and the action-bar refresh button both run refreshState, which recomputes status and
 * then shows the matching fragment. A result with code 100 sets status straight from its boolean
 * extra instead. Each time a fragment is shown, a two-second timeout is posted to TimeoutHandler,
 * which then cancels the refresh icon's rotation. The fragments, the animator and the option extra
 * are all created in onCreate, which the lifecycle runs before any of these paths.
 */
package com.mi.android.pocolauncher.assistant.cards.ola.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.activity.BaseActionBarActivity;
import com.mi.android.pocolauncher.assistant.cards.ola.settings.AuthorizationFragment;
import com.mi.android.pocolauncher.assistant.cards.ola.settings.FavoriteAddressFragment;
import com.mi.android.pocolauncher.assistant.cards.ola.settings.NoNetworkFragment;
import com.mi.android.pocolauncher.assistant.cards.ola.data.CabPreference;
import com.mi.android.globallaunches.commonlib.util.NetworkUtils;
import com.mi.android.pocolauncher.assistant.widget.CustomActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class AddAddressActivity extends BaseActionBarActivity {
    private static final String TAG = "AddAddressActivity";

    private ImageView actionButton;
    /**
     * Created with this activity but holds it only weakly, so a delayed timeout message cannot
     * keep a destroyed activity reachable; onDestroy also drops any pending messages.
     */
    private TimeoutHandler timeoutHandler = new TimeoutHandler(this);
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * Each fragment is created once in onCreate and then reused; the show methods check isAdded,
     * so a repeat call for the fragment already on screen does nothing.
     */
    private AuthorizationFragment authorizationFragment;
    private FavoriteAddressFragment favoriteFragment;
    private NoNetworkFragment noNetworkFragment;
    private ObjectAnimator rotationAnimator;
    /**
     * Last value read by hasLoginToken, replaced on every status update.
     */
    private String loginToken;
    private Status status;
    /**
     * The "option" intent extra, handed to the favourite-address fragment when it is shown.
     */
    private String option;

    @Override
    public final int getContentLayoutId() {
        return R.layout.ms_layout_ola_favorite_address;
    }
    /**
     * NO_NETWORK without network; otherwise REQUESTING_FAVORITE_ADDRESS if a token exists, or NOT_AUTHORIZED
     */
    enum Status {
        NOT_AUTHORIZED,
        REQUESTING_FAVORITE_ADDRESS,
        NO_NETWORK
    }

    /**
     * Starts one 500 ms spin of the refresh icon. If the favourite list is already added it
     * reloads the addresses in place; otherwise the whole status is recomputed, which can switch
     * fragments, for example from the no-network view to the list once a connection is back.
     */
    private View.OnClickListener refreshListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public final void onClick(final View view) {
            rotationAnimator.start();
            if (favoriteFragment.isAdded()) {
                favoriteFragment.loadFavoriteAddresses();
            } else {
                refreshState();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    /**
     * Only message 0, the one scheduleTimeout posts, is acted on; a collected activity or one
     * without an animator is skipped.
     */
    static final class TimeoutHandler extends Handler {
        private WeakReference<AddAddressActivity> activityRef;

        public TimeoutHandler(final AddAddressActivity activity) {
            activityRef = new WeakReference<AddAddressActivity>(activity);
        }

        @Override
        public final void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                AddAddressActivity activity = activityRef.get();
                if (activity != null) {
                    if (activity.rotationAnimator != null) {
                        activity.rotationAnimator.cancel();
                    }
                }
            }
        }
    }
    /**
     * Sets result code 100 with the boolean under "access_token_status"; onActivityResult here
     * checks that code and reads that key, so both must stay in step.
     */
    public static void setAccessTokenResult(Activity activity, boolean isAccessToken) {
        Intent intent = new Intent(activity, AddAddressActivity.class);
        intent.putExtra("access_token_status", isAccessToken);
        activity.setResult(100, intent);
    }

    private void refreshState() {
        updateStatus();
        showStatusFragment();
    }

    /**
     * update status for getting favorite addresses
     */
    private void updateStatus() {
        // Network is checked first, so without a connection the status is NO_NETWORK even when a
        // token is saved.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            status = Status.NO_NETWORK;
        } else if (hasLoginToken()) {
            status = Status.REQUESTING_FAVORITE_ADDRESS;
        } else {
            status = Status.NOT_AUTHORIZED;
        }
    }

    private void scheduleTimeout() {
        // Posts message 0 after 2000 ms. Each call adds another message without removing earlier
        // ones.
        timeoutHandler.sendEmptyMessageDelayed(0, TimeUnit.SECONDS.toMillis(2));
    }

    private boolean hasLoginToken() {
        // Reads preferences on every call; a null or empty token counts as none.
        loginToken = CabPreference.getLoginToken(this);
        return !TextUtils.isEmpty(loginToken);
    }

    private void showStatusFragment() {
        // Scheduled before the switch, so the icon stops within two seconds whichever fragment is
        // shown.
        scheduleTimeout();

        if (status.equals(Status.NOT_AUTHORIZED)) {
            showAuthorizationFragment();
        } else if (status.equals(Status.REQUESTING_FAVORITE_ADDRESS)) {
            showFavoriteFragment();
        } else if (status.equals(Status.NO_NETWORK)) {
            showNoNetworkFragment();
        }
    }

    private void showAuthorizationFragment() {
        if (!authorizationFragment.isAdded()) {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content, authorizationFragment).commit();
        }
    }

    private void showFavoriteFragment() {
        if (!favoriteFragment.isAdded()) {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content, favoriteFragment).commit();
            // Runs right after commit, which only schedules the transaction, so the field is set
            // before the fragment attaches; it is assigned only when the fragment was not already
            // added.
            favoriteFragment.optionType = option;
        }
}

    private void showNoNetworkFragment() {
        if (!noNetworkFragment.isAdded()) {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content, noNetworkFragment).commit();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only code 100 from setAccessTokenResult is handled, and the status is taken from the
        // extra without a network check. onResume, which follows on return, recomputes the status
        // again from the network and the stored token.
        if (resultCode == 100) {
            boolean accessToken = intent.getBooleanExtra("access_token_status", false);
            if (accessToken) {
                status = Status.REQUESTING_FAVORITE_ADDRESS;
            } else {
                status = Status.NOT_AUTHORIZED;
            }
            showStatusFragment();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomActionBar actionBar = this.actionBar;
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        option = intent.getStringExtra("option");
        actionBar.setTitle(title);
        actionBar.setActionBtnImgRes(R.drawable.ms_ola_refresh);
        actionBar.setActionBtnClickListener(refreshListener);
        actionButton = actionBar.getActionBtn();
        fragmentManager = getFragmentManager();
        authorizationFragment = new AuthorizationFragment();
        favoriteFragment = new FavoriteAddressFragment();
        noNetworkFragment = new NoNetworkFragment();
        // A 0 to 360 degree turn over 500 ms, one turn per start call.
        rotationAnimator = ObjectAnimator.ofFloat(actionButton, "rotation", 0f, 360f);
        rotationAnimator.setDuration(500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rotationAnimator != null && rotationAnimator.isRunning()) {
            rotationAnimator.cancel();
        }
        // A null token removes every pending message, including timeouts not yet delivered.
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshState();
    }

}
