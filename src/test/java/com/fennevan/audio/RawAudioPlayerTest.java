/*
 * Plays a raw tone resource through RawAudioPlayer and watches what reaches AudioTrack. A
 * Robolectric audio-data listener copies and counts the bytes written and notes which track wrote
 * them, and the RecordingAudioTrack shadow keeps the last rate and volume set. The player writes
 * from its own thread, so the tests poll with waitUntil or sleep before comparing counts. They
 * cover one-shot play, looping with pause and resume, stop racing play, and speed and volume
 * changes during play.
 */
package com.fennevan.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioTrack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RawAudioPlayerTest.RecordingAudioTrack.class)
public class RawAudioPlayerTest {

    /** Keeps the last playback rate and volume that an AudioTrack was given. */
    @Implements(AudioTrack.class)
    public static class RecordingAudioTrack extends ShadowAudioTrack {
        /**
         * Static and volatile because the player's thread writes them and the test thread reads
         * them.
         */
        static volatile int playbackRate;
        static volatile float volume;

        @Implementation
        protected int setPlaybackRate(int rate) {
            playbackRate = rate;
            return AudioTrack.SUCCESS;
        }

        @Implementation
        protected int setVolume(float gain) {
            volume = gain;
            return AudioTrack.SUCCESS;
        }
    }

    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final AtomicLong writtenSize = new AtomicLong();
    private final Set<AudioTrack> writers = ConcurrentHashMap.newKeySet();
    private final ShadowAudioTrack.OnAudioDataWrittenListener recorder = (track, data, format) -> {
        synchronized (written) {
            // Copies only while fewer than 10000 bytes are kept, so the last copied chunk may pass
            // that mark; writtenSize still counts every byte.
            if (written.size() < 10000) written.write(data, 0, data.length);
        }
        writtenSize.addAndGet(data.length);
        writers.add(track);
    };
    private Context context;
    private RawAudioPlayer player;
    private byte[] pcm;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        int tone = context.getResources().getIdentifier("tone", "raw", context.getPackageName());
        try (InputStream in = context.getResources().openRawResource(tone)) {
            byte[] file = in.readAllBytes();
            // Drops the first 44 bytes of the file; the rest is what the player is expected to
            // write.
            pcm = Arrays.copyOfRange(file, 44, file.length);
        }
        ShadowAudioTrack.addAudioDataListener(recorder);
        player = new RawAudioPlayer(context);
        player.setRawResourceId(tone);
    }

    @After
    public void tearDown() {
        player.stop();
        ShadowAudioTrack.removeAudioDataListener(recorder);
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 300 times, 10 ms apart (about three seconds), and fails if the condition
        // never holds.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(condition.getAsBoolean());
    }

    /** After settleMillis, nothing more is written for the next 300 ms. */
    private void assertWritingHolds(long settleMillis) throws InterruptedException {
        Thread.sleep(settleMillis);
        long held = writtenSize.get();
        Thread.sleep(300);
        assertEquals(held, writtenSize.get());
    }

    @Test
    public void playWritesTheSamplesOnceAndStops() throws Exception {
        player.play();
        waitUntil(() -> writtenSize.get() >= pcm.length);
        // The pause lets any extra write arrive, so the comparison also proves the samples were
        // written only once.
        Thread.sleep(200);
        assertArrayEquals(pcm, written.toByteArray());

        // Having stopped by itself, it plays again when asked.
        player.play();
        // Exactly twice the sample length: the second play writes the samples once more and
        // nothing extra.
        waitUntil(() -> writtenSize.get() == 2 * pcm.length);
    }

    @Test
    public void loopsPausesResumesAndStops() throws Exception {
        player.setLooping(true);
        player.play();
        waitUntil(() -> writtenSize.get() >= 2 * pcm.length);
        // The loop's second pass equals the samples, so each loop restarts at the first sample.
        assertArrayEquals(pcm, Arrays.copyOfRange(written.toByteArray(), pcm.length, 2 * pcm.length));

        player.pause();
        assertWritingHolds(200);
        // paused is the count after writing has held, so any growth past it proves resume works.
        long paused = writtenSize.get();

        player.resume();
        waitUntil(() -> writtenSize.get() > paused);
        player.stop();
        assertWritingHolds(100);
    }

    @Test
    public void stopRightAfterPlayHoldsAndOnlyTheLatestPlayRuns() throws Exception {
        player.setLooping(true);
        player.play();
        player.stop();
        // Stopping at once leaves nothing being written after 300 ms.
        assertWritingHolds(300);

        player.play();
        player.play();
        player.stop();
        player.play();
        Thread.sleep(300);
        // Tracks that wrote during the first 300 ms are forgotten. Only a track still writing
        // afterwards is counted, and there must be just one, the last play's.
        writers.clear();
        Thread.sleep(300);
        assertEquals(1, writers.size());
    }

    @Test
    public void speedAndVolumeChangedWhilePlayingReachTheTrack() throws Exception {
        player.setLooping(true);
        player.play();
        // 22050 is the rate at normal speed. Speed 2.0 makes it 22050 × 2 = 44100, and the volume
        // reaches the track unchanged.
        waitUntil(() -> RecordingAudioTrack.playbackRate == 22050);
        player.setPlaybackSpeed(2.0f);
        player.setVolume(0.5f);
        waitUntil(() -> RecordingAudioTrack.playbackRate == 44100 && RecordingAudioTrack.volume == 0.5f);
    }
}
