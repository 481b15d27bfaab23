/*
 * A short-lived activity that requests the runtime permissions listed in its launching intent. It
 * reports the outcome as a REQUEST_PERMISSION broadcast carrying an all-granted flag, the denied
 * names and the same request code, then finishes. When nothing needs asking, it reports success
 * immediately without a dialog. CalendarNotifier's receiver is built to match such broadcasts to
 * waiting callbacks by request code.
 */
package com.mi.android.pocolauncher.assistant.cards.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.mi.android.globallaunches.commonlib.util.LocaleContextUtils;

import java.util.ArrayList;
import java.util.List;

public class RequestPermissionDialogActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private int requestCode;
    private String[] neededPermissions;

    /**
     * The request code is echoed from the launching intent so the receiver can find the matching
     * callback.
     */
    private void finishWithResult(boolean allGranted, String[] denied) {
        Intent intent = new Intent("com.mi.android.globallaunches.REQUEST_PERMISSION");
        intent.putExtra("key_permission_allgranted", allGranted);
        intent.putExtra("key_permission_denied", denied);
        intent.putExtra("key_permission_request_code", this.requestCode);
        sendBroadcast(intent);
        finish();
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleContextUtils.wrapContext(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestCode = getIntent().getIntExtra("key_permission_request_code", -1);
        neededPermissions = getIntent().getStringArrayExtra("key_need_permissions");
        boolean readyToRequest = false;
        // A missing or empty permission list, or a missing request code, skips the request
        // entirely, and success is reported at the end of onCreate.
        if (!(neededPermissions == null || neededPermissions.length <= 0 || requestCode == -1)) {
            readyToRequest = true;
        }
        if (readyToRequest) {
            List<String> deniedPermissions = new ArrayList<>();
            for (String permission : neededPermissions) {
                // Only permissions not yet granted are requested. If all are already held, the
                // activity finishes with true and an empty denied list.
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
            if (deniedPermissions.size() > 0) {
                String[] permissions = new String[deniedPermissions.size()];
                // The activity stays open until onRequestPermissionsResult delivers the answer.
                ActivityCompat.requestPermissions(this, deniedPermissions.toArray(permissions), requestCode);
                return;
            }
            finishWithResult(true, new String[0]);
            return;
        }
        finishWithResult(true, new String[0]);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, which Android delivers when the request is interrupted, reports
        // false.
        boolean allGranted = grantResults.length > 0;
        // A result for another code finishes without any broadcast, so the stored callback is
        // never answered.
        if (this.requestCode != requestCode) {
            finish();
            return;
        }
        List<String> deniedPermissions = new ArrayList<>();
        int i = 0;
        while (i < permissions.length) {
            // 0 is PERMISSION_GRANTED. For example, permissions [A, B] with results [0, -1] give
            // allGranted false and denied [B].
            if (grantResults[i] != 0) {
                allGranted = false;
                deniedPermissions.add(permissions[i]);
            }
            i++;
        }
        finishWithResult(allGranted, deniedPermissions.toArray(new String[deniedPermissions.size()]));
    }
}
