/*
 * Stand-in for the cocos2d-x engine's helper, which can't be had here: only the call that the
 * project makes.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {

    public static void terminateProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
