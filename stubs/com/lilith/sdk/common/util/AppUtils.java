/*
 * Stand-in for the Lilith SDK's app helper, which can't be had here. It asks Android's
 * PackageManager.
 */
package com.lilith.sdk.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
