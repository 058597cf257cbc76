/*
 * Static device and network helpers for the Cocos2dx activity. init, which HQPlatform.init calls,
 * caches the activity and the telephony, vibrator and connectivity services that later calls read.
 * mAlert holds one alert dialog at a time: createAlert builds it with its cancel button,
 * addAlertButton adds buttons, and showAlert, showAlertLua or cancelAlert act on it on the UI
 * thread. DownloadData and UploadData do HTTP on a new thread and report a JSON result to native
 * code on the GL thread, while the network checks answer on the caller's thread.
 */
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

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class HQUtils {
    /**
     * Set by init. Methods that use it without a check throw before init has run.
     */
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
        // Does nothing before init, or when url is null or empty.
        if (mContext != null) {
            if (url != null && url.length() != 0) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                mContext.startActivity(intent);
            }
        }
    }

    public static String getVersion(){
        // Returned when the lookup throws, including before init when mContext is still null.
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
        // The clipboard is written on the UI thread. The label is only a description; the copied
        // content is str.
        mContext.runOnUiThread(new Runnable()
        {
            @SuppressLint("NewApi")
            @Override
            public void run(){
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("simple text", str);

                cmb.setPrimaryClip(clip);
            }
        });
    }

    public static int loadSo(final String path){
        // Returns 0 when the library loads and 1 on failure. UnsatisfiedLinkError is an Error, not
        // an Exception, so it needs its own catch type.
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
        // Null when Wi-Fi has no connection info.
        return (info==null)?null:info.getMacAddress();
    }

    public static String getOpenUDID() {
        // Returns a new random UUID on every call, so the value is not stable between calls or
        // launches.
        return UUID.randomUUID().toString();
    }

    public static String getDeviceName(){
        return android.os.Build.MODEL;
    }

    public static void vibrate(long milliseconds) {
        if (mVibrator != null) {
            mVibrator.vibrate(milliseconds);
        }
    }

    /**
     * repeat is the pattern index to repeat from; -1 plays the pattern once.
     */
    public static void vibrate(long[] pattern, int repeat) {
        if (mVibrator != null) {
            mVibrator.vibrate(pattern, repeat);
        }
    }

    /**
     * The single current dialog. createAlert replaces it, and the other alert methods act on
     * whichever dialog is stored.
     */
    static HQDialog mAlert = null;

    public static void createAlert(String title, String message, String cancelButtonTitle)
    {
        mAlert = new HQDialog(mContext).setTitle(title).setMessage(message);
        mAlert.addAlertButton(cancelButtonTitle);
    }

    public static int addAlertButton(String buttonTitle)
    {
        return mAlert.addAlertButton(buttonTitle);
    }

    public static void cancelAlert()
    {
        // Captured before posting, so a createAlert call between now and the UI run does not
        // change which dialog is dismissed.
        final HQDialog alert = mAlert;
        mContext.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                alert.dismiss();
            }
        });
    }

    public static void showAlert()
    {
        // Captured for the same reason as in cancelAlert: the dialog that is shown is the one
        // current at call time.
        final HQDialog alert = mAlert;
        mContext.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                alert.show();
            }
        });
    }

    /**
     * The clicked button's number (1 for the cancel button, then 2 and 3) goes to the Lua function
     * as a string, on the GL thread; the function is released after that.
     */
    public static void showAlertLua(final int handler) {
        // The listener is attached before showAlert, so no dismissal can happen without it.
        mAlert.setListener(new HQDialog.HQDialogListener()
        {
            @Override
            public void onDismiss(HQDialog dialog, final int whichButton)
            {
                mContext.runOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(handler, String.valueOf(-whichButton));
                        // Released after its single call, which frees the Lua function reference
                        // once the dialog has been dismissed.
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(handler);
                    }
                });
            }
        });
        showAlert();
    }

    /**
     * Results use the format of HQPlatform's nativeSetRecordRet; text is JSON-quoted.
     */
    private static String result(String ret, String text) {
        return String.format("{ \"ret\": \"%s\", \"text\": %s }", ret, JSONObject.quote(text));
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Copies in reads of up to 8192 bytes until read returns -1; for example, 20000 bytes go
        // as 8192, 8192 and 3616. The caller closes both streams.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * strParams is {"url": "...", "path": "..."}: GETs url on a thread of its own and writes the
     * body to path. Ends in { "ret": "0", "text": "<path>" }, or "ret": "1" with an empty text
     * when the JSON, the connection, the file or an HTTP status other than 200 fails.
     */
    public static void DownloadData(final String strParams) {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Starts as failure, so any exception or non-200 status leaves ret at "1" with
                // empty text.
                String ret = result("1", "");
                try {
                    JSONObject params = new JSONObject(strParams);
                    String path = params.getString("path");
                    HttpURLConnection urlc = (HttpURLConnection) new URL(params.getString("url")).openConnection();
                    // On a non-200 status no file is opened, so nothing is written to path.
                    if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // Both streams are closed before success is recorded, so the file is
                        // complete by the time native code is told.
                        try (InputStream in = urlc.getInputStream(); OutputStream out = new FileOutputStream(path)) {
                            copyStream(in, out);
                        }
                        ret = result("0", path);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs on the worker thread; SetDownloadRet moves the native call to the GL
                // thread.
                SetDownloadRet(ret);
            }
        }).start();
    }
    private static void SetDownloadRet(final String result) {
        // Native callbacks from this class run on the GL thread, as HQPlatform's do.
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

    /**
     * strParams is {"url": "...", "path": "..."}: POSTs the bytes of path to url on a thread of
     * its own. Ends in { "ret": "0", "text": "<the server's answer>" }, or "ret": "1" with an
     * empty text on the same failures as DownloadData.
     */
    public static void UploadData(final String strParams) {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String ret = result("1", "");
                try {
                    JSONObject params = new JSONObject(strParams);
                    HttpURLConnection urlc = (HttpURLConnection) new URL(params.getString("url")).openConnection();
                    // The method, the output flag and the header must be set before
                    // getOutputStream, which starts the request.
                    urlc.setRequestMethod("POST");
                    urlc.setDoOutput(true);
                    urlc.setRequestProperty("Content-Type", "application/octet-stream");
                    try (InputStream in = new FileInputStream(params.getString("path")); OutputStream out = urlc.getOutputStream()) {
                        copyStream(in, out);
                    }
                    // Read after the body stream has been closed; getResponseCode completes the
                    // exchange.
                    if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        ByteArrayOutputStream answer = new ByteArrayOutputStream();
                        try (InputStream in = urlc.getInputStream()) {
                            copyStream(in, answer);
                        }
                        // The server's body is decoded as UTF-8 and then JSON-quoted by result.
                        ret = result("0", answer.toString("UTF-8"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SetUploadRet(ret);
            }
        }).start();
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
        if (mConnManager != null) {
            // Null on a device without Wi-Fi, which counts as not connected.
            NetworkInfo wifi = mConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            net = (wifi != null && NetworkInfo.State.CONNECTED == wifi.getState());
        }
        return net;
    }


    public static boolean isInternetConnectionAvailable() {
        boolean net = false;
        if (mConnManager != null) {
            // Wi-Fi is checked first; otherwise the state of the mobile network decides.
            if(isLocalWiFiAvailable()) {
                net = true;
            }else {
                try {
                    // A device without a mobile network returns null info. The resulting exception
                    // counts as not connected.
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
        // A null or empty name returns false without making a request.
        if(hostName == null || hostName.length() <= 0) {
            return false;
        }

        int counts = 0;
        // Up to 3 attempts, but only an exception causes a retry. Any HTTP answer returns at once,
        // so a 404 gives false on the first try. hostName must be a full URL with a scheme,
        // because a bare host makes new URL throw on every attempt. The check blocks the calling
        // thread.
        while (counts < 3) {
            try {
                URL url = new URL(hostName);
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                int state = urlc.getResponseCode();     //获取的返回码;
                urlc.disconnect();
                return state == HttpURLConnection.HTTP_OK;
            } catch (Exception e) {
                ++counts;
            }
        }
        return false;
    }

    public static int getInternetConnectionStatus(){
        // 0 means no connection. Wi-Fi is queried again inside isInternetConnectionAvailable, so
        // reaching 2 depends on the mobile check.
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
