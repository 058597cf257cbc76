/*
 * Runs voice, file transfer, alert, utility and network calls against Robolectric shadows and a
 * local HTTP server. The server has two paths: /file answers "level-data", and /upload echoes the
 * posted body as got "<body>". Results come back through the recorded native calls, whose single
 * JSON argument result() parses. Voice playback runs on a separate feeder thread, found by its
 * class name. Tests wait for that thread to end and count the audio chunks the AudioTrack shadow
 * receives.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.SpeechRecognizer;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.utils.HQPlatform;
import org.cocos2dx.utils.HQUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Voice, upload and download, the native alert, utilities and network status. */
public class MediaAndUtilsJobsTest extends GameTestCase {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file", exchange -> {
            byte[] body = "level-data".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // Answers 200 only to POST and 405 otherwise, so an upload returning ret 0 also shows that
        // the body was posted.
        server.createContext("/upload", exchange -> {
            byte[] got = exchange.getRequestBody().readAllBytes();
            byte[] body = ("got \"" + new String(got, "UTF-8") + "\"").getBytes("UTF-8");
            // Paths with no context, such as /missing, get the server's own 404, which the failure
            // tests rely on.
            exchange.sendResponseHeaders("POST".equals(exchange.getRequestMethod()) ? 200 : 405, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Stopped after each test with no delay, so the next test binds a fresh port.
        server.stop(0);
    }

    private static JSONObject result(String call) throws Exception {
        // Keeps what lies between the first "(" and the final ")": for
        // "nativeSetDownloadRet({...})" that is "{...}".
        return new JSONObject(call.substring(call.indexOf('(') + 1, call.length() - 1));
    }

    private static boolean feederRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The feeder is a Thread subclass nested in HQPlatform, so a live thread of that class
            // means playback is still feeding audio.
            if (thread.isAlive() && thread.getClass().getName().endsWith("HQPlatform$Player")) {
                return true;
            }
        }
        return false;
    }

    private static void awaitFeederEnd() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (feederRunning() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Fails if the feeder is still alive after 5 seconds.
        assertFalse(feederRunning());
    }

    private static void voice(String name, String... path) throws Exception {
        // Calls a non-public static voice method by reflection. With no path the method is looked
        // up with no parameters, and with one path it takes a String.
        Method method = HQPlatform.class.getDeclaredMethod(name, path.length == 0 ? new Class<?>[0] : new Class<?>[] {String.class});
        method.setAccessible(true);
        // The cast passes the array as the whole argument list, so an empty array calls the
        // no-argument method.
        method.invoke(null, (Object[]) path);
    }

