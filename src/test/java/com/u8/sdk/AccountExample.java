package com.u8.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratero.nzsgz.AppEntry;
import com.dalbebex.sdk.api.DalbebexApi;
import com.sun.net.httpserver.HttpServer;
import com.u8.sdk.plugin.U8Pay;
import com.u8.sdk.plugin.U8User;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the game and its player for the DalbeBex channel: the U8 plug-in configuration names
 * DalbeBexUser (1) and DalbeBexPay (8); the player signs in as alice/123456 in the login dialog,
 * pays in the pay dialog and logs out. A stand-in of the account SDK's sign-in server answers on
 * 127.0.0.1:18070 (the config's serverUrl); the SDK's billing answers unpaid. The U8 servers are
 * not played here, so the order id is U8Pay's timestamp fallback.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountExample {

    @Test
    public void run() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18070), 0);
        server.createContext("/sdk", exchange -> {
            // The form body is URL-decoded first, so the contains checks below see plain
            // username=alice and password=123456.
            String request = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8");
            System.out.println("sign-in server: " + exchange.getRequestURI().getPath() + " " + request);
            // Requests without a username, such as init, get code 0; alice with 123456 gets user
            // id 1001 and token token1001; any other credentials get code 1 with an error message.
            byte[] body = (!request.contains("username=") ? "{\"code\":0}"
                    : request.contains("username=alice") && request.contains("password=123456")
                    ? "{\"code\":0,\"data\":{\"userId\":\"1001\",\"token\":\"token1001\"}}"
                    : "{\"code\":1,\"msg\":\"密码错误\"}").getBytes("UTF-8");
            // The length is the byte count of the UTF-8 body, which is larger than the character
            // count for the Chinese error text.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(AppEntry.class).setup().get();
            U8SDK.getInstance().init(activity);
            U8SDK.getInstance().setSDKListener(new IU8SDKListener() {
                public void onResult(int code, String msg) {
                    System.out.println("U8 result: " + code + " " + msg);
                }

                public void onLoginResult(UToken authResult) {
                }

                public void onLogout() {
                    System.out.println("U8 logout");
                }
            });
            // Clearing first means only the two types put here can be created, whatever the table
            // held before.
            PluginFactory.getInstance().supportedPlugins.clear();
            PluginFactory.getInstance().supportedPlugins.put(1, "com.u8.sdk.defaultSDK.DalbeBexUser");
            PluginFactory.getInstance().supportedPlugins.put(8, "com.u8.sdk.defaultSDK.DalbeBexPay");
            U8User.getInstance().init();
            U8Pay.getInstance().init();
            // The condition is always false, so this is ten rounds of about 20 ms, roughly 200 ms,
            // for the init requests to complete.
            idle(() -> false, 10);

            U8User.getInstance().login();
            Dialog login = ShadowDialog.getLatestDialog();
            find(login, "用户名").setText("alice");
            find(login, "密码").setText("123456");
            find(login, "登录").performClick();
            // Up to 250 rounds, about five seconds, until DalbebexApi's floating layout has been
            // created.
            idle(() -> DalbebexApi.mFloatLinearLayout != null, 250);
            System.out.println("floating frame shown: " + (DalbebexApi.mFloatLinearLayout.getParent() != null));

            PayParams params = new PayParams();
            params.setProductName("60元宝");
            params.setProductDesc("60元宝");
            params.setPrice(6);
            params.setBuyNum(1);
            U8Pay.getInstance().pay(params);
            // The pay dialog is recognised as any dialog newer than the login one, since
            // getLatestDialog returns the most recently shown dialog.
            idle(() -> ShadowDialog.getLatestDialog() != login, 250);
            Dialog pay = ShadowDialog.getLatestDialog();
            print(pay.findViewById(android.R.id.content));
            find(pay, "支付").performClick();

            U8User.getInstance().logout();
            idle(() -> false, 10);
        } finally {
            server.stop(0);
        }
    }

    /**
     * Checks done before each round and stops as soon as it is true, or after the given number of
     * rounds; it returns quietly either way.
     */
    private static void idle(BooleanSupplier done, int times) throws Exception {
        for (int i = 0; i < times && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static TextView find(Dialog dialog, String text) {
        // Expects the dialog's content to hold one layout whose direct children are all TextViews;
        // any other child throws ClassCastException.
        ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            TextView view = (TextView) layout.getChildAt(i);
            // Matching on the hint as well as the text lets empty input fields be found by their
            // hint; String.valueOf turns a null hint into "null".
            if (text.equals(view.getText().toString()) || text.equals(String.valueOf(view.getHint()))) {
                return view;
            }
        }
        // Null when nothing matches, so a missing label shows up as a NullPointerException at the
        // setText or performClick call in run.
        return null;
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            System.out.println("pay dialog: " + ((TextView) view).getText());
        }
        // Depth-first: each view is printed before its children, and the loop ends at once for a
        // view that is not a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
