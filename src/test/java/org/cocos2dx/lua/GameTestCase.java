/*
 * Base for the app tests. Under Robolectric each test starts the app and its AppActivity as
 * Android would, and the shadow classes stand in for the game's native methods. Every native call
 * is recorded as "Name(arg, ...)" into one static list, which await polls while driving the main
 * looper. logs gathers what the SDK fakes wrote under a log tag, so tests can compare text.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.utils.HQPlatform;
import org.cocos2dx.utils.HQUtils;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts the app as Android does and plays the game's native side: the shadows below record what
 * the native methods receive, as "Name(arg, ...)", and log it under the tag "native".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GameTestCase.NativePlatform.class, GameTestCase.NativeUtils.class, GameTestCase.NativeLua.class})
public abstract class GameTestCase {

    // A copy-on-write list because records can arrive from worker threads while await iterates it
    // on the test thread. It is static so that the static shadow methods can reach it.
    static final List<String> natives = new CopyOnWriteArrayList<String>();

    protected AppActivity activity;

    @Before
    public void startApp() {
        // The list outlives each test, so it is emptied before the activity starts and its init
        // reports are recorded.
        natives.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    static void record(String call) {
        natives.add(call);
        // The log line makes the native calls visible alongside the SDK's messages in the test
        // output.
        Log.i("native", call);
    }

    /** Runs the main looper until a native call starting with prefix arrives, and returns it. */
    protected static String await(String prefix) {
        // A 5-second deadline. Each turn runs the pending main-looper tasks before scanning, and
        // sleeps 10 ms so that worker threads can record their results.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String call : natives) {
                if (call.startsWith(prefix)) {
                    return call;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the test then fails below.
                break;
            }
        }
        // fail throws, so the return below exists only to satisfy the compiler.
        fail("no native " + prefix + " in " + natives);
        return null;
    }

    protected static String logs(String tag) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Every message ends with a newline, including the last, which is why tests can match
            // a final message with endsWith("...\n").
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    // Replaces the named static methods of HQPlatform with recorders, so whatever the Java side
    // sends to the native side lands in natives.
    @Implements(HQPlatform.class)
    public static class NativePlatform {
        @Implementation
        protected static void OnInitGoogleAIDDone(String aid) { record("OnInitGoogleAIDDone(" + aid + ")"); }
        @Implementation
        protected static void SetGamePlatformInfo(String token, String uid) { record("SetGamePlatformInfo(" + token + ", " + uid + ")"); }
        @Implementation
        protected static void SetGamePlatformLoginRet(String ret) { record("SetGamePlatformLoginRet(" + ret + ")"); }
        @Implementation
        protected static void OnLogoutEnd(int ret) { record("OnLogoutEnd(" + ret + ")"); }
        @Implementation
        protected static void OnBuyGoodsEnd(int ret, String tradeNo) { record("OnBuyGoodsEnd(" + ret + ", " + tradeNo + ")"); }
        @Implementation
        protected static void OnGamePlatformInitRet(int ret) { record("OnGamePlatformInitRet(" + ret + ")"); }
        @Implementation
        protected static void LilithBindFinish(int ret) { record("LilithBindFinish(" + ret + ")"); }
        @Implementation
        protected static void nativeSetRecordRet(String ret) { record("nativeSetRecordRet(" + ret + ")"); }
    }

    @Implements(HQUtils.class)
    public static class NativeUtils {
        @Implementation
        protected static void nativeSetDownloadRet(String ret) { record("nativeSetDownloadRet(" + ret + ")"); }
        @Implementation
        protected static void nativeSetUploadRet(String ret) { record("nativeSetUploadRet(" + ret + ")"); }
    }

    @Implements(Cocos2dxLuaJavaBridge.class)
    public static class NativeLua {
        @Implementation
        protected static int callLuaFunctionWithString(int id, String value) {
            record("callLuaFunctionWithString(" + id + ", " + value + ")");
            // The Lua bridge stubs return 0 and record the function id, so tests can check which
            // Lua callback was called and the order of call and release.
            return 0;
        }
        @Implementation
        protected static int releaseLuaFunction(int id) {
            record("releaseLuaFunction(" + id + ")");
            return 0;
        }
    }
}
