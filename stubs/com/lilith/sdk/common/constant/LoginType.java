/*
 * Stand-in for the Lilith SDK's login types, part of a sign-in service that can't be had here.
 */
package com.lilith.sdk.common.constant;

public enum LoginType {
    TYPE_GUEST_LOGIN,
    TYPE_GOOGLE_LOGIN,
    TYPE_FACEBOOK_LOGIN
}
