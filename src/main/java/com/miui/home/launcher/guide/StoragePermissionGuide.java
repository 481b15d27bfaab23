/*
 * Start-up guide step that asks for storage permission. createView inflates the layout and routes
 * both buttons to onClick, so it must run before getView returns anything but null.
 * needsPermission reports the step is needed only when storage permission is missing and
 * permission requests are enabled. Either button sets permissionGranted and records the
 * first-launch guide as shown. Allow then requests the permission, while skip ends guiding at once
 * through the listener.
 */
package com.miui.home.launcher.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.PermissionUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class StoragePermissionGuide extends StartUpGuide implements View.OnClickListener {
    private Context context;
    private View permissionView;

    public StoragePermissionGuide(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public final void createView() {
        permissionView = LayoutInflater.from(context).inflate(R.layout.launcher_first_guide_storage_permission, null);
        TextView textAllow = permissionView.findViewById(R.id.text_permission_allow);
        TextView textSkip = permissionView.findViewById(R.id.text_skip);
        textAllow.setOnClickListener(this);
        textSkip.setOnClickListener(this);
    }

    @Override
    public final void onGuideFinished(boolean byUser) {
        // The base class handles the finish first, and only then is the listener told that guiding
        // ended.
        super.onGuideFinished(byUser);
        listener.finishGuiding();
    }

    @Override
    public final View getView() {
        return permissionView;
    }

    @Override
    public final boolean needsPermission() {
        return !PermissionUtils.hasStoragePermission(context) && PermissionUtils.isPermissionRequestEnabled();
    }

    @Override
    @SensorsDataInstrumented
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.text_permission_allow) {
            permissionGranted = true;
            DefaultPrefManager.sInstance.setIsFirstLaunchGuideShown();
            // Unlike skip, allow does not call finishGuiding here; it only starts the permission
            // request.
            PermissionUtils.requestStoragePermission(context);
        } else if (id == R.id.text_skip) {
            permissionGranted = true;
            DefaultPrefManager.sInstance.setIsFirstLaunchGuideShown();
            listener.finishGuiding();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
