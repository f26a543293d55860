package com.fennevan.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import java.io.InputStream;

/**
 * This class plays raw audio files through an AudioTrack on a background thread.
 * <p>
 * You can also set the loop property. The default setting is for looping to be OFF.
 */
public class RawAudioPlayer {

    private boolean looping = false;
    private volatile boolean playing = false;
    /**
     * Incremented by each play(). A thread keeps writing only while its id is current, so after
     * stop() and a new play() the older thread exits instead of playing alongside.
     */
    private volatile int playbackId = 0;
    private boolean paused = false;
    /**
     * Skipped at the start of every pass; 44 matches a canonical WAV header, so the data after it
     * is read as mono PCM at sampleRate.
     */
    private int skipBytes = 44;
    /**
     * Bytes per write. Speed, volume and pause changes take effect between chunks; 512 bytes of
     * 16-bit mono at 22050 Hz is 256 samples, about 11.6 ms.
     */
    private int bufferChunkSize = 512;
    private int rawResourceId;
    private int sampleRate;
    private int bufferSize;
    private float playbackSpeed = 1.0f;
    private boolean speedChanged = false;
    private float volume = 1.0f;
    private boolean volumeChanged = false;

    @SuppressWarnings("UnusedDeclaration")
    private float gain = 1.0f;
    private int encoding = AudioFormat.ENCODING_PCM_16BIT;
    private InputStream[] streams = null;

    private Context context;

    /**
     * Use this constructor to create a RawAudioPlayer object. The defaults
     * for sampleRate and audio encoding will be used. Those defaults are 22050
     * hertz and 16bits/sample, respectively.
     *
     * @param context The application context
     */
    public RawAudioPlayer(Context context) {
        this(context, 22050);
    }

    /**
     * Use this constructor to create a RawAudioPlayer object when you want
     * to specify the sampleRate, but not the audio encoding. For audio encoding,
     * default (16bits per sample) will be used.
     *
     * @param context    The application context
     * @param sampleRate The sample rate in hertz.
     */
    public RawAudioPlayer(Context context, int sampleRate) {
        this(context, sampleRate, AudioFormat.ENCODING_PCM_16BIT);
    }

