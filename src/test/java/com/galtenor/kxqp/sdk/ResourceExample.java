/*
 * Runs the update plug-in as a demo and asserts nothing. The device is made to look connected over
 * Wi-Fi, and a slow local server answers each resource request. The test then polls the
 * SharedPreferences and cache folder the download writes, printing progress and a final summary.
 */
package com.galtenor.kxqp.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bratero.nzsgz.AppEntry;
import com.sun.net.httpserver.HttpServer;
import com.u8.sdk.U8SDK;
import com.u8.sdk.plugin.U8Updata;

import java.io.File;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Plays the game app for the update plug-in: U8SDK starts on the app's activity, U8Updata makes
 * LBUpdata (type 9 in plugin_config.properties) and queries; on Wi-Fi the files of
 * bwbx_filelist.txt download from a resource server stand-in on the manifest's base address
 * (127.0.0.1:18100). Prints the logs (the query's result code among them), the progress and the
 * result.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceExample {

    @Test
    public void run() throws Exception {
        // Sends Android log output to the console, so the plug-in's messages print beside the
        // progress lines.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A fixed port, so the test cannot bind if another process already holds 18100.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18100), 0);
        server.createContext("/ui/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The body is the file name without its folder or extension: /ui/a.txt is answered
            // with "a".
            byte[] body = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.')).getBytes("UTF-8");
            System.out.println("resource server: " + path);
            try {
                // A 200 ms delay per file lets the polling loop below see the cache grow in steps.
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            U8SDK.getInstance().init(Robolectric.buildActivity(AppEntry.class).setup().get());
            U8Updata.getInstance().init();
            File cache = new File(app.getFilesDir(), "bwbx");
            SharedPreferences info = app.getSharedPreferences("excl_lb_dloadInfo", 0);
            SharedPreferences statistics = app.getSharedPreferences("excl_lb_statistics", 0);
            long shown = -1;
            // Polls up to 250 × 20 ms, about 5 s, and stops early once the "bwbx2" statistic is
            // nonzero.
            for (int i = 0; i < 250 && statistics.getInt("bwbx2", 0) == 0; i++) {
                long size = GameUtilBuild.getDirSize(cache);
                // Prints only when the cached size has changed, to avoid one line per poll.
                if (size != shown) {
                    System.out.println("progress: " + size + " bytes in " + cache);
                    shown = size;
                }
                Thread.sleep(20);
            }
            System.out.println("result: success=" + info.getBoolean("success", false) + ", cached " + GameUtilBuild.getDirSize(cache)
                    + " bytes, statistics start=" + statistics.getInt("bwbx1", 0) + " done=" + statistics.getInt("bwbx2", 0));
        } finally {
            // Stops the server even if starting the plug-in throws, so the port is released.
            server.stop(0);
        }
    }
}
