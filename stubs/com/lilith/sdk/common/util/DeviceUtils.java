/*
 * Stand-in for the Lilith SDK's device helper, which can't be had here. It asks Android's Build
 * and Settings.Secure; the advertising id stands in for the ad service with an id made once per
 * install and kept in SharedPreferences.
 */
package com.lilith.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

public class DeviceUtils {

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static synchronized String getGoogleAdId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("lilith_sdk", Context.MODE_PRIVATE);
        String id = prefs.getString("google_ad_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("google_ad_id", id).commit();
        }
        return id;
    }
}
