/*
 * Stand-in for the Bugly crash-report service, which reports to its maker's servers and can't be
 * had here: it logs what it is given under the tag CrashReport.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        Log.i("CrashReport", "initCrashReport " + appId + " channel=" + strategy.mAppChannel
                + " version=" + strategy.mAppVersion);
    }

    public static class UserStrategy {

        private String mAppChannel;
        private String mAppVersion;

        public UserStrategy(Context context) {
        }

        public void setAppChannel(String appChannel) {
            mAppChannel = appChannel;
        }

        public void setAppVersion(String appVersion) {
            mAppVersion = appVersion;
        }
    }
}
