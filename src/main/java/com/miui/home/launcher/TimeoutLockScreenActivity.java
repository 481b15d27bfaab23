/*
 * Activity that sets the window brightness from an intent extra and makes the screen turn off
 * almost at once. onCreate hides the system bars, saves the system screen-off timeout and sets it
 * to 10 milliseconds; onStop writes the saved value back and finishes, so the short timeout lasts
 * only while the activity is visible.
 */
package com.miui.home.launcher;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.mi.android.globallaunches.commonlib.util.LocaleContextUtils;

public class TimeoutLockScreenActivity extends Activity {
    private int originalScreenOffTimeout;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextUtils.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0.0, the darkest window brightness.
        float brightness = getIntent().getFloatExtra("brightness_value", 0.0f);
        ContentResolver resolver = getContentResolver();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = brightness;
        getWindow().setAttributes(params);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Reads -1 when the setting is absent, and onStop then leaves the timeout as it is.
        this.originalScreenOffTimeout = Settings.System.getInt(resolver, "screen_off_timeout", -1);
        Settings.System.putInt(resolver, "screen_off_timeout", 10);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.originalScreenOffTimeout >= 0) {
            Settings.System.putInt(getContentResolver(), "screen_off_timeout", this.originalScreenOffTimeout);
        }
        finish();
    }
}
