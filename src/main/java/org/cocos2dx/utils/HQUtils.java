package org.cocos2dx.utils;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Static helpers backed by the activity. init must run first; several methods use mContext without
 * a null check.
 */
public class HQUtils {
    static Cocos2dxActivity mContext = null;
    static TelephonyManager mTelephonyManager = null;
    static Vibrator mVibrator = null;
    static ConnectivityManager mConnManager = null;

    public static void init(Cocos2dxActivity context){
        mContext = context;
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        mConnManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static void openURL(String url) {
        if (mContext != null) {
            // Null or empty URLs are ignored, as is any call before init.
            if (url != null && url.length() != 0) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                mContext.startActivity(intent);
            }
        }
    }

    public static String getVersion(){
        // Returned unchanged if the package lookup throws.
        String version = "0.0.0.0";
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(),0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public static void copy(final String str) {
        mContext.runOnUiThread(new Runnable()
        {
            @SuppressLint("NewApi")
            @Override
            public void run(){
                // Runs on the UI thread because copy may be called from the GL thread.
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("simple text", str);

                cmb.setPrimaryClip(clip);
            }
        });
    }

    public static int loadSo(final String path){
        int i = 0;
        try{
            System.load(path);
        }
        catch(Exception | UnsatisfiedLinkError e){
            i = 1;
        }
        return i;
    }

    public static String getMacAddress(){
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return (info==null)?null:info.getMacAddress();
    }

    public static String getOpenUDID() {
        // A new random value on every call, so two calls never return the same id.
        String macSrc = UUID.randomUUID().toString();
        return macSrc;
    }

    public static String getDeviceName(){
        return android.os.Build.USER;
    }

    public static void vibrate(long milliseconds) {
        if (mVibrator != null) {
            mVibrator.vibrate(milliseconds);
        }
    }

    /**
     * repeatcout is the pattern index to repeat from; -1 plays the pattern once.
     */
    public static void vibrate(long[] pattern, int repeatcout) {
        if (mVibrator != null) {
            mVibrator.vibrate(pattern, repeatcout);
        }
    }

    public static void createAlert(String title, String message, String cancelButtonTitle)
    {
    }

    public static int addAlertButton(String buttonTitle)
    {
        return 0;
    }

    public static void cancelAlert()
    {
    }

    public static void showAlert()
    {
    }

    public static void showAlertLua(int handler) {
    }

    public static void DownloadData(final String strParams) {

    }
    private static void SetDownloadRet(final String result) {
        mContext.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                nativeSetDownloadRet(result);
            }
        });
    }
    private static native void nativeSetDownloadRet(final String result);

    public static void UploadData(final String strFilePath) {

    }
    private static void SetUploadRet(final String result) {

        mContext.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                nativeSetUploadRet(result);
            }
        });
    }
    private native static void nativeSetUploadRet(final String result);



    public static boolean isLocalWiFiAvailable() {
        boolean net = false;
        // False before init.
        if (mConnManager != null) {
            NetworkInfo.State gprs = mConnManager.getNetworkInfo(
                    ConnectivityManager.TYPE_WIFI).getState();
            net = (NetworkInfo.State.CONNECTED == gprs);
        }
        return net;
    }


    public static boolean isInternetConnectionAvailable() {
        boolean net = false;
        if (mConnManager != null) {
            // Wi-Fi is checked first. Any failure while reading the mobile state counts as not
            // connected.
            if(isLocalWiFiAvailable()) {
                net = true;
            }else {
                try {
                    NetworkInfo.State gprs = mConnManager.getNetworkInfo(
                            ConnectivityManager.TYPE_MOBILE).getState();
                    net = (NetworkInfo.State.CONNECTED == gprs);
                }catch (Exception e){
                    net = false;
                }
            }
        }
        return net;
    }

    public static boolean isHostNameReachable(String hostName){
        if(hostName == null || hostName.length() <= 0) {
            return false;
        }

        int counts = 0;
        // Up to three attempts, retried only when an exception is thrown. Any response other than
        // 200, such as 404, returns false after one attempt.
        while (counts < 3) {
            try {
                URL url = new URL(hostName);
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                int state = urlc.getResponseCode();     //获取的返回码;
                return state == 200;
            } catch (Exception e) {
                ++counts;
            }
        }
        return false;
    }

    public static int getInternetConnectionStatus(){
        // 0 means no connection, 1 means Wi-Fi, 2 means mobile only. Wi-Fi wins when both are up.
        int isConnect = 0;
        if(isLocalWiFiAvailable())
        {
            isConnect = 1;//ReachableViaWiFi
        }else if(isInternetConnectionAvailable())
        {
            isConnect = 2;//ReachableViaWWAN
        }

        return isConnect;
    }
}
