/*
 * Shows the privacy settings screen, whose toggle starts checked and asks for confirmation, with a
 * countdown, before it can be unchecked. When the toggle changes, the fragment builds a signed
 * parameter map from device and package details and sends it through NewsfeedClient on an IO
 * thread. On the main thread, on success or failure, it then clears the app's user data.
 * buildRequestParams relies on TreeMap key order so that signParams hashes the entries in sorted
 * order.
 */
package com.miui.home.settings.privacy;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.widget.ListView;

import com.mi.android.globallaunches.commonlib.util.LocaleUtils;
import com.miui.home.R;
import com.miui.home.gamebooster.http.Result;
import com.miui.home.launcher.config.UuidManager;
import com.miui.home.launcher.util.PasswordHashUtils;
import com.miui.home.launcher.widget.NeedConfirmMiuiCheckBoxPreference;
import com.miui.home.settings.BasePreferenceFragment;

import java.util.Map;
import java.util.TreeMap;

public final class PrivacySettingsFragment extends BasePreferenceFragment
        implements Preference.OnPreferenceChangeListener {
    private NeedConfirmMiuiCheckBoxPreference privacyToggle;

    /**
     * Joins the entries as key=value& in the map's iteration order, appends the key suffix, and
     * hashes the result with PasswordHashUtils.hash. For the map {a=1, b=2}, the hashed text
     * starts a=1&b=2&key=. If the hash fails, an empty sign is returned instead of an exception.
     */
    private static String signParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
            sb.append("&");
        }
        sb.append("key=");
        sb.append("YOUR_SIGN_KEY");

        String sign;
        try {
            sign = PasswordHashUtils.hash(sb.toString());
        } catch (Exception e) {
            sign = "";
            e.printStackTrace();
        }
        return sign;
    }

    private Map<String, String> buildRequestParams() {
        String gaid = "", instanceId = "";
        String uuid = UuidManager.getUuid();
        String region = LocaleUtils.getRegion(getActivity());
        String pkgName = getActivity().getPackageName();

        // The version fields stay null and are left out of the map when the package lookup fails.
        String versionCode = null;
        String versionName = null;
        PackageInfo info = null;
        PackageManager pm = getActivity().getPackageManager();
        try {
            info = pm.getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info != null) {
            versionCode = String.valueOf(info.versionCode);
            versionName = String.valueOf(info.versionName);
        }

        String timestamp = String.valueOf(System.currentTimeMillis());

        // TreeMap sorts the keys, which gives signParams a fixed order. sign is put in last, so it
        // is not part of its own input.
        Map<String, String> params = new TreeMap<>();
        params.put("gaid", gaid);
        params.put("instanceid", instanceId);
        params.put("uuid", uuid);
        params.put("r", region);
        params.put("pkg", pkgName);
        if (info != null) {
            params.put("version_code", versionCode);
            params.put("version_name", versionName);
        }
        params.put("server_code", "100");
        params.put("timestamp", timestamp);
        params.put("sign", signParams(params));

        return params;
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // Done here rather than in onCreate because the preference list view exists only once the
        // fragment's view has been created.
        ListView listView = getView().findViewById(android.R.id.list);
        listView.setDivider(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.privacy_settings);
        if (getActivity() != null) {
            getActivity().setTitle(R.string.gdpr_privacy_and_security);
        }

        privacyToggle = (NeedConfirmMiuiCheckBoxPreference) findPreference("privacy_toggle");
        // The toggle is forced to checked each time the screen is created, whatever state it held
        // before.
        privacyToggle.setChecked(true);
        privacyToggle.setUncheckConfirm(true);
        privacyToggle.countDownEnabled = true;
        // The confirmation countdown lasts 10 s and ticks every 1 s.
        privacyToggle.countDownMillis = 10000L;
        privacyToggle.countDownInterval = 1000L;
        NeedConfirmMiuiCheckBoxPreference.ConfirmParams confirmParams = new NeedConfirmMiuiCheckBoxPreference.ConfirmParams(
                R.string.gdpr_revoke_authorization, R.string.gdpr_revoke_authorization_description,
                R.string.gdpr_revoke_btn, R.string.gdpr_cancel_btn, -1);
        privacyToggle.initUncheckConfirm(confirmParams);

        privacyToggle.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == privacyToggle) {
            // revoking consent also wipes the app's local data, once the report has finished
            ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            // The request runs on an IO thread and both callbacks run on the main thread.
            // clearApplicationUserData is called in each callback, so data is wiped even when the
            // report fails.
            NewsfeedClient.SingletonHolder.instance.api.reportPrivacyData(buildRequestParams())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .distinctUntilChanged()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        logResult(result);
                        am.clearApplicationUserData();
                    }, e -> {
                        logError(e);
                        am.clearApplicationUserData();
                    });
        }
        // Returning true accepts the new value for any preference; only privacyToggle triggers the
        // report.
        return true;
    }

    private static void logResult(Result result) {
        new StringBuilder("data = ").append(result.getData());
    }

    private static void logError(Throwable e) {
        e.printStackTrace();
    }

}
