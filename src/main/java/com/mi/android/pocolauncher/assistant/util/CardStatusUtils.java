/*
 * Decides whether each assistant card may appear, using a per-card integer status in PrefsUtil,
 * cloud settings from RemoteConfig, the system type and the device region. Status 1 or 2 is the
 * default, and 3 and 4 are the user's off and on choices from setCardEnabled. updateCardStatus
 * adds 5 when the cloud switches a card off and removes it when the cloud switches it back on, so
 * the user's choice survives. isCardAvailable joins the cloud flag, region rules and user choice
 * into one answer.
 */
package com.mi.android.pocolauncher.assistant.util;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.provider.SystemSettings;
import android.text.TextUtils;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.globallaunches.commonlib.config.ConfigKeys;
import com.mi.android.globallaunches.commonlib.config.RemoteConfig;
import com.mi.android.globallaunches.commonlib.util.JsonUtils;
import com.mi.android.globallaunches.commonlib.util.LocaleUtils;
import com.mi.android.pocolauncher.assistant.cards.health.util.StepsUtil;
import com.mi.android.pocolauncher.assistant.model.CardStatusMode;

import java.util.ArrayList;
import java.util.List;

public final class CardStatusUtils {
    /**
     * Keys in this list default to status 1, which the visibility checks treat as not enabled;
     * every other key defaults to 2.
     */
    private static List<Object> knownCardIds = new ArrayList<>();
    /**
     * Keys that count as disabled when no status has been stored for them.
     */
    private static final List<String> fallbackCardIds = new ArrayList<>();
    public static final boolean isAndroidMOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    public static final class SettingsCompat extends SystemSettings.Secure {
        public static boolean isAvailable() {
            return false;
        }
    }

    /**
     * Reads the card's value from Settings.Global under a name built from a fixed prefix, the key
     * and the "_pocolauncher" suffix, falling back to the 1-or-2 default. A null context or empty
     * key returns 1.
     */
    public static int getCardPreference(Context context, String key) {
        if (context != null && !TextUtils.isEmpty(key)) {
            Integer defaultValue = knownCardIds.contains(key) ? 1 : 2;
            ContentResolver contentResolver = context.getContentResolver();
            context.getContentResolver();
            SettingsCompat.isAvailable();
            return Settings.Global.getInt(contentResolver, String.format("com.mi.android.globalpersonalassistant.preferences.%s%s", key, "_pocolauncher"), defaultValue.intValue());
        }
        return 1;
    }

    /**
     * Synchronized, so two updates cannot interleave their read and write of a card's status.
     */
    public static synchronized void updateCardStatus(Context context, CardStatusMode.CardStatus cardStatus) {
        if (context != null && cardStatus != null) {
            String cardId = cardStatus.cardId;
            boolean activated = cardStatus.activated;
            int platform = cardStatus.platform;
            if (TextUtils.isEmpty(cardId)) {
                return;
            }
            int status = PrefsUtil.getInt(cardId, knownCardIds.contains(cardId) ? 1 : 2);
            boolean miuiSystem = SystemUtil.isMiuiSystem();
            // Values above 5 mark a card switched off by the cloud config
            if (platform == 0 || (platform == 1 && miuiSystem) || (platform == 2 && !miuiSystem)) {
                if (activated) {
                    if (status > 5) {
                        status -= 5;
                    }
                } else if (status < 5) {
                    status += 5;
                }
            }
            PrefsUtil.putInt(cardId, status);
        }
    }

    public static void setCardEnabled(Context context, String key, boolean flag) {
        if (context != null && !TextUtils.isEmpty(key)) {
            PrefsUtil.putInt(key, flag ? 4 : 3);
        }
    }

    /**
     * Reads what setCardEnabled writes: 4 (switched on) or the default 2 count as enabled.
     */
    public static boolean isCardEnabled(String key) {
        // Same test as isCardVisible, but without the null or empty checks.
        int status = PrefsUtil.getInt(key, knownCardIds.contains(key) ? 1 : 2);
        return status == 2 || status == 4;
    }

