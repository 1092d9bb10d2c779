/*
 * Tests the KZXY extension's functions and the app components it relies on, namely the widget
 * provider, its service and the alarm receiver, under Robolectric. setUp builds AppEntry, binds
 * the runtime so each status event is recorded as its level then its code, and creates the
 * context. resetDeb restores Deb's static logging fields after each test, because the setting
 * tests change them and static values outlive a test. call wraps Integer, Boolean and String
 * arguments into FREObjects, lastLog reads the newest log entry for a tag, and awaitEvent polls
 * for asynchronous results. The merge test runs an external bsdiff program, which must be on the
 * PATH.
 */
package com.synovio.android.java;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.bratero.nzsgz.AppEntry;
import com.example.kzxywidget.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KZXYExtensionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each entry is "level code"; for example, a success with an empty code is recorded as
     * "mergeComplete ".
     */
    private final List<String> events = new ArrayList<String>();
    private AppEntry activity;
    private FREContext context;
    private Map<String, FREFunction> functions;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppEntry.class).setup().get();
        FREContext.setRuntime(activity, (ctx, code, level) -> events.add(level + " " + code));
        context = new KZXYExtension().createContext("");
        functions = context.getFunctions();
    }

    @After
    public void resetDeb() {
        Deb.logTag = "KZXYMsg";
        Deb.isLogD = Deb.isLogE = Deb.isLogW = true;
        Deb.isSendEventD = Deb.isSendEventE = Deb.isSendEventW = false;
    }

    private FREObject call(String name, Object... args) throws Exception {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            // Integer and Boolean get typed objects, and anything else is cast to String, so any
            // other argument type throws ClassCastException.
            objects[i] = args[i] instanceof Integer ? FREObject.newObject((Integer) args[i])
                    : args[i] instanceof Boolean ? FREObject.newObject((Boolean) args[i])
                    : FREObject.newObject((String) args[i]);
        }
        return functions.get(name).call(context, objects);
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Gives "priority message" of the newest entry for the tag, or null when the tag has no
        // entries.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).type + " " + logs.get(logs.size() - 1).msg;
    }

    @Test
    public void createContextFillsResourceIdsFromTheApp() {
        // The static ids are zeroed first, so the checks prove that createContext looks them up
        // from the app's resources rather than keeping an old value.
        R.layout.kzxywidget = 0;
        R.id.textView1 = 0;
        new KZXYExtension().createContext("");
        assertEquals(activity.getResources().getIdentifier("kzxywidget", "layout", activity.getPackageName()),
                R.layout.kzxywidget);
        assertEquals(activity.getResources().getIdentifier("textView1", "id", activity.getPackageName()),
                R.id.textView1);
        assertTrue(R.layout.kzxywidget != 0);
    }

    @Test
    public void keyboardShowsAndCloses() throws Exception {
        EditText edit = new EditText(activity);
        activity.setContentView(edit);
        // The keyboard functions need a focused view, which the shadow sets here.
        shadowOf(activity).setCurrentFocus(edit);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        call("showKeyboard");
        assertTrue(shadowOf(imm).isSoftInputVisible());
        call("closeKeyboard");
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void memoryAndApkPath() throws Exception {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = 2097152;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        // availMem of 2097152 bytes comes back as 2048, so the function returns availMem divided
        // by 1024.
        assertEquals(2048, call("getAvailMemory").getAsInt());

        FREObject total = call("getTotalMemory");
        // Either outcome passes: a positive total, or null with an error log starting with
        // "getTotalMemory:".
        assertTrue(total != null ? total.getAsDouble() > 0 : lastLog("KZXYMsg").startsWith(Log.ERROR + " getTotalMemory:"));

        assertEquals(activity.getApplicationInfo().sourceDir, call("getOldApkPath").getAsString());
    }

    @Test
    public void logWritesEachLevelAndReportsAnUnknownOne() throws Exception {
        String[] levels = {"d", "e", "w", "i", "v"};
        int[] types = {Log.DEBUG, Log.ERROR, Log.WARN, Log.INFO, Log.VERBOSE};
        for (int i = 0; i < levels.length; i++) {
            call("log", levels[i], "game", "msg" + i);
            // Each level letter logs at its own priority under the tag given as the second
            // argument.
            assertEquals(types[i] + " msg" + i, lastLog("game"));
        }
        call("log", "x", "game", "lost");
        // The unknown level "x" logs nothing under "game", so the last entry is still msg4, and
        // the bad level is reported as an error under KZXYMsg.
        assertEquals(types[4] + " msg4", lastLog("game"));
        assertEquals(Log.ERROR + " log:参数错误！x", lastLog("KZXYMsg"));
    }

    @Test
    public void settingSwitchesDebAndSendsItsMessagesAsEvents() throws Exception {
        for (String key : new String[]{"isLogD", "isLogE", "isLogW", "isSendEventD", "isSendEventE", "isSendEventW"}) {
            // The key is "Deb." plus a field name, and the value sets that static field.
            call("setting", "Deb." + key, true);
            assertTrue(Deb.class.getField(key).getBoolean(null));
            call("setting", "Deb." + key, false);
            assertFalse(Deb.class.getField(key).getBoolean(null));
        }
        call("setting", "Deb.logTag", "AirLog");
        assertEquals("AirLog", Deb.logTag);
        // After the loop every flag is false, so an unknown key writes no log line and sends no
        // event.
        call("setting", "Deb.color", true);
        assertNull(lastLog("AirLog"));
        assertTrue(events.isEmpty());

        call("setting", "Deb.isLogE", true);
        call("setting", "Deb.isSendEventE", true);
        call("setting", "Deb.isSendEventD", true);
        call("setting", "Deb.color", true);
        // With error logging back on, the same unknown key now logs an error under the new tag
        // "AirLog".
        assertEquals(Log.ERROR + " setting:参数错误！Deb.color", lastLog("AirLog"));
        call("setCurEditText");
        // isSendEventE and isSendEventD turn error and debug messages into events, so the bad
        // setting and setCurEditText's debug lines, which report no focused view, arrive in that
        // order.
        assertEquals("[logE setting:参数错误！Deb.color, logD SetCurEditText:start, logD SetCurEditText:focus is null]",
                events.toString());
    }

    @Test
    public void md5OfAFileAndOfAMissingOne() throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), "abc".getBytes("UTF-8"));
        // The lowercase hex MD5 of the three bytes "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", call("md5", file.getPath()).getAsString());
        // A missing file returns null and logs an error instead of throwing.
        assertNull(call("md5", file.getPath() + ".none"));
        assertEquals(Log.ERROR + " md5:文件不存在！", lastLog("KZXYMsg"));
    }

    private void awaitEvent() throws InterruptedException {
        // Up to 200 rounds of 25 ms, about five seconds, idling the main looper so results posted
        // to it are delivered.
        for (int i = 0; i < 200 && events.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void mergeAppliesABsdiffPatch() throws Exception {
        File old = tmp.newFile("old.bin"), target = tmp.newFile("new.bin"), patch = tmp.newFile("p.patch");
        Files.write(old.toPath(), "the old game data, version 1.3.7".getBytes("UTF-8"));
        Files.write(target.toPath(), "the new game data, version 1.3.8 with more".getBytes("UTF-8"));
        // The patch is built with the external bsdiff tool, and exit code 0 confirms it was
        // written.
        Process bsdiff = new ProcessBuilder("bsdiff", old.getPath(), target.getPath(), patch.getPath()).start();
        assertEquals(0, bsdiff.waitFor());
        // The out directory does not exist yet, so this also checks that merge creates the parent
        // directory of the output.
        File out = new File(tmp.getRoot(), "out/new.bin");
        call("merge", old.getPath(), out.getPath(), patch.getPath());
        awaitEvent();
        // Success sends one event with level mergeComplete and an empty code, and the output
        // matches the target byte for byte.
        assertEquals("[mergeComplete ]", events.toString());
        assertArrayEquals(Files.readAllBytes(target.toPath()), Files.readAllBytes(out.toPath()));

        events.clear();
        // The patch starts with the bsdiff magic but has no valid body, and the result is a single
        // mergeErr event with code "0|1".
        Files.write(patch.toPath(), "BSDIFF40 broken".getBytes("UTF-8"));
        call("merge", old.getPath(), out.getPath(), patch.getPath());
        awaitEvent();
        assertEquals("[mergeErr 0|1]", events.toString());

        events.clear();
        // A missing old file sends no event; it is only logged, with a message ending in the
        // missing path and a fixed suffix.
        call("merge", old.getPath() + ".none", out.getPath(), patch.getPath());
        awaitEvent();
        assertTrue(events.isEmpty());
        assertTrue(lastLog("KZXYMsg").endsWith(".none不存在"));
    }

    @Test
    public void openApkStartsTheInstaller() throws Exception {
        call("openApk", "/sdcard/game.apk");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The path becomes a file URI with the package-archive MIME type.
        assertEquals("file:///sdcard/game.apk", intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    @Test
    public void restartSetsAnRtcAlarmForTheActivity() throws Exception {
        long now = System.currentTimeMillis();
        // The integer 3000 is the delay in ms: the alarm is of type RTC, falls due no earlier than
        // now plus 3000, and its saved intent targets AppEntry.
        call("restart", false, 3000);
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= now + 3000);
        assertEquals(AppEntry.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void setCurEditTextFlagsEveryEditTextAndToastShows() throws Exception {
        // The second EditText sits inside a nested layout, so the test shows setCurEditText walks
        // into child view groups.
        LinearLayout outer = new LinearLayout(activity), inner = new LinearLayout(activity);
        EditText first = new EditText(activity), second = new EditText(activity);
        outer.addView(first);
        outer.addView(inner);
        inner.addView(second);
        activity.setContentView(outer);
        call("setCurEditText");
        assertEquals(EditorInfo.IME_FLAG_NO_EXTRACT_UI, first.getImeOptions());
        assertEquals(EditorInfo.IME_FLAG_NO_EXTRACT_UI, second.getImeOptions());

        // The arguments are the toast text and a Toast duration constant.
        call("toast", "更新完成", Toast.LENGTH_SHORT);
        assertEquals("更新完成", ShadowToast.getTextOfLatestToast());
    }

    /** Robolectric registers no receiver of the aapt-built manifest: the test plays the system. */
    private static void deliver(Intent intent) throws Exception {
        // Exactly one receiver must match; it is created by class name and its onReceive is called
        // directly with the application.
        Application app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
    }

    /** The home screen's widget service: an update by provider reaches each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // The provider form is forwarded to the id-based form for each widget of that
            // provider, so getViewFor returns the views the service pushes.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    @Config(shadows = WidgetHost.class)
    public void widgetUpdateStartsTheServiceThatFillsTheWidget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName provider = new ComponentName(app, KZXYWidget.class);
        // The provider's meta-data must name R.xml.info as its widget description.
        assertEquals(R.xml.info, app.getPackageManager().getReceiverInfo(provider, PackageManager.GET_META_DATA)
                .metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        XmlResourceParser info = app.getResources().getXml(R.xml.info);
        // The parser is stepped onto the provider element so its initialLayout attribute can be
        // checked against the widget layout.
        info.next();
        info.next();
        assertEquals(R.layout.kzxywidget, info.getAttributeResourceValue(
                "http://schemas.android.com/apk/res/android", "initialLayout", 0));

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Services started while creating the widget are cleared, so the next started service is
        // the one the update broadcast caused.
        int id = widgets.createWidget(KZXYWidget.class, R.layout.kzxywidget);
        shadowOf(app).clearStartedServices();
        deliver(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(KZXYService.class.getName(), started.getComponent().getClassName());
        // The battery broadcast comes between two start commands and the looper is idled so it is
        // handled; the second start then writes the notice line and the level 57 into the widget's
        // text view.
        ServiceController<KZXYService> service = Robolectric.buildService(KZXYService.class, started).create();
        service.startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57));
        shadowOf(Looper.getMainLooper()).idle();
        service.startCommand(0, 2);
        TextView text = widgets.getViewFor(id).findViewById(R.id.textView1);
        assertEquals("空战西游更新公告（2014-1-18）\n剩余电量：57%", text.getText().toString());
    }

    @Test
    public void alarmReceiverStartsTheLaunchActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        deliver(new Intent(app, AlarmReceiver.class));
        // The alarm receiver starts the class named here, not AppEntry.
        assertEquals("com.u8.sdk.YiJieSplashActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