    /**
     * Use this contructor to create a RawAudioPlayer object when you want
     * to specify the sampleRate and the encoding.
     *
     * @param context    The application context
     * @param sampleRate The sample rate in hertz.
     * @param encoding   The bit depth of each sample, such as
     *                   AudioFormat.ENCODING_PCM_16BIT or AudioFormat.ENCODING_PCM_8BIT.
     */
    public RawAudioPlayer(Context context, int sampleRate, int encoding) {

        this.context = context;
        this.sampleRate = sampleRate;
        this.encoding = encoding;

        // Smallest buffer for mono output at this rate and encoding; also used as the track's
        // buffer size.
        this.bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, encoding);
    }

    public void play() {

        if (playing) return;
        playing = true;
        final int id = ++playbackId;

        new Thread() {
            InputStream inputStream;
            AudioTrack audioTrack;

            // Clears playing only if no newer play() has started, so a finishing thread cannot
            // mark a later playback as stopped.
            private void stopPlayback() {
                try {
                    if (audioTrack != null) {
                        if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                            audioTrack.flush();
                            audioTrack.pause();
                            audioTrack.stop();
                        }
                        audioTrack.release();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    inputStream.close();
                    inputStream = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (id == playbackId) playing = false;
            }

            @Override
            public void run() {

                try {
                    inputStream = context.getResources().openRawResource(rawResourceId);
                    if (inputStream == null) return;

                    // AudioTrack.Builder needs API 23; older versions use the constructor.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        AudioAttributes.Builder builder = new AudioAttributes.Builder();
                        AudioAttributes attributes = builder.setLegacyStreamType(AudioManager.STREAM_MUSIC).build();

                        AudioFormat.Builder formatBuilder = new AudioFormat.Builder();
                        AudioFormat format = formatBuilder.setEncoding(encoding).setSampleRate
                                (sampleRate).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build();

                        AudioTrack.Builder trackBuilder = new AudioTrack.Builder();

                        audioTrack = trackBuilder.setAudioAttributes(attributes).setAudioFormat(format)
                                .setTransferMode
                                        (AudioTrack.MODE_STREAM).setBufferSizeInBytes(bufferSize)
                                .build();
                    } else {
                        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                                AudioFormat.CHANNEL_OUT_MONO, encoding, bufferSize,
                                AudioTrack.MODE_STREAM);
                    }

                    int count = 0;
                    // Waits at most about 1 s (10 checks, 100 ms apart) for the track to
                    // initialize, then releases it and gives up.
                    while (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                        count++;
                        if (count > 10) break;

                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                        }
                    }

                    if (count > 10) {
                        stopPlayback();
                        return;
                    }

                    // Speed scales the output rate: 22050 Hz at speed 1.5 plays at 33075 Hz,
                    // faster and higher pitched.
                    audioTrack.setPlaybackRate((int) (sampleRate * playbackSpeed));
                    audioTrack.play();

                    byte[] buffer = new byte[bufferChunkSize];
                    int len;

                    do {
                        // Runs on every pass, so each loop iteration also skips the header.
                        inputStream.skip(skipBytes);

                        while ((len = inputStream.read(buffer)) != -1 && playing && id == playbackId) {

                            // Pending speed and volume changes are applied here, before the next
                            // chunk is written.
                            if (speedChanged) {
                                audioTrack.setPlaybackRate((int) (sampleRate * playbackSpeed));
                                speedChanged = false;
                            }

                            if (volumeChanged) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    audioTrack.setVolume(volume);
                                } else {
                                    audioTrack.setStereoVolume(volume, volume);
                                }
                                volumeChanged = false;
                            }

                            audioTrack.write(buffer, 0, len);

                            // While paused the thread polls once a second, so resume() can take up
                            // to a second to restart output.
                            if (paused) {
                                audioTrack.pause();

                                while (paused) {
                                    Thread.sleep(1000);
                                }

                                audioTrack.play();
                            }
                        }
                        // Returns the stream to its start so the next looping pass begins again
                        // from the header.
                        inputStream.reset();
                    } while (looping && playing && id == playbackId);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached after the data ends, after stop() or a newer play(), or after an
                // exception.
                stopPlayback();
            }
        }.start();
    }

    /**
     * Sets the raw sound file you want to play, for example R.raw.myFileName.
     *
     * @param rawResourceId The raw file resource id of the sound you want to play.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void setRawResourceId(int rawResourceId) {
        this.rawResourceId = rawResourceId;
    }

    /**
     * Set the looping property to true if you want the sound to continue
     * looping. The default setting is false.
     *
     * @param looping True or false.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Sets the playback speed, where 1.0 is the normal speed. It can be changed while playing.
     *
     * @param playbackSpeed The factor applied to the sample rate.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void setPlaybackSpeed(float playbackSpeed) {
        this.playbackSpeed = playbackSpeed;
        this.speedChanged = true;
    }

    /**
     * Sets the volume, from 0.0 (silent) to 1.0 (full). It can be changed while playing.
     *
     * @param volume The gain applied to the AudioTrack.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void setVolume(float volume) {
        this.volume = volume;
        this.volumeChanged = true;
    }

    /**
     * Stops the sound from playing.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void stop() {
        // Only clears flags; the playback thread sees them at its next chunk and releases the
        // track itself. Clearing paused also lets a paused thread leave its wait.
        playing = false;
        paused = false;
    }

    /**
     * The pause method will pause the sound from playing. Playback can be resumed
     * from the paused point by calling the resume method.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void pause() {
        // Takes effect after the chunk currently being written.
        paused = true;
    }

    /**
     * The resume method will resume playback of the sound from the paused point.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void resume() {
        paused = false;
    }
}
