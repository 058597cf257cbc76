/*
 * Drives the account, payment, report, help, exit, binding and setup calls the native side makes
 * on HQPlatform, against Robolectric shadows of the SDK. Each test checks either the recorded
 * native calls or the SDK messages logged under "LilithSDK". Some tests skip the SDK entirely:
 * they read HQPlatform's private listener to feed answers to its callbacks, or swap in a payment
 * shadow.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;

import com.hq.sdk.GameCenter;
import com.hq.sdk.GameListener;
import com.lilith.sdk.LilithSDK;
import com.lilith.sdk.SDKObserver;
import com.lilith.sdk.common.constant.PayType;

import org.cocos2dx.utils.HQPlatform;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Account, payment, report, help, exit and setup, through HQPlatform as the native side calls
 * it, and the branches they rest on.
 */
public class PlatformJobsTest extends GameTestCase {

    /** Makes the SDK's payment answer paid; lies among the tests alone. */
    @Implements(LilithSDK.class)
    public static class PaidPayment {
        @Implementation
        protected void startPay(Activity activity, String goodId, int price, String orderId) throws Exception {
            // Calls the observer's private pay callback directly: success true, code 0, the given
            // order id and no pay type, as a paid purchase would.
            Method onPayFinish = SDKObserver.class.getDeclaredMethod("onPayFinish", boolean.class, int.class, String.class, PayType.class);
            onPayFinish.setAccessible(true);
            onPayFinish.invoke(GameCenter.getInstance().mObserver, true, 0, orderId, null);
        }
    }

    private static GameListener gameListener() throws Exception {
        // Reads HQPlatform's private static listener so that tests can hand it SDK answers without
        // a real login.
        Field field = HQPlatform.class.getDeclaredField("mGameListener");
        field.setAccessible(true);
        return (GameListener) field.get(null);
    }

    private static String uidOf(String loginRet) {
        // Keeps only the digits of "userId". If the text has no such field, replaceAll finds no
        // match and the whole string comes back unchanged.
        return loginRet.replaceAll(".*\"userId\": \"(\\d+)\".*", "$1");
    }

    @Test
    public void googleAdIdReachesNative() {
        HQPlatform.InitGoogleAID();
        String call = await("OnInitGoogleAIDDone");
        // Expects 36 characters of lowercase hex digits and hyphens, the length and alphabet of
        // the usual UUID form.
        assertTrue(call, call.matches("OnInitGoogleAIDDone\\([0-9a-f-]{36}\\)"));
    }

    @Test
    public void loginSetsInfoThenResult() {
        HQPlatform.Login();
        String ret = await("SetGamePlatformLoginRet");
        String info = await("SetGamePlatformInfo");
        // The token and user id must be set before the login result reaches native.
        assertTrue(natives.indexOf(info) < natives.indexOf(ret));
        assertTrue(ret, ret.contains("\"code\": \"1000\""));
        assertTrue(info, info.endsWith(", " + uidOf(ret) + ")"));
        // The token passed on must be the one the SDK holds for the current user.
        assertTrue(info, info.contains(LilithSDK.getInstance().queryCurrentUserInfo().getAppToken()));
    }

    @Test
    public void switchAccountLogsInAnotherUser() {
        HQPlatform.Login();
        String first = await("SetGamePlatformLoginRet");
        // Cleared so that the awaits below find the second login's calls and not the first's.
        natives.clear();
        HQPlatform.SwitchAccount();
        String second = await("SetGamePlatformLoginRet");
        await("SetGamePlatformInfo");
        assertNotEquals(uidOf(first), uidOf(second));
    }

    @Test
    public void logoutEnds() {
        HQPlatform.Logout();
        assertEquals("OnLogoutEnd(0)", await("OnLogoutEnd"));
    }

    @Test
    public void roleAndEventReportsReachTheSdk() {
        // Each report goes to the SDK as the event name, a fixed token, then the values in order.
        // Role create and role login report the server id before the user id.
        HQPlatform.CreateRole("{\"userId\":\"1001\",\"svrId\":\"7\"}");
        HQPlatform.EnterGame("{\"userId\":\"1002\",\"svrId\":\"8\"}");
        HQPlatform.LilithReport("lv_up", "tk1", "[{\"value\":\"a\"},{\"value\":\"b\"}]");
        GameCenter.getInstance().RoleLogin("[{\"value\":\"1003\"},{\"value\":\"9\"}]");
        GameCenter.getInstance().Role_levelUp("{\"roleLevel\":\"12\"}");
        GameCenter.getInstance().Vip_levelup("{\"vipLevel\":\"3\"}");
        String sdk = logs("LilithSDK");
        assertTrue(sdk, sdk.contains("report role_create ildkfl [7, 1001]"));
        assertTrue(sdk, sdk.contains("report lv_up tk1 [a, b]"));
        assertTrue(sdk, sdk.contains("report role_login ugc98k [9, 1003]"));
        assertTrue(sdk, sdk.contains("report role_levelup ani3x2 [12]"));
        assertTrue(sdk, sdk.contains("report vip_levelup vpaa2c [3]"));
    }

