package com.zalteBex;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.bratero.nzsgz.AppEntry;
import com.sun.net.httpserver.HttpServer;
import com.u8.sdk.U8SDK;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the AIR runtime for the pay extension: creates its context, calls "pay" with an AS object
 * and prints the status events and logs. A U8 server stand-in answers the login on 127.0.0.1:18050;
 * the example plays the channel's login and pay results (the channel's own pay, which needs its user
 * plug-in built first, runs in ChannelExample).
 */
@RunWith(RobolectricTestRunner.class)
public class PayExtensionExample {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        HttpServer u8Server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18050), 0);
        u8Server.createContext("/user/getToken", exchange -> {
            byte[] body = "{\"state\":1,\"data\":{\"userID\":42,\"token\":\"token42\"}}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        u8Server.start();
        try {
            FREContext.setRuntime(Robolectric.buildActivity(AppEntry.class).setup().get(),
                    (ctx, code, level) -> System.out.println("status event: code=" + code + " level=" + level));
            FREContext context = new PayExtension().createContext("");

            U8SDK.getInstance().onLoginResult("{\"uid\":\"channel-user\"}");
            for (int i = 0; i < 100 && U8SDK.getInstance().getUToken() == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            System.out.println("U8 user id: " + U8SDK.getInstance().getUToken().getUserID());

            FREObject order = FREObject.newObject("Object", null);
            order.setProperty("productName", FREObject.newObject("60元宝"));
            order.setProperty("price", FREObject.newObject(6));
            order.setProperty("roleId", FREObject.newObject("10001"));
            context.getFunctions().get("pay").call(context, new FREObject[] {order});
            U8SDK.getInstance().onResult(10, "pay success");
        } finally {
            u8Server.stop(0);
        }
    }
}
