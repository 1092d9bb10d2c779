/*
 * Runs each tool extension function once against a Robolectric AppEntry activity and prints what
 * comes back, with no assertions. A local HTTP server answers /version.json with a version record
 * and every other path with 50000 zero bytes, which the update step downloads as its APK. The
 * steps go in this order: network info with Wi-Fi set active, a write to a temp file, the reboot
 * alarm, then the update flow. The update flow needs a dialog click and a later installer start,
 * and each is awaited by idling the main looper. The server is stopped in finally, so the port is
 * freed even when a step throws.
 */
package com.mirezo.fun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.bratero.nzsgz.AppEntry;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Plays the AIR runtime for the tool extension, with the version file server of HZ_APK_URL on port 18040. */
@RunWith(RobolectricTestRunner.class)
public class ToolExample {

    @Test
    public void run() throws Exception {
        // The port is fixed at 18040, the port of the version URL that ToolConfig.apkVerUrl holds
        // after init, so the extension reaches this server unchanged; binding fails if something
        // else already holds the port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18040), 0);
        server.createContext("/", ex -> {
            // verCode 139 is above the packaged 138, switch is 1 and goto is 0, which
            // ToolExtensionTest shows is the one mix that leads to the update dialog; downUrl
            // points back here, so the download gets the zero-filled body.
            byte[] body = ex.getRequestURI().getPath().equals("/version.json")
                    ? ("{\"verName\":\"1.3.9\",\"verCode\":139,\"downUrl\":\"http://127.0.0.1:18040/nzsgz.apk\","
                            + "\"switch\":1,\"goto\":0}").getBytes("UTF-8")
                    : new byte[50000];
            // The exact body length is declared before writing, so the client knows where the body
            // ends.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(AppEntry.class).setup().get();
            // Status events from the extension are printed with their code and level, since this
            // run has nothing to assert against.
            FREContext.setRuntime(activity, (c, code, level) -> System.out.println("status event: " + code + " " + level));
            FREContext ctx = new ToolExtension().createContext("");
            Map<String, com.adobe.fre.FREFunction> functions = ctx.getFunctions();

            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            // Without the type name set, ToolNetInfo would have no "WIFI" string to report for
            // this network.
            ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // the device is on Wi-Fi
            shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
            FREObject net = functions.get("ToolNetInfo").call(ctx, null);
            System.out.println("ToolNetInfo networkType: " + net.getProperty("networkType").getAsString());

            File file = File.createTempFile("tool", ".txt");
            file.deleteOnExit();
            // The third integer argument is required: ToolExtensionTest shows that a call with
            // only path and bytes returns null and sends a status event.
            FREObject written = functions.get("ToolWriteFile").call(ctx, new FREObject[] {
                    FREObject.newObject(file.getPath()), new FREByteArray("hello".getBytes()), FREObject.newObject(0) });
            System.out.println("ToolWriteFile: " + written.getAsBool() + ", " + file.length() + " bytes in " + file);

            functions.get("ToolReboot").call(ctx, null);
            AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            // Subtracting the current time from the alarm's trigger time gives the delay, which
            // should come out near 1000 ms.
            System.out.println("ToolReboot alarm in "
                    + (shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis()) + " ms");

            functions.get("ToolUpdateApk").call(ctx, null);
            // The dialog only appears after the version file is fetched asynchronously, so the
            // test polls for it rather than reading it right away.
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("ToolUpdateApk dialog: " + shadowOf(dialog).getMessage());
            // The positive button starts the download; the installer intent comes only after it
            // finishes, and the printed file length should be 50000.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            await(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent install = shadowOf(activity).getNextStartedActivity();
            System.out.println("installer: " + install.getAction() + " " + install.getData() + " "
                    + new File(install.getData().getPath()).length() + " bytes");
        } finally {
            server.stop(0);
        }
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds in all, and idles the main
     * looper each round so work posted to it runs; on timeout it returns quietly and the next line
     * fails instead.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
