/*
 * Drives AudioAmrFileRecordService under Robolectric, where the recorder writes no audio, so the
 * test writes the .amr file's bytes itself. The tests show what start and stop do to the music
 * stream's mute state and what the listener receives. They also cover how a failed start, a
 * too-short recording and a max-duration event are handled. The listener records each call in
 * order, and data keeps the last bytes handed over.
 */
package com.fenberix.video.sdk.media.voice;

import static org.junit.Assert.*;

import android.content.Context;
import android.media.AudioManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioAmrFileRecordServiceTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
    private final String cache = new File(ctx.getCacheDir(), "voice").getPath();
    private final AudioAmrFileRecordService service = new AudioAmrFileRecordService(ctx);
    private final List<String> calls = new ArrayList<>();
    private byte[] data;
    /**
     * Appends each completion path, and "max" for each max-duration event, to calls in the order
     * they arrive.
     */
    private final RecordOnCompleteListener listener = new RecordOnCompleteListener() {
        public void onComplete(byte[] d, long time, String path) {
            calls.add(path);
            data = d;
        }

        public void onMaxDuration() {
            calls.add("max");
        }
    };

    private File amrFile() {
        // Takes the first .amr file in the cache folder. The service creates it on start, and each
        // test expects exactly one.
        return new File(cache).listFiles((dir, name) -> name.endsWith(".amr"))[0];
    }

    @Test
    public void recordingMutesMusicAndHandsTheDataOver() throws Exception {
        // The third and fourth arguments act as minimum and maximum length in ms, as the later
        // tests show. A second start while recording is refused.
        assertTrue(service.startRecord(cache, listener, 0, 60000));
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertFalse(service.startRecord(cache, listener, 0, 60000));
        File amr = amrFile();
        Files.write(amr.toPath(), new byte[] {1, 2, 3}); // the microphone's part
        service.stopRecord();
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertEquals(List.of(amr.getAbsolutePath()), calls);
        assertArrayEquals(new byte[] {1, 2, 3}, data);
    }

    @Test
    public void aFailedSetupLeavesTheServiceFree() throws Exception {
        File plain = new File(ctx.getCacheDir(), "plain");
        // A plain file sitting where the folder should be makes the setup fail. The music stream
        // must not stay muted afterwards.
        assertTrue(plain.createNewFile()); // a file where the cache folder should be
        assertFalse(service.startRecord(plain.getPath(), listener, 0, 60000));
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        // The service accepts a fresh start after the failed one, and only this successful run
        // calls the listener.
        assertTrue(service.startRecord(cache, listener, 0, 60000));
        service.stopRecord();
        assertEquals(1, calls.size());
    }

    @Test
    public void tooShortIsDiscardedAndTheMaximumStops() {
        // A 60 s minimum that is stopped at once is too short. The file is deleted, and the
        // listener still gets the path but no data.
        assertTrue(service.startRecord(cache, listener, 60000, 120000));
        File amr = amrFile();
        service.stopRecord();
        assertFalse(amr.exists());
        assertNull(data);
        assertEquals(List.of(amr.getAbsolutePath()), calls);

        calls.clear();
        assertTrue(service.startRecord(cache, listener, 0, 1000));
        String path = amrFile().getAbsolutePath();
        // 800 is MediaRecorder's max-duration-reached info code. onMaxDuration fires before
        // onComplete, data is handed over, and music is unmuted.
        service.onInfo(null, 800, 0);
        assertEquals(List.of("max", path), calls);
        assertNotNull(data);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }
}
