/*
 * Stand-in for the cocos2d-x engine's activity, which can't be had here. The engine runs the game
 * on its GL thread; here that thread is the main looper, so runOnGLThread posts there.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {

    private final Handler mGLHandler = new Handler(Looper.getMainLooper());

    public void runOnGLThread(Runnable runnable) {
        mGLHandler.post(runnable);
    }
}
