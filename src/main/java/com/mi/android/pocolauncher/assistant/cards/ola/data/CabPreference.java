/*
 * Stores the saved home and school places, the chosen cab category and an access token as strings
 * in one private SharedPreferences file. Each named getter and saver is a thin wrapper that passes
 * a fixed key to getString or setString, and both of those go through getSharedPreferences. A
 * value is read back only under the key it was saved with, so a getter and its saver must keep
 * using the same constant.
 */
package com.mi.android.pocolauncher.assistant.cards.ola.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;

import com.mi.android.globallaunches.commonlib.SystemUtil;

@Keep
public class CabPreference {
    /**
     * Keys for the home place; latitude and longitude are stored as strings, not numbers.
     */
    public static final String KEY_PICKED_WORD_HOME = "pick_word_home";
    public static final String KEY_LATITUDE_HOME = "latitude_home";
    public static final String KEY_LONGITUDE_HOME = "longitude_home";
    public static final String KEY_ADDRESS_HOME = "address_home";
    public static final String KEY_PICKED_WORD_SCHOOL = "pick_word_school";
    public static final String KEY_LATITUDE_SCHOOL = "latitude_school";
    public static final String KEY_LONGITUDE_SCHOOL = "longitude_school";
    public static final String KEY_ADDRESS_SCHOOL = "address_school";
    /**
     * Key for the stored access token, read by getLoginToken and written by saveLoginToken.
     */
    public static final String KEY_OLA_ACCESS_TOKEN = "ola_access_token";
    public static final String KEY_OLA_BIZ = "ola_biz_key";
    /**
     * Name of the preferences file that holds every key read or written in this class.
     */
    public static final String SP_FILE_NAME = "com.mi.android.global.cab";
    /**
     * Trip-type values that CabTripConfig and DeepLinkLauncher compare against the card type;
     * nothing in this class reads or writes them as preference keys.
     */
    public static final String KEY_UBER_TRIP = "key_uber_trip";
    public static final String KEY_OLA_TRIP = "key_ola_trip";

    public static String KEY_PICKED_WORD = "pick_word";
    public static String KEY_PLACE_ID_HOME = "place_id_home";
    public static String KEY_PLACE_ID_SCHOOL = "place_id_school";
    public static String KEY_PLACE_ID = "key_place_id";
    public static String KEY_ADDRESS = "address";
    public static String KEY_ASSISTANT = "assistant";

    public static String getPickedWordHome(Context context) {
        return getString(context, KEY_PICKED_WORD_HOME);
    }

    public static String getHomeAddressLat(Context context) {
        return getString(context, KEY_LATITUDE_HOME);
    }

    public static String getHomeAddressLng(Context context) {
        return getString(context, KEY_LONGITUDE_HOME);
    }

    public static String getHomeAddress(Context context) {
        return getString(context, KEY_ADDRESS_HOME);
    }

    public static String getPickedWordSchool(Context context) {
        return getString(context, KEY_PICKED_WORD_SCHOOL);
    }

    public static String getSchoolAddressLat(Context context) {
        return getString(context, KEY_LATITUDE_SCHOOL);
    }

    public static String getSchoolAddressLng(Context context) {
        return getString(context, KEY_LONGITUDE_SCHOOL);
    }

    public static String getSchoolAddress(Context context) {
        return getString(context, KEY_ADDRESS_SCHOOL);
    }

    /**
     * Returns "micro" only when the key was never saved; an empty string saved through
     * saveOlaCabType comes back empty, and CabTripConfig handles that case separately.
     */
    public static String getOlaCabType(Context context) {
        return getString(context, KEY_OLA_BIZ, "micro");
    }

    public static void savePickedWordHome(Context context, String value) {
        setString(context, KEY_PICKED_WORD_HOME, value);
    }

    public static void saveHomeAddressLat(Context context, String value) {
        setString(context, KEY_LATITUDE_HOME, value);
    }

    public static void saveHomeAddressLng(Context context, String value) {
        setString(context, KEY_LONGITUDE_HOME, value);
    }

    public static void saveAddressHome(Context context, String value) {
        setString(context, KEY_ADDRESS_HOME, value);
    }

    public static void savePickedWordSchool(Context context, String value) {
        setString(context, KEY_PICKED_WORD_SCHOOL, value);
    }

    public static void saveSchoolAddressLat(Context context, String value) {
        setString(context, KEY_LATITUDE_SCHOOL, value);
    }

    public static void saveSchoolAddressLng(Context context, String value) {
        setString(context, KEY_LONGITUDE_SCHOOL, value);
    }

    public static void saveSchoolAddress(Context context, String value) {
        setString(context, KEY_ADDRESS_SCHOOL, value);
    }

    public static void saveOlaCabType(Context context, String value) {
        setString(context, KEY_OLA_BIZ, value);
    }

    /**
     * commit() writes synchronously on the calling thread, and its boolean result is not checked
     * here.
     */
    public static void setString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor(context);
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Missing keys read as an empty string, so the place getters return "" rather than null for
     * values that were never saved.
     */
    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences pref = getSharedPreferences(context);
        return pref.getString(key, defaultValue);
    }

    public static String getLoginToken(Context context) {
        return getString(context,KEY_OLA_ACCESS_TOKEN);
    }

    public static void saveLoginToken(Context context,String eveToken) {
        setString(context, KEY_OLA_ACCESS_TOKEN,eveToken);
    }

    /**
     * The context argument is not used: the file is always opened from
     * SystemUtil.getNormalBaseContext() in private mode, so the result does not depend on which
     * context the caller passes.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return SystemUtil.getNormalBaseContext().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each call returns a new editor, so each setString call writes exactly one key per commit.
     */
    private static SharedPreferences.Editor getSharedPreferencesEditor(Context context) {
        return getSharedPreferences(context).edit();
    }
}
