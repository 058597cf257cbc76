/*
 * Stand-in for the Lilith SDK's signed-in user, part of a sign-in service that can't be had here:
 * its id, its token and the login types bound to it.
 */
package com.lilith.sdk.base.model;

import com.lilith.sdk.common.constant.LoginType;

import java.util.EnumSet;
import java.util.Set;

public class UserInfo {

    private final long mAppUid;
    private final String mAppToken;
    private final Set<LoginType> mLoginTypes = EnumSet.noneOf(LoginType.class);

    public UserInfo(long appUid, String appToken, LoginType loginType) {
        mAppUid = appUid;
        mAppToken = appToken;
        mLoginTypes.add(loginType);
    }

    public long getAppUid() {
        return mAppUid;
    }

    public String getAppToken() {
        return mAppToken;
    }

    public boolean containsLoginType(LoginType type) {
        return mLoginTypes.contains(type);
    }

    public void addLoginType(LoginType type) {
        mLoginTypes.add(type);
    }
}
