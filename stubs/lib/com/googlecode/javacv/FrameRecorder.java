// Stand-in for javacv's com.googlecode.javacv.FrameRecorder (native encoder): holds the recording
// settings and counts the video frames and audio samples recorded between start and stop. It
// encodes nothing; recording while not started throws FrameRecorder.Exception.
package com.googlecode.javacv;

import com.googlecode.javacv.cpp.opencv_core.IplImage;

import java.nio.Buffer;
import java.util.HashMap;
import java.util.Map;

public abstract class FrameRecorder {

    public static class Exception extends java.lang.Exception {
        public Exception(String message) {
            super(message);
        }
    }

    protected String format;
    protected int imageWidth, imageHeight, audioChannels;
    protected int pixelFormat, videoCodec, videoBitrate, audioCodec, sampleRate;
    protected double frameRate;
    protected final Map<String, String> videoOptions = new HashMap<String, String>();
    protected long timestamp;
    private boolean started;
    private int frameNumber;
    private long sampleCount;

    public void setFormat(String format) {
        this.format = format;
    }

    public void setPixelFormat(int pixelFormat) {
        this.pixelFormat = pixelFormat;
    }

    public void setVideoCodec(int videoCodec) {
        this.videoCodec = videoCodec;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public void setFrameRate(double frameRate) {
        this.frameRate = frameRate;
    }

    public void setVideoOption(String key, String value) {
        videoOptions.put(key, value);
    }

    public void setAudioCodec(int audioCodec) {
        this.audioCodec = audioCodec;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getFrameNumber() {
        return frameNumber;
    }

    public long getSampleCount() {
        return sampleCount;
    }

    public synchronized void start() throws Exception {
        if (started) {
            throw new Exception("La grabación ya está iniciada");
        }
        started = true;
        frameNumber = 0;
        sampleCount = 0;
    }

    public synchronized void stop() throws Exception {
        started = false;
    }

    /**
     * Only marks the recorder stopped; javacv's release also frees the native encoder.
     */
    public void release() throws Exception {
        stop();
    }

    /**
     * Only counts non-null images; javacv's recorder encodes each frame through FFmpeg.
     */
    public synchronized boolean record(IplImage image) throws Exception {
        comprobarIniciado();
        if (image != null) {
            frameNumber++;
        }
        return true;
    }

    public synchronized boolean record(Buffer... samples) throws Exception {
        comprobarIniciado();
        for (Buffer buffer : samples) {
            sampleCount += buffer.remaining() / Math.max(audioChannels, 1);
        }
        return true;
    }

    private void comprobarIniciado() throws Exception {
        if (!started) {
            throw new Exception("La grabación no está iniciada");
        }
    }
}
