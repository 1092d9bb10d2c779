package com.u8.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.bratero.nzsgz.AppEntry;
import com.dalbebex.sdk.api.DalbebexApi;
import com.dalbebex.sdk.receiver.DalbebexReceiver;
import com.dalbebex.sdk.view.FloatingLayout;
import com.dalbebex.sdk.view.LoginDialog;
import com.sun.net.httpserver.HttpServer;
import com.u8.sdk.defaultSDK.DalbeBexPay;
import com.u8.sdk.defaultSDK.DalbeBexUser;
import com.u8.sdk.plugin.U8Pay;
import com.u8.sdk.plugin.U8User;
import com.zalteBex.PayExtension;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The account and pay SDK through the pay extension in a DalbeBex build (plug-ins 1 DalbeBexUser and 8 DalbeBexPay),
 * WeiUUSDK and DalbebexApi, with its server and U8's played on 18070; the test plays AIR and drives AppEntry.
 */
@RunWith(RobolectricTestRunner.class)
public class DalbeBexTest {

    /**
     * Fixed bodies by request path. Map.of returns null for a path not listed here, and the
     * handler then throws when it calls getBytes on that null.
     */
    private static final Map<String, String> ANSWERS = Map.of(
            "/sdk/init", "{\"code\":0}",
            "/sdk/login", "{\"code\":0,\"data\":{\"userId\":\"u1\",\"token\":\"t1\"}}",
            "/sdk/logout", "{\"code\":0}",
            "/user/getToken", "{\"state\":1,\"data\":{\"userID\":42,\"token\":\"ut\"}}",
            "/pay/getOrderID", "{\"state\":1,\"data\":{\"orderID\":\"9001\"}}",
            "/feedMessage.json", "[{\"title\":\"活动\",\"content\":\"开服\"},{\"title\":\"礼包\",\"content\":\"领取\"}]");

