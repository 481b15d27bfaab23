package com.miui.home.gamebooster.http;

import android.content.Context;
import android.util.Base64;

import com.mi.android.globallaunches.commonlib.util.LocaleUtils;
import com.miui.home.R;
import com.miui.home.gamebooster.prefs.BannerSettings;
import com.miui.home.gamebooster.prefs.GameCenterContext;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Query of the banner and game requests, and the decryption of their answers. Both need
 * GameCenterContext.init first.
 */
public final class ResponseParser {

    public static Map<String, String> buildRequestParams() {
        Context context = GameCenterContext.getContext();
        Map<String, String> params = new HashMap<>();
        params.put("os_version", BannerSettings.getOsVersion());
        params.put("d", BannerSettings.getDeviceId());
        params.put("dc", BannerSettings.getDeviceCode());
        params.put("dm", BannerSettings.getDeviceModel());
        params.put("t", BannerSettings.getType());
        params.put("r", LocaleUtils.getRegion(context).toUpperCase());
        params.put("l", LocaleUtils.getLanguage(context).toUpperCase());
        return params;
    }

    /**
     * The data is Base64 of AES/CBC/PKCS5 with the app's secret key; the IV is the head's time in
     * milliseconds followed by "000", as the launcher's other encrypted bodies.
     */
    public static String decrypt(long time, String data) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        byte[] key = GameCenterContext.getContext().getString(R.string.secret_key).getBytes();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec((time + "000").getBytes()));
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)));
    }
}
