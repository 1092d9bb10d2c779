/*
 * Runs the voice SDK end to end under Robolectric and prints results rather than asserting them.
 * It records an AMR message, serves it from a local HttpServer, downloads and plays it, then
 * requests an SDK update and finally runs speech recognition on generated audio. The update step
 * is event-driven: this object registers on EventBus so its onEvent methods receive
 * GetDownInfoResp and then BeginToDownUpdateJarResp. voice carries the recorded bytes from the
 * record callback to the server handler.
 */
package com.fenberix.video.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.voicerecognition.android.VoiceRecognitionClient;

import com.fenberix.video.sdk.constant.VideoTroopsConstants;
import com.fenberix.video.sdk.interfaces.config.ConfigManager;
import com.fenberix.video.sdk.interfaces.logic.event.BeginToDownUpdateJarResp;
import com.fenberix.video.sdk.interfaces.logic.event.GetDownInfoResp;
import com.fenberix.video.sdk.interfaces.logic.model.JsonReqRespObj;
import com.fenberix.video.sdk.interfaces.logic.update.UpdateInfoRequester;
import com.fenberix.video.sdk.interfaces.logic.update.UpdateJarDownloader;
import com.fenberix.video.sdk.media.voice.AudioAmrFileRecordService;
import com.fenberix.video.sdk.media.voice.RecordOnCompleteListener;
import com.fenberix.video.sdk.recognition.RecognitionVoiceService;
import com.fenberix.video.sdk.recognition.StatusChangeListenerImpl;
import com.fenberix.video.sdk.recognition.record.RecordFileUtil;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the game: records a voice message, has it downloaded and played back, asks for an SDK update,
 * records for speech recognition.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceExample {
    /**
     * Set by the record listener's onComplete and served by the /voice.amr handler, so recording
     * must finish before the download starts.
     */
    private byte[] voice;

    @Test
    public void run() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ConfigManager.getInstance().init(ctx);
        File cache = new File(ctx.getCacheDir(), "record");
        AudioAmrFileRecordService recorder = new AudioAmrFileRecordService(ctx);
        System.out.println("开始录音：" + recorder.startRecord(cache.getPath(), new RecordOnCompleteListener() {
            public void onComplete(byte[] data, long time, String path) {
                System.out.println("录音完成：" + path + "，" + data.length + " 字节");
                voice = data;
            }

            public void onMaxDuration() {
                System.out.println("达到最大录音时长");
            }
        }, 0, 60000));
        // Writes a minimal AMR header into the file that startRecord created in the record
        // directory, so stopRecord has bytes to hand to onComplete.
        Files.write(cache.listFiles()[0].toPath(), "#!AMR\n".getBytes()); // the microphone's part
        recorder.stopRecord();

        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/voice.amr", ex -> {
            ex.sendResponseHeaders(200, voice.length);
            ex.getResponseBody().write(voice);
            ex.close();
        });
        server.createContext("/update", ex -> {
            // The reply names the jar file and points file_url at this server's /sdk.jar, so the
            // update flow downloads the three-byte body served below.
            byte[] reply = ("{\"cmd\":101,\"obj\":{\"file_info\":\"" + VideoTroopsConstants.jarFileName
                    + "\",\"file_url\":\"" + base + "/sdk.jar\"}}").getBytes();
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.createContext("/sdk.jar", ex -> {
            ex.sendResponseHeaders(200, 3);
            ex.getResponseBody().write("JAR".getBytes());
            ex.close();
        });
        server.start();
        try {
            // Robolectric's MediaPlayer needs media info for each source; here every source
            // reports a 1000 ms duration with no preparation delay.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
            ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
            // Captures the shadow of the player the SDK creates, so its state can be printed after
            // the download.
            ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = shadow);
            new VoiceSdk().downloadVoiceMessage(base + "/voice.amr", 0);
            System.out.println("语音留言 " + String.join(",", new File(ConfigManager.getInstance().getFilePath()).list())
                    + "：" + player[0].getState());

            // Registration comes before the request so that onEvent(GetDownInfoResp) sees the
            // reply and starts the jar download, whose event reaches the second onEvent.
            EventBus.getDefault().register(this);
            ConfigManager.getInstance().setUpdateRequestUrl(base + "/update");
            UpdateInfoRequester.sendUpdateRequest(new JsonReqRespObj(100, "1.3.8"));
            EventBus.getDefault().unregister(this);
        } finally {
            // stop(0) shuts the server down without waiting, and the finally block runs it even
            // when a step above throws.
            server.stop(0);
        }

        // speech recognition: the microphone gives a tone, the PCM is fed to the speech client stand-in
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            // Fills each read with a square wave of 8 zero bytes followed by 8 bytes of 32, and
            // sleeps 20 ms per read so the recorder gets data at a steady pace.
            public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    b[off + i] = (byte) (i % 16 < 8 ? 0 : 32);
                }
                LockSupport.parkNanos(20_000_000);
                return size;
            }
        });
        // Messages the SDK posts to the game's handler run on the main looper and are printed when
        // that looper is idled at the end.
        FenberixVideoTroops.getInstance().setHandler(new Handler(Looper.getMainLooper(),
                msg -> {
                    System.out.println("游戏收到消息 " + msg.what + "：" + msg.obj);
                    return true;
                }));
        RecognitionVoiceService recognition = RecognitionVoiceService.getInstance(ctx);
        // Counted down when the recognition status reaches CLIENT_STATUS_FINISH, so the await
        // below waits for recognition to end after stopRecord.
        CountDownLatch finished = new CountDownLatch(1);
        recognition.setOnClientVoiceStatusChangeListener(status -> {
            System.out.println("识别状态：" + status);
            if (status == VoiceRecognitionClient.CLIENT_STATUS_FINISH) {
                finished.countDown();
            }
        });
        recognition.startRecord(data -> {});
        // Leaves about 200 ms of audio, roughly ten 20 ms reads, before stopping.
        Thread.sleep(200);
        recognition.stopRecord();
        // Waits at most 5 seconds and ignores the result, so after a timeout the run still goes on
        // to print.
        finished.await(5, TimeUnit.SECONDS);
        System.out.println("识别录音 " + new File(ConfigManager.getInstance().getFilePath(), RecordFileUtil.BD_RECORD_FILENAME)
                .length() + " 字节，音量 " + recognition.getCurrentVoiceLevelMeter() + " dB（替身不识别词语）");
        // a result as a real client reports it
        new StatusChangeListenerImpl(recognition).onClientStatusChange(VoiceRecognitionClient.CLIENT_STATUS_FINISH,
                List.of("你好"));
        recognition.realseRecognitionService();
        // Clears the audio source so that a later AudioRecord no longer receives the generated
        // wave.
        ShadowAudioRecord.clearSource();
        // Runs the messages still queued on the main looper, including those for the game's
        // handler.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Called by EventBus with the update-info reply; a RESULT_REQ_OK result passes the reply
     * object on to start the jar download.
     */
    public void onEvent(GetDownInfoResp resp) {
        System.out.println("更新信息：" + resp.getResult());
        if (resp.getResult() == VideoTroopsConstants.RESULT_REQ_OK) {
            UpdateJarDownloader.downloadUpdateJar(resp.getJsonUpdateInfoRespObj().getObj());
        }
    }

    /**
     * Called when the jar download begins; prints its message and the path where the jar named in
     * the reply is saved.
     */
    public void onEvent(BeginToDownUpdateJarResp resp) {
        System.out.println("更新下载：" + resp.getMsg() + " " + ConfigManager.getInstance().getJarSavePath() + "/"
                + resp.getUpdateDownReturnInfo().getFile_info());
    }
}
