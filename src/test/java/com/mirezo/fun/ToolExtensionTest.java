/*
 * Tests each tool extension function under Robolectric, with a local HTTP server on a free port
 * standing in for the version file and APK host. setUp starts the server, builds the AppEntry
 * activity, binds the runtime so each status event's code and level go into two parallel lists,
 * and only then creates the context. tearDown stops the server. serveVersion sets the JSON the
 * server returns and points ToolConfig.apkVerUrl at it, so each update case picks its own version
 * code and switch flags. Asynchronous steps are awaited by polling while idling the main looper.
 */
package com.mirezo.fun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.bratero.nzsgz.AppEntry;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ToolExtensionTest {

    /**
     * The download body is 20000 zero bytes, compared byte for byte with the file the update
     * writes.
     */
    private static final byte[] APK = new byte[20000];

    /**
     * Copy-on-write lists, because events from the asynchronous update flow can arrive while the
     * test thread is polling; events and levels keep the same index for one event.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();
    private final List<String> levels = new CopyOnWriteArrayList<String>();
    /**
     * volatile because the server's handler thread reads it; null makes /version.json answer 404.
     */
    private volatile String versionFile;
    private Activity activity;
    private FREContext ctx;
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so base is built from the real port only after
        // the server starts.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // /version.json returns versionFile when one is set, /app.apk returns APK, and any
            // other path gets null, which becomes a 404 below.
            byte[] body = path.equals("/version.json") && versionFile != null ? versionFile.getBytes("UTF-8")
                    : path.equals("/app.apk") ? APK : null;
            if (path.equals("/broken.apk")) {
                // failedDownloadSkipsUpdate relies on this short response to make the download
                // fail.
                ex.sendResponseHeaders(200, APK.length); // the connection drops before the body
            } else if (body == null) {
                // A length of -1 sends the status with no body.
                ex.sendResponseHeaders(404, -1);
            } else {
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        activity = Robolectric.buildActivity(AppEntry.class).setup().get();
        // The runtime is bound before createContext, so the InitOver event sent during creation is
        // already caught as events.get(0).
        FREContext.setRuntime(activity, (c, code, level) -> {
            events.add(code);
            levels.add(level);
        });
        ctx = new ToolExtension().createContext("");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Looks the function up by name; a misspelled name gives a null lookup and a
     * NullPointerException, and a call with no arguments passes an empty array.
     */
    private FREObject call(String name, FREObject... args) {
        return ctx.getFunctions().get(name).call(ctx, args);
    }

    /**
     * Up to 500 rounds of 10 ms, idling the main looper each time so dialogs and callbacks posted
     * to it run; it gives up silently after about five seconds.
     */
    private void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * For example, code 139 yields verName "1.3.9" and downUrl base + downPath. Events are cleared
     * so a later await sees only what the next update call sends.
     */
    private void serveVersion(int code, int switchOn, int gotoOn, String downPath) {
        versionFile = "{\"verName\":\"1.3." + (code - 130) + "\",\"verCode\":" + code + ",\"downUrl\":\"" + base
                + downPath + "\",\"switch\":" + switchOn + ",\"goto\":" + gotoOn + "}";
        ToolConfig.apkVerUrl = base + "/version.json";
        events.clear();
    }

    @Test
    public void initSendsManifestConfigAndReadsPackageVersion() throws Exception {
        // No function has been called yet, so the first event is the one sent while setUp created
        // the context.
        JSONObject event = new JSONObject(events.get(0));
        assertEquals("InitOver", event.getString("callbackType"));
        JSONObject data = event.getJSONObject("data");
        assertEquals("http://127.0.0.1:18040/hotswap/", data.getString("hotswapUrl"));
        assertEquals("android", data.getString("resPlat"));
        assertEquals("u8", data.getString("platform"));
        assertEquals("default", data.getString("platformMedia"));
        assertEquals("http://127.0.0.1:18040/version.json", ToolConfig.apkVerUrl);
        // Version code 138 and name "1.3.8" are what init reads, and they are the baseline every
        // served verCode is compared against.
        assertEquals(138, ToolConfig.verCode);
        assertEquals("1.3.8", ToolConfig.verName);
    }

    @Test
    public void netInfoGivesActiveNetworkTypeOrNone() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        assertEquals("WIFI", call("ToolNetInfo").getProperty("networkType").getAsString());
        // With no active network the function reports "none" rather than failing.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("none", call("ToolNetInfo").getProperty("networkType").getAsString());
    }

    @Test
    public void rebootSetsRtcAlarmOneSecondAheadThatRestartsTheActivity() {
        long before = System.currentTimeMillis();
        call("ToolReboot");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        // The trigger time falls between the time before the call plus 1000 and the time after it
        // plus 1000, so the alarm is set one second from the call.
        assertTrue(alarm.triggerAtTime >= before + 1000 && alarm.triggerAtTime <= System.currentTimeMillis() + 1000);
        // Firing the alarm sends its pending intent, which must start AppEntry again.
        alarms.fireAlarm(alarm);
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(AppEntry.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void updateSkipsWithoutUrlSwitchOffGotoOldVersionOrUnreadableFile() throws Exception {
        // With no URL and the switch off, the skip is reported right away, so no await is needed;
        // its code is 0.
        ToolConfig.apkVerUrl = null;
        ToolConfig.newVerSwitch = 0;
        call("ToolUpdateApk");
        assertTrue(events.contains("{\"callbackType\":\"SkipUpdate\",\"code\":0}"));

        // Each row is verCode, switch, goto: the switch is off, then goto is on, then 138 is not
        // newer than the installed 138. Each must skip.
        int[][] cases = { { 139, 0, 0 }, { 139, 1, 1 }, { 138, 1, 0 } };
        for (int[] c : cases) {
            serveVersion(c[0], c[1], c[2], "/app.apk");
            call("ToolUpdateApk");
            // The check runs asynchronously, so the test waits for its first event.
            await(() -> !events.isEmpty());
            assertTrue(events.get(0).contains("SkipUpdate"));
        }
        // The fields are set as if a newer version was offered, so this checks that a failed fetch
        // skips the update instead of using the stale values, and that no dialog appears.
        versionFile = null; // 404, while the fields still hold a newer version
        ToolConfig.newVerSwitch = 1;
        ToolConfig.newVerCode = 139;
        ToolConfig.newVerGoto = 0;
        events.clear();
        call("ToolUpdateApk");
        await(() -> !events.isEmpty());
        assertTrue(events.get(0).contains("SkipUpdate"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void updateDialogDownloadsTheApkWithProgressThenStartsTheInstaller() throws Exception {
        serveVersion(139, 1, 0, "/app.apk");
        call("ToolUpdateApk");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The positive button starts the download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The installer is started only after the whole file is written.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent install = shadowOf(activity).getNextStartedActivity();
        File apk = new File(Environment.getExternalStorageDirectory(), "nzsgz.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK goes to nzsgz.apk in external storage, and the installer intent points at that
        // path.
        assertEquals(apk.getPath(), install.getData().getPath());
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        // The progress dialog ends at 100 once the download completes.
        assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
        // A successful update sends no status event after serveVersion cleared the list.
        assertTrue(events.isEmpty());
    }

    @Test
    public void failedDownloadSkipsUpdate() throws Exception {
        serveVersion(139, 1, 0, "/broken.apk");
        call("ToolUpdateApk");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> !events.isEmpty());
        assertTrue(events.get(0).contains("SkipUpdate"));
        // A failed download must not start the installer.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void writeFileWritesBytesOrReportsAStatusEvent() throws Exception {
        File file = File.createTempFile("tool", ".bin");
        file.deleteOnExit();
        byte[] bytes = { 1, 2, 3 };
        // Path, bytes and an integer third argument return true and leave exactly these bytes in
        // the file.
        FREObject written = call("ToolWriteFile", FREObject.newObject(file.getPath()), new FREByteArray(bytes),
                FREObject.newObject(0));
        assertTrue(written.getAsBool());
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));

        events.clear();
        // Leaving out the third argument gives null and exactly one status event, whose level is
        // ToolWriteFile.TAG.
        assertNull(call("ToolWriteFile", FREObject.newObject(file.getPath()), new FREByteArray(bytes)));
        assertEquals(1, events.size());
        assertEquals(ToolWriteFile.TAG, levels.get(levels.size() - 1));

        events.clear();
        // A path under a regular file cannot be created, so the write fails and the event text
        // starts with that path.
        String bad = new File(file, "sub").getPath();
        assertNull(call("ToolWriteFile", FREObject.newObject(bad), new FREByteArray(bytes), FREObject.newObject(0)));
        assertTrue(events.get(0).startsWith(bad));
        assertEquals(ToolWriteFile.TAG, levels.get(levels.size() - 1));
    }
}