    @Test
    public void recordResultReachesNative() {
        // The path must reach the recognizer's intent as the "outfile" extra.
        HQPlatform.StartRecord("/sdcard/voice.pcm");
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertEquals("/sdcard/voice.pcm", shadowOf(recognizer).getLastRecognizerIntent().getStringExtra("outfile"));
        // Stopping comes before the results arrive, and the results must still reach native.
        HQPlatform.StopRecord();

        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("hello", "hallo")));
        // Of the two candidates, only the first reaches native, as the "text" with "ret" "0".
        shadowOf(recognizer).triggerOnResults(results);
        assertEquals("nativeSetRecordRet({ \"ret\": \"0\", \"text\": \"hello\" })", await("nativeSetRecordRet"));
    }

    @Test
    public void playVoiceWritesTheFileThenTheFeederEnds() throws Exception {
        // 50001 bytes, each byte being i*7 truncated. The varied pattern makes a dropped, repeated
        // or shifted chunk show up in the final comparison.
        byte[] pcm = new byte[50001];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (byte) (i * 7);
        }
        File file = new File(activity.getFilesDir(), "voice.pcm");
        Files.write(file.toPath(), pcm);
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Every buffer written to any AudioTrack is appended here, across both plays.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.write(data, 0, data.length));

        // The second path doesn't exist. Its feeder must still end, and it must write nothing,
        // since the total written equals the first file exactly.
        for (String path : new String[] {file.getPath(), new File(activity.getFilesDir(), "missing.pcm").getPath()}) {
            voice("PlayVoice", path);
            awaitFeederEnd();
        }
        assertArrayEquals(pcm, written.toByteArray());
    }

    @Test
    public void stopVoiceEndsTheFeederAfterItsChunk() throws Exception {
        File file = new File(activity.getFilesDir(), "long.pcm");
        // 200000 bytes, enough that playing on would write more than one chunk.
        Files.write(file.toPath(), new byte[200000]);
        CountDownLatch firstChunk = new CountDownLatch(1);
        CountDownLatch stopped = new CountDownLatch(1);
        AtomicInteger chunks = new AtomicInteger();
        // The first chunk blocks inside the write until the test has stopped the voice, so
        // StopVoice happens while the feeder is mid-chunk.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            chunks.incrementAndGet();
            firstChunk.countDown();
            try {
                stopped.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });

        voice("PlayVoice", file.getPath());
        assertTrue(firstChunk.await(5, TimeUnit.SECONDS));
        voice("StopVoice");
        // Releasing the latch lets the blocked write return. Later writes would not block, so a
        // single chunk counted shows that the feeder stopped rather than played on.
        stopped.countDown();
        awaitFeederEnd();
        assertEquals(1, chunks.get());
    }

    /** The JSON that the native side hands to DownloadData and UploadData. */
    private String transfer(String urlPath, File file) {
        // Built by concatenation with no escaping, so paths with quotes would break the JSON.
        return "{\"url\": \"" + base + urlPath + "\", \"path\": \"" + file.getPath() + "\"}";
    }

    @Test
    public void downloadAndUploadReachNative() throws Exception {
        File saved = new File(activity.getFilesDir(), "level.dat");
        // The download must write the body to the path, and report ret "0" with the path as
        // "text".
        HQPlatform.DownloadData(transfer("/file", saved));
        JSONObject download = result(await("nativeSetDownloadRet"));
        assertEquals("0", download.getString("ret"));
        assertEquals(saved.getPath(), download.getString("text"));
        assertEquals("level-data", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

        // Uploads the file just downloaded; the server's echo shows the exact bytes sent.
        HQPlatform.UploadData(transfer("/upload", saved));
        JSONObject upload = result(await("nativeSetUploadRet"));
        assertEquals("0", upload.getString("ret"));
        assertEquals("got \"level-data\"", upload.getString("text"));
    }

    @Test
    public void transfersFailWithRetOne() throws Exception {
        File saved = new File(activity.getFilesDir(), "none.dat");
        // The 404 must give ret "1" and an empty text, and no file may be left at the path.
        HQPlatform.DownloadData(transfer("/missing", saved));
        JSONObject download = result(await("nativeSetDownloadRet"));
        assertEquals("1", download.getString("ret"));
        assertEquals("", download.getString("text"));
        assertFalse(saved.exists());

        // The file to upload doesn't exist, and the upload must report ret "1".
        HQPlatform.UploadData(transfer("/upload", saved));
        assertEquals("1", result(await("nativeSetUploadRet")).getString("ret"));
    }

    @Test
    public void alertHandsTheClickedButtonToLua() {
        // The third argument becomes the first button, so the button added next is number 2.
        HQUtils.createAlert("Notice", "Update ready", "Later");
        assertEquals(2, HQUtils.addAlertButton("Update"));
        // 7 is the Lua function id that the click result is handed to.
        HQUtils.showAlertLua(7);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update ready", shadowOf(dialog).getMessage().toString());
        // Clicking the negative button, the second one, hands 2 to Lua, and only then is the
        // function released.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("callLuaFunctionWithString(7, 2)", await("callLuaFunctionWithString"));
        assertEquals("releaseLuaFunction(7)", await("releaseLuaFunction"));
        assertTrue(natives.indexOf("releaseLuaFunction(7)") > natives.indexOf("callLuaFunctionWithString(7, 2)"));

        HQUtils.createAlert("Notice", "Again", "Close");
        // The same alert shown without Lua; cancelAlert must close it.
        HQUtils.showAlert();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shown.isShowing());
        HQUtils.cancelAlert();
        assertFalse(shown.isShowing());
    }

    @Test
    public void utilities() throws Exception {
        HQUtils.openURL("https://example.org/help");
        // The URL must leave as an ACTION_VIEW intent carrying it as data.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/help", view.getDataString());

        assertEquals("1.0.0", HQUtils.getVersion());

        HQUtils.copy("invite-42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        File notLibrary = new File(activity.getFilesDir(), "libgame.so");
        Files.write(notLibrary.toPath(), "not a library".getBytes("UTF-8"));
        // A file that isn't a loadable library gives 1.
        assertEquals(1, HQUtils.loadSo(notLibrary.getPath()));

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("02:11:22:33:44:55");
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        assertEquals("02:11:22:33:44:55", HQUtils.getMacAddress());

        // Two calls are expected to give different values.
        assertNotEquals(HQUtils.getOpenUDID(), HQUtils.getOpenUDID());
        assertEquals(Build.MODEL, HQUtils.getDeviceName());

        HQUtils.vibrate(300);
        assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    private void network(boolean wifi, boolean mobile) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks wifi and mobile each connected or disconnected, both as available and with no
        // subtype or detailed state.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                null, ConnectivityManager.TYPE_WIFI, 0, true,
                wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                null, ConnectivityManager.TYPE_MOBILE, 0, true,
                mobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void networkStatus() {
        network(true, true);
        // Wifi takes precedence when both are up: wifi gives 1, mobile alone gives 2, and neither
        // gives 0.
        assertEquals(1, HQUtils.getInternetConnectionStatus());
        network(false, true);
        assertEquals(2, HQUtils.getInternetConnectionStatus());
        assertFalse(HQUtils.isLocalWiFiAvailable());
        assertTrue(HQUtils.isInternetConnectionAvailable());
        network(false, false);
        assertEquals(0, HQUtils.getInternetConnectionStatus());
        assertFalse(HQUtils.isInternetConnectionAvailable());

        // 200 counts as reachable; a 404 and an empty string both count as not reachable.
        assertTrue(HQUtils.isHostNameReachable(base + "/file"));
        assertFalse(HQUtils.isHostNameReachable(base + "/missing"));
        assertFalse(HQUtils.isHostNameReachable(""));
    }
}
