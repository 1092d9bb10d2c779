/*
 * Tests the resource download run through GameSdk.queryUpdate and BwbxUtil. A CacheCheckThread
 * compares the listed files with the cache under files/bwbx and fetches missing files from a local
 * server on port 18100. It drops a file whose MD5 does not match and records success and
 * statistics in SharedPreferences. On mobile data it schedules a prompt service instead, unless a
 * switch preference turns that off. Broadcasts start or cancel a full download, a changed APK
 * version clears the cache, and message 5 fetches a full package. Tests wait until no
 * CacheCheckThread is alive before asserting.
 */
package com.galtenor.kxqp.sdk.dload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.bratero.nzsgz.AppEntry;
import com.galtenor.kxqp.sdk.GameSdk;
import com.sun.net.httpserver.HttpServer;
import com.u8.sdk.LBUpdataSDK;
import com.u8.sdk.U8SDK;
import com.u8.sdk.plugin.U8Updata;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class BwbxUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Path-to-body map read by the server, which tests change to swap in wrong or fixed content.
     */
    private final Map<String, byte[]> served = new HashMap<String, byte[]>();
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    private final List<Integer> results = new ArrayList<Integer>();
    /**
     * A zero count lets requests through at once. One test swaps in a count of 1 to hold a request
     * open.
     */
    private CountDownLatch hold = new CountDownLatch(0);
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // The cancel flag is static and set by the cancel test, so each test starts with it
        // cleared.
        BwbxUtil.cancelDownload = false;
        served.put("/ui/a.txt", "a".getBytes());
        served.put("/ui/b.txt", "b".getBytes());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18100), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            try {
                // The path is logged before waiting, so a test can see that a request has arrived
                // while its answer is still held.
                hold.await();
            } catch (InterruptedException e) {
            }
            byte[] body = served.get(exchange.getRequestURI().getPath());
            // A path not in the map gets 404 with no body (length -1).
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void network(Integer type) {
        // null means no active network at all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void waitFor(BooleanSupplier done) throws Exception {
        // Up to 300 × 10 ms, about 3 s, idling the main looper each round so posted work runs. It
        // does not fail by itself, and callers assert afterwards.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the check through GameSdk and waits until its thread has ended. */
    private void query() throws Exception {
        GameSdk.queryUpdate(app, results::add);
        checkEnded();
    }

    private void checkEnded() throws Exception {
        // Done once no live thread is a CacheCheckThread.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof CacheCheckThread));
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, 0);
    }

    private File cached(String name) {
        return new File(app.getFilesDir(), "bwbx/" + name);
    }

    @Test
    public void u8UpdataQueriesOncePerProcessThroughTheType9Plugin() throws Exception {
        Field instance = LBUpdataSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clears LBUpdataSDK's static instance by reflection, so the plug-in is created anew in
        // this test.
        instance.set(null, null);
        U8SDK.getInstance().init(Robolectric.buildActivity(AppEntry.class).setup().get());
        U8Updata.getInstance().init();
        U8Updata.getInstance().queryUpdate();
        checkEnded();
        // Exactly one "onResume result=0" log under the U8SDK tag.
        assertEquals(1, ShadowLog.getLogsForTag("U8SDK").stream().filter(log -> log.msg.equals("onResume result=0")).count());
        GameSdk.queryUpdate(null, results::add);
        // A later query through GameSdk, even with a null context, hands 1 to the callback.
        assertEquals(List.of(1), results);
    }

    @Test
    public void wifiRunFetchesListedFilesSkipsABadMd5AndKeepsCachedFiles() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        // Serving "x" instead of "b" gives a mismatching MD5, so b.txt is not kept and success
        // stays false.
        served.put("/ui/b.txt", "x".getBytes());
        query();
        assertEquals(List.of(0), results);
        assertEquals("a", Files.readString(cached("ui/a.txt").toPath()));
        assertFalse(cached("ui/b.txt").exists());
        assertFalse(prefs("excl_lb_dloadInfo").getBoolean("success", false));

        served.put("/ui/b.txt", "b".getBytes());
        query();
        // The second run fetches only b.txt again, because a.txt is already cached.
        assertEquals(List.of("/ui/a.txt", "/ui/b.txt", "/ui/b.txt"), requests);
        assertEquals("b", Files.readString(cached("ui/b.txt").toPath()));
        // Exactly two files in ui, so no partial or temporary file is left over.
        assertEquals(2, cached("ui").list().length);
        assertTrue(prefs("excl_lb_dloadInfo").getBoolean("success", false));
        assertEquals(1, prefs("excl_lb_statistics").getInt("bwbx1", 0));
        assertEquals(1, prefs("excl_lb_statistics").getInt("bwbx2", 0));

        query();
        // With the cache complete, a third query sends no request.
        assertEquals(3, requests.size());
    }

    @Test
    public void mobileDataPromptsWithTheRemainingSizeAndLaterPutsTheDownloadOff() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        cached("ui").mkdirs();
        Files.writeString(cached("ui/a.txt").toPath(), "a");
        query();
        // The prompt service does not start by 7.9 s but has started by 8.0 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7900));
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent prompt = shadowOf(app).getNextStartedService();
        assertEquals("com.galtenor.open.action.fw", prompt.getAction());
        assertEquals(3, prompt.getIntExtra("dialogtype", 0));
        // 1 of the 2 partial bytes is cached: 8 full bytes less 1 x 8/2
        assertEquals(4L, prompt.getLongExtra("size", 0));

        Robolectric.buildService(DownloadPromptService.class, prompt).create().startCommand(0, 1);
        // Running the service shows a dialog, and the negative button declines the download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        checkEnded();
        assertTrue(requests.isEmpty());
        network(ConnectivityManager.TYPE_WIFI);
        // After the switch to Wi-Fi, advancing the looper by checkDelay reruns the check. It
        // fetches only b.txt and then records success.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BwbxUtil.checkDelay));
        checkEnded();
        assertEquals(List.of("/ui/b.txt"), requests);
        assertTrue(prefs("excl_lb_dloadInfo").getBoolean("success", false));
    }

    @Test
    public void downloadAllIgnoresWifiRuleAndCancelStopsBeforeTheNextFile() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        hold = new CountDownLatch(1);
        GameSdk.queryUpdate(app, results::add);
        checkEnded();
        // On mobile data, this broadcast starts the download without any prompt.
        app.sendBroadcast(new Intent(app.getPackageName() + ".action.DOWNLOAD_ALL"));
        waitFor(() -> !requests.isEmpty());
        // Cancels while the a.txt request is held. a.txt still completes after release, b.txt is
        // never requested, and success stays false.
        app.sendBroadcast(new Intent(app.getPackageName() + ".action.CANCEL_DOWNLOAD_ALL"));
        shadowOf(Looper.getMainLooper()).idle();
        hold.countDown();
        checkEnded();
        assertEquals(List.of("/ui/a.txt"), requests);
        assertTrue(cached("ui/a.txt").exists());
        assertFalse(prefs("excl_lb_dloadInfo").getBoolean("success", false));
    }

    @Test
    public void switchOffPutsOffAndNoNetworkFetchesNothing() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        prefs("excl_lb_switch").edit().putBoolean("SHOW_FIRST_DIALOG_WITHOUT_WIFI_BWBX", false).commit();
        query();
        // With the switch off, the check stays scheduled on the handler, and 8 s later no prompt
        // service has started.
        assertTrue(BwbxUtil.handler.hasCallbacks(BwbxUtil.checkRunnable));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertNull(shadowOf(app).getNextStartedService());

        network(null);
        // With no network the query fetches nothing.
        query();
        assertTrue(requests.isEmpty());
    }

    @Test
    public void newApkClearsCacheAndBaseUrlWhileTheFirstRunOnlyRecordsTheVersion() throws Exception {
        network(null);
        cached("ui").mkdirs();
        Files.writeString(cached("ui/a.txt").toPath(), "a");
        Files.writeString(new File(app.getFilesDir(), "full.zip").toPath(), "zip");
        prefs("excl_lb_domain").edit().putString("baseUrl", "http://127.0.0.1:18101/").commit();
        query();
        String version = prefs("excl_lb_extractInfo").getString("lastVersionBwbx", null);
        // On the first run the APK file's lastModified time is stored as a string, and the cache
        // is kept.
        assertEquals(String.valueOf(new File(app.getPackageResourcePath()).lastModified()), version);
        assertTrue(cached("ui/a.txt").exists());

        // A stored version that differs from the APK's makes the next query delete the cache
        // folder, the zip file and the stored baseUrl, then store the current version.
        prefs("excl_lb_extractInfo").edit().putString("lastVersionBwbx", "1").commit();
        query();
        assertEquals(version, prefs("excl_lb_extractInfo").getString("lastVersionBwbx", null));
        assertFalse(new File(BwbxUtil.getCachePath()).exists());
        assertFalse(new File(BwbxUtil.getZipPath()).exists());
        assertNull(prefs("excl_lb_domain").getString("baseUrl", null));
    }

    @Test
    public void message5FetchesTheFullPackageIntoTheZipPath() throws Exception {
        network(null);
        served.put("/full.zip", "full-package".getBytes());
        query();
        // Message 5 downloads /full.zip to getZipPath. The wait ends when the file reaches 12
        // bytes, the length of "full-package".
        BwbxUtil.handler.sendEmptyMessage(5);
        File zip = new File(BwbxUtil.getZipPath());
        waitFor(() -> zip.length() == 12);
        assertEquals("full-package", Files.readString(zip.toPath()));
    }
}
