/*
 * Stand-in for the DataEye analytics service, which can't be had here: it logs what it is given
 * under the tag DCAgent.
 */
package com.dataeye;

import android.content.Context;
import android.util.Log;

public class DCAgent {

    private static final String TAG = "DCAgent";

    public static void setReportMode(int mode) {
        Log.i(TAG, "setReportMode " + mode);
    }

    public static void setVersion(String version) {
        Log.i(TAG, "setVersion " + version);
    }

    public static void initConfig(Context context, String appId, String channel) {
        Log.i(TAG, "initConfig " + appId + " channel=" + channel);
    }
}
