package com.u8.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import com.belsanex.cn.ganga.helper.SFOnlineUser;
import com.belsanex.cn.ganga.proxy.SdkProxy;
import com.belsanex.cn.ganga.proxy.UserSession;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.bratero.nzsgz.AppEntry;
import com.sun.net.httpserver.HttpServer;
import com.zalteBex.PayExtension;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * YiJieUser and YiJiePay as the pay extension sets them up, through the channel facade; the test plays AIR, the
 * channel and its servers.
 */
@RunWith(RobolectricTestRunner.class)
public class YiJieUserTest {
    /**
     * Status events in arrival order, as "code|level"; tests compare the whole list with
     * Arrays.asList or search it with contains.
     */
    private final List<String> results = new CopyOnWriteArrayList<String>();
    /**
     * Written on HttpServer handler threads and read on the test thread, keyed by context path;
     * tests remove a key before a call so the next put shows a new request.
     */
    private final Map<String, String> requests = new ConcurrentHashMap<String, String>();
    /**
     * One server per port, so several paths can share 18060; tearDown stops whatever is still
     * here.
     */
    private final Map<Integer, HttpServer> servers = new HashMap<Integer, HttpServer>();
    /**
     * Read by reply suppliers on server threads at request time; volatile makes the test thread's
     * latest write visible there, so changing it between calls changes the next response.
     */
    private volatile String answer;
    private ActivityController<AppEntry> controller;
    private Activity activity;
    private FREContext context;

    /** Plays the AIR runtime: the pay extension's context on AppEntry, its status events kept as "code|level". */
    @Before
    public void setUp() {
        // setup() runs create, start and resume; the controller is kept so the lifecycle test can
        // drive pause through destroy later.
        controller = Robolectric.buildActivity(AppEntry.class).setup();
        activity = controller.get();
        // Must run before any function call, since getActivity and dispatchStatusEventAsync read
        // these statics; for example code 5 with level "login fail" is stored as "5|login fail".
        FREContext.setRuntime(activity, (ctx, code, level) -> results.add(code + "|" + level));
        context = new PayExtension().createContext("");
    }

    /**
     * Calls the registered function on the test thread; a name the extension did not register
     * makes get return null and the call throw.
     */
    private void call(String function, FREObject... args) {
        context.getFunctions().get(function).call(context, args);
    }

    @After
    public void tearDown() {
        // Stops each server with no delay so the fixed ports are free for the next test.
        for (HttpServer server : servers.values()) {
            server.stop(0);
        }
    }