    @Test
    public void reportToLilithChoosesImmediateByIsNow() {
        // The boolean alone picks between the immediate and the regular report call.
        HQPlatform.LilithReportToLilith(true, "now", "[{\"value\":\"x\"}]");
        HQPlatform.LilithReportToLilith(false, "later", "[{\"value\":\"y\"}]");
        String sdk = logs("LilithSDK");
        assertTrue(sdk, sdk.contains("reportToLilithImmediate now [x]"));
        assertTrue(sdk, sdk.contains("reportToLilith later [y]"));
    }

    @Test
    public void createRoleWithBadJsonKeepsEarlierIds() {
        HQPlatform.CreateRole("{\"userId\":\"1001\",\"svrId\":\"7\"}");
        HQPlatform.CreateRole("not json");
        // The log must end with a report carrying the earlier ids, so the bad JSON call either
        // repeats those ids or reports nothing.
        assertTrue(logs("LilithSDK").endsWith("report role_create ildkfl [7, 1001]\n"));
    }

    @Test
    public void buyGoodsEndsUnpaidWithTheOrderId() {
        // A price of 0.99 reaches the SDK as 99. The default SDK fake never reports a payment, so
        // the purchase ends with ret 1 and the order id.
        HQPlatform.BuyGoods("{\"orderId\":\"o-42\",\"goodId\":\"gem_100\",\"price\":0.99}");
        assertEquals("OnBuyGoodsEnd(1, o-42)", await("OnBuyGoodsEnd"));
        assertTrue(logs("LilithSDK").contains("startPay goodId=gem_100 price=99 orderId=o-42"));
    }

    @Test
    @Config(shadows = PaidPayment.class)
    public void buyGoodsEndsPaidWhenTheSdkSaysPaid() throws Exception {
        // The SDK singleton is made anew under this test's shadow, and again after it.
        Field instance = LilithSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The finally runs even when the await fails, so no later test keeps this shadowed
        // instance.
        try {
            HQPlatform.BuyGoods("{\"orderId\":\"o-43\",\"goodId\":\"gem_100\",\"price\":0.99}");
            assertEquals("OnBuyGoodsEnd(0, o-43)", await("OnBuyGoodsEnd"));
        } finally {
            instance.set(null, null);
        }
    }

    private static void exitGameAndClick(int button) {
        // The two button labels become the positive and negative buttons, matching the button
        // constants the tests click.
        HQPlatform.ExitGame("Exit", "Leave the game?", "Exit", "Cancel");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave the game?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        // Runs whatever the click posted to the main looper before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exitGameExitButtonFinishesAndEndsTheProcess() {
        exitGameAndClick(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // Exit must both finish the activity and kill the process, which the shadow records
        // instead of dying.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void exitGameCancelButtonOnlyCloses() {
        exitGameAndClick(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // Cancel only closes the dialog; the activity and the process go on.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void showHelpKeysEntriesInOrder() {
        // The values are taken by position: actor ID, actor name, then server ID.
        HQPlatform.ShowHelp("[{\"value\":\"1001\"},{\"value\":\"Hero\"},{\"value\":\"7\"}]");
        String sdk = logs("LilithSDK");
        assertTrue(sdk, sdk.contains("actor ID=1001;"));
        assertTrue(sdk, sdk.contains("actor name=Hero;"));
        assertTrue(sdk, sdk.contains("server ID=7;"));
    }

    @Test
    public void bindingBeforeAndAfterLogin() {
        // Before login, type 2 reports as bound, and binding it ends with 0.
        assertTrue(HQPlatform.LilithHasBind(2));
        HQPlatform.LilithBindAccount(2);
        assertEquals("LilithBindFinish(0)", await("LilithBindFinish"));

        HQPlatform.Login();
        await("SetGamePlatformLoginRet");
        assertFalse(HQPlatform.LilithHasBind(2));
        natives.clear();
        // After login, type 2 starts unbound; binding it ends with 1 and makes it bound, while
        // type 1 stays unbound.
        HQPlatform.LilithBindAccount(2);
        assertEquals("LilithBindFinish(1)", await("LilithBindFinish"));
        assertTrue(HQPlatform.LilithHasBind(2));
        assertFalse(HQPlatform.LilithHasBind(1));
    }

    @Test
    public void setAppInfoStartsCrashAndAnalyticsReports() {
        HQPlatform.SetAppInfo("google", "1.2.3");
        // The crash report channel gets "-android" appended; the analytics agent gets the plain
        // channel.
        assertTrue(logs("CrashReport").contains("channel=google-android version=1.2.3"));
        // The analytics calls must come in exactly this order: report mode, version, then init
        // config.
        assertEquals("setReportMode 2\nsetVersion 1.2.3\ninitConfig YOUR_DATAEYE_APP_ID channel=google\n", logs("DCAgent"));
    }

    @Test
    public void loginAnswersFailedOrWithoutUserId() throws Exception {
        String failed = "{\"code\": \"1001\", \"msg\": \"fail\"}";
        // A code other than 1000 passes the answer through unchanged and sets no platform info.
        gameListener().onLoginFinished(failed);
        assertEquals("SetGamePlatformLoginRet(" + failed + ")", await("SetGamePlatformLoginRet"));
        assertFalse(natives.toString(), natives.toString().contains("SetGamePlatformInfo"));

        // A successful answer with an empty userId sets the platform info with the user id -1.
        gameListener().onLoginFinished("{\"code\": \"1000\", \"token\": \"t\", \"userId\": \"\"}");
        assertEquals("SetGamePlatformInfo(t, -1)", await("SetGamePlatformInfo"));
    }
}
