/*
 * Initialises LilithSDK when the process starts, with the default locale and a config Bundle that
 * puts "PlayPhoneGravity" at bottom-left, and uninitialises the SDK in onTerminate.
 */
package org.cocos2dx.lua;

import android.app.Application;
import android.os.Bundle;
import android.view.Gravity;

import com.lilith.sdk.LilithSDK;

import java.util.Locale;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LilithSDK.getInstance().init(this);
        LilithSDK.getInstance().setLocale(Locale.getDefault());

        Bundle bd = new Bundle();
        bd.putInt("PlayPhoneGravity", Gravity.BOTTOM|Gravity.LEFT);
        LilithSDK.getInstance().setInitConfig(bd);

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LilithSDK.getInstance().unInit();
    }
}
