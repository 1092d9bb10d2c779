/*
 * Tests the update flow end to end. UpdateInfoRequester posts a JSON command to the configured URL
 * and publishes a GetDownInfoResp on the default EventBus. UpdateJarDownloader fetches the named
 * jar into the jar save path and publishes a BeginToDownUpdateJarResp. The test subscribes itself,
 * and its helpers take the oldest collected event right after each call, so both classes must post
 * before returning. A local server answers /update with command 101 pointing at /sdk.jar, serves
 * the jar while counting hits, and answers /busy with 503.
 */
package com.fenberix.video.sdk.interfaces.logic.update;

import static com.fenberix.video.sdk.constant.VideoTroopsConstants.*;
import static org.junit.Assert.*;

import com.fenberix.video.sdk.constant.DownloadStatus;
import com.fenberix.video.sdk.interfaces.config.ConfigManager;
import com.fenberix.video.sdk.interfaces.logic.event.BeginToDownUpdateJarResp;
import com.fenberix.video.sdk.interfaces.logic.event.GetDownInfoResp;
import com.fenberix.video.sdk.interfaces.logic.model.JsonReqRespObj;
import com.fenberix.video.sdk.interfaces.logic.model.UpdateDownReturnInfo;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private HttpServer server;
    private String base;
    /**
     * Raw body of the latest /update request, checked against the JSON the requester should send.
     */
    private String requested;
    /**
     * Counts jar downloads, so a test can prove a rejected file name never reached the server.
     */
    private int jarHits;
    private final List<Object> events = new ArrayList<>();
    private final File jarDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "jar");

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/update", ex -> {
            requested = new String(ex.getRequestBody().readAllBytes());
            // The file_url is built from base, so the jar download comes back to this same server.
            byte[] reply = ("{\"cmd\":101,\"obj\":{\"file_info\":\"sdk.jar\",\"file_url\":\"" + base + "/sdk.jar\"}}").getBytes();
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.createContext("/sdk.jar", ex -> {
            jarHits++;
            ex.sendResponseHeaders(200, 3);
            ex.getResponseBody().write("JAR".getBytes());
            ex.close();
        });
        server.createContext("/busy", ex -> {
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        server.start();
        ConfigManager.getInstance().setJarSavePath(jarDir.getPath());
        // EventBus finds the public onEvent methods below by reflection and, by default, calls
        // them on the posting thread. That is why events is filled before the requesting call
        // returns.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering stops this test instance from collecting events posted by later tests.
        EventBus.getDefault().unregister(this);
        server.stop(0);
    }

    public void onEvent(GetDownInfoResp resp) {
        events.add(resp);
    }

    public void onEvent(BeginToDownUpdateJarResp resp) {
        events.add(resp);
    }

    private GetDownInfoResp request(String url) {
        ConfigManager.getInstance().setUpdateRequestUrl(url);
        UpdateInfoRequester.sendUpdateRequest(new JsonReqRespObj(100, "1.0"));
        // remove(0) throws if nothing was posted, and the cast fails if the wrong event type
        // arrived first.
        return (GetDownInfoResp) events.remove(0);
    }

    private BeginToDownUpdateJarResp download(String fileName, String url) {
        // Builds the download info the same way the update reply would, from a file_info name and
        // a file_url.
        UpdateDownReturnInfo info = new Gson().fromJson("{\"file_info\":\"" + fileName + "\",\"file_url\":\"" + url + "\"}", UpdateDownReturnInfo.class);
        UpdateJarDownloader.downloadUpdateJar(info);
        return (BeginToDownUpdateJarResp) events.remove(0);
    }

    @Test
    public void updateInfoLeadsToTheSavedJar() throws Exception {
        GetDownInfoResp resp = request(base + "/update");
        // The request body is JsonReqRespObj(100, "1.0") serialised as cmd and obj.
        assertEquals("{\"cmd\":100,\"obj\":\"1.0\"}", requested);
        assertEquals(RESULT_REQ_OK, resp.getResult());
        UpdateDownReturnInfo info = resp.getJsonUpdateInfoRespObj().getObj();
        UpdateJarDownloader.downloadUpdateJar(info);
        BeginToDownUpdateJarResp done = (BeginToDownUpdateJarResp) events.remove(0);
        assertEquals(DownloadStatus.DOWNLOAD_SUCCESS, done.getMsg());
        // The finished event carries back the very info object that was passed to the downloader.
        assertSame(info, done.getUpdateDownReturnInfo());
        assertEquals("JAR", new String(Files.readAllBytes(new File(jarDir, "sdk.jar").toPath())));
    }

    @Test
    public void failedRequestsReportTheirResult() throws Exception {
        // An HTTP 503 maps to RESULT_FAIL. Connecting to a port that was opened and then closed,
        // where nothing listens, maps to the network-error result.
        assertEquals(RESULT_FAIL, request(base + "/busy").getResult());
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        assertEquals(RESULT_NEWWORK_ERROR, request("http://127.0.0.1:" + closed.getLocalPort() + "/update").getResult());
    }

    @Test
    public void anotherCommandEndsAsAFailure() {
        int[] hits = {0};
        server.createContext("/other", ex -> {
            byte[] reply = "{\"cmd\":102,\"obj\":\"1.0\"}".getBytes();
            // hits[0] staying at 1 afterwards shows that a reply with an unexpected command is not
            // sent a second time.
            ex.sendResponseHeaders(hits[0]++ == 0 ? 200 : 503, reply.length); // a re-send is answered busy
            ex.getResponseBody().write(reply);
            ex.close();
        });
        GetDownInfoResp resp = request(base + "/other");
        assertEquals(RESULT_FAIL, resp.getResult());
        assertEquals(getMsg(RESULT_FAIL), resp.getMsg());
        assertEquals(1, hits[0]);
    }

    @Test
    public void timeOutIsRetriedThrice() throws Exception {
        // accepted by the system but never answered: each try waits for the code's 10 s time-out
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            GetDownInfoResp resp = request("http://127.0.0.1:" + silent.getLocalPort() + "/update");
            assertEquals(RESULT_OUT_RECONNECT_TIMES, resp.getResult());
            assertEquals(getMsg(RESULT_OUT_RECONNECT_TIMES), resp.getMsg());
        }
        // Two log lines containing that phrase are expected by the time the request gives up with
        // RESULT_OUT_RECONNECT_TIMES.
        assertEquals(2, ShadowLog.getLogs().stream().filter(l -> l.msg.contains("次重新连接")).count());
    }

    @Test
    public void failedJarDownloadsWriteNothing() {
        // No server context matches /gone.jar, so the server answers 404, and the failed download
        // leaves no file behind.
        assertEquals(DownloadStatus.DOWNLOAD_FAIL, download("gone.jar", base + "/gone.jar").getMsg());
        assertFalse(new File(jarDir, "gone.jar").exists());
        // A file name that climbs out of the jar folder fails before any request. jarHits stays 0
        // and nothing appears in the parent folder.
        assertEquals(DownloadStatus.DOWNLOAD_FAIL, download("../up.jar", base + "/sdk.jar").getMsg());
        assertEquals(0, jarHits);
        assertFalse(new File(jarDir.getParentFile(), "up.jar").exists());
    }
}
