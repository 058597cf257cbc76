/*
 * Static bridge between the game's native side and the GameCenter platform SDK, with speech
 * recognition and PCM file playback added. init must run first: it stores the activity in
 * mContext, builds the shared AudioTrack and SpeechRecognizer, starts platform initialisation and
 * initialises HQUtils. Most requests from the game are posted to the UI thread with runOnUiThread
 * before they reach GameCenter. SDK results come back through mGameListener, which maps the return
 * codes and posts them with runOnGLThread to the native callbacks. Recognised speech reaches
 * nativeSetRecordRet through speechRecognListener, while PlayVoice and StopVoice hand playback to
 * a Player thread that runs for as long as it is the current playerTask.
 */
package org.cocos2dx.utils;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.dataeye.DCAgent;
import com.hq.sdk.GameCenter;
import com.hq.sdk.GameListener;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class HQPlatform {

    /**
     * Set by init. Most methods call runOnUiThread or runOnGLThread on it without a null check, so
     * calling them before init throws NullPointerException.
     */
    static Cocos2dxActivity mContext = null;

    /**
     * Order matters here: mContext is set before InitPlatform, which posts through it. The audio
     * track and recognizer also exist before any PlayVoice or StartRecord call uses them.
     */
    public static void init(Cocos2dxActivity context) {
        mContext = context;

        //PlayVoice
        int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

        // Minimum stream buffer for 44100 Hz stereo 16-bit PCM, which is 4 bytes per frame or
        // 176400 bytes a second; Player reads twice this size per chunk.
        audioBufSize = AudioTrack.getMinBufferSize(44100, channelConfig,
                audioFormat);

        // One streaming AudioTrack is shared by every Player. PlayVoice restarts it and StopVoice
        // stops it.
        player = new AudioTrack(AudioManager.STREAM_MUSIC,
                44100, channelConfig, audioFormat,
                audioBufSize, AudioTrack.MODE_STREAM);

        //SpeechRecognizer
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
        // Results and errors from every listening session arrive in speechRecognListener.
        speechRecognizer.setRecognitionListener(speechRecognListener);

        //Plat
        InitPlatform();

        HQUtils.init(context);
    }

    public static Context getAppContext() {
        // Returns the activity given to init, or null before init.
        return mContext;
    }

    public static String GetPackageName() {
        // These getters ask GameCenter on the caller's thread and return at once, unlike the
        // posted requests further down.
        return  GameCenter.getInstance().GetPackageName();
    }

    public static String GetAppVersion() {
        return GameCenter.getInstance().GetAppVersion();
    }

    public static String GetDeviceModel() {
        return GameCenter.getInstance().GetDeviceModel();
    }

    public static String GetOSVersion() {
        return GameCenter.getInstance().GetOSVersion();
    }

    public static String GetAndroidID() {
        return GameCenter.getInstance().GetAndroidID();
    }

    // 初始化Google广告ID
    public static void InitGoogleAID() {
        // The ID arrives later through mGameListener.initGoogleAIDDone, which passes it to
        // OnInitGoogleAIDDone on the GL thread.
        GameCenter.getInstance().InitGoogleAID();
    }

    //OnInitGoogleAIDDone
    private static native void OnInitGoogleAIDDone(String AID);

    //GamePlatform

    public static void InitPlatform() {
        // GameCenter.Init runs on the UI thread and registers mGameListener, through which the
        // later login, logout, pay, exit and ID results return.
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                GameCenter.getInstance().Init(mContext, mGameListener);
            }
        });
    }

    /**
     * The outcome comes back as a JSON string in mGameListener.onLoginFinished.
     */
    public static void Login() {
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                GameCenter.getInstance().Login();
            }
        });
    }

    /**
     * The outcome comes back in onLogoutFinished as 0 for success and 1 otherwise.
     */
    public static void Logout() {
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                GameCenter.getInstance().Logout();
            }
        });
    }

    /**
     * roleInfo is passed to GameCenter unchanged; mGameListener has no callback for role results.
     */
    public static void CreateRole(final String roleInfo) {
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                GameCenter.getInstance().CreateRole(roleInfo);
            }
        });
    }

    public static void EnterGame(final String roleInfo) {
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                GameCenter.getInstance().EnterGame(roleInfo);
            }
        });
    }

    /**
     * The payment outcome arrives in onPayFinished, which reports 0 or 1 together with the SDK's
     * info string.
     */
    public static void BuyGoods(final String orderInfo) {
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                GameCenter.getInstance().OrderGoods(orderInfo);
            }
        });
    }

    public static void ShowFloatIcon(boolean pb_Show) {
        //暂未实现
    }

    public static void SaveLog(final String type, final String info) {
        //暂无实现
    }

    public static void ShowUserSettings() {
        //暂无实现
    }

    /**
     * Runs directly on the calling thread rather than being posted; the player's choice comes back
     * through onExitEnd.
     */
    public static void ExitGame(final String title,final String message,final String okStr,final String cancelStr) {
        GameCenter.getInstance().ExitGame(title,message,okStr,cancelStr);
    }

    //自定义事件-Lilith
    public static void LilithReport(final String eventName,final String eventToken, final String kvMap) {
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                GameCenter.getInstance().LilithReport(eventName,eventToken,kvMap);
            }
        });
    }

    /**
     * The flag is captured with the strings, and the runnable uses it to choose between the
     * immediate report call and the ordinary one.
     */
    public static void LilithReportToLilith(final boolean isNow,final String eventName,final String kvMap) {
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(isNow) {
                    GameCenter.getInstance().LilithReportToLilithImmediate(eventName,kvMap);
                }else {
                    GameCenter.getInstance().LilithReportToLilith(eventName,kvMap);
                }
            }
        });
    }


    public static void onPause() {
        // Lifecycle and intent forwards call GameCenter directly on the calling thread, without
        // posting.
        GameCenter.getInstance().onPause();
    }

    public static void onResume() {
        GameCenter.getInstance().onResume();
    }

    public static void onDestroy() {
        GameCenter.getInstance().onDestroy();
    }

    public static void onStart() {
        GameCenter.getInstance().onStart();
    }

    public static void onStop() {
        GameCenter.getInstance().onStop();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        GameCenter.getInstance().OnActivityResult(requestCode, resultCode, data);
    }

    public static void onNewIntent(Intent intent) {
        GameCenter.getInstance().OnNewIntent(intent);
    }

    public static native void ShowDefaultLogin();

    /**
     * Implemented in native code. The private result callbacks in this group are called only from
     * runnables that mGameListener posts with runOnGLThread.
     */
    private static native void SetGamePlatformInfo(String Token, String UID);
    private static native void SetGamePlatformLoginRet(String LoginRet);

    private static native void OnLogoutEnd(int LogoutRet);
    private static native void OnBuyGoodsEnd(int BuyGoodRet, String TradeNo);
    private static native void OnExitGameEnd(int result);

    private static native void OnGamePlatformInitRet(int InitRet);

    //BugReport && DataEye
    static CrashReport.UserStrategy mStrategy = null;
    /**
     * Does nothing until init has set mContext. The crash reporter gets the channel with a suffix,
     * for example "cn" becomes "cn-android", while DataEye gets the bare channel name; both get
     * appVersion.
     */
    public static void SetAppInfo(final String channelName,final String appVersion) {
        if(mContext != null) {
            mStrategy = new CrashReport.UserStrategy(mContext);
            mStrategy.setAppChannel(channelName + "-android");
            mStrategy.setAppVersion(appVersion);

            CrashReport.initCrashReport(mContext, "YOUR_BUGLY_APP_ID", false, mStrategy);
            DCAgent.setReportMode(2);
            DCAgent.setVersion(appVersion);
            DCAgent.initConfig(mContext, "YOUR_DATAEYE_APP_ID", channelName);
        }
    }

    public static void UploadData(final String strParams) {
        // Posts to the UI thread; HQUtils.UploadData then starts its own worker thread for the
        // network I/O and reports through nativeSetUploadRet.
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                HQUtils.UploadData(strParams);
            }
        });
    }

    public static void DownloadData(final String strParams) {
        // Same hand-off as UploadData; the result reaches native code through
        // nativeSetDownloadRet.
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                HQUtils.DownloadData(strParams);
            }
        });
    }

    public static void ShowHelp(final String params) {
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                GameCenter.getInstance().ShowHelp(params);
            }
        });
    }

    public static void SwitchAccount() {
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                GameCenter.getInstance().SwitchAccount();
            }
        });
    }

    //账号绑定
    public static boolean LilithHasBind(int bindType) {
        // Answers on the calling thread, while LilithBindAccount posts the binding to the UI
        // thread.
        return GameCenter.getInstance().LilithHasBind(bindType);
    }

    public static void LilithBindAccount(final int bindType) {
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                GameCenter.getInstance().LilithBindAccount(bindType);
            }
        });
    }

    public static native void LilithBindFinish(int result);


    //语音识别
    private static SpeechRecognizer speechRecognizer;
    /**
     * Default value for the recognizer's "outfile" extra. StartRecord replaces it with each
     * session's file, and it is not reset afterwards.
     */
    private static String speechSaveFilePath = "sdcard/outfile.pcm";

    /**
     * Copies the current speechSaveFilePath and fixed options into the intent. StartRecord sets
     * the path just before calling this, so each session's intent carries its own file.
     */
    public static void bindParams(Intent intent) {
        // 设置识别参数
        intent.putExtra("outfile",speechSaveFilePath);
        intent.putExtra(Constant.EXTRA_PROP, 2000);

        intent.putExtra(Constant.EXTRA_OFFLINE_ASR_BASE_FILE_PATH, "/sdcard/easr/s_1");
        intent.putExtra(Constant.EXTRA_LICENSE_FILE_PATH, "/sdcard/easr/license-tmp-20150530.txt");
    }

    private static RecognitionListener speechRecognListener = new RecognitionListener() {

        /**
         * 話し始めたときに呼ばれる
         */
        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onError(int error) {
            // Builds a log line such as "网络问题:<code>". An unlisted code adds no text and leaves
            // only ":" and the number. Errors are only logged, so native code receives no result
            // for a failed session.
            StringBuilder sb = new StringBuilder();
            switch (error) {
                case SpeechRecognizer.ERROR_AUDIO:
                    sb.append("音频问题");
                    break;
                case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                    sb.append("连接超时");
                    break;
                case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                    sb.append("没有语音输入");
                    break;
                case SpeechRecognizer.ERROR_CLIENT:
                    sb.append("其它客户端错误");
                    break;
                case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                    sb.append("权限不足");
                    break;
                case SpeechRecognizer.ERROR_NETWORK:
                    sb.append("网络问题");
                    break;
                case SpeechRecognizer.ERROR_NO_MATCH:
                    sb.append("没有匹配的识别结果");
                    break;
                case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                    sb.append("引擎忙");
                    break;
                case SpeechRecognizer.ERROR_SERVER:
                    sb.append("服务端错误");
                    break;
            }
            sb.append(":" + error);
            Log.d("HQPlatform","识别失败："+sb.toString());
        }

        /**
         * 部分の音声認識結果が得られたときに呼ばれるようです。
         */
        @Override
        public void onPartialResults(Bundle arg0) {
        }

        /**
         * 将来の拡張のために予約済み
         * @param arg1
         * @param arg0
         */
        @Override
        public void onEvent(int arg1, Bundle arg0) {
        }

        /**
         * 最終の音声認識結果が得られたときに呼ばれるようです。
         */
        @Override
        public void onResults(Bundle results) {
            // Candidate transcriptions from the recognizer; only the first one is sent to native
            // code.
            ArrayList<String> nbest = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            Log.d("HQPlatform", "识别成功："+ Arrays.toString(nbest.toArray(new String[nbest.size()])));
            // origin_result is logged with a four-space indent when it parses as JSON and raw
            // otherwise. A missing value throws inside the try and also takes the raw branch.
            // Either way it does not change the result.
            String json_res = results.getString("origin_result");
            try {
                Log.d("HQPlatform", "origin_result=\n" + new JSONObject(json_res).toString(4));
            } catch (Exception e) {
                Log.d("HQPlatform", "origin_result=[warning: bad json]\n" + json_res);
            }

            String retText = nbest.get(0);

            // JSONObject.quote escapes the text, so he said "ok" becomes { "ret": "0", "text": "he
            // said \"ok\"" }, the same shape that HQUtils.result builds.
            String ret = String.format("{ \"ret\": \"0\", \"text\": %s }",JSONObject.quote(retText));
            nativeSetRecordRet(ret);
        }

        /**
         * 認識準備が整ってから(つまり話しかけて良いよ状態になってから)呼ばれる
         */
        @Override
        public void onReadyForSpeech(Bundle arg0) {
        }

        /**
         * 録音のボリューム(？)が変化したときに呼ばれるようです params: rmsdB
         */
        @Override
        public void onRmsChanged(float rmsdB) {
        }

    };

    public static void StartRecord(final String outPutFile) {

        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // cancel ends any running session before a new one starts. All recognizer calls
                // are posted to the UI thread because SpeechRecognizer must be used from the main
                // thread.
                speechRecognizer.cancel();

                // Must be set before bindParams, which copies it into the intent.
                speechSaveFilePath = outPutFile;

                Intent intent = new Intent();
                bindParams(intent);

                speechRecognizer.startListening(intent);
            }
        });
    }

    public static void StopRecord() {
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Ends audio capture; the final text still arrives afterwards through onResults.
                speechRecognizer.stopListening();
            }
        });
    }

    private static native void nativeSetRecordRet(String result);

    //音频播放
    static class Constant {
        /**
         * Keys and values for recognizer intent extras. bindParams uses EXTRA_PROP, the two
         * file-path keys and the literal "outfile", which equals EXTRA_OUTFILE.
         */
        public static final String EXTRA_PROP = "prop";

        public static final String VAD_SEARCH = "search";
        public static final String VAD_INPUT = "input";

        public static final String EXTRA_SAMPLE = "sample";

        public static final int SAMPLE_16K = 16000;
        public static final int SAMPLE_8K = 8000;

        public static final String EXTRA_KEY = "key";
        public static final String EXTRA_SECRET = "secret";
        public static final String EXTRA_VAD = "vad";
        public static final String EXTRA_INFILE = "infile";
        public static final String EXTRA_OUTFILE = "outfile";
        public static final String EXTRA_OFFLINE_ASR_BASE_FILE_PATH = "asr-base-file-path";


        public static final String EXTRA_OFFLINE_LM_RES_FILE_PATH = "lm-res-file-path";
        public static final String EXTRA_LICENSE_FILE_PATH = "license-file-path";

        public static final String EXTRA_NLU = "nlu";
        public static final String EXTRA_OFFLINE_SLOT_DATA = "slot-data";
        public static final String EXTRA_LANGUAGE = "language";
        public static final String EXTRA_OFFLINE_SLOT_NAME = "name";
        public static final String EXTRA_OFFLINE_SLOT_SONG = "song";
        public static final String EXTRA_OFFLINE_SLOT_ARTIST = "artist";
        public static final String EXTRA_OFFLINE_SLOT_APP = "app";
        public static final String EXTRA_OFFLINE_SLOT_USERCOMMAND = "usercommand";

        public static final String EXTRA_SOUND_START = "sound_start";
        public static final String EXTRA_SOUND_END = "sound_end";
        public static final String EXTRA_SOUND_SUCCESS = "sound_success";
        public static final String EXTRA_SOUND_ERROR = "sound_error";
        public static final String EXTRA_SOUND_CANCEL = "sound_cancel";

    }

    /**
     * Streams a file into the shared AudioTrack. Each pass reopens the file, skips fileOffset
     * bytes, reads one chunk, closes the file and advances fileOffset by what was read. For
     * example, with audioBufSize 3528 each chunk is at most 7056 bytes. It ends at the end of the
     * file, when the file can't be read, or once StopVoice or the next PlayVoice replaces
     * playerTask. Field initialisers read playFilePath and audioBufSize at construction, so both
     * must be set before new Player().
     */
    static class Player extends Thread {
        FileInputStream fileInputStream ;
        int fileOffset = 0;
        File file = new File(playFilePath);
        byte[] chunk = new byte[audioBufSize*2];

        @Override
        public void run() {
            super.run();
            while (this == playerTask) {

                try {
                    fileInputStream = new FileInputStream(file);
                    fileInputStream.skip(fileOffset);
                    int read = fileInputStream.read(chunk, 0, audioBufSize*2);
                    fileInputStream.close();
                    if (read <= 0) {
                        break;
                    }
                    fileOffset = fileOffset + read;
                    player.write(chunk, offset, read);
                } catch (Exception e) {
                    break;
                }

            }

        }
    }

    /**
     * Set in init from AudioTrack.getMinBufferSize; Player sizes its chunk from it.
     */
    private static int audioBufSize;
    private static AudioTrack player;
    private static String playFilePath;
    private static byte[] audioData;
    private static int offset;
    /**
     * Written on the UI thread by PlayVoice and StopVoice and read by the running Player. volatile
     * makes a replacement visible to the old thread's loop check, so that thread exits.
     */
    private static volatile Player playerTask;

    private static void PlayVoice(String playFile) {

        // Set on the calling thread before posting, so the Player built inside the runnable reads
        // this file.
        playFilePath = playFile;

        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // stop and then play restarts the shared track. Assigning a new playerTask ends
                // any previous Player at its next loop check, so two players are not meant to feed
                // the track for long.
                player.stop();
                player.play();

                playerTask = new Player();
                playerTask.start();
            }
        });
    }

    private static void StopVoice() {
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Clearing playerTask first makes the running Player leave its loop; stopping the
                // track then halts output.
                playerTask = null;
                player.stop();
            }
        });
    }

    /**
     * Callbacks from GameCenter. Each one that delivers a result posts its native call with
     * runOnGLThread, so the game receives results on the GL thread rather than on the SDK's
     * thread. 1000 is the SDK's success code throughout.
     */
    static private GameListener mGameListener = new GameListener() {

        @Override
        public void onInitialized(int retCode) {
            System.out.println("HQPlatform.onInitialized() " + retCode);
            // Shifts the code so that 1000 becomes 0; for example, 1002 becomes 2.
            final int initCode = retCode - 1000;

            mContext.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    OnGamePlatformInitRet(initCode);
                }
            });

        }

        @Override
        public void onLoginFinished(String loginInfo) {
            System.out.println("HQPlatform.onLoginFinished() " + loginInfo);

            final String ret = loginInfo;

            try{
                System.out.println("HQPlatform.onLoginFinished()" + ret);

                JSONObject jsonNode= new JSONObject(loginInfo);

                // code arrives as a string: "1000" parses to 1000 and means success. Any other
                // value forwards only the raw JSON.
                int code = Integer.valueOf(jsonNode.getString("code"));//1000为登录成功
                if(code != 1000)				//登录失败
                {
                    mContext.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            SetGamePlatformLoginRet(ret);
                        }
                    });
                }
                else {

                    final String accessToken = (String) jsonNode.get("token");
                    String uidStr = (String) jsonNode.get("userId");
                    // An empty userId is replaced by "-1", so native code receives a non-empty
                    // uid.
                    if (uidStr.length() == 0) {
                        uidStr = "-1";
                    }

                    final String uid = uidStr;
                    // Info is set before the login result, so the native code that handles the
                    // result can already see the token and uid.
                    mContext.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            SetGamePlatformInfo(accessToken, uid);
                            SetGamePlatformLoginRet(ret);
                        }
                    });

                }
            }catch (JSONException e)
            {
                // A JSON error in the payload is only printed; no native callback runs for that
                // login.
                e.printStackTrace();
            }

        }

        @Override
        public void onLogoutFinished(int retCode) {
            System.out.println("HQPlatform.onLogoutFinished() " + retCode);
            // 1000 maps to 0 and any other code to 1. onPayFinished and onExitEnd use the same
            // mapping.
            final int result = (retCode == 1000)?0:1;

            mContext.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    OnLogoutEnd(result);
                }
            });
        }

        @Override
        public void onPayFinished(int retCode, String info) {
            System.out.println("HQPlatform.onPayFinished() "+retCode);
            // info is passed through as the trade number, even when the payment failed.
            final String orderId = info;
            final int result = (retCode == 1000)?0:1;

            mContext.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    OnBuyGoodsEnd(result,orderId);
                }
            });

        }

        @Override
        public void onExitEnd(int retCode) {
            System.out.println("HQPlatform.onCSDKExit() "+retCode);

            final int result = (retCode == 1000)?0:1;
            mContext.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    OnExitGameEnd(result);
                }
            });
        }

        @Override
        public void initGoogleAIDDone(final String AID) {
            mContext.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    OnInitGoogleAIDDone(AID);
                }
            });

        }

    };
}
