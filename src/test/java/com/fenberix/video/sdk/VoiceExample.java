package com.fenberix.video.sdk;

import android.content.Context;

import com.fenberix.video.sdk.constant.VideoTroopsConstants;
import com.fenberix.video.sdk.interfaces.config.ConfigManager;
import com.fenberix.video.sdk.interfaces.logic.event.BeginToDownUpdateJarResp;
import com.fenberix.video.sdk.interfaces.logic.event.GetDownInfoResp;
import com.fenberix.video.sdk.interfaces.logic.model.JsonReqRespObj;
import com.fenberix.video.sdk.interfaces.logic.update.UpdateInfoRequester;
import com.fenberix.video.sdk.interfaces.logic.update.UpdateJarDownloader;
import com.fenberix.video.sdk.media.voice.AudioAmrFileRecordService;
import com.fenberix.video.sdk.media.voice.RecordOnCompleteListener;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Plays the game: records a voice message, has it downloaded and played back, asks for an SDK update. */
@RunWith(RobolectricTestRunner.class)
public class VoiceExample {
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
        Files.write(cache.listFiles()[0].toPath(), "#!AMR\n".getBytes()); // the microphone's part
        recorder.stopRecord();

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/voice.amr", ex -> {
            ex.sendResponseHeaders(200, voice.length);
            ex.getResponseBody().write(voice);
            ex.close();
        });
        server.createContext("/update", ex -> {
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
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
            ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
            ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = shadow);
            new VoiceSdk().downloadVoiceMessage(base + "/voice.amr", 0);
            System.out.println("语音留言 " + String.join(",", new File(ConfigManager.getInstance().getFilePath()).list())
                    + "：" + player[0].getState());

            EventBus.getDefault().register(this);
            ConfigManager.getInstance().setUpdateRequestUrl(base + "/update");
            UpdateInfoRequester.sendUpdateRequest(new JsonReqRespObj(100, "1.3.8"));
            EventBus.getDefault().unregister(this);
        } finally {
            server.stop(0);
        }
    }

    public void onEvent(GetDownInfoResp resp) {
        System.out.println("更新信息：" + resp.getResult());
        if (resp.getResult() == VideoTroopsConstants.RESULT_REQ_OK) {
            UpdateJarDownloader.downloadUpdateJar(resp.getJsonUpdateInfoRespObj().getObj());
        }
    }

    public void onEvent(BeginToDownUpdateJarResp resp) {
        System.out.println("更新下载：" + resp.getMsg() + " " + ConfigManager.getInstance().getJarSavePath() + "/"
                + resp.getUpdateDownReturnInfo().getFile_info());
    }
}
