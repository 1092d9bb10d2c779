package com.u8.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.belsanex.cn.ganga.helper.SFOnlineUser;
import com.belsanex.cn.ganga.proxy.SdkProxy;
import com.bratero.nzsgz.AppEntry;
import com.sun.net.httpserver.HttpServer;
import com.u8.sdk.plugin.U8Pay;
import com.u8.sdk.plugin.U8User;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the app and the channel for the YiJie plug-in: starts the splash, sets up U8SDK and U8User
 * (which makes YiJieUser, plug-in type 1), logs in, plays the channel's login callback, pays through U8Pay with
 * YiJiePay and exits, printing what U8SDK receives. No channel adapter is found here (its names
 * stay hidden), so the channel's own answers are its failures. Local stand-ins answer the login
 * check and pay control on 127.0.0.1:18060 and the U8 login on 127.0.0.1:18050.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelExample {

    /** A local server stand-in on 127.0.0.1 answering each path with its fixed body. */
    public static HttpServer serve(int port, String... pathsAndAnswers) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (int i = 0; i < pathsAndAnswers.length; i += 2) {
            byte[] body = pathsAndAnswers[i + 1].getBytes("UTF-8");
            server.createContext(pathsAndAnswers[i], exchange -> {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
        }
        server.start();
        return server;
    }

    /** Lets the background requests and the main looper run for half a second. */
    public static void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void run() throws Exception {
        HttpServer channelServer = serve(18060, "/login/check", "0", "/pay/control", "{\"state\":1,\"data\":{\"change\":\"0\"}}");
        HttpServer u8Server = serve(18050, "/user/getToken", "{\"state\":1,\"data\":{\"userID\":42,\"token\":\"token42\"}}");
        try {
            YiJieSplashActivity splash = Robolectric.buildActivity(YiJieSplashActivity.class).setup().get();
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            System.out.println("splash opened " + shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

            Activity activity = Robolectric.buildActivity(AppEntry.class).setup().get();
            U8SDK.getInstance().init(activity);
            U8SDK.getInstance().setSDKListener(new IU8SDKListener() {
                public void onResult(int code, String msg) {
                    System.out.println("U8SDK result " + code + ": " + msg);
                }

                public void onLoginResult(UToken authResult) {
                    System.out.println("U8SDK login: user id " + authResult.getUserID());
                }

                public void onLogout() {
                }
            });
            U8User.getInstance().init();
            U8User.getInstance().login();
            System.out.println("the channel logs cu1 in");
            SdkProxy.getInstance().onLoginSuccess(new SFOnlineUser(7, "ch", "cu1", "player", "tok", "app"), null);
            settle();

            U8Pay.getInstance().init();
            PayParams params = new PayParams();
            params.setProductName("60元宝");
            params.setPrice(6);
            params.setBuyNum(1);
            U8Pay.getInstance().pay(params);
            settle();

            U8User.getInstance().exit();
            System.out.println("exit dialog shown, pressing its neutral button");
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            ShadowLooper.idleMainLooper();
        } finally {
            channelServer.stop(0);
            u8Server.stop(0);
        }
    }
}
