/*
 * Writes debug messages for device id collection to Android's log under one fixed tag.
 */
package com.dataeye.device;

import android.util.Log;

class Logger
{
    static void log(String message)
    {
        Log.d("DeviceIdCollector", message);
    }
}
