package com.u8.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.bratero.nzsgz.AppEntry;
import com.sun.net.httpserver.HttpServer;
import com.u8.sdk.plugin.U8Pay;
import com.zalteBex.PayExtension;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class U8SDKTest {

    /** The test's own pay plug-in: keeps what it is asked to pay and whether that was on the main thread. */
    public static class TestPay implements IPay {
        /**
         * Static because PluginFactory builds the instance, so the test holds no reference to it;
         * setUp resets paid to null before each test.
         */
        static PayParams paid;
        static boolean onMainThread;

        /**
         * The only constructor; initPlugin(2) below shows that the factory can build TestPay
         * through it.
         */
        public TestPay(Activity activity) {
        }

        public boolean isSupportMethod(String methodName) {
            return true;
        }

        public void pay(PayParams data) {
            paid = data;
            // Compares loopers so the test can check that the pay call came on the main thread.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }
    }

    /**
     * Last request body for each path, written by the server's handler threads.
     */
    private final Map<String, String> requests = new HashMap<String, String>();
    private ActivityController<AppEntry> controller;
    private FREContext context;
    private HttpServer server;

    @Before
    public void setUp() {
        TestPay.paid = null;
        controller = Robolectric.buildActivity(AppEntry.class).setup();
        FREContext.setRuntime(controller.get(), null);
        context = new PayExtension().createContext("");
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The U8 server stand-in on the SDK params' address, answering the path with the given body. */
    private void serve(String path, String answer) throws Exception {
        // One server per test, created on the first serve call; later calls only add paths to it.
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18050), 0);
            server.start();
        }
        server.createContext(path, exchange -> {
            // The body is kept raw, without URL-decoding, so checks match the form fields as they
            // were sent.
            requests.put(path, new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            byte[] body = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    private void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private void pay(FREObject... args) {
        context.getFunctions().get("pay").call(context, args);
    }

    /**
     * Price 6 is expected to reach the order request as money=600, which is 6 × 100; roleId r1 and
     * extension game are also checked.
     */
    private FREObject order() throws Exception {
        FREObject order = FREObject.newObject("Object", null);
        order.setProperty("productName", FREObject.newObject("元宝"));
        order.setProperty("price", FREObject.newObject(6));
        order.setProperty("roleId", FREObject.newObject("r1"));
        order.setProperty("extension", FREObject.newObject("game"));
        return order;
    }

    private void configureTestPay() {
        PluginFactory.getInstance().supportedPlugins.put(2, TestPay.class.getName());
        // Re-init so that U8Pay picks up the newly registered type 2.
        U8Pay.getInstance().init();
    }

    @Test
    public void payHandsTheServersOrderToThePayPluginOnTheMainThread() throws Exception {
        serve("/pay/getOrderID", "{\"state\":1,\"data\":{\"orderID\":\"9001\",\"extension\":\"ext\"}}");
        configureTestPay();
        pay(order());
        waitFor(() -> TestPay.paid != null);
        // The orderID and extension come from the server's answer; product name, price and role id
        // come from the AIR object.
        assertEquals("9001", TestPay.paid.getOrderID());
        assertEquals("ext", TestPay.paid.getExtension());
        assertEquals("元宝", TestPay.paid.getProductName());
        assertEquals(6, TestPay.paid.getPrice());
        assertEquals("r1", TestPay.paid.getRoleId());
        assertTrue(TestPay.onMainThread);
        String request = requests.get("/pay/getOrderID");
        assertTrue(request, request.contains("money=600") && request.contains("extension=game"));
    }

    @Test
    public void payWithoutOrderServerUsesATimestampOrderID() throws Exception {
        configureTestPay();
        long before = System.currentTimeMillis();
        pay(order());
        waitFor(() -> TestPay.paid != null);
        // With nothing listening on 18050 the order id is a millisecond timestamp, so it is at
        // least the time read before paying, and the extension is empty.
        assertTrue(Long.parseLong(TestPay.paid.getOrderID()) >= before);
        assertEquals("", TestPay.paid.getExtension());
    }

    @Test
    public void payWithoutPayPluginOrArgumentPaysNothingAndDebLogsTheMissingArgument() throws Exception {
        // With no plug-ins registered U8Pay has none to call; the second pay passes no argument
        // and must log an error under tag PayMsg.
        PluginFactory.getInstance().supportedPlugins.clear();
        U8Pay.getInstance().init();
        pay(order());
        pay();
        // There is no condition to poll, so the test waits a fixed time and drains the looper
        // once.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(TestPay.paid);
        assertTrue(ShadowLog.getLogsForTag("PayMsg").stream().anyMatch(log -> log.type == Log.ERROR));
    }

    @Test
    public void pluginFactoryMakesTheConfiguredTypeAndTheSDKParamsComeFromTheAsset() {
        PluginFactory.getInstance().supportedPlugins.put(2, TestPay.class.getName());
        PluginFactory.getInstance().supportedPlugins.put(3, "com.u8.sdk.NoSuchPlugin");
        assertTrue(PluginFactory.getInstance().initPlugin(2) instanceof TestPay);
        // A class name that cannot be loaded and an unregistered type both yield null rather than
        // an exception.
        assertNull(PluginFactory.getInstance().initPlugin(3));
        assertNull(PluginFactory.getInstance().initPlugin(7));
        // These values come from the params asset; its order URL uses the same port that serve
        // listens on.
        assertEquals("http://127.0.0.1:18050/pay/getOrderID", U8SDK.getInstance().getSDKParams().getString("U8_ORDER_URL"));
        assertEquals(1, U8SDK.getInstance().getAppID());
        assertEquals(1, U8SDK.getInstance().getCurrChannel());
    }

    @Test
    public void theActivitysPauseReachesEveryPluginCallback() {
        final List<String> heard = new ArrayList<String>();
        for (final String plugin : new String[] {"a", "b"}) {
            // Each call adds a callback rather than replacing the previous one, and pause reaches
            // them in the order they were registered.
            U8SDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
                public void onPause() {
                    heard.add(plugin);
                }
            });
        }
        controller.pause();
        assertEquals(Arrays.asList("a", "b"), heard);
    }
}
