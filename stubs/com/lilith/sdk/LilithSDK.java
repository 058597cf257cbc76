/*
 * Stand-in for the Lilith account, payment and report SDK, a sign-in and billing service that
 * can't be had here. It keeps its state in memory and logs each call under the tag LilithSDK.
 * Login and switch account sign in a new guest user; payment always answers unpaid.
 */
package com.lilith.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.lilith.sdk.base.model.UserInfo;
import com.lilith.sdk.common.constant.LoginType;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class LilithSDK {

    private static final String TAG = "LilithSDK";
    private static LilithSDK instance = null;

    private final List<SDKObserver> mObservers = new CopyOnWriteArrayList<SDKObserver>();
    private UserInfo mCurrentUser = null;
    private long mLastUserId = 0;

    private LilithSDK() {
    }

    public static synchronized LilithSDK getInstance() {
        if (instance == null) {
            instance = new LilithSDK();
        }
        return instance;
    }

    /**
     * Starts the SDK for a new process: no user is signed in yet.
     */
    public void init(Context context) {
        mCurrentUser = null;
        Log.i(TAG, "init " + context.getPackageName());
    }

    public void setLocale(Locale locale) {
        Log.i(TAG, "setLocale " + locale);
    }

    public void setInitConfig(Bundle config) {
        Log.i(TAG, "setInitConfig PlayPhoneGravity=" + config.getInt("PlayPhoneGravity"));
    }

    public void unInit() {
        Log.i(TAG, "unInit");
    }

    public void addSDKObserver(SDKObserver observer) {
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
        Log.i(TAG, "addSDKObserver observers=" + mObservers.size());
    }

    public void removeSDKObserver(SDKObserver observer) {
        mObservers.remove(observer);
        Log.i(TAG, "removeSDKObserver observers=" + mObservers.size());
    }

    public void startLogin(Activity activity) {
        signInGuest("startLogin");
    }

    public void startSwitchAccount(Activity activity) {
        signInGuest("startSwitchAccount");
    }

    private void signInGuest(String call) {
        mLastUserId++;
        mCurrentUser = new UserInfo(mLastUserId, UUID.randomUUID().toString(), LoginType.TYPE_GUEST_LOGIN);
        Log.i(TAG, call + " userId=" + mCurrentUser.getAppUid());
        for (SDKObserver observer : mObservers) {
            observer.onLoginFinish(mCurrentUser.getAppUid(), mCurrentUser.getAppToken(), LoginType.TYPE_GUEST_LOGIN);
        }
    }

    public UserInfo queryCurrentUserInfo() {
        return mCurrentUser;
    }

    public void bindLogin(Activity activity, LoginType type) {
        UserInfo user = mCurrentUser;
        if (user != null) {
            user.addLoginType(type);
        }
        Log.i(TAG, "bindLogin " + type + " bound=" + (user != null));
        for (SDKObserver observer : mObservers) {
            if (user != null) {
                observer.onBindFinish(true, user.getAppUid(), user.getAppToken(), type);
            } else {
                observer.onBindFinish(false, 0, null, type);
            }
        }
    }

    public void startPay(Activity activity, String goodId, int price, String orderId) {
        Log.i(TAG, "startPay goodId=" + goodId + " price=" + price + " orderId=" + orderId + " paid=false");
        for (SDKObserver observer : mObservers) {
            observer.onPayFinish(false, 0, orderId, null);
        }
    }

    public void report(String name, String tagHash, String[] params) {
        Log.i(TAG, "report " + name + " " + tagHash + " " + Arrays.toString(params));
    }

    public void reportToLilith(String name, String[] params) {
        Log.i(TAG, "reportToLilith " + name + " " + Arrays.toString(params));
    }

    public void reportToLilithImmediate(String name, String[] params) {
        Log.i(TAG, "reportToLilithImmediate " + name + " " + Arrays.toString(params));
    }

    public void showFAQs(Activity activity, Bundle info) {
        StringBuilder sb = new StringBuilder();
        for (String key : info.keySet()) {
            sb.append(key).append('=').append(info.getString(key)).append(';');
        }
        Log.i(TAG, "showFAQs " + sb);
    }

    public void reportResume(Activity activity) {
        Log.i(TAG, "reportResume " + activity.getClass().getSimpleName());
    }

    public void reportPause(Activity activity) {
        Log.i(TAG, "reportPause " + activity.getClass().getSimpleName());
    }
}