    /** A local server stand-in on the SDK params' port, keeping each path's last query and body. */
    private void serve(int port, String path, Supplier<String> reply) throws Exception {
        // Only the first path on a port binds and starts a server, because binding the same port
        // twice fails; later paths just add contexts.
        if (!servers.containsKey(port)) {
            servers.put(port, HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
            servers.get(port).start();
        }
        // HttpServer rejects a second context for the same path, so each test registers a path
        // once.
        servers.get(port).createContext(path, exchange -> {
            // Recorded before the reply is built; with no query string getRawQuery gives null,
            // stored as "null|body".
            requests.put(path, exchange.getRequestURI().getRawQuery() + "|" + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            // The supplier runs per request, so one that reads answer returns whatever the test
            // set most recently.
            byte[] body = reply.get().getBytes("UTF-8");
            // The length is the UTF-8 byte count, which differs from the character count for
            // non-ASCII replies.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    /**
     * Polls up to rounds times at 20 ms, running posted main-looper tasks between checks so
     * UI-thread callbacks happen; 250 rounds is about 5 s. It returns silently on timeout, leaving
     * the failure to the next assertion, and waitFor(() -> false, 10) is a plain pause of about
     * 200 ms.
     */
    private void waitFor(BooleanSupplier done, int rounds) throws Exception {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Null when no sfwarning message contains part, so assertNull shows a message never appeared.
     */
    private String sfLog(String part) {
        return ShadowLog.getLogsForTag("sfwarning").stream().map(log -> log.msg).filter(msg -> msg.contains(part)).findFirst().orElse(null);
    }

    /** Plays the channel's login success and waits for the login check. */
    private SFOnlineUser channelLogin() throws Exception {
        // Cleared first so the wait below ends on this login's check, not an earlier one.
        requests.remove("/login/check");
        SFOnlineUser sfUser = new SFOnlineUser(7, "ch", "cu1", "name", "tok", "app");
        SdkProxy.getInstance().onLoginSuccess(sfUser, null);
        // Waits only for the check request to arrive; callers wait on results for its outcome.
        waitFor(() -> requests.containsKey("/login/check"), 250);
        return sfUser;
    }

    @Test
    public void splashIsTheLauncherShowsWhiteThenOpensAppEntryAndFinishes() {
        // The launcher intent resolves to the splash activity, not AppEntry.
        assertEquals(YiJieSplashActivity.class.getName(), activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName()).getComponent().getClassName());
        YiJieSplashActivity splash = Robolectric.buildActivity(YiJieSplashActivity.class).setup().get();
        ViewGroup content = splash.findViewById(android.R.id.content);
        assertEquals(Color.WHITE, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
        // Nothing starts right away; advancing the main looper by 3 s runs the delayed start, so
        // the delay is at most 3 s.
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(AppEntry.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loginAsksTheChannelWhoseFailureGivesResult5AndARetryDoesNotReinitialise() {
        ShadowLog.clear();
        call("login");
        call("login");
        // Both failures are there straight after the calls, without any waiting.
        assertEquals(Arrays.asList("5|login fail", "5|login fail"), results);
        assertEquals(2, ShadowLog.getLogsForTag("sfwarning").stream().filter(log -> log.msg.startsWith("login e = ")).count());
        // Neither login logged an init warning.
        assertNull(sfLog("init e = "));

        // With no active network, login answers code 0 instead of reaching the channel.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        call("login");
        assertEquals("0|the network now is anavailable", results.get(2));
    }

    @Test
    public void channelLoginReachesU8OnlyWhenTheLoginCheckAnswers0AndU8sAnswerReachesAir() throws Exception {
        // With a null token and no server running yet, the login check ends in an exception
        // reported as a single 5 event.
        SdkProxy.getInstance().onLoginSuccess(new SFOnlineUser(7, "ch", "cu1", "name", null, "app"), null);
        waitFor(() -> !results.isEmpty(), 250);
        assertTrue(results.toString(), results.size() == 1 && results.get(0).startsWith("5|login fail.exception:"));
        results.clear();

        serve(18060, "/login/check", () -> answer);
        serve(18050, "/user/getToken", () -> "{\"state\":1,\"data\":{\"userID\":42,\"token\":\"t\"}}");
        // A check answer of 1 still sets the session user, but AIR only gets "5|login fail".
        answer = "1";
        SFOnlineUser sfUser = channelLogin();
        assertSame(sfUser, UserSession.getInstance().user);
        // The query maps app, sdk, uin and sess to the sixth, second, third and fifth SFOnlineUser
        // arguments; the body after "|" is not checked.
        assertTrue(requests.get("/login/check").startsWith("app=app&sdk=ch&uin=cu1&sess=tok|"));
        waitFor(() -> !results.isEmpty(), 250);
        assertEquals(Arrays.asList("5|login fail"), results);

        // On 0 the U8 getToken call follows, and its userID 42 and token t reach AIR as code
        // "login" with level "42:t", alongside a code 4 success event.
        answer = "0";
        channelLogin();
        waitFor(() -> results.contains("login|42:t"), 250);
        assertTrue(results.toString(), results.contains("4|SDK登录成功"));
        // The getToken request is URL-encoded; decoded, it carries the channel user id cu1 and
        // token tok.
        String extension = URLDecoder.decode(requests.get("/user/getToken"), "UTF-8");
        assertTrue(extension, extension.contains("\"userId\":\"cu1\"") && extension.contains("\"token\":\"tok\""));

        // remove hands back the server, so stopping it here keeps tearDown from stopping it again;
        // getToken now fails after the check passes, giving "login|fail".
        servers.remove(18050).stop(0);
        channelLogin();
        waitFor(() -> results.contains("login|fail"), 250);
        assertTrue(results.toString(), results.contains("login|fail"));
    }

    @Test
    public void submitExtraDataSendsRoleDataOrTheCreateTimeUnderTheTypesKey() throws Exception {
        serve(18060, "/login/check", () -> "0");
        serve(18050, "/user/getToken", () -> "{\"state\":1,\"data\":{\"userID\":42,\"token\":\"t\"}}");
        // createTime gives milliseconds; the logged roleCTime is in seconds, 1500000000000 / 1000
        // = 1500000000.
        serve(18060, "/role/createTime", () -> "{\"date\":\"1500000000000\"}");
        // Logging in first sets the U8 userID 42 that later createTime queries carry.
        channelLogin();
        waitFor(() -> results.contains("login|42:t"), 250);

        FREObject data = FREObject.newObject("Object", null);
        data.setProperty("dataType", FREObject.newObject(3));
        data.setProperty("roleID", FREObject.newObject("r1"));
        data.setProperty("roleName", FREObject.newObject(""));
        data.setProperty("roleLevel", FREObject.newObject("9"));
        data.setProperty("serverID", FREObject.newObject(2));
        data.setProperty("serverName", FREObject.newObject("s2"));
        call("submitExtraData", data);
        // Type 3 is logged straight away with no createTime request, the empty roleName replaced
        // by a fixed name and serverID 2 shown as zoneId.
        assertNotNull(sfLog("roleId = r1 roleName = 抠脚大汉 roleLevel = 9 zoneId = 2 zoneName = s2"));
        // Types 1, 2 and 4 each fetch createTime and then log the role JSON under keys
        // enterServer, createrole and levelup.
        for (String[] type : new String[][] {{"1", "enterServer"}, {"2", "createrole"}, {"4", "levelup"}}) {
            requests.remove("/role/createTime");
            data.setProperty("dataType", FREObject.newObject(Integer.parseInt(type[0])));
            call("submitExtraData", data);
            waitFor(() -> sfLog(" key = " + type[1]) != null, 250);
            String log = sfLog(" key = " + type[1]);
            assertTrue(log, log.contains("\"roleCTime\":1500000000,") && log.contains("\"roleLevelMTime\":"));
            assertTrue(requests.get("/role/createTime").contains("userID=42"));
        }
        requests.remove("/role/createTime");
        ShadowLog.clear();
        // Type 5 matches none of these: after a 200 ms pause there is still no createTime request
        // and no keyed log.
        data.setProperty("dataType", FREObject.newObject(5));
        call("submitExtraData", data);
        waitFor(() -> false, 10);
        assertNull(requests.get("/role/createTime"));
        assertNull(sfLog(" key = "));
    }

    @Test
    public void exitWithoutChannelExiterShowsTheDialogWhoseNeutralButtonGivesResult30() {
        // No channel exiter is present, so exit shows the program's own dialog and sends no event
        // yet.
        call("exit");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(results.isEmpty());
        // The neutral button's event arrives once the main looper runs.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("30|user exit"), results);
    }

    @Test
    public void payReachesYiJiePayAndTheChannelOnlyWhenPayControlAnswersState1() throws Exception {
        serve(18060, "/pay/control", () -> answer);
        FREObject params = FREObject.newObject("Object", null);
        params.setProperty("price", FREObject.newObject(6));
        params.setProperty("productName", FREObject.newObject("元宝"));
        // Three replies give only two events, the last being the channel's "no charger" failure,
        // so only the state 1 reply reaches the channel.
        for (String reply : new String[] {"{\"state\":0,\"data\":{\"change\":\"0\"}}", "oops", "{\"state\":1,\"data\":{\"change\":\"0\"}}"}) {
            answer = reply;
            requests.remove("/pay/control");
            call("pay", params);
            waitFor(() -> requests.containsKey("/pay/control"), 250);
            // The short second wait, about 300 ms, gives an event time to arrive without a long
            // stall when none comes.
            waitFor(() -> !results.isEmpty(), 15);
            assertTrue(requests.get("/pay/control").contains("channelID=1"));
        }
        assertEquals(2, results.size());
        assertTrue(results.get(0), results.get(0).startsWith("11|pay fail.exception:"));
        assertEquals("11|pay fail:no charger", results.get(1));

        FREObject more = FREObject.newObject("Object", null);
        more.setProperty("price", FREObject.newObject(7));
        more.setProperty("productName", FREObject.newObject("元宝"));
        ShadowLog.clear();
        // Two pays back to back, priced 6 and 7, both answered with state 1 by the still-running
        // control path.
        call("pay", params);
        call("pay", more);
        // Alternating looper drains and 300 ms sleeps let both pay flows advance through their
        // main-thread steps.
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(300);
        }
        // Four events: the two above plus one for each new pay.
        waitFor(() -> results.size() == 4, 250);
        // The U8SDK "body:" logs show prices multiplied by 100, 6 as price:600 and 7 as price:700,
        // in call order.
        List<String> bodies = ShadowLog.getLogsForTag("U8SDK").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("body:")).collect(Collectors.toList());
        assertEquals(2, bodies.size());
        assertTrue(bodies.toString(), bodies.get(0).contains("price:600") && bodies.get(1).contains("price:700"));
    }

    @Test
    public void switchLoginAndTheActivitysLifecycleReachTheFacadeAndTheChannelsLogoutReachesAirAsLogout() {
        ShadowLog.clear();
        call("switchLogin");
        assertNotNull(sfLog("logout e = "));
        controller.pause();
        // One pause gives the number of warnings per lifecycle call; resume, pause, stop and
        // destroy must add at least four times that, so a count of 1 after pause needs at least 5
        // in total.
        long paused = ShadowLog.getLogsForTag("sfwarning").stream().filter(log -> log.msg.startsWith("activityStub e = ")).count();
        assertTrue(paused >= 1);
        controller.resume().pause().stop().destroy();
        assertTrue(ShadowLog.getLogsForTag("sfwarning").stream().filter(log -> log.msg.startsWith("activityStub e = ")).count() >= 5 * paused);

        // A user is set by hand so that onLogout has one to clear; AIR then gets "logout" with an
        // empty level.
        UserSession.getInstance().user = new SFOnlineUser(7, "ch", "cu1", "name", "tok", "app");
        SdkProxy.getInstance().onLogout(null);
        assertNull(UserSession.getInstance().user);
        assertEquals(Arrays.asList("logout|"), results);
    }
}
