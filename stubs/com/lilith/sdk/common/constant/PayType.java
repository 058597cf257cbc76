/*
 * Stand-in for the Lilith SDK's payment types, part of a billing service that can't be had here.
 * The project only passes the type on; the stand-in's payment names none.
 */
package com.lilith.sdk.common.constant;

public enum PayType {
}
