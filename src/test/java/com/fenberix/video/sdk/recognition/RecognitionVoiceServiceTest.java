/*
 * Tests RecognitionVoiceService, the singleton that records from the microphone, feeds the sound
 * to a recognition client and sends results to the game's main-thread Handler. The AudioRecord
 * shadow is given a source in which each new recorder yields one 8-byte burst of its own number.
 * That lets tests tell which recorder produced which bytes and whether an old one was released.
 * Recording runs on background threads, so statuses and Handler messages go into thread-safe
 * lists. await polls for them, and handled drains the main looper before reading.
 */
package com.fenberix.video.sdk.recognition;

import static com.baidu.voicerecognition.android.VoiceRecognitionClient.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;

import com.baidu.voicerecognition.android.Candidate;
import com.fenberix.video.sdk.FenberixVideoTroops;
import com.fenberix.video.sdk.interfaces.config.ConfigManager;
import com.fenberix.video.sdk.recognition.record.RecordFileUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

@RunWith(RobolectricTestRunner.class)
public class RecognitionVoiceServiceTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<AudioRecord> mics = new CopyOnWriteArrayList<>();
    private final List<Integer> statuses = new CopyOnWriteArrayList<>();
    private final List<Object> messages = new CopyOnWriteArrayList<>();
    private RecognitionVoiceService service;

    @Before
    public void setUp() {
        // the microphone: the n-th AudioRecord says eight bytes of value n once, then stays silent
        ShadowAudioRecord.setSourceProvider(record -> new AudioRecordSource() {
            public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
                // A recorder already seen returns no bytes. Parking 1 ms keeps the service's read
                // loop from spinning.
                if (mics.contains(record)) {
                    LockSupport.parkNanos(1_000_000);
                    return 0;
                }
                mics.add(record);
                // The first recorder fills with 1 and the second with 2, so the bytes show which
                // recorder produced them.
                Arrays.fill(b, off, off + 8, (byte) mics.size());
                return 8;
            }
        });
        FenberixVideoTroops.getInstance().setHandler(new Handler(Looper.getMainLooper(),
                msg -> messages.add(msg.what + ":" + msg.obj)));
        ConfigManager.getInstance().setFilePath(new File(ctx.getFilesDir(), "bd").getPath());
        service = RecognitionVoiceService.getInstance(ctx);
        service.setOnClientVoiceStatusChangeListener(statuses::add);
    }

    @After
    public void tearDown() {
        // Releasing here means the next getInstance builds a fresh service, as the last test shows
        // with assertNotSame.
        RecognitionVoiceService.getInstance(ctx).realseRecognitionService();
        ShadowAudioRecord.clearSource();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Waits up to 500 × 10 ms, about 5 s, and then fails if the condition still does not hold.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private List<Object> handled() {
        // Runs the messages pending on the main looper, so Handler posts appear in the list before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return messages;
    }

    @Test
    public void defaultSourceRecognitionReportsTheClientStatusToTheGame() throws Exception {
        List<ShadowMediaPlayer> sounds = new CopyOnWriteArrayList<>();
        // Resource ids of the sound players, in creation order. A nonzero id in the first two
        // arguments plays once, while 0 or null plays nothing.
        Supplier<List<Integer>> played = () -> sounds.stream().map(ShadowMediaPlayer::getSourceResId).toList();
        // Gives every sound a 100 ms length, so players built from resource ids prepare under the
        // shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        assertEquals(0, service.startVoiceRecognition(7, 0, null));
        await(() -> statuses.contains(CLIENT_STATUS_SPEAKING));
        service.speakFinish();
        // The recorder ran at 8000 Hz and was released once speaking finished.
        assertEquals(8000, mics.get(0).getSampleRate());
        assertEquals(AudioRecord.STATE_UNINITIALIZED, mics.get(0).getState());
        assertEquals(List.of(CLIENT_STATUS_START, CLIENT_STATUS_SPEAKING, CLIENT_STATUS_END, CLIENT_STATUS_FINISH),
                statuses);
        assertEquals(List.of(7), played.get());

        statuses.clear();
        assertEquals(0, service.startVoiceRecognition(null, 9, null));
        await(() -> statuses.contains(CLIENT_STATUS_SPEAKING));
        service.speakFinish();
        assertEquals(List.of(7, 9), played.get());

        statuses.clear();
        assertEquals(0, service.startVoiceRecognition(0, 0, null));
        service.stopVoiceRecognition();
        // Stopping a session early ends with CANCELED, and with two zero ids no sound is played.
        assertEquals(CLIENT_STATUS_CANCELED, (int) statuses.get(statuses.size() - 1));
        assertEquals(List.of(7, 9), played.get());
    }

    @Test
    public void recordedPcmIsFedToTheClientAfterStop() throws Exception {
        // Stopping with nothing running posts no client status.
        service.stopRecord();
        assertTrue(statuses.isEmpty());

        List<byte[]> recorded = new CopyOnWriteArrayList<>();
        service.startRecord(recorded::add);
        await(() -> recorded.size() == 1);
        // A second startRecord releases the first recorder and opens a new one, whose bytes are
        // all 2.
        service.startRecord(recorded::add);
        assertEquals(AudioRecord.STATE_UNINITIALIZED, mics.get(0).getState());
        await(() -> recorded.size() == 2);
        // Recording through startRecord alone does not notify the client.
        assertTrue(statuses.isEmpty());

        service.stopRecord();
        await(() -> statuses.contains(CLIENT_STATUS_FINISH));
        File pcm = new File(ConfigManager.getInstance().getFilePath(), RecordFileUtil.BD_RECORD_FILENAME);
        byte[] second = new byte[8];
        Arrays.fill(second, (byte) 2);
        // The PCM file holds only the second recorder's 8 bytes. The file and the client see the
        // latest session, not both joined.
        assertArrayEquals(second, Files.readAllBytes(pcm.toPath()));
        assertArrayEquals(second, recorded.get(1));
        assertEquals(List.of(CLIENT_STATUS_START, CLIENT_STATUS_SPEAKING, CLIENT_STATUS_END, CLIENT_STATUS_FINISH),
                statuses);
        // 20 log10(514) is about 54.2, which ends up as 54.
        assertEquals(54, service.getCurrentVoiceLevelMeter()); // samples of 0x0202 = 514: 20 log10(514) dB
    }

    @Test
    public void resultsBecomeTheGamesTextAndAnErrorResets() {
        StatusChangeListenerImpl client = new StatusChangeListenerImpl(service);
        client.onClientStatusChange(CLIENT_STATUS_FINISH, List.of(
                List.of(new Candidate("前"), new Candidate("钱")), List.of(), List.of(new Candidate("进"))));
        // From a list of strings, only the first one becomes the text.
        new VoiceRecogDataListener(service).onClientStatusChange(CLIENT_STATUS_FINISH, List.of("后退", "后腿"));
        // The json_res value is itself a JSON string, and its raw_text becomes the text.
        client.onClientStatusChange(CLIENT_STATUS_FINISH, "{\"json_res\":\"{\\\"raw_text\\\":\\\"停下\\\"}\"}");
        // An error sends message 2 with no object.
        client.onError(ERROR_NO_SPEECH);
        assertEquals(List.of("1:前进", "1:后退", "1:停下", "2:null"), handled());
    }

    @Test
    public void semanticParseReportsOnlyOnceItIsSet() {
        List<Boolean> parsed = new CopyOnWriteArrayList<>();
        StatusChangeListenerImpl client = new StatusChangeListenerImpl(service);
        String forward = "{\"json_res\":\"{\\\"raw_text\\\":\\\"前进\\\"}\"";
        client.onClientStatusChange(CLIENT_STATUS_FINISH, forward + "}");
        service.dealSureSemanticParse("后退");
        // Before setOnVoiceSemanticParse, neither a finished result nor dealSureSemanticParse
        // reports anything.
        assertTrue(parsed.isEmpty());

        service.setOnVoiceSemanticParse("前进", false, parsed::add);
        client.onClientStatusChange(CLIENT_STATUS_FINISH, forward + "}");
        client.onClientStatusChange(CLIENT_STATUS_FINISH, "{\"json_res\":\"{\\\"raw_text\\\":\\\"后退\\\"}\"}");
        // With fuzzy parsing off, a matching result and a non-matching one together add a single
        // true.
        assertEquals(List.of(true), parsed);
        service.dealSureSemanticParse("后退");

        service.setOnVoiceSemanticParse("前进", true, parsed::add);
        client.onClientStatusChange(CLIENT_STATUS_FINISH, forward + ",\"item\":[\"后退\",\"前进\"]}");
        client.onClientStatusChange(CLIENT_STATUS_FINISH, "{\"item\":[\"后退\"]}");
        // Together, dealSureSemanticParse and the two item-list results bring the list to four
        // entries in this order.
        assertEquals(List.of(true, false, true, false), parsed);
    }

    @Test
    public void releaseStopsTheClientAndResets() throws Exception {
        service.setOnVoiceSemanticParse("前进", true, parsed -> {});
        assertEquals(0, service.startVoiceRecognition(0, 0, null));
        await(() -> statuses.contains(CLIENT_STATUS_SPEAKING));
        // Release stops the recorder, clears the static isSurpportFuzzyParse flag set above, and
        // sends message 2 to the game.
        service.realseRecognitionService();
        assertEquals(AudioRecord.STATE_UNINITIALIZED, mics.get(0).getState());
        assertFalse(RecognitionVoiceService.isSurpportFuzzyParse);
        assertEquals(List.of("2:null"), handled());
        RecognitionVoiceService next = RecognitionVoiceService.getInstance(ctx);
        assertNotSame(service, next);
        assertEquals(0, next.startVoiceRecognition(0, 0, null));
    }
}
