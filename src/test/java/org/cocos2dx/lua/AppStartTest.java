/*
 * Checks start-up: the application's SDK setup and shutdown, as seen in messages logged under the
 * "LilithSDK" tag. It also covers the platform init report when the activity starts, the
 * forwarding of lifecycle events to the SDK, and the app and device values HQPlatform reads.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.provider.Settings;

import org.cocos2dx.utils.HQPlatform;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** App start, activity start with platform init, lifecycle, app and device info. */
public class AppStartTest extends GameTestCase {

    @Test
    public void appStartInitsTheSdkAndTerminateUnInits() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        // The application is created before the test runs, so its init messages are already in the
        // log.
        String sdk = logs("LilithSDK");
        assertTrue(sdk, sdk.contains("init com.welrinia.pgame.gp.en"));
        assertTrue(sdk, sdk.contains("setLocale "));
        assertTrue(sdk, sdk.contains("setInitConfig PlayPhoneGravity=83"));

        // Called directly, so that the application's shutdown step runs and logs unInit.
        RuntimeEnvironment.getApplication().onTerminate();
        assertTrue(logs("LilithSDK").contains("unInit"));
    }

    @Test
    public void activityStartReportsPlatformInit() {
        assertEquals("OnGamePlatformInitRet(0)", await("OnGamePlatformInitRet"));
    }

    @Test
    public void lifecycleReachesTheSdkAndDestroyRemovesTheObserver() {
        // A second activity besides the one from startApp. Its destroy must leave the SDK with no
        // observers, and that must be the last SDK message.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        assertTrue(logs("LilithSDK").contains("reportResume AppActivity"));
        controller.pause().stop().destroy();
        String sdk = logs("LilithSDK");
        assertTrue(sdk, sdk.contains("reportPause AppActivity"));
        assertTrue(sdk, sdk.endsWith("removeSDKObserver observers=0\n"));

        // With no observer left, a login must bring no login result. The await idles the main
        // looper at least once before it returns, so any posted callback would have run before the
        // check below.
        HQPlatform.Login();
        await("OnGamePlatformInitRet");
        for (String call : natives) {
            assertFalse(call, call.startsWith("SetGamePlatformLoginRet"));
        }
    }

    @Test
    public void appAndDeviceInfo() {
        // The id is written into secure settings first, so GetAndroidID has to read it back from
        // there.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertEquals("com.welrinia.pgame.gp.en", HQPlatform.GetPackageName());
        assertEquals("1.0.0", HQPlatform.GetAppVersion());
        assertEquals(Build.MODEL, HQPlatform.GetDeviceModel());
        assertEquals(Build.VERSION.RELEASE, HQPlatform.GetOSVersion());
        assertEquals("a1b2c3d4e5f60718", HQPlatform.GetAndroidID());
    }
}
