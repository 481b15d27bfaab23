package miui.securitycenter.applicationlock;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the ROM's lock-pattern settings: tactile feedback follows the system's
 * haptic-feedback setting (on unless turned off).
 */
public class MiuiLockPatternUtilsWrapper {
    private final Context context;

    public MiuiLockPatternUtilsWrapper(Context context) {
        this.context = context;
    }

    public boolean isTactileFeedbackEnabled() {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) != 0;
    }
}
