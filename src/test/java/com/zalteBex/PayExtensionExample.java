package com.zalteBex;

import static com.u8.sdk.ChannelExample.serve;
import static com.u8.sdk.ChannelExample.settle;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.belsanex.cn.ganga.helper.SFOnlineUser;
import com.belsanex.cn.ganga.proxy.SdkProxy;
import com.bratero.nzsgz.AppEntry;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the AIR runtime for the pay extension: creates its context, calls "login" (no channel adapter is found,
 * so the channel's login fails), plays the channel SDK's login callback, calls "pay" with an AS object and prints
 * the status events the program sends. Local stand-ins answer the login check and pay control on 127.0.0.1:18060
 * and the U8 login and order on 127.0.0.1:18050; the channel's "no charger" answer ends the pay.
 */
@RunWith(RobolectricTestRunner.class)
public class PayExtensionExample {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        HttpServer channelServer = serve(18060, "/login/check", "0", "/pay/control", "{\"state\":1,\"data\":{\"change\":\"0\"}}");
        HttpServer u8Server = serve(18050, "/user/getToken", "{\"state\":1,\"data\":{\"userID\":42,\"token\":\"token42\"}}",
                "/pay/getOrderID", "{\"state\":1,\"data\":{\"orderID\":\"9001\"}}");
        try {
            FREContext.setRuntime(Robolectric.buildActivity(AppEntry.class).setup().get(),
                    (ctx, code, level) -> System.out.println("status event: code=" + code + " level=" + level));
            FREContext context = new PayExtension().createContext("");

            System.out.println("AIR calls login");
            context.getFunctions().get("login").call(context, new FREObject[0]);
            System.out.println("the channel logs cu1 in");
            SdkProxy.getInstance().onLoginSuccess(new SFOnlineUser(7, "ch", "cu1", "player", "tok", "app"), null);
            settle();

            System.out.println("AIR calls pay");
            FREObject order = FREObject.newObject("Object", null);
            order.setProperty("productName", FREObject.newObject("60元宝"));
            order.setProperty("price", FREObject.newObject(6));
            order.setProperty("buyNum", FREObject.newObject(1));
            order.setProperty("roleId", FREObject.newObject("10001"));
            context.getFunctions().get("pay").call(context, new FREObject[] {order});
            settle();
        } finally {
            channelServer.stop(0);
            u8Server.stop(0);
        }
    }
}
