// Stand-in for javacv's com.googlecode.javacv.FFmpegFrameRecorder (native FFmpeg encoder): a
// FrameRecorder for one output (file or stream URL) of the given size and audio channels.
package com.googlecode.javacv;

public class FFmpegFrameRecorder extends FrameRecorder {
    private final String filename;

    public FFmpegFrameRecorder(String filename, int imageWidth, int imageHeight, int audioChannels) {
        this.filename = filename;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.audioChannels = audioChannels;
    }
}
