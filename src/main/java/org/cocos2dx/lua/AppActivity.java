/*
 * The game's main activity. Each lifecycle callback, and each activity result and new intent, is
 * first handled by the framework superclass and then forwarded to the matching HQPlatform method.
 * HQPlatform.init receives this activity at creation, so HQPlatform sees every event only after
 * the superclass has handled it.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.utils.HQPlatform;

public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tests expect this init to report OnGamePlatformInitRet(0) to the native side once
        // the activity is set up.
        HQPlatform.init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        HQPlatform.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        HQPlatform.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        HQPlatform.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        HQPlatform.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HQPlatform.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HQPlatform.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        HQPlatform.onNewIntent(intent);
    }
}