    /**
     * Parses the remote JSON on every call and returns the activated flag of the first card with a
     * matching id. Empty data, bad JSON or no match give false.
     */
    public static boolean isCloudCardActivated(String key) {
        String string = RemoteConfig.mInstance.getString("ms_card_status");
        new StringBuilder("getCloudStatus: data = ").append(string);
        if (!TextUtils.isEmpty(string)) {
            try {
                CardStatusMode cardStatusMode = JsonUtils.fromJson(string, CardStatusMode.class);
                if (!(cardStatusMode == null || cardStatusMode.cards == null)) {
                    for (CardStatusMode.CardStatus cardStatus : cardStatusMode.cards) {
                        if (TextUtils.equals(key, cardStatus.cardId)) {
                            return cardStatus.activated;
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.error("CardStatusUtils", "bad json data = " + string, e);
            }
        }
        return false;
    }

    public static boolean isCardVisible(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return false;
        }
        int status = PrefsUtil.getInt(key, knownCardIds.contains(key) ? 1 : 2);
        return status == 2 || status == 4;
    }

    private static boolean isMiuiOrRemoteEnabled(String configKey) {
        return SystemUtil.isMiuiSystem() || RemoteConfig.mInstance.getBoolean(configKey);
    }

    public static boolean isCardDisabled(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return false;
        }
        // -1 marks a key with no stored status. Such a key counts as disabled only if it is in
        // fallbackCardIds; otherwise -1 is not above 5, so the card is not disabled.
        int status = PrefsUtil.getInt(key, -1);
        if (status != -1 || !fallbackCardIds.contains(key)) {
            return status > 5;
        }
        return true;
    }

    public static boolean isCardAvailable(Context context, String key) {
        return isCardAllowed(context, key) && isCardVisible(context, key);
    }

    /**
     * Allowed means not switched off by the cloud and permitted for the region; isCardAvailable
     * adds the user's own choice.
     */
    public static boolean isCardAllowed(Context context, String key) {
        return !isCardDisabled(context, key) && isRegionEnable(context, key);
    }

    /**
     * An empty region rejects every key. Several keys are limited to one region by an exact
     * upper-case match, and some also need MIUI, a remote flag or the absence of an installed
     * package. Keys not named here are allowed.
     */
    public static boolean isRegionEnable(Context context, String key) {
        String region = LocaleUtils.getRegion(context);
        if (TextUtils.isEmpty(region)) {
            return false;
        }
        String upperCase = region.toUpperCase();
        new StringBuilder("isRegionEnable: ").append(upperCase);
        if (TextUtils.equals(key, "key_newsflow") && !TextUtils.equals(upperCase, "")) {
            return false;
        }
        if (TextUtils.equals(key, "key_train_pnr")
                && (!TextUtils.equals(upperCase, "") || !SystemUtil.isMiuiSystem() || AppUtil.isPackageInstalled(context, "com.ixigo.mix"))) {
            return false;
        }
        if (TextUtils.equals(key, "key_agenda_assistant") && !SystemUtil.isMiuiSystem()) {
            return false;
        }
        if (TextUtils.equals(key, "key_utilities")
                && (!TextUtils.equals(upperCase, "") || !isMiuiOrRemoteEnabled(ConfigKeys.utilitiesKey))) {
            return false;
        }
        if (TextUtils.equals(key, "key_cricket_match")
                && (!TextUtils.equals(upperCase, "") || !isMiuiOrRemoteEnabled(ConfigKeys.cricketKey))) {
            return false;
        }
        if (TextUtils.equals(key, "key_ola_trip")
                && (!TextUtils.equals(upperCase, "") || !isMiuiOrRemoteEnabled(ConfigKeys.olaKey))) {
            return false;
        }
        if (TextUtils.equals(key, "key_stock")
                && (LocaleUtils.isRestrictedRegion(context) || !isMiuiOrRemoteEnabled(ConfigKeys.stockKey))) {
            return false;
        }
        if (TextUtils.equals(key, "key_security_center") && !SystemUtil.isMiuiSystem()) {
            return false;
        }
        // These two keys return directly and skip the final default. App recommendations need an
        // unrestricted region and a launcher that is not the MIUI default. Health needs Android M
        // or later, a supported region, a step sensor and MIUI.
        if (TextUtils.equals(key, "key_app_recomment")) {
            return !LocaleUtils.isRestrictedRegion(context) && !SystemUtil.isMiuiDefaultLauncher();
        }
        if (TextUtils.equals(key, "key_health")) {
            return isAndroidMOrLater && StepsUtil.isHealthRegionSupported() && StepsUtil.isStepsSensorAvailable(context)
                    && SystemUtil.isMiuiSystem();
        }
        return true;
    }
}
