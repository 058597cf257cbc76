/*
 * Stand-in for the Lilith SDK's observer, part of a sign-in and billing service that can't be
 * had here. The SDK calls these on each registered observer; each does nothing by default.
 */
package com.lilith.sdk;

import com.lilith.sdk.common.constant.LoginType;
import com.lilith.sdk.common.constant.PayType;

public abstract class SDKObserver {

    protected void onLoginFinish(long userId, String token, LoginType type) {
    }

    protected void onBindFinish(boolean result, long uid, String userToken, LoginType type) {
    }

    protected void onPayFinish(boolean result, int payCode, String payDetail, PayType payType) {
    }
}
