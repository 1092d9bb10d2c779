/*
 * Checks that VoiceSdk.downloadVoiceMessage saves a voice file into the folder set on
 * ConfigManager and then plays it. A local HTTP server on a free loopback port serves one complete
 * reply and one cut-short reply. Each MediaPlayer shadow is recorded as it is created, so its
 * index in the list gives the order in which players appeared.
 */
package com.fenberix.video.sdk;

import static org.junit.Assert.*;

import com.fenberix.video.sdk.interfaces.config.ConfigManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VoiceSdkTest {
    private HttpServer server;
    private String base;
    /**
     * Folder that setUp points ConfigManager at. The tests read its listing directly, so the
     * download must be the only file here.
     */
    private final File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice");
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok.amr", ex -> {
            ex.sendResponseHeaders(200, 6);
            ex.getResponseBody().write("#!AMR\n".getBytes());
            ex.close();
        });
        server.createContext("/cut.amr", ex -> {
            // Promises 1000 bytes but sends 10 and closes, so the client hits the end of the
            // stream early. The second test shows this counts as a failed download.
            ex.sendResponseHeaders(200, 1000);
            ex.getResponseBody().write(new byte[10]);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        ConfigManager.getInstance().setFilePath(dir.getPath());
        // Every data source reports a 1000 ms length, so preparing any downloaded path succeeds
        // under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void downloadedVoiceIsPlayedAfterThePlayerStops() throws Exception {
        // Starts a first player beforehand. The test can then show that the download ends it
        // (State.END) before a second player starts the new file.
        FenberixVideoTroops.getInstance().audioAmrFilePlayService.playAudio("earlier.amr", null);
        new VoiceSdk().downloadVoiceMessage(base + "/ok.amr", 0);
        File[] files = dir.listFiles();
        assertEquals("#!AMR\n", new String(Files.readAllBytes(files[0].toPath())));
        assertEquals(State.END, players.get(0).getState());
        assertEquals(State.STARTED, players.get(1).getState());
        assertEquals(DataSource.toDataSource(files[0].getPath()), players.get(1).getDataSource());
    }

    @Test
    public void failedDownloadLeavesNoFile() {
        new VoiceSdk().downloadVoiceMessage(base + "/cut.amr", 0);
        // A length of 0, rather than a null listing, means the folder exists but the partial file
        // was removed, and no player was ever created.
        assertEquals(0, dir.listFiles().length);
        assertTrue(players.isEmpty());
    }
}