    /**
     * Status events in arrival order as code|level, for example 1|init success.
     */
    private final List<String> results = new ArrayList<String>();
    /**
     * Concurrent because the server's handler threads write while the test thread reads; only the
     * last body for each path is kept.
     */
    private final Map<String, String> requests = new ConcurrentHashMap<String, String>();
    private HttpServer server;
    private ActivityController<AppEntry> controller;
    private Activity activity;
    private FREContext context;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // DalbebexApi's instance and floating layout are static, so without clearing them they
        // would carry over from one test to the next in the same JVM.
        Field instance = DalbebexApi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DalbebexApi.mFloatLinearLayout = null;
        // Only created and started, not resumed, so tests that need onResume call
        // controller.resume themselves.
        controller = Robolectric.buildActivity(AppEntry.class).create().start();
        activity = controller.get();
        prefs = activity.getSharedPreferences("WeiUUSDK", Context.MODE_PRIVATE);
        // Set before U8User.init runs below, so the init event from setUp already lands in
        // results.
        FREContext.setRuntime(activity, (ctx, code, level) -> results.add(code + "|" + level));
        context = new PayExtension().createContext("");
        // SDKParams keeps its Properties in the private configs field; overwriting the two U8 URLs
        // there sends auth and order requests to the local server.
        Field configs = SDKParams.class.getDeclaredField("configs");
        configs.setAccessible(true);
        Properties params = (Properties) configs.get(U8SDK.getInstance().getSDKParams());
        params.setProperty("U8_AUTH_URL", "http://127.0.0.1:18070/user/getToken");
        params.setProperty("U8_ORDER_URL", "http://127.0.0.1:18070/pay/getOrderID");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18070), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8");
            requests.put(path, body);
            // A login body without password=123456 gets code 1 with an error message; every other
            // request, including a login with the right password, gets its ANSWERS entry.
            String answer = path.equals("/sdk/login") && !body.contains("password=123456")
                    ? "{\"code\":1,\"msg\":\"密码错误\"}" : ANSWERS.get(path);
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        PluginFactory.getInstance().supportedPlugins.clear();
        PluginFactory.getInstance().supportedPlugins.put(1, DalbeBexUser.class.getName());
        PluginFactory.getInstance().supportedPlugins.put(8, DalbeBexPay.class.getName());
        U8User.getInstance().init();
        U8Pay.getInstance().init();
    }

    /**
     * Looks the function up again on each call; an unknown name throws NullPointerException.
     */
    private void call(String function, FREObject... args) {
        context.getFunctions().get(function).call(context, args);
    }

    @After
    public void tearDown() {
        // Null when a test has already stopped the server and cleared the field, so the server is
        // not stopped twice.
        if (server != null) {
            server.stop(0);
        }
    }

    private void waitFor(BooleanSupplier done) throws Exception {
        // At most 250 rounds of a 20 ms sleep plus a main looper drain, about five seconds. It
        // returns without failing, so each test asserts its condition afterwards.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Searches depth-first for the first TextView whose text or hint equals text, checking the
     * view itself before its children, and returns null when none matches.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && (text.equals(((TextView) view).getText().toString())
                || text.equals(String.valueOf(((TextView) view).getHint())))) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static TextView find(Dialog dialog, String text) {
        return find(dialog.findViewById(android.R.id.content), text);
    }

    private static void signIn(Dialog dialog, String password) {
        find(dialog, "用户名").setText("alice");
        find(dialog, "密码").setText(password);
        find(dialog, "登录").performClick();
    }

    private void signedIn() {
        // The same four values the login test expects to be saved after a successful sign-in, so a
        // test can start already signed in without going through the dialog.
        prefs.edit().putString("userId", "u1").putString("username", "alice").putString("pwd", "123456")
                .putString("token", "t1").commit();
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void initReportsTheServersAnswerAndFailsWhenItCannotBeReached() throws Exception {
        // Init already ran in setUp, so this only waits for its success event.
        waitFor(() -> results.contains("1|init success"));
        assertTrue(results.toString(), results.contains("1|init success"));
        assertTrue(requests.get("/sdk/init").contains("partnerId=1"));

        // With the server stopped, the second init cannot connect, and the second event must begin
        // with 2|init fail.
        server.stop(0);
        server = null;
        U8User.getInstance().init();
        waitFor(() -> results.size() > 1);
        assertTrue(results.toString(), results.get(1).startsWith("2|init fail"));
    }

    @Test
    public void loginDialogFailsOnAWrongPasswordCancelsWhenEnabledAndSignsInToU8() throws Exception {
        call("login");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoginDialog && dialog.isShowing());
        // The cancel button is absent by default; setCancelEnable(true) below makes a later login
        // dialog show it.
        assertNull(find(dialog, "取消"));
        signIn(dialog, "wrong");
        waitFor(() -> results.contains("5|login fail"));
        assertTrue(results.toString(), results.contains("5|login fail"));
        // A rejected password must leave no user id saved.
        assertEquals("", prefs.getString("userId", ""));

        DalbebexApi.getDalbebexApi().setCancelEnable(true);
        call("login");
        find(ShadowDialog.getLatestDialog(), "取消").performClick();
        assertTrue(results.toString(), results.contains("5|login cancel.message:用户取消登录"));

        call("login");
        signIn(ShadowDialog.getLatestDialog(), "123456");
        // The U8 result arrives as login|userID:token, here 42 and ut from /user/getToken, after
        // the SDK's own 4|SDK登录成功 event.
        waitFor(() -> results.contains("login|42:ut"));
        assertTrue(results.toString(), results.contains("4|SDK登录成功"));
        String extension = requests.get("/user/getToken");
        // The auth request carries the SDK's user id, user name and token as a JSON extension.
        assertTrue(extension, extension.contains("{\"uid\":\"u1\",\"userName\":\"alice\",\"sign\":\"t1\"}"));
        assertEquals("u1|alice|123456|t1", prefs.getString("userId", "") + "|" + prefs.getString("username", "")
                + "|" + prefs.getString("pwd", "") + "|" + prefs.getString("token", ""));
        assertEquals(View.VISIBLE, DalbebexApi.mFloatLinearLayout.getVisibility());
        assertTrue(DalbebexApi.mFloatLinearLayout.getParent() != null);
    }

    @Test
    public void savedAccountSignsInBehindTheLoadingDialogWithTheConfiguredPassword() throws Exception {
        // A saved user id and name make login sign in behind a ProgressDialog instead of the login
        // dialog. No pwd is saved, yet the server's password check passes, as the success event
        // shows.
        prefs.edit().putString("userId", "u1").putString("username", "alice").commit();
        call("login");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        waitFor(() -> results.contains("4|SDK登录成功"));
        assertTrue(results.toString(), results.contains("4|SDK登录成功"));
        assertTrue(requests.get("/sdk/login").contains("username=alice"));
        // Still the latest dialog: no login dialog opens after the loading one, which is only
        // dismissed.
        assertSame(loading, ShadowDialog.getLatestDialog());
        assertFalse(loading.isShowing());
        waitFor(() -> results.contains("login|42:ut"));
        assertTrue(results.toString(), results.contains("login|42:ut"));
    }

    @Test
    public void floatingFrameShowsOnResumeForASignedInUserMovesAndHidesOnPauseAndStop() throws Exception {
        signedIn();
        controller.resume();
        FloatingLayout frame = DalbebexApi.mFloatLinearLayout;
        assertTrue(frame.getParent() != null && frame.getVisibility() == View.VISIBLE);

        // Down at (10,10) and a move to (110,60) shift the frame by (100,50), as the layout params
        // must show. This drag shows no toast, while a down and an up at the same point is a tap
        // that shows the account name as a toast.
        touch(frame, MotionEvent.ACTION_DOWN, 10, 10);
        touch(frame, MotionEvent.ACTION_MOVE, 110, 60);
        touch(frame, MotionEvent.ACTION_UP, 110, 60);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) frame.getLayoutParams();
        assertEquals(100, params.x);
        assertEquals(50, params.y);
        assertNull(ShadowToast.getTextOfLatestToast());
        touch(frame, MotionEvent.ACTION_DOWN, 110, 60);
        touch(frame, MotionEvent.ACTION_UP, 110, 60);
        assertEquals("当前账号：alice", ShadowToast.getTextOfLatestToast());

        // Pausing detaches and hides the frame, saves a pause time and sends a logout carrying the
        // saved user id.
        controller.pause();
        assertTrue(frame.getParent() == null && frame.getVisibility() == View.GONE);
        assertTrue(prefs.getLong("pauseTime", 0) > 0);
        waitFor(() -> requests.containsKey("/sdk/logout"));
        assertTrue(requests.get("/sdk/logout").contains("userId=u1"));

        controller.resume();
        assertTrue(DalbebexApi.mFloatLinearLayout.getParent() != null);
        controller.pause().stop();
        assertNull(DalbebexApi.mFloatLinearLayout.getParent());

        // With user id 264881 saved, a restart followed by resume does not attach the frame.
        prefs.edit().putString("userId", "264881").commit();
        controller.restart().resume();
        assertNull(DalbebexApi.mFloatLinearLayout.getParent());
    }

    @Test
    public void anEmptyAccountReadBackFromDiskCountsAsSignedOut() throws Exception {
        // An empty user id must count as no account: login opens the login dialog, resume creates
        // no frame, and pay then saves user id 264881.
        prefs.edit().putString("userId", new String("")).commit();
        call("login");
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        controller.resume();
        assertNull(DalbebexApi.mFloatLinearLayout);
        call("pay", FREObject.newObject("Object", null));
        waitFor(() -> prefs.getString("userId", "").equals("264881"));
        assertEquals("264881", prefs.getString("userId", ""));
    }

    @Test
    public void initStartsWithoutThePhoneStatePermission() throws Exception {
        // Without the phone state permission, and with DalbebexApi's instance cleared so a second
        // init builds it again, init must still report success, giving two success events.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        Field instance = DalbebexApi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        U8User.getInstance().init();
        waitFor(() -> results.stream().filter("1|init success"::equals).count() == 2);
        assertEquals(results.toString(), 2, results.stream().filter("1|init success"::equals).count());
    }

    @Test
    public void logoutTellsTheServerClearsTheAccountAndTheU8UserAndSwitchLoginSignsInAgain() throws Exception {
        prefs.edit().putString("userId", "u1").putString("username", "alice").commit();
        call("login");
        waitFor(() -> results.contains("login|42:ut"));
        call("logout");
        // The last event is logout with an empty level.
        assertEquals("logout|", results.get(results.size() - 1));
        // Logout clears the user id, password and token but keeps the user name, giving ||alice.
        assertEquals("||alice", prefs.getString("userId", "?") + "|" + prefs.getString("pwd", "?") + "|"
                + prefs.getString("username", "?"));
        assertEquals("", prefs.getString("token", "?"));
        assertNull(DalbebexApi.mFloatLinearLayout.getParent());
        waitFor(() -> requests.containsKey("/sdk/logout"));
        assertTrue(requests.get("/sdk/logout").contains("userId=u1"));
        call("pay", FREObject.newObject("Object", null));
        waitFor(() -> requests.containsKey("/pay/getOrderID"));
        // The order request's userID field is empty: the pattern accepts userID= followed by & or
        // by the end of the body.
        assertTrue(requests.get("/pay/getOrderID"), requests.get("/pay/getOrderID").matches("(.*&)?userID=(&.*)?"));

        call("switchLogin");
        // switchLogin logs out again first, so a second logout| event appears, and then opens the
        // login dialog.
        assertEquals(2, results.stream().filter("logout|"::equals).count());
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
    }

    @Test
    public void payShowsThePayDialogAndAnswersUnpaid() throws Exception {
        FREObject params = FREObject.newObject("Object", null);
        params.setProperty("productName", FREObject.newObject("元宝"));
        params.setProperty("productDesc", FREObject.newObject("60元宝"));
        params.setProperty("price", FREObject.newObject(6));
        params.setProperty("buyNum", FREObject.newObject(1));

        call("pay", params);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Order id 9001 comes from /pay/getOrderID, price 6 is shown as 6元, and the description
        // comes from productDesc.
        assertTrue(find(dialog, "订单号：9001") != null && find(dialog, "金额：6元") != null
                && find(dialog, "说明：60元宝") != null);
        assertNull(find(dialog, "账号：demo8"));
        // Paying with no account saves user id 264881 and name demo8, but the dialog shows no
        // account line for it; pressing 支付 is reported as 11|pay fail.
        assertEquals("264881|demo8", prefs.getString("userId", "") + "|" + prefs.getString("username", ""));
        find(dialog, "支付").performClick();
        assertEquals("11|pay fail", results.get(results.size() - 1));

        signedIn();
        call("pay", params);
        // Waits for a dialog other than the first one, so the second pay dialog is the one
        // checked.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        assertTrue(find(ShadowDialog.getLatestDialog(), "账号：alice") != null);
        find(ShadowDialog.getLatestDialog(), "取消").performClick();
        assertEquals("11|pay cancel", results.get(results.size() - 1));
    }

    @Test
    public void feedAlarmPostsEachMessageAsANotificationAndNoneWhenTheFeedCannotBeFetched() throws Exception {
        // The explicit package limits the broadcast to this app's receivers.
        Intent action = new Intent("com.dalbebex.sdk.action.receiver").setPackage(activity.getPackageName());
        assertEquals(DalbebexReceiver.class.getName(),
                activity.getPackageManager().queryBroadcastReceivers(action, 0).get(0).activityInfo.name);
        // Robolectric reads this manifest from the resource APK and registers none of its receivers: play the system
        activity.getApplicationContext().registerReceiver(new DalbebexReceiver(), new IntentFilter(action.getAction()));
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the PendingIntent of the next scheduled alarm fires the feed broadcast at the
        // receiver registered above.
        PendingIntent alarm = shadowOf(alarms).getNextScheduledAlarm().operation;
        alarm.send();
        // One notification per feed entry: the first is titled 活动, and the second has the text 领取.
        waitFor(() -> shadowOf(notifications).size() == 2);
        Notification first = shadowOf(notifications).getNotification(0);
        assertEquals("活动", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("领取", shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TEXT));

        notifications.cancelAll();
        server.stop(0);
        server = null;
        // With the server stopped the fetch fails. Clearing the log first means only the new
        // failure message under tag DalbebexSDK is matched, and no notification may be posted.
        ShadowLog.clear();
        alarm.send();
        BooleanSupplier failed = () -> ShadowLog.getLogsForTag("DalbebexSDK").stream().anyMatch(log -> log.msg.startsWith("获取消息失败"));
        waitFor(failed);
        assertTrue(failed.getAsBoolean());
        assertEquals(0, shadowOf(notifications).size());
    }
}
